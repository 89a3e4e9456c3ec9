// Stand-in for the ZBar Android SDK (net.sourceforge.zbar, not served on Maven Central): scans a
// Y800 image by handing its luminance bytes to zxing (com.google.zxing:core) and keeps what it
// decodes. The density settings are held but zxing reads every row itself.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.HashMap;
import java.util.Map;

public class ImageScanner {

    private final Map<Integer, Integer> config = new HashMap<>();
    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet();

    public void setConfig(int symbology, int config, int value) {
        this.config.put(config, value);
    }

    /** Returns the number of symbols decoded (0 when none). */
    public int scanImage(Image image) {
        results = new SymbolSet();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            results.symbols.add(new Symbol(result.getText()));
        } catch (ReaderException e) {
            // nothing found in this frame
        } finally {
            reader.reset();
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
