/*
 * Provides an order list built on OrderHistoryFragment that inflates its own layout and leaves
 * initViews empty. It supplies a striped adapter that uses the order_list_cell layout and sends
 * cell callbacks back to this fragment. setupForQuotePrice switches it to interactive filtering
 * with the header hidden.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.adapter.OrderHistoryAdapter;
import hk.com.lanberel.ui.adapter.StripedDrawableAdapter;

public class OrderListFragment extends OrderHistoryFragment {

    public OrderListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources.LayoutIds.fragment_order_list, container, false);

        return root;
    }

    @Override
    public void initViews() {

    }

    /**
     * Embedded under a quote (QuotePriceActivity): outstanding orders with their amend/cancel
     * buttons and no header. Called after the view exists and before onActivityCreated.
     */
    public void setupForQuotePrice() {
        setFilter(MODE_INTERACTIVE);
        hideHeaderView();
    }

    @Override
    protected OrderHistoryAdapter createOrderAdapter() {
        StripedDrawableAdapter adapter = new StripedDrawableAdapter();
        adapter.setCellLayoutResourceId(AppResources.LayoutIds.order_list_cell);
        // Cell events from the adapter are delivered to this fragment.
        adapter.setCallback(this);

        return adapter;
    }

}
