/*
 * Each loadImageUrl call starts a new background thread that downloads and decodes the image, then
 * posts the bitmap to the main thread.
 */
package hk.lanberel.ketradepro.marketinfo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows a chart image fetched from a URL.
 */
public class ChartView extends ImageView {

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Downloads the image off the main thread and shows it; a failed download leaves the view as it was. */
    public void loadImageUrl(final String url) {
        // A fresh thread per call, so overlapping calls can finish in any order and the last
        // bitmap posted is the one kept.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // A stream that does not decode as an image yields null, and the view keeps
                    // its old picture.
                    if (bitmap == null) return;
                    // setImageBitmap touches the view, so it is posted to the main thread instead
                    // of run here.
                    AndroidUtils.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
