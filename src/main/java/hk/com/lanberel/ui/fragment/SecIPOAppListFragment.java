/*
 * Screen listing open IPOs and the user's IPO applications in two list views. onCreateView keeps
 * one root view across view recreations. onActivityCreated gives each list an empty view and an
 * adapter that is created once and reports row actions back through handleMessage.
 * notifyAllChildWillAppear makes this fragment the trade session callback and requests both the
 * IPO master list and the application enquiry. The replies arrive in onResponse2, which routes
 * them by response type into the matching adapter and the footer timestamp. handleMessage either
 * opens the application screen for a chosen IPO or asks for confirmation before cancelling an
 * application.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.activity.IPOAppActivity;
import hk.com.lanberel.ui.adapter.IpoApplicationAdapter;
import hk.com.lanberel.ui.adapter.IpoListAdapter;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_ipo_enq_response;
import hk.com.lanberel.xml.model.client_ipo_enq_response_application;
import hk.com.lanberel.xml.model.ipo_master_enq_response;
import hk.com.lanberel.xml.model.ipo_master_enq_response_ipo;
import hk.com.lanberel.xml.model.response;

import java.util.ArrayList;

public class SecIPOAppListFragment extends ExtendedFragment
        implements FragmentCallbacks.FragmentListener, ResponseListener {

    /**
     * Latest IPO master response, kept whole so that handleMessage can pass it to the application
     * screen along with the chosen IPO.
     */
    protected ipo_master_enq_response ipoMasterData = null;
    protected ArrayList<ipo_master_enq_response_ipo> ipoList = null;
    protected IpoListAdapter ipoAdapter = null;
    protected ListView ipoListView = null;

    protected ArrayList<client_ipo_enq_response_application> applicationList = null;
    protected IpoApplicationAdapter applicationAdapter = null;
    protected ListView applicationListView = null;


    /**
     * Cached so that later onCreateView calls return the same view, with its lists and empty views
     * intact, instead of inflating again.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse the inflated view, detaching it from its old parent
        if (rootView != null) {
            // A view can have only one parent, and adding one that is still attached throws
            // IllegalStateException, so the cached view is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(AppResources.LayoutIds.sec_ipo_app_list, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String res = "";
        res += "onActivityCreated".concat(this.getClass().getSimpleName());
        Activity act = getActivity();

        // IPO List Handling
        // (1) Add Empty View
        // (2) Set up adapter
        // (3) Make IpoEnq request when notifyAllChildWillAppear
        ipoListView = getView().findViewById(AppResources.IdRes.ipo_list_view);
        if (ipoListView != null) {
            res += "onActivityCreated __listView".concat(this.getClass().getSimpleName());
            // On a reused root view the list already has its empty view, so this check stops a
            // second one from being added. The empty view is inflated without a parent and added
            // beside the list.
            if (ipoListView.getEmptyView() == null) {
                View emptyView = act.getLayoutInflater().inflate(AppResources.LayoutIds.list_empty_view, null);
                ((ViewGroup) ipoListView.getParent()).addView(emptyView);
                ipoListView.setEmptyView(emptyView);
            }

            // Adapters survive view recreation, so rows already loaded stay until the next
            // response replaces them.
            if (ipoAdapter == null) {
                ipoAdapter = new IpoListAdapter();
            }
            ipoListView.setAdapter(ipoAdapter);
            // Row actions from the adapter come back to handleMessage.
            ipoAdapter.setCallback(this);
        }

        // Application List Handling
        // (1) Add Empty View
        // (2) Set up adapter
        // (3) Make IpoEnq request when notifyAllChildWillAppear
        applicationListView = getView().findViewById(AppResources.IdRes.application_list_view);
        if (applicationListView != null) {
            res += "onActivityCreated __listView".concat(this.getClass().getSimpleName());
            if (applicationListView.getEmptyView() == null) {
                View emptyView = act.getLayoutInflater().inflate(AppResources.LayoutIds.list_empty_view, null);
                ((ViewGroup) applicationListView.getParent()).addView(emptyView);
                applicationListView.setEmptyView(emptyView);
            }

            if (applicationAdapter == null) {
                applicationAdapter = new IpoApplicationAdapter();
            }
            applicationListView.setAdapter(applicationAdapter);
            applicationAdapter.setCallback(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
    }

    @Override
    public final void notifyAllChildWillAppear() {
        final Activity activity = getActivity();
        // Receive responses while visible
        TradeSessionManager.getInstance().setCallback(this);
        // Assumes the host is an ExtendedActivity; responses go to onResponse2 while this callback
        // is set.
        TradeSessionManager.getInstance().setUIContext((ExtendedActivity) this.getActivity());
        // onResponse2 handles each reply on its own, according to its response type.
        RequestMessageBuilder.getInstance().requestIpoMaster();
        RequestMessageBuilder.getInstance().requestIpoEnquiry();
    }

    @Override
    public final void notifyAllChildWillHidden() {
        // Stop receiving responses while hidden
        TradeSessionManager.getInstance().setCallback(null);
        TradeSessionManager.getInstance().setUIContext(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void initViews() {
    }


    @Override
    public final void onResponse2(RequestPacket request,
                                  XMLApiResponseMessage fr, int frCmd) {
        String res = "";
        if ((fr != null) && (fr instanceof ipo_master_enq_response)) {
            this.ipoMasterData = (ipo_master_enq_response) fr;

            // ipoList is replaced even when the response has no list. The adapter is only updated
            // with a non-null list, so in that case the rows already shown remain.
            this.ipoList = ((ipo_master_enq_response) fr).getEIPO();
            if (this.ipoList != null) {
                res += "currentIPOMasterData ".concat(ipoList.size() + "");
            }

            if ((ipoListView != null) && (ipoAdapter != null) && (ipoList != null)) {
                ipoAdapter.setDataObject(ipoList);
                ipoAdapter.notifyDataSetChanged();
            }
            // The response's last-updated time goes to the host's footer bar; the cast assumes an
            // ExtendedActivity host.
            if (fr.getLastUpdated() != null) {
                ((ExtendedActivity) this.getActivity()).getFooterBarFragment().setLastUpdated(fr.getLastUpdated());
            }
            //result received
        } else if ((fr != null) && (fr instanceof client_ipo_enq_response)) {
            // Unchecked cast of the application list. As with the IPO list, a null list leaves the
            // adapter's rows unchanged.
            this.applicationList = (ArrayList) ((client_ipo_enq_response) fr).getApplication();
            if ((applicationListView != null) && (applicationAdapter != null) && (applicationList != null)) {
                applicationAdapter.setDataObject(applicationList);
                applicationAdapter.notifyDataSetChanged();
            }
            if (fr.getLastUpdated() != null) {
                ((ExtendedActivity) this.getActivity()).getFooterBarFragment().setLastUpdated(fr.getLastUpdated());
            }
            //result received
        } else if ((fr != null) && (fr instanceof response)) {
            // Reload both lists one second after a successful response
            if ("0".equals(fr.status)) {
                // Any generic response with status "0" schedules both requests again on the main
                // thread after 1000 ms. Other statuses and unknown response types are ignored.
                AndroidUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RequestMessageBuilder.getInstance().requestIpoMaster();
                        RequestMessageBuilder.getInstance().requestIpoEnquiry();
                    }
                }, 1000);
            }


        }
    }

    /**
     * Connection loss is ignored here.
     */
    @Override
    public final void onConnectionLost() {
    }

    @Override
    public final boolean handleMessage(int action, int x, Object obj) {
        // 4: open the IPO application screen
        if (action == 4) {
            // obj must be the ipo_master_enq_response_ipo row that was tapped. The intent also
            // carries the whole master response, the user's IPO disclaimer URL, and action bar
            // flags that show the back buttons and hide the drawer button.
            Intent intent = new Intent(getActivity(), IPOAppActivity.class);
            intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
            intent.putExtra(IPOAppActivity.contentUrlExtraKey, TradeSessionManager.getInstance().getUserSetting().getMobileIPODisclaimerURL());
            intent.putExtra(SecIPOApplicationFragment.EXTRA_IPO_APP, (ipo_master_enq_response_ipo) obj);
            intent.putExtra(SecIPOApplicationFragment.EXTRA_IPO, ipoMasterData);
            getActivity().startActivity(intent);
        // 10: cancel an IPO application after confirmation
        } else if (action == 10) {
            // obj must be a client_ipo_enq_response_application, or the cast throws.
            final client_ipo_enq_response_application application = (client_ipo_enq_response_application) obj;

            String res = "";


            res += "ACTION_IPOAPPLIED_CANCEL : ".concat(x + " " + application.exchange_code + " " + application.product_code);

            Context context = ExtendedApplication.getAppContext();
            // The product code and name fill the placeholder of the ipo_cancel_confirm text; code
            // 1234 and name ABC give "1234 ABC".
            String message = String.format("%s %s", application.product_code, application.name);
            String mAlert = String.format(context.getString(AppResources.StringIds.ipo_cancel_confirm), message);
            UiUtils.getInstance().showConfirmDialog(
                    getActivity(),
                    mAlert,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cancel request is sent only from the dialog's listener, using
                            // the exchange and product codes captured from the row.
                            RequestMessageBuilder.getInstance().requestIpoCancel(application.exchange_code, application.product_code);
                        }
                    }
            );

        }

        // Every action, including ones not handled above, reports true.
        return true;

    }

}
