/*
 * Shows a live camera preview on a SurfaceView and attaches the caller's frame and autofocus
 * callbacks. The view registers itself as its holder's callback. surfaceCreated attaches the
 * display, and every surfaceChanged stops the preview, rotates it 90 degrees, reattaches display
 * and frame callback, restarts it and requests one autofocus. The camera is opened and released by
 * the caller; surfaceDestroyed does nothing.
 */
package hk.com.lanberel.ui.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private Camera camera;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback, Camera.AutoFocusCallback autoFocusCallback) {
        super(context);
        this.camera = camera;
        this.previewCallback = previewCallback;
        this.autoFocusCallback = autoFocusCallback;

        this.holder = getHolder();
        holder.addCallback(this);
        // Push buffers are needed for camera preview on older API levels; newer levels ignore this
        // setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Without a surface there is nothing to draw the preview on, so setup waits for a later
        // change.
        if (this.holder.getSurface() == null) {
            return;
        }

        try {
            // Errors are ignored because the preview may not have been started yet.
            camera.stopPreview();
        } catch (Exception e) {
        }

        try {
            // 90 degrees matches the portrait orientation the scanning activity forces.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(this.holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            // This single request starts the caller's refocus loop.
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            Log.e("CameraPreview", "Error starting camera preview", e);
        }
    }
}
