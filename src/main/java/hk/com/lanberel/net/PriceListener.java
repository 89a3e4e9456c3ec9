/*
 * Callback that receives quote maps from PriceStreamingManager, delivered on the main thread.
 */
package hk.com.lanberel.net;

import java.util.HashMap;

public interface PriceListener {

    void onPriceUpdate(HashMap<Integer, String> ahashmap);
}
