/*
 * Static helpers for downloaded files: making a directory, locating external storage, checking a
 * file and the network, and building a view intent. None keeps state, and the private constructor
 * blocks instances.
 */
package hk.lanberel.ketradepro.marketinfo.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * File and network helpers for downloaded news attachments.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** Creates the directory and its parents when missing. */
    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        // True when the path is already a directory or mkdirs creates it; a plain file at the path
        // gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static boolean fileExists(String path) {
        // A null path counts as missing instead of throwing.
        return path != null && new File(path).exists();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) AndroidUtils.getGlobalContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both read as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A view intent for the file, typed by its extension. */
    public static Intent createOpenIntent(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
        return intent;
    }
}
