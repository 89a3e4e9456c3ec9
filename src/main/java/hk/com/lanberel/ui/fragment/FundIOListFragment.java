/*
 * Lists cash deposit and withdrawal records over a chosen number of days. The record type comes
 * from an intent extra and controls both the title and which records are taken from each response.
 * Every time the fragment resumes, it registers itself with TradeSessionManager as callback and UI
 * context and sends a new request; on pause it clears both. Choosing a day count in the dialog
 * updates the button text and sends a new request. onResponse2 keeps the filtered list, binds it
 * to the adapter and passes the response's last-updated value to the footer bar.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.adapter.CashHistoryAdapter;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.cash_io_enq_response;
import hk.com.lanberel.xml.model.cash_io_enq_response.FundIOType;
import hk.com.lanberel.xml.model.cash_io_enq_response_cash;

import java.util.ArrayList;

public class FundIOListFragment extends ExtendedFragment implements FragmentCallbacks.FragmentListener, ResponseListener
{
    public static String fundIoTypeExtra = ExtendedApplication.getAppContext().getPackageName() + ".FUNDIO_TYPE";

    /**
     * This is the day window sent with each request. It starts at 30 and only changes to an entry
     * of dayOptions picked in the dialog.
     */
    private int selectedDays    = 30;
    private int[] dayOptions      = { 15, 30, 90 };

    /**
     * This default filter applies unless the host intent carries a FundIOType under
     * fundIoTypeExtra.
     */
    private FundIOType fundIoType = cash_io_enq_response.FundIOType.DEPOSITWITHDRAWAL;

    /**
     * Holds the last list received. It is kept across pauses so notifyAllChildWillAppear can show
     * it again while the new request is pending.
     */
    protected ArrayList<cash_io_enq_response_cash> cashIoList = null;
    protected CashHistoryAdapter listAdapter = null;
    protected ListView listView = null;

    public FundIOListFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fund_io_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenHeight = metrics.heightPixels;
        float screenDpiHeight = metrics.density;
        int screenWidth = metrics.widthPixels;
        float screenDpiWidth = metrics.density;
        new StringBuilder("onActivityCreated").append(getClass().getSimpleName());
        Activity activity = getActivity();

        ((ExtendedActivity) activity).getFooterBarFragment().setVisible(true);
        Intent intent = activity.getIntent();
        // An intent without extras keeps the default type.
        Bundle extras = intent.getExtras();
        // The extra is read as an untyped value and cast to FundIOType, so anything else stored
        // under this key would fail the cast.
        FundIOType type = extras != null ? (FundIOType) extras.get(FundIOListFragment.fundIoTypeExtra) : null;

        if (type != null)
            fundIoType = type;
        TextView tv = (TextView) getView().findViewById(AppResources.IdRes.fund_io_title_text_view);

        switch (fundIoType)
        {
            case DEPOSITWITHDRAWAL:
                tv.setText(getString(AppResources.StringIds.deposit_withdrawal));
                break;
            case WITHDRAWAL:
                tv.setText(getString(AppResources.StringIds.withdrawal));
                break;
            case DEPOSIT:
                tv.setText(getString(AppResources.StringIds.deposit));
                break;
            default:
                tv.setText(getString(AppResources.StringIds.deposit_withdrawal));
        }
        // daySelectBtn
        getView().findViewById(AppResources.IdRes.day_button).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Builds one label per option in the same order as dayOptions, so the dialog's
                // index "which" maps straight back. For example, unit U gives "15 U", "30 U" and
                // "90 U".
                String[] items = new String[dayOptions.length];
                String unit = getString(AppResources.StringIds.days);
                for(int i = 0 ; i< dayOptions.length ; i++)
                {
                    items[i] = String.format("%d %s", dayOptions[i], unit);
                }
                UiUtils.getInstance().showListDialog(getActivity(), items, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        selectedDays = dayOptions[which];
                        refreshData();
                    }
                });
            }
        });
        listView = (ListView) getView().findViewById(AppResources.IdRes.fund_io_list_view);
        if (listView != null)
        {
            new StringBuilder("onActivityCreated __listView").append(getClass().getSimpleName());
            // The empty view is inflated with no parent and then added to the list's parent, so
            // the ListView can switch to it when the adapter has no rows.
            View emptyView = activity.getLayoutInflater().inflate(AppResources.LayoutIds.list_empty_view, null);
            ViewGroup rootView = (ViewGroup) listView.getParent();
            rootView.addView(emptyView);
            listView.setEmptyView(emptyView);
            // An adapter that already exists is kept; its callback is pointed back at this
            // fragment either way.
            if (listAdapter == null)
                listAdapter = new CashHistoryAdapter();
            listAdapter.setCallback(this);
        }
    }

    @Override
	public void onStart() {
		super.onStart();
		getArguments();
	}

	@Override
	public final void notifyAllChildWillAppear() {
		new StringBuilder("onResume").append(getClass().getSimpleName());
        Activity activity = getActivity();
        if (listView != null)
        {
            if (listAdapter != null && cashIoList != null)
            {
                listAdapter.setDataObject(cashIoList);
                listView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
            }
        }
        // The callback and UI context are set before refreshData sends the request, so the reply
        // can reach onResponse2; notifyAllChildWillHidden clears them again.
        TradeSessionManager.getInstance().setCallback(this);
        TradeSessionManager.getInstance().setUIContext((ExtendedActivity) activity);

        refreshData();
	}
    
    /**
     * Resuming always sends a fresh request, not only on first display.
     */
    @Override
    public void onResume()
    {
    	super.onResume();
    	notifyAllChildWillAppear();
    }

	@Override
	public final void notifyAllChildWillHidden() {
		TradeSessionManager.getInstance().setCallback(null);
        TradeSessionManager.getInstance().setUIContext(null);	
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		notifyAllChildWillHidden();
	}
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void initViews()
    {

    }

    /**
     * The button text is built as "<days> <unit><suffix>"; for example, 90 with unit U and suffix
     * S gives "90 US". It then shows progress and requests cash records for selectedDays, and the
     * reply comes back through onResponse2.
     */
    private void refreshData()
    {
        Button dayButton = (Button) getView().findViewById(AppResources.IdRes.day_button);
        dayButton.setText(String.format("%d %s", selectedDays, getString(AppResources.StringIds.days) + getString(AppResources.StringIds.day_button_suffix)));

        ((ExtendedActivity) getActivity()).showProgress();
        RequestMessageBuilder.getInstance().requestCashIo(selectedDays);
    }

    @Override
    public final void onConnectionLost()
    {

    }

    @Override
    public final void onResponse2(RequestPacket request, XMLApiResponseMessage msg, int resultCode)
    {
        new StringBuilder("cash_io_enq_response 1 ").append(msg);

        // A null message is ignored and the list shown so far stays in place.
        if (msg == null)
            return;
        if (msg instanceof cash_io_enq_response)
        {
            // Keeps only the records of this fragment's type and replaces any earlier list.
            cashIoList = ((cash_io_enq_response) msg).getCashIOList(fundIoType);
            new StringBuilder("cash_io_enq_response 2 ").append(cashIoList.size());
            if (listView != null)
            {
                if (listAdapter != null && cashIoList != null)
                {
                    new StringBuilder("cash_io_enq_response 2 ").append(cashIoList.size());
                    listAdapter.setDataObject(cashIoList);
                    // The adapter is set on the list again for each response, which rebinds the
                    // same instance.
                    listView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                }
            }
            new StringBuilder("cash_io_enq_response 2 ").append(cashIoList.size());
            // The footer's last-updated text changes only when the response carries a value.
            if(msg.getLastUpdated() != null)
                ((ExtendedActivity) getActivity()).getFooterBarFragment().setLastUpdated(msg.getLastUpdated());
        }
    }

    @Override
    public final boolean handleMessage(int what, int arg1, Object obj)
    {
        // Returns true for every message without acting on it.
        return true;
    }
}
