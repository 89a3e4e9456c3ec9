/*
 * Shows a tab bar of company-information pages for one stock code and keeps a header with the
 * code, name and market icon in step with it. A code can come from the search box, from a
 * broadcast carrying "StockCodeKey", or from a direct call to setStockCode. A new code clears the
 * cached Stock, redraws the header and goes to the selected tab if that tab implements
 * StockCodeListener; onTabSelected hands the same code to each tab the user switches to. Tabs that
 * fetch a Stock report it back through setStock, which fills the header. onCreate must build the
 * tab list before getCurrentTabItem or setCurrentTabItem are used, and the receiver registered in
 * onViewCreated is unregistered in onDestroyView.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.WrapperHolder;
import hk.lanberel.ketradepro.marketinfo.ColorPalette;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.FinancialTab;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBar;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.lanberel.ketradepro.marketinfo.util.InputValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CoInfoFragment  extends TabBarFragment implements View.OnClickListener {


    /**
     * Current stock code; the empty string means no stock is chosen, and onFragmentShown and
     * onClick act only when it is non-empty.
     */
    private String stockCode = "";
    /**
     * Stock shown in the header; it is set to null on every code change and refilled when a tab
     * reports its fetched data through setStock.
     */
    private Stock stock = new Stock();
    private TextView titleView;
    private ImageView logoView;
    private EditText searchBox;
    private CoInfoTabReceiver coInfoTabReceiver;

    /**
     * Tab order; index i here matches the i-th fragment given to setFragments, because every
     * listed tab yields a fragment, and getCurrentTabItem and setCurrentTabItem rely on that
     * match.
     */
    private List<MarketInfoEnums.FinancialTab> tabItems;

    /**
     * Maps a null code to "" so callers never receive null.
     */
    public String getStockCode() {
        return stockCode == null ? "" : stockCode ;
    }

    public void setStockCode(String stockCode) {
        boolean _cond;
        // A null on either side always counts as a change; otherwise equal codes return early, so
        // "00005" followed by "00005" does nothing, while "00005" followed by "00011" clears the
        // stock and passes the code on.
        _cond = this.stockCode == null || stockCode == null || !this.stockCode.equals(stockCode);
        if (!_cond) {
            return;
        }
        this.stockCode = stockCode;
        // Dropping the old Stock blanks the header so the previous company is not shown under the
        // new code while its data loads.
        this.stock = null;
        updateHeader();
        // Only the visible tab gets the code here; other tabs receive it later through
        // onTabSelected when they are chosen.
        BaseFragment tabFragment = this.getSelectedFragment();
        boolean _cond2;
        _cond2 = tabFragment != null && tabFragment instanceof StockCodeListener;
        if (_cond2) {
            ((StockCodeListener) tabFragment).setStockCode(this.stockCode);
        }
    }

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        boolean _cond;
        // Compares references, so a different Stock object with equal contents still redraws the
        // header, and passing null blanks it.
        _cond = this.stock != stock;
        if (!_cond) {
            return;
        }
        this.stock = stock;
        updateHeader();
    }

    public static CoInfoFragment newInstance() {
        Bundle args = new Bundle();
        CoInfoFragment fragment = new CoInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // Seven tabs in display order; this array fixes the index of each tab.
        FinancialTab[] tabArray = new FinancialTab[] {
                FinancialTab.Profile,
                FinancialTab.PL,
                FinancialTab.Balance,
                FinancialTab.Cashflow,
                FinancialTab.Dividend,
                FinancialTab.RelatedWarrants,
                FinancialTab.RelatedCBBCs,
        };
        tabItems = new ArrayList<>(Arrays.asList(tabArray));
        ArrayList<BaseFragment> fragmentList = new ArrayList<>();
        for (FinancialTab item : tabItems) {
            BaseFragment tabFragment = null;
            switch (item) {
                case Profile:
                    tabFragment = new ProfileFragment();
                    tabFragment.setArguments(new Bundle());
                    // Tab titles are read from the activity's strings, so onCreate expects the
                    // fragment to be attached to an activity already.
                    tabFragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.coInfoTabProfile)));
                    break;
                case PL:
                    tabFragment = new ProfitLossFragment();
                    tabFragment.setArguments(new Bundle());
                    tabFragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.coInfoTabPL)));
                    break;
                case Balance:
                    tabFragment = new BalanceFragment();
                    tabFragment.setArguments(new Bundle());
                    tabFragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.coInfoTabBalance)));
                    break;
                case Cashflow:
                    tabFragment = new CashflowFragment();
                    tabFragment.setArguments(new Bundle());
                    tabFragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.coInfoTabCashflow)));
                    break;
                case Dividend:
                    tabFragment = new DividendListFragment();
                    tabFragment.setArguments(new Bundle());
                    tabFragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.coInfoTabDividend)));
                    break;
                case RelatedWarrants:
                    // Both related-instrument tabs use the same fragment class and differ only in
                    // their title and the value passed to setRelatedType.
                    tabFragment = CoInfoRelatedFragment.newInstance();
                    tabFragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.coInfoTabRelatedWarrants)));
                    ((CoInfoRelatedFragment) tabFragment).setRelatedType(3);
                    break;
                case RelatedCBBCs:
                    tabFragment = CoInfoRelatedFragment.newInstance();
                    tabFragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.coInfoTabRelatedCBBCs)));
                    ((CoInfoRelatedFragment) tabFragment).setRelatedType(4);
                    break;
                default:
                    break;
            }
            // Skips any tab value that has no case above, so such a value would shift later
            // indexes out of line with tabItems.
            if (tabFragment != null) {
                fragmentList.add(tabFragment);
            }
        }
        setFragments(fragmentList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(AppResources.LayoutIds.coInfoFragment, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTabBar().setBackgroundColor(Color.TRANSPARENT);
        titleView = (TextView) view.findViewById(AppResources.ViewIds.stockTitle);
        logoView = (ImageView) view.findViewById(AppResources.ViewIds.marketIcon);
        searchBox = (EditText) view.findViewById(AppResources.ViewIds.stockCodeInput);
        // Input filter on the search box, applied before the listeners are attached.
        AndroidUtils.setEditTextFilterDigitAndLetter(searchBox);
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clears the field when it gains focus so the user types a fresh code instead of
                // editing the last one.
                if (hasFocus) {
                    searchBox.setText("");
                }
            }
        });
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                new StringBuilder("setOnEditorActionListener : ").append("setStockCode : ").append(searchBox.getText().toString());
                boolean handled = false;
                // Search action or Enter key: hide the keyboard, then apply the typed code shortly after
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    AndroidUtils.hideKeyboard(searchBox);
                    // The text is read now into a final local, so the delayed Runnable applies
                    // what was typed when the action fired, even if the field changes during the
                    // 500 ms wait.
                    final String searchCode = searchBox.getText().toString();
                    AndroidUtils.postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new StringBuilder("setOnEditorActionListener : ").append("setStockCode : ").append(searchCode);
                            setStockCode(searchCode);
                            // Focus is cleared only after the code is applied; the next tap then
                            // gains focus again, which empties the field.
                            searchBox.clearFocus();
                        }
                    }, 500);
                    // Returning true consumes the search or Enter action; any other action returns
                    // false and falls through to default handling.
                    handled = true;
                }
                return handled;
            }
        });
        // All three buttons share onClick, which tells them apart by view id.
        view.findViewById(AppResources.ViewIds.orderButton).setOnClickListener(this);
        view.findViewById(AppResources.ViewIds.alternateOrderButton).setOnClickListener(this);
        view.findViewById(AppResources.ViewIds.stockDetailButton).setOnClickListener(this);
        // Draws the header now because setStock may have run before the views existed, when
        // updateHeader had nothing to draw into.
        updateHeader();
        // Listens on the application context for the "CoInfoTabAction" broadcast, which can switch
        // the tab and the stock code.
        IntentFilter homeFilter = new IntentFilter("CoInfoTabAction");
        coInfoTabReceiver = new CoInfoTabReceiver();
        // On API 33 and later a runtime receiver must state whether it is exported; on older
        // versions the registration instead requires senders to hold a permission whose name is
        // built from the package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AndroidUtils.getGlobalContext().registerReceiver(coInfoTabReceiver, homeFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AndroidUtils.getGlobalContext().registerReceiver(coInfoTabReceiver, homeFilter,
                    AndroidUtils.getGlobalContext().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onViewCreated; nulling the field keeps a second call from
        // unregistering twice.
        if (coInfoTabReceiver != null) {
            AndroidUtils.getGlobalContext().unregisterReceiver(coInfoTabReceiver);
            coInfoTabReceiver = null;
        }
        super.onDestroyView();
    }

    public FinancialTab getCurrentTabItem() {
        // An index past the end of tabItems yields FinancialTab.None instead of throwing.
        return getCurrentIndex() < tabItems.size() ? tabItems.get(getCurrentIndex()) : FinancialTab.None;
    }

    public void setCurrentTabItem(FinancialTab item) {
        int idx = tabItems.indexOf(item);
        boolean _cond;
        // A tab not in tabItems is ignored, and selecting the tab already shown does nothing.
        _cond = idx == -1;
        if (_cond) {
            return;
        }

        _cond = idx != getCurrentIndex();
        if (_cond) {
            selectTab(idx);
        }
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        boolean _cond;
        // Refreshes only when a code is set, so showing the fragment with no stock leaves the
        // screen as it is.
        _cond = InputValidator.isNotEmpty(stockCode);
        if (_cond) {
            refreshMarketInfo();
        }
    }

    @Override
    public void refreshMarketInfo() {
        super.refreshMarketInfo();
        reloadData();
    }

    @Override
    public void reloadData() {
        super.reloadData();
        updateHeader();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no stock code the buttons do nothing; each action is passed the code with null for
        // the other arguments and -1 for the last.
        if (!InputValidator.isEmpty(stockCode)) {
            if (id == AppResources.ViewIds.stockDetailButton) {
                WrapperHolder.getWrapperInstance().addToWatchlist(null, stockCode);
            } else if (id == AppResources.ViewIds.orderButton) {
                WrapperHolder.getWrapperInstance().openBuyOrder(null, null, stockCode, -1);
            } else if (id == AppResources.ViewIds.alternateOrderButton) {
                WrapperHolder.getWrapperInstance().openSellOrder(null, null, stockCode, -1);
            }
        }
    }

    private void updateHeader() {
        boolean cond;
        // Before onViewCreated the views are still null, so drawing is skipped; onViewCreated
        // calls this again once they exist.
        cond = titleView != null;
        if (cond) {
            // The header is blank when there is no Stock or its code is empty.
            cond = stock == null || stock.getCode().length() == 0;
            if (cond) {
                titleView.setText("");
                logoView.setImageDrawable(null);
            } else {
                // Code and name are joined by two spaces, so code "00005" and name "ABC" display
                // as "00005  ABC".
                titleView.setText(String.format("%s  %s", getStock().getCode(), getStock().getName()));
                logoView.setImageDrawable(ColorPalette.getInstance().getMarketIcon(getStock()));
            }
        }
    }

    @Override
    public void onTabSelected(TabBar tabBar, TabBarItem item) {
        super.onTabSelected(tabBar, item);
        // Hands the current code to the newly selected tab; the tab's own change check keeps it
        // from refetching when it already holds that code.
        BaseFragment tabFragment = this.getSelectedFragment();
        boolean _cond;
        _cond = tabFragment != null && tabFragment instanceof StockCodeListener;
        if (_cond) {
            ((StockCodeListener)tabFragment).setStockCode(stockCode);
        }
    }

    /**
     * Applies tab and stock-code changes sent through the "CoInfoTabAction" broadcast.
     */
    private final class CoInfoTabReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean _cond;
            // A null intent is ignored.
            _cond = intent != null;
            if (!_cond) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "CoInfoTabAction":
                    // The tab is switched before the code is applied, so setStockCode passes the
                    // new code to the tab that is now visible.
                    Object obj = intent.getSerializableExtra("TabItemKey");
                    if (obj instanceof FinancialTab) {
                        setCurrentTabItem((FinancialTab)obj);
                    }
                    String stockCode = intent.getStringExtra("StockCodeKey");
                    // A missing or empty code leaves the current code unchanged.
                    if (InputValidator.isNotEmpty(stockCode)) {
                        setStockCode(stockCode);
                    }
                    break;
            }
        }
    }

    /**
     * Implemented by tabs that need the stock code; CoInfoFragment calls it on code changes and on
     * tab selection.
     */
    public interface StockCodeListener {
        void setStockCode(String stockCode);
    }
}
