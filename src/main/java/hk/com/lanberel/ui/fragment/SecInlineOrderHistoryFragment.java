/*
 * Order history list shown inline: it swaps in a striped adapter that uses the inline history cell
 * layout with cell events disabled, and hides the list header after the parent sets up its views.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.adapter.OrderHistoryAdapter;
import hk.com.lanberel.ui.adapter.StripedDrawableAdapter;

public class SecInlineOrderHistoryFragment extends OrderListFragment {

    @Override
    protected final OrderHistoryAdapter createOrderAdapter() {
        StripedDrawableAdapter adapter = new StripedDrawableAdapter();
        adapter.setCellLayoutResourceId(AppResources.LayoutIds.cell_inline_order_history);
        adapter.setCallback(this);
        adapter.setEnableCellEvent(false);
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing header or view is caught and ignored, so layouts without a header still work.
        try {
            View v = getView().findViewById(AppResources.IdRes.order_list_header);
            v.setVisibility(ViewGroup.GONE);
        } catch (Throwable th) {

        }
    }
}
