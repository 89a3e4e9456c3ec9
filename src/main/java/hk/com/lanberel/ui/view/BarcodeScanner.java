/*
 * Scans a barcode with the camera and broadcasts the first symbol's text. onCreate opens the
 * camera, configures a ZBar scanner and hands both callbacks to a CameraPreview, which starts the
 * preview and the first autofocus. Each autofocus completion schedules the next one a second later
 * while autoFocusEnabled is true, and every preview frame is passed to the scanner. On the first
 * hit the camera is released, the result is broadcast 200 ms later and the activity finishes. The
 * back key also releases the camera; in both cases the flag is cleared first so a pending
 * autofocus run does not touch a released camera.
 */
package hk.com.lanberel.ui.view;

import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.com.lanberel.res.AppResources;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class BarcodeScanner extends AppCompatActivity {

    private Camera camera;
    private ImageScanner scanner;
    private Handler handler;
    private CameraPreview preview;
    private boolean scanDone = false;

    private boolean autoFocusEnabled = true;
    private Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            if (autoFocusEnabled)
                camera.autoFocus(autoFocusCallback);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.barcodeScanner);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        handler = new Handler();

        // Null when the camera cannot be opened; that null is passed on to CameraPreview.
        camera = getCameraInstance();

        scanner = new ImageScanner();
        // Symbol type 0 applies the setting to all symbologies; a density of 3 scans every third
        // line in each direction, trading accuracy for speed.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        preview = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
        FrameLayout previewContainer = (FrameLayout) findViewById(AppResources.IdRes.scannerContainer);
        previewContainer.addView(preview);


    }
    //handle physical back button because we need to release camera to finish the camera process

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (camera != null) {
                // Cleared before release so a queued autofocusRunnable returns without calling the
                // released camera.
                autoFocusEnabled = false;
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Camera.open() opens the first back-facing camera; any failure is swallowed and null
     * returned.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        }
        catch (Exception e){
        }
        return c;
    }

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            // The raw preview bytes are wrapped as a Y800 image of the current preview size so
            // ZBar can scan them.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            int result = scanner.scanImage(barcode);

            // scanImage returns the number of symbols found, so 0 means keep waiting for the next
            // frame.
            if (result != 0) {
                autoFocusEnabled = false;
                // The preview callback is cleared before release so no further frames arrive for a
                // camera that is gone.
                BarcodeScanner.this.camera.setPreviewCallback(null);
                BarcodeScanner.this.camera.stopPreview();
                BarcodeScanner.this.camera.release();
                BarcodeScanner.this.camera = null;

                SymbolSet syms = scanner.getResults();
                // Only the first symbol is used; the loop breaks after it.
                for (final Symbol sym : syms) {
                    final String barcode1 = sym.getData().trim();
                    // The broadcast uses the global context and a 200 ms delay, so it is sent
                    // after this activity has started finishing; the action and the extra key are
                    // both "qrScanningSuccess", and the value is the trimmed symbol text.
                    AndroidUtils.postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra("qrScanningSuccess", "qrScanningSuccess", barcode1 ));
                        }
                    }, 200);

                    BarcodeScanner.this.finish();
                    scanDone = true;
                    break;

                }
            }
        }
    };

    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Together with autoFocusRunnable this forms a loop that refocuses about once a second
            // until autoFocusEnabled is false.
            handler.postDelayed(autoFocusRunnable, 1000);
        }
    };

}
