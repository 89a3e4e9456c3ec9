/*
 * Starts BarcodeScanner by explicit intent and feeds its preview callback one synthetic NV21 frame
 * that carries a QR code. The activity must finish after broadcasting the decoded text as both the
 * action and the extra named qrScanningSuccess.
 */
package hk.com.lanberel.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The scanner, started by intent as the manifest declares it, decodes a camera frame. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerTest {

    @Test
    public void decodesCameraFrameAndBroadcastsText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BarcodeScanner scanner = Robolectric.buildActivity(BarcodeScanner.class, new Intent(app, BarcodeScanner.class)).setup().get();
        // The private camera field is read by reflection so the preview size the frame is built
        // for can be set on it.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        int w = 320, h = 240;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(w, h);
        camera.setParameters(parameters);

        // an NV21 frame whose luminance plane shows a QR code
        BitMatrix qr = new QRCodeWriter().encode("HK.00700", BarcodeFormat.QR_CODE, 200, 200);
        // NV21 holds w*h luminance bytes followed by half as many chroma bytes: 320*240*3/2 =
        // 115200. Only luminance is written. The code sits at offset (60,20) and spans x 60..259
        // and y 20..219, inside the frame.
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int qx = x - 60, qy = y - 20;
                boolean dark = qx >= 0 && qy >= 0 && qx < 200 && qy < 200 && qr.get(qx, qy);
                frame[y * w + x] = (byte) (dark ? 0 : 255);
            }
        }
        // the frame callback CameraPreview hands to the camera (Robolectric gives its SurfaceView no surface)
        scanner.previewCallback.onPreviewFrame(frame, camera);
        // Runs the main looper for up to 200 ms so any work the callback posted can finish the
        // activity and send the broadcast.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);

        assertTrue(scanner.isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast is read, since earlier ones may also be in the list.
        assertEquals("qrScanningSuccess", sent.get(sent.size() - 1).getAction());
        assertEquals("HK.00700", sent.get(sent.size() - 1).getStringExtra("qrScanningSuccess"));
    }
}
