/*
 * Runs on the UI thread with cached product master data and passes it on with saveCache false,
 * since data loaded from the cache needs no second save.
 */
package hk.com.lanberel.ui.fragment;

import hk.com.lanberel.xml.model.product_master_response;

final class ProductReadyTask implements Runnable {
    final product_master_response productMaster;
    final ProductFetchTask fetchTask;

    ProductReadyTask(final ProductFetchTask task, product_master_response data) {
        fetchTask = task;
        productMaster = data;
    }

    @Override
    public void run() {
        new StringBuilder("product_master getFromInternet Cache : ").append(fetchTask.productCode);
        fetchTask.fragment.showProductMaster(productMaster, false);
    }
}
