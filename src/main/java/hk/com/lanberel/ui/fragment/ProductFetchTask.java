/*
 * Runs on a background thread to get the product master for one spinner entry. A cached copy goes
 * to the fragment on the UI thread through ProductReadyTask. Otherwise the task only sends a
 * network request.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;

import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.quote.ProductMasterCache;
import hk.com.lanberel.xml.model.product_master_response;

final class ProductFetchTask implements Runnable {
    final DerivativeSelectFragment fragment;
    final String productCode;

    ProductFetchTask(final DerivativeSelectFragment fragment, final String data) {
        this.fragment = fragment;
        productCode = data;
    }

    @Override
    public void run() {
        product_master_response productMasterResponse = ProductMasterCache.getInstance().loadProductMaster(productCode);
        if (productMasterResponse == null) {
            new StringBuilder("product_master getFromInternet: ").append(productCode);
            // No result is handled here; the reply reaches the fragment's onResponse2, which
            // caches it.
            RequestMessageBuilder.getInstance().requestProductMaster(productCode);
        }
        else {
            final Activity activity = this.fragment.getActivity();
            // If the fragment has been detached, the cached data is dropped.
            if (activity != null) {
                activity.runOnUiThread(new ProductReadyTask(this, productMasterResponse));
            }
        }
    }
}
