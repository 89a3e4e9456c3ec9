package hk.com.lanberel.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.activity.SecOrderTradesActivity;
import hk.com.lanberel.ui.adapter.OrderHistoryAdapter;
import hk.com.lanberel.ui.adapter.StripedDrawableAdapter;
import hk.com.lanberel.ui.fragment.dialog.OrderInputDialogFragment;
import hk.com.lanberel.xml.model.OrderInputOrderModel;
import hk.com.lanberel.xml.model.order_response_order;

/**
 * Order history list using the striped adapter and the order_list_cell layout. Cell actions come
 * back through handleMessage.
 */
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
        adapter.setCallback(this);

        return adapter;
    }

    @Override
    public boolean handleMessage(int what, int arg1, Object object) {
        // The object is cast before what is checked, so every message must carry an
        // order_response_order or this throws ClassCastException.
        order_response_order msg = (order_response_order) object;
        OrderInputOrderModel modelFromOrderCheck = new OrderInputOrderModel();
        modelFromOrderCheck.copyFrom(msg);
        // 5 opens the trades screen for the order. 6 and 7 open the order input dialog with "1"
        // and "2" respectively.
        if (what == 5) {
            Intent intent = new Intent(getActivity(), SecOrderTradesActivity.class);
            intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
            intent.putExtra(SecOrderTradesActivity.orderInputModelKey, modelFromOrderCheck);
            getActivity().startActivity(intent);
        } else if (what == 6) {
            OrderInputDialogFragment.newInstance(modelFromOrderCheck, "1").show(getFragmentManager(), "");
        } else if (what == 7) {
            OrderInputDialogFragment.newInstance(modelFromOrderCheck, "2").show(getFragmentManager(), "");
        }

        // Returns true for every value of what, including unrecognised ones.
        return true;
    }



}
