/*
 * Displays a trader's orders in a list and lets the user sort them by time, status or buy/sell
 * side and, in read-only mode, filter them by order status. notifyAllChildWillAppear registers
 * this fragment with TradeSessionManager and asks for orders, and onResponse2 receives the
 * replies. A full order_response replaces orderHistory, while a single trade notification is
 * merged into it or added to it. applySortingAndFiltering then pushes the current sort and filter
 * fields into orderHistory, takes back the filtered result and hands it to the adapter. Each sort
 * button cycles its own field and sets the other two to 0. Row actions from the adapter come back
 * through handleMessage codes 5, 6 and 7.
 */
package hk.com.lanberel.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.net.PriceListener;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.ThemeManager;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.SecOrderTradesActivity;
import hk.com.lanberel.ui.adapter.OrderHistoryAdapter;
import hk.com.lanberel.ui.fragment.dialog.OrderInputDialogFragment;
import hk.com.lanberel.xml.model.OrderInputOrderModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.order_history;
import hk.com.lanberel.xml.model.order_response;
import hk.com.lanberel.xml.model.order_response_order;
import hk.com.lanberel.xml.model.order_trade_notification_response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the order history list with sorting and status filtering.
 */

public class OrderHistoryFragment extends ExtendedFragment implements FragmentCallbacks.FragmentListener,
        PriceListener, ResponseListener {

    /**
     * Ordered list of label and filter-type pairs; its order fixes both the rows of the filter
     * dialog and the index-to-filter mapping used when a row is picked.
     */
    public static final class FilterOptionList extends ArrayList<FilterOption> {
        /**
         * Builds nine options in a fixed order, starting with ALL; labels are read from string
         * resources through the application context on every call, so each call returns a new
         * list.
         */
        public static FilterOptionList getDefault() {
            FilterOptionList allFilters = new FilterOptionList();
            allFilters.add(new FilterOption(ExtendedApplication.getAppContext().getString(AppResources.string.filter_all),
                    order_history.OrderFilterType.ALL));
            allFilters
                    .add(new FilterOption(ExtendedApplication.getAppContext().getString(AppResources.string.filter_new),
                            order_history.OrderFilterType.NEW));
            allFilters.add(new FilterOption(
                    ExtendedApplication.getAppContext().getString(AppResources.string.filter_wa),
                    order_history.OrderFilterType.WA));
            allFilters.add(new FilterOption(
                    ExtendedApplication.getAppContext().getString(AppResources.string.filter_pro),
                    order_history.OrderFilterType.PRO));
            allFilters.add(new FilterOption(ExtendedApplication.getAppContext().getString(AppResources.string.filter_q),
                    order_history.OrderFilterType.Q));
            allFilters.add(new FilterOption(
                    ExtendedApplication.getAppContext().getString(AppResources.string.filter_pex),
                    order_history.OrderFilterType.PEX));
            allFilters.add(new FilterOption(
                    ExtendedApplication.getAppContext().getString(AppResources.string.filter_fex),
                    order_history.OrderFilterType.FEX));
            allFilters.add(new FilterOption(
                    ExtendedApplication.getAppContext().getString(AppResources.string.filter_can),
                    order_history.OrderFilterType.CAN));
            allFilters.add(new FilterOption(
                    ExtendedApplication.getAppContext().getString(AppResources.string.filter_rej),
                    order_history.OrderFilterType.REJ));
            return allFilters;
        }

        /**
         * Copies the labels in list order, so position i of the array names the same option as
         * position i of the list; the filter dialog relies on that match.
         */
        public static String[] getLabels(FilterOptionList allFilters) {
            ArrayList<String> labels = new ArrayList<String>();

            for (int i = 0; i < allFilters.size(); i++) {
                labels.add(allFilters.get(i).label);
            }

            return labels.toArray(new String[labels.size()]);
        }

        /**
         * Linear scan for the first option whose filterType equals the given string; with no
         * match, including a null filter, it returns "" and the button shows only the prefix.
         */
        public static String getLabelForFilter(FilterOptionList allFilters, String filter) {
            for (int i = 0; i < allFilters.size(); i++) {
                FilterOption option = allFilters.get(i);
                if (option.filterType.equals(filter)) {
                    return option.label;
                }
            }
            return "";
        }
    }

    /**
     * One filter choice: the text shown to the user and the filter-type string handed to
     * order_history.setOrderStatusFilter.
     */
    public static final class FilterOption {
        public String label;
        public String filterType;

        /**
         * Package-private, so only code in this package builds options;
         * FilterOptionList.getDefault is the shown source.
         */
        FilterOption(String label, String filterType) {
            this.label = label;
            this.filterType = filterType;
        }
    }

    /*
     * intent extra telling whether the fragment should display its own header
     */
    public static String headerVisibleExtraKey = ExtendedApplication.getAppContext()
            .getPackageName()
            + ".HEADER_VISIBLE";

    /**
     * Fallback used when the activity's intent carries no header-visibility extra.
     */
    private static boolean showHeaderByDefault = true;

    /**
     * Looked up in onActivityCreated and null before then; the click handler of each sort button
     * restyles the other two, so all three are expected to exist in the layout.
     */
    private Button filterButton = null;
    private Button timeSortButton = null;
    private Button statusSortButton = null;
    private Button buySellSortButton = null;

    /**
     * Sort states handed to orderHistory; time and buy/sell cycle through 0, 1 and 2, status
     * through 0 and 1, and a click on one button sets the other two to 0.
     */
    private int timeSorting = order_history.OrderTimeSorting.None;
    private int statusSorting = order_history.OrderStatusSorting.None;
    private int buySellSorting = order_history.OrderBuySellSorting.None;

    /**
     * One of the filter-type strings from FilterOptionList; starts as ALL, so every status is
     * shown until another is chosen.
     */
    private String statusFilter = order_history.OrderFilterType.ALL;

    /**
     * The mode decides which order request notifyAllChildWillAppear sends, whether the cancel-all
     * button is wired or hidden, and whether the filter button is shown.
     */
    public static int MODE_INTERACTIVE = 10000;
    public static int MODE_READ_ONLY = 10001;

    public static int DEFAULT_MODE = MODE_INTERACTIVE;

    /**
     * Read in onActivityCreated and in notifyAllChildWillAppear, so setFilter must run before the
     * view is set up to affect the buttons; a later change only changes which request is sent.
     */
    private int filterMode = DEFAULT_MODE;

    /**
     * orderHistory holds every order built from responses and stays null until the first response;
     * filteredOrders is the sorted, filtered result given to the adapter.
     */
    protected order_history filteredOrders = null;
    protected order_history orderHistory = null;

    public String getOrderStatusFilter() {
        return statusFilter;
    }

    /**
     * Setting a new filter clears all three sort fields; nothing is redrawn here, and the new
     * values take effect on the next applySortingAndFiltering.
     */
    public void setOrderStatusFilter(String statusFilter) {
        timeSorting = order_history.OrderTimeSorting.None;
        statusSorting = order_history.OrderStatusSorting.None;
        buySellSorting = order_history.OrderBuySellSorting.None;
        this.statusFilter = statusFilter;
    }

    /**
     * Writes the prefix plus the current filter's label onto the button, then re-sorts and
     * re-filters the list; the whole body is skipped until filterButton has been found, even when
     * that button is hidden.
     */
    private void updateFilterLabel() {
        if (filterButton != null) {
            String strValue = FilterOptionList.getLabelForFilter(FilterOptionList.getDefault(),
                    statusFilter);
            filterButton.setText(getResources().getString(AppResources.string.filter_label_prefix)
                    + strValue);
            applySortingAndFiltering();
        }
    }

    /**
     * Pushes the four settings into orderHistory, asks it for the filtered result and hands that
     * result to the adapter. Any Throwable is caught and dropped, so a call made before the first
     * response, while orderHistory is still null, leaves the list unchanged.
     */
    protected final void applySortingAndFiltering() {
        try {
            new StringBuilder(
                    "------------------------applySortingAndFiltering started : ")
                    .append(orderHistory);
            new StringBuilder(
                    "------------------------applySortingAndFiltering started : ")
                    .append(filteredOrders);
            // The settings are stored on orderHistory before it is asked for its result, so the
            // result reflects the current choices.
            orderHistory.setOrderStatusFilter(statusFilter);
            orderHistory.setOrderTimeSorting(timeSorting);
            orderHistory.setOrderStatusSorting(statusSorting);
            orderHistory.setOrderBuySellSorting(buySellSorting);
            new StringBuilder(
                    "------------------------applySortingAndFiltering 1 : ")
                    .append(orderHistory.size());
            filteredOrders = orderHistory.applySortingAndFiltering();
            new StringBuilder(
                    "------------------------applySortingAndFiltering 3 : ")
                    .append(orderHistory.size());
            new StringBuilder(
                    "------------------------applySortingAndFiltering 4 : ")
                    .append(filteredOrders.size());
            // The adapter gets the new object and notifyDataSetChanged makes the ListView redraw
            // its rows from it.
            orderAdapter.setDataObject(filteredOrders);
            orderAdapter.notifyDataSetChanged();
            new StringBuilder(
                    "------------------------applySortingAndFiltering 6 : ")
                    .append(orderHistory.size()).append(" ended ");
        } catch (Throwable t) {

        }
    }

    /**
     * Remembered so onActivityCreated can hide the header again when hideHeaderView ran before the
     * view existed.
     */
    protected boolean headerHidden = false;

    /**
     * this can be called either before the fragment's view is created, or after
     * the fragment's view is created because this is a setter and would still
     * work after onViewCreated()
     */
    public final void hideHeaderView() {
        // The flag is set before getView is touched; if the view does not exist yet, the failing
        // lookup is caught, and onActivityCreated later hides the header from the flag.
        try {
            headerHidden = true;
            View headerView = getView().findViewById(
                    AppResources.id.header_layout);
            headerView.setVisibility(View.GONE);
        } catch (Throwable t) {

        }
    }

    /**
     * Stores the interactive or read-only mode; see filterMode for when it must be called.
     */
    public void setFilter(int _filterMode) {
        this.filterMode = _filterMode;
    }

    /**
     * Overridable factory for the list adapter; registering this fragment as the callback is what
     * routes row actions into handleMessage.
     */
    protected OrderHistoryAdapter createOrderAdapter() {
        OrderHistoryAdapter adapter = new OrderHistoryAdapter();
        adapter.setCallback(this);
        return adapter;
    }

    /**
     * Action callback from the adapter: object must be an order_response_order, or the cast
     * throws. Code 5 opens SecOrderTradesActivity for that order, with back buttons shown and the
     * drawer button hidden. Codes 6 and 7 open OrderInputDialogFragment with "1" and "2". Any
     * other code does nothing, yet true is still returned.
     */
    @Override
    public boolean handleMessage(int what, int arg1, Object object) {
        order_response_order msg = (order_response_order) object;
        // The input model is built before branching because all three actions carry it.
        OrderInputOrderModel modelFromOrderCheck = new OrderInputOrderModel();
        modelFromOrderCheck.copyFrom(msg);
        if (what == 5) {
            Intent intent = new Intent(getActivity(), SecOrderTradesActivity.class);
            intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
            intent.putExtra(SecOrderTradesActivity.orderInputModelKey, modelFromOrderCheck);
            getActivity().startActivity(intent);
        } else if (what == 6) {
            // An empty tag is passed when showing the dialog, so the dialog cannot later be found
            // by a meaningful tag.
            OrderInputDialogFragment.newInstance(modelFromOrderCheck, "1").show(getFragmentManager(), "");
        } else if (what == 7) {
            OrderInputDialogFragment.newInstance(modelFromOrderCheck, "2").show(getFragmentManager(), "");
        }

        return true;
    }

    /**
     * Created in onActivityCreated; until then applySortingAndFiltering has nowhere to put
     * results.
     */
    protected OrderHistoryAdapter orderAdapter = null;

    protected ListView orderListView = null;

    /**
     * Returns a fresh default list on every call; the filter dialog calls it once for the labels
     * and again for the chosen type, and both lists share the same order.
     */
    protected static FilterOptionList getFilterOptions() {
        return FilterOptionList.getDefault();
    }

    /**
     * Left empty unless setHeaderText runs first; when empty at onActivityCreated, the header text
     * view is hidden.
     */
    private String headerText = "";

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(AppResources.layout.order_history_fragment, container, false);
    }

    /**
     * Looks up header_text in the whole activity, not in this fragment's view. Only when its
     * background is a plain ColorDrawable is it swapped for a BorderDrawable filled with the
     * theme's main color, with edges set by the flags true, true, false, false.
     */
    @Override
    public void initViews() {
        TextView headerTextView = (TextView) getActivity().findViewById(
                AppResources.id.header_text);
        if (headerTextView != null) {
            Drawable background = headerTextView.getBackground();
            if (background instanceof ColorDrawable) {
                int c = ((ColorDrawable) background).getColor();
                new StringBuilder("LoginFragment _headerTextView argb")
                        .append(Color.alpha(c)).append(" ").append(Color.red(c)).append(" ")
                        .append(Color.green(c)).append(" ").append(Color.blue(c));
                BorderDrawable dw = new BorderDrawable();
                dw.setFillColor(ThemeManager.getInstance().getMainColor());
                dw.setEdges(true, true, false, false);
                headerTextView.setBackgroundDrawable(dw);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Header visibility comes from the host activity's intent and defaults to
        // showHeaderByDefault when the extra is absent.
        boolean headerVisible = getActivity().getIntent().getBooleanExtra(headerVisibleExtraKey,
                showHeaderByDefault);

        TextView headerTextView = (TextView) getView().findViewById(
                AppResources.id.header_text);
        // An earlier hideHeaderView call wins and hides the whole header layout; otherwise only
        // the text view is hidden, and only when the intent extra says so.
        if (headerHidden) {
            this.hideHeaderView();
        } else if (headerTextView != null) {
            if (!headerVisible) {
                headerTextView.setVisibility(View.GONE);
            }
        }

        // Two cancel-all buttons exist in the layout; which one is used depends on the app's
        // package name.
        Button cancelAllOrdersButton = (Button) getView().findViewById(
                AppResources.id.cancel_all_button);
        Button cancelAllOrdersButtonPoSang = (Button) getView().findViewById(
                AppResources.id.cancel_all_text_button);

        // When the running package equals this fixed package name, the text-style button replaces
        // the regular one.
        if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
            cancelAllOrdersButton.setVisibility(View.GONE);
            cancelAllOrdersButtonPoSang.setVisibility(View.VISIBLE);
            if (cancelAllOrdersButtonPoSang != null) {
                // In interactive mode a tap asks for confirmation first; in read-only mode both
                // cancel buttons are hidden and no listener is set.
                if (filterMode == MODE_INTERACTIVE) {
                    cancelAllOrdersButtonPoSang.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final String msg = getActivity().getString(AppResources.string.cancel_all_confirm);
                            UiUtils.getInstance().showConfirmDialog(getActivity(), msg,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Runs from the listener handed to showConfirmDialog,
                                            // so the cancel-all request is sent only through that
                                            // dialog.
                                            RequestMessageBuilder.getInstance()
                                                    .requestCancelAllOrders();
                                        }
                                    });
                        }
                    });
                } else if (filterMode == MODE_READ_ONLY) {
                    cancelAllOrdersButton.setVisibility(View.GONE);
                    cancelAllOrdersButtonPoSang.setVisibility(View.GONE);
                }
            }

        } else {
            // Same wiring for every other package, using the regular cancel-all button.
            if (cancelAllOrdersButton != null) {
                if (filterMode == MODE_INTERACTIVE) {
                    cancelAllOrdersButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final String msg = getActivity().getString(AppResources.string.cancel_all_confirm);
                            UiUtils.getInstance().showConfirmDialog(getActivity(), msg,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            RequestMessageBuilder.getInstance()
                                                    .requestCancelAllOrders();
                                        }
                                    });
                        }
                    });
                } else if (filterMode == MODE_READ_ONLY) {
                    cancelAllOrdersButton.setVisibility(View.GONE);
                    if (cancelAllOrdersButtonPoSang != null)
                        cancelAllOrdersButtonPoSang.setVisibility(View.GONE);
                }
            }
        }

        // Time sort cycles 0, 1, 2, 0: 0 shows the idle colors with the normal indicator, 1 the
        // active colors with the normal indicator, and 2 the active colors with the reversed
        // indicator.
        timeSortButton = (Button) getView().findViewById(
                AppResources.id.time_sort_button);
        if (timeSortButton != null) {
            timeSortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: from 2 a tap gives (2 + 1) % 3 = 0, which switches the button back
                    // to its idle look.
                    timeSorting = (timeSorting + 1) % 3;

                    if (timeSorting == 0) {
                        timeSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_idle_background));
                        timeSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_idle_text));
                        timeSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator, 0);
                    } else if (timeSorting == 1) {
                        timeSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_active_background));
                        timeSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_active_text));
                        timeSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator, 0);
                    } else {
                        timeSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_active_background));
                        timeSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_active_text));
                        timeSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator_reversed, 0);
                    }
                    updateFilterLabel();
                    // Setting statusSorting to 0 makes the idle branch below the one that runs, so
                    // the status button looks inactive while time sorting is active.
                    statusSorting = 0;
                    if (statusSorting == 0) {
                        statusSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_idle_background));
                        statusSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_idle_text));
                        statusSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator, 0);
                    } else {
                        statusSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_active_background));
                        statusSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_active_text));
                        statusSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator, 0);
                    }
                    // Each updateFilterLabel call re-runs the sort and filter once filterButton
                    // exists, and the explicit call at the end refreshes the list even when the
                    // layout has no filter button.
                    updateFilterLabel();
                    // Buy/sell sorting is likewise set to 0 and its button restyled as idle.
                    buySellSorting = 0;
                    if (buySellSorting == 0) {
                        buySellSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_idle_background));
                        buySellSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_idle_text));
                        buySellSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator, 0);
                    } else if (buySellSorting == 1) {
                        buySellSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_active_background));
                        buySellSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_active_text));
                        buySellSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator, 0);
                    } else {
                        buySellSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_active_background));
                        buySellSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_active_text));
                        buySellSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator_reversed, 0);
                    }
                    updateFilterLabel();
                    applySortingAndFiltering();
                }
            });
        }

        // Status sort has two states: 0 idle and 1 active; the indicator is never reversed for
        // this button.
        statusSortButton = (Button) getView().findViewById(
                AppResources.id.status_sort_button);
        if (statusSortButton != null) {
            statusSortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // (x + 1) % 2 toggles, so 0 becomes 1 and 1 becomes 0.
                    statusSorting = (statusSorting + 1) % 2;
                    if (statusSorting == 0) {
                        statusSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_idle_background));
                        statusSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_idle_text));
                        statusSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator, 0);
                    } else {
                        statusSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_active_background));
                        statusSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_active_text));
                        statusSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator, 0);
                    }
                    updateFilterLabel();
                    // Setting time sorting to 0 makes its idle branch the one that runs; buy/sell
                    // is handled the same way below.
                    timeSorting = 0;
                    if (timeSorting == 0) {
                        timeSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_idle_background));
                        timeSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_idle_text));
                        timeSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator, 0);
                    } else if (timeSorting == 1) {
                        timeSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_active_background));
                        timeSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_active_text));
                        timeSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator, 0);
                    } else {
                        timeSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_active_background));
                        timeSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_active_text));
                        timeSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator_reversed, 0);
                    }
                    updateFilterLabel();
                    buySellSorting = 0;
                    if (buySellSorting == 0) {
                        buySellSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_idle_background));
                        buySellSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_idle_text));
                        buySellSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator, 0);
                    } else if (buySellSorting == 1) {
                        buySellSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_active_background));
                        buySellSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_active_text));
                        buySellSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator, 0);
                    } else {
                        buySellSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_active_background));
                        buySellSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_active_text));
                        buySellSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator_reversed, 0);
                    }
                    updateFilterLabel();
                    applySortingAndFiltering();
                }
            });
        }

        // Buy/sell sort cycles 0, 1, 2 in the same way as time sort: idle, active, then active
        // with the reversed indicator.
        buySellSortButton = (Button) getView().findViewById(
                AppResources.id.buy_sell_sort_button);
        if (buySellSortButton != null) {
            buySellSortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buySellSorting = (buySellSorting + 1) % 3;
                    if (buySellSorting == 0) {
                        buySellSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_idle_background));
                        buySellSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_idle_text));
                        buySellSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator, 0);
                    } else if (buySellSorting == 1) {
                        buySellSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_active_background));
                        buySellSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_active_text));
                        buySellSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator, 0);
                    } else {
                        buySellSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_active_background));
                        buySellSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_active_text));
                        buySellSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator_reversed, 0);
                    }
                    updateFilterLabel();
                    // Status and time sorts are set to 0 and restyled as idle, so only the
                    // buy/sell button looks active.
                    statusSorting = 0;
                    if (statusSorting == 0) {
                        statusSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_idle_background));
                        statusSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_idle_text));
                        statusSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator, 0);
                    } else {
                        statusSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_active_background));
                        statusSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_active_text));
                        statusSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator, 0);
                    }
                    updateFilterLabel();
                    timeSorting = 0;
                    if (timeSorting == 0) {
                        timeSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_idle_background));
                        timeSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_idle_text));
                        timeSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator, 0);
                    } else if (timeSorting == 1) {
                        timeSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_active_background));
                        timeSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_active_text));
                        timeSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator, 0);
                    } else {
                        timeSortButton.setBackgroundColor(getResources().getColor(
                                AppResources.color.sort_active_background));
                        timeSortButton.setTextColor(getResources().getColor(
                                AppResources.color.sort_active_text));
                        timeSortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                AppResources.drawable.sort_indicator_reversed, 0);
                    }
                    updateFilterLabel();
                    applySortingAndFiltering();

                }
            });
        }
        // The filter button appears only in read-only mode; a tap lists every label, and the
        // tapped index picks the matching filter type from a fresh option list.
        filterButton = (Button) getView().findViewById(
                AppResources.id.filter_button);
        if (filterButton != null) {
            if (filterMode == MODE_READ_ONLY) {
                filterButton.setVisibility(View.VISIBLE);
                filterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String[] labels = FilterOptionList
                                .getLabels(getFilterOptions());
                        UiUtils.getInstance().showListDialog(getActivity(), labels,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // statusFilter is assigned directly rather than through
                                        // setOrderStatusFilter, so the current sort choices
                                        // survive a filter change.
                                        statusFilter = getFilterOptions().get(which).filterType;
                                        updateFilterLabel();
                                    }
                                });
                    }
                });
                // Puts the current filter's label on the button as soon as it is set up.
                updateFilterLabel();
            } else if (filterMode == MODE_INTERACTIVE) {
                filterButton.setVisibility(View.GONE);
            }
        }

        // The host must be an ExtendedActivity, or this cast throws.
        ExtendedActivity currentActivity = (ExtendedActivity) getActivity();

        TextView infoOnlyTextView = (TextView) getView().findViewById(
                AppResources.id.header_text);
        // A non-empty headerText is shown in the header; otherwise the header text is hidden, and
        // the footer bar is hidden too unless the header was hidden through hideHeaderView.
        if (infoOnlyTextView != null && !headerText.equals("")) {
            // The header text is overwritten with headerText, which is non-empty only when
            // setHeaderText was called earlier.
            infoOnlyTextView.setText(headerText);
        } else {
            if (infoOnlyTextView != null) {
                infoOnlyTextView.setVisibility(View.GONE);
            }
            if (!headerHidden && currentActivity.getFooterBarFragment() != null) {
                currentActivity.getFooterBarFragment().setVisible(false);
            }

        }

        // A new adapter is made each time the view is set up, so data held by an earlier adapter
        // is not carried over.
        orderAdapter = createOrderAdapter();
        orderListView = (ListView) getView().findViewById(
                AppResources.id.order_list);
        if (orderListView != null) {
            orderListView.setAdapter(orderAdapter);
            orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A failed cast or lookup of the tapped item is printed and ignored, so a bad
                    // tap does not crash the screen.
                    try {
                        order_response_order item = (order_response_order) parent.getAdapter()
                                .getItem(position);
                        new StringBuilder("order_response_order : ").append(item.exchange_code)
                                .append(":").append(item.product_code);

                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            });
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        this.getArguments();
    }

    /**
     * Called when the screen becomes visible. It makes this fragment the trade session's callback
     * so onResponse2 receives replies, reattaches and redraws the adapter, and asks for
     * outstanding orders (interactive) or client orders (read-only). Nothing is requested until
     * orderListView exists, that is, after onActivityCreated.
     */
    @Override
    public final void notifyAllChildWillAppear() {
        TradeSessionManager.getInstance().setCallback(this);
        TradeSessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());
        if (orderListView != null) {
            if (orderAdapter != null) {
                orderListView.setAdapter(orderAdapter);
                orderAdapter.notifyDataSetChanged();
            }
            if (filterMode == MODE_INTERACTIVE) {
                RequestMessageBuilder.getInstance().requestOsOrder();
            } else if (filterMode == MODE_READ_ONLY) {

                RequestMessageBuilder.getInstance().requestClientOrders();

            }

        }

    }

    /**
     * Pairs with notifyAllChildWillAppear: clearing the callback and UI context stops responses
     * from reaching this fragment while it is hidden.
     */
    @Override
    public final void notifyAllChildWillHidden() {
        TradeSessionManager.getInstance().setCallback(null);
        TradeSessionManager.getInstance().setUIContext(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Takes two message types. A trade notification is merged into orderHistory or added as a new
     * order. An order_response replaces orderHistory outright. After either one the list is
     * re-sorted and re-filtered, and any last-updated time is passed to the footer bar. Other
     * types and null are ignored.
     */
    @Override
    public final void onResponse2(RequestPacket requestPacket, XMLApiResponseMessage messageReceviedForRequest, int tranId) {
        new StringBuilder(
                "------------------------ OrderHistoryFragment applySortingAndFiltering started messageReceviedForRequest : ")
                .append(messageReceviedForRequest);
        if (messageReceviedForRequest != null
                && (messageReceviedForRequest instanceof order_trade_notification_response)) {
            // When the application-wide channel filter is on, notifications whose input_channel is
            // not "I" are dropped and the list is left untouched.
            if (ExtendedApplication.filterNotificationsByInputChannel
                    && !"I".equals(((order_trade_notification_response) messageReceviedForRequest).input_channel)) {
                new StringBuilder(
                        "------------------------ 11 OrderHistoryFragment applySortingAndFiltering started messageReceviedForRequest : ")
                        .append(messageReceviedForRequest);
            } else {
                // merge the incoming order into the existing list of orders,
                // or add it as a new one
                if (orderHistory == null) {
                    // An empty history is created so a notification that arrives before the first
                    // full order list is still kept.
                    this.orderHistory = new order_history();
                }
                new StringBuilder(
                        "------------------------ 1 OrderHistoryFragment applySortingAndFiltering started messageReceviedForRequest : ")
                        .append(messageReceviedForRequest);
                if (orderHistory != null) {
                    new StringBuilder(
                            "------------------------ 2 OrderHistoryFragment applySortingAndFiltering started messageReceviedForRequest : ")
                            .append(messageReceviedForRequest);
                    order_trade_notification_response incomingOrder = (order_trade_notification_response) messageReceviedForRequest;
                    boolean foundOrder = false;
                    // Each existing order is offered the notification in turn; the scan stops at
                    // the first one whose merge returns true, so at most one order is updated.
                    for (int i = 0; i < orderHistory.size(); i++) {
                        boolean orderMerged = orderHistory.get(i).merge(incomingOrder);
                        if (orderMerged) {
                            foundOrder = true;
                            break;
                        }
                    }

                    if (!foundOrder) // add new ones
                    {
                        order_response_order tmp = order_response_order
                                .initWithNotificationData(incomingOrder);
                        // An unmatched notification becomes a new order at index 0 of the full
                        // list; where it shows up on screen depends on the active sort.
                        orderHistory.add(0, tmp);
                    }
                    applySortingAndFiltering();

                    // The footer's last-updated text changes only when the message carries a
                    // timestamp.
                    if (messageReceviedForRequest.getLastUpdated() != null) {
                        ExtendedActivity currentActivity = (ExtendedActivity) getActivity();
                        currentActivity.getFooterBarFragment().setLastUpdated(
                                messageReceviedForRequest.getLastUpdated());
                    }
                }
            }
        } else if (messageReceviedForRequest != null
                && (messageReceviedForRequest instanceof order_response)) {
            order_response order_response1 = (order_response) messageReceviedForRequest;
            if (order_response1.order != null) {
                new StringBuilder("XMLApiResponseMessage order_response_order : ").append(
                        order_response1.order.size());
            }
            // The new list replaces the old one outright, so orders added earlier from
            // notifications are dropped unless this response contains them.
            this.orderHistory = order_history.orderHistoryFrom_order_response_order(order_response1.order);

            applySortingAndFiltering();
            if (messageReceviedForRequest.getLastUpdated() != null) {
                ExtendedActivity currentActivity = (ExtendedActivity) getActivity();
                currentActivity.getFooterBarFragment().setLastUpdated(
                        messageReceviedForRequest.getLastUpdated());
            }
        }
    }

    /**
     * Connection loss needs no handling on this screen; the list keeps whatever it last showed.
     */
    @Override
    public final void onConnectionLost() {

    }

    /**
     * Price updates are received as a PriceListener but do not change the order list.
     */
    @Override
    public final void onPriceUpdate(HashMap<Integer, String> responseData) {

    }
}
