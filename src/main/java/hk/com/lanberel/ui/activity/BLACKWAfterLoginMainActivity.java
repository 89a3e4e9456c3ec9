/*
 * Logged-in main screen for this flow, built on BeforeLoginMainActivity's goToPage navigation. It
 * has ten pages: home, watchlist, buy and sell, quote, portfolio, order journal, pending orders,
 * IPO applications, cash in/out and settings. createFragment builds the page for each drawer
 * index. onAfterPageChange sets the footer text, disclaimer URL and the portfolio refresh button
 * for that index. The buy and sell page also sends two delayed broadcasts to steer the shared
 * market tab fragment. At creation the activity checks for a trade session, and an FCM
 * notification intent opens the order journal.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketTabFragment;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.com.lanberel.BLACKWApplication;
import hk.com.lanberel.blackw.trade.R;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.ui.adapter.DrawerMenuAdapter;
import hk.com.lanberel.ui.fragment.AfterLoginHomeFragment;
import hk.com.lanberel.ui.fragment.ExchangeButtonsFragment;
import hk.com.lanberel.ui.fragment.OrderHistoryFragment;
import hk.com.lanberel.ui.fragment.OrderListFragment;
import hk.com.lanberel.ui.fragment.PortfolioSummaryFragment;
import hk.com.lanberel.ui.fragment.ReceiptTabsFragment;
import hk.com.lanberel.ui.fragment.SecIPOAppListFragment;
import hk.com.lanberel.ui.fragment.SettingsFragment;

public class BLACKWAfterLoginMainActivity extends BeforeLoginMainActivity implements FragmentCallbacks.FragmentListener {

    /**
     * Set when the watchlist page (index 1) is first built; it holds that same instance.
     */
    ExchangeButtonsFragment exchangeButtonsFragment;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_kimeng_after_login_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate already builds and shows the first page through goToPage, which calls
        // this class's createFragment and onAfterPageChange before the session check below.
        super.onCreate(savedInstanceState);
        final TradeSessionManager tradeSessionManager = TradeSessionManager.getInstance();
        if (!tradeSessionManager.isLoggedIn()) {
            // Without a logged-in trade session, the application's logout is called with null.
            BLACKWApplication.getInstance().logout(null);
        }

    }

    @Override
    final protected void onBeforePageChange(int newIndex) {
        super.onBeforePageChange(newIndex);
    }

    @Override
    final protected void onAfterPageChange(int newIndex) {
        super.onAfterPageChange(newIndex);
        // The refresh button is hidden first on every page change, so only the portfolio case
        // turns it back on.
        getActionBarFragment().setPortfolioRefreshButtonVisible(false);
        switch (newIndex) {
            case 0: //home
                getFooterBarFragment().setText(R.string.disclaimer_providedby_lanberel);
                getFooterBarFragment().setVisible(true);
                getFooterBarFragment().setDisclaimerURL(BLACKWApplication.getDisclaimerUrl());
                break;
            case 2: //buy and sell
                // Buy and sell shares the market tab fragment with quote. After 150 ms a broadcast
                // asks it to select the Quote tab, and after 300 ms a second broadcast sends the
                // order action value "12". The delays let the page commit before the broadcasts
                // arrive.
                AndroidUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new StringBuilder("aftergotopage 1 ").append(MarketInfoEnums.NavPage.Quote);
                        AndroidUtils.getGlobalContext().sendBroadcast(
                                AndroidUtils.createIntentWithExtra("CenterTabAction", "TabItemKey", MarketInfoEnums.NavPage.Quote));
                        new StringBuilder("aftergotopage 2 ").append(MarketInfoEnums.NavPage.Quote);
                    }
                }, 150);
                AndroidUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtils.getGlobalContext().sendBroadcast(
                                AndroidUtils.createIntentWithExtra("AYQuoteOrderAction", "AYOrderActionEnabled", "12"));
                    }
                }, 300);
                // falls through to show the market data disclaimer
            case 1: //watchlist
            case 3: //quote
                // Watchlist, quote and buy and sell all show the market data disclaimer, with a
                // URL made from the prefix and the current language key.
                getFooterBarFragment().setText(R.string.disclaimer_providedby_dzhi);
                getFooterBarFragment().setVisible(true);
                getFooterBarFragment().setDisclaimerURL(BLACKWApplication.disclaimerUrlPrefix+AppLanguage.getInstance().getXMLMessageLanguageKey());
                break;
            case 4: //portfolio
                // Portfolio only makes the footer visible, so its text and URL stay as the
                // previous page left them.
                getFooterBarFragment().setVisible(true);
                getActionBarFragment().setPortfolioRefreshButtonVisible(true);
                break;
            case 5: // Order Journal
            case 6: // Pending Order
            case 7: // IPO Application List
            case 8: // Cash In/Out
                getFooterBarFragment().setText(R.string.disclaimer_providedby_lanberel);
                getFooterBarFragment().setVisible(true);
                getFooterBarFragment().setDisclaimerURL(BLACKWApplication.getDisclaimerUrl());
                break;
            case 9: // settings
                // Settings hides the footer; any index outside 0 to 9 leaves the footer as it was.
                getFooterBarFragment().setVisible(false);
                break;
            default:
                break;
        }
    }

    @Override
    public DrawerMenuAdapter getLeftDrawerListViewAdapter() {
        // Item order must match the page indexes used in createFragment and onAfterPageChange. The
        // item count also sets how many page_ tags the base onCreate clears.
        DrawerMenuAdapter drawerMenuAdapter = new DrawerMenuAdapter((byte) 0);
        drawerMenuAdapter.addItem(getString(R.string.leftdrawer_home_title_text), R.drawable.leftdrawer_home)
                .addItem(getString(R.string.leftdrawer_watchlist_title_text), R.drawable.leftdrawer_watchlist)
                .addItem(getString(R.string.leftdrawer_bs_title_text), R.drawable.leftdrawer_bs)
                .addItem(getString(R.string.leftdrawer_quote_title_text), R.drawable.leftdrawer_market)
                .addItem(getString(R.string.leftdrawer_accountprofolio_title_text), R.drawable.leftdrawer_accountprofolio)
                .addItem(getString(R.string.leftdrawer_orderjournal_title_text), R.drawable.leftdrawer_orderjournal)
                .addItem(getString(R.string.leftdrawer_pendingorder_title_text), R.drawable.leftdrawer_pendingorder)
                .addItem(getString(R.string.leftdrawer_ipoapplist_title_text), R.drawable.leftdrawer_ipoapplist)
                .addItem(getString(R.string.leftdrawer_cashinout_title_text), R.drawable.leftdrawer_cashinout)
                .addItem(getString(R.string.leftdrawer_setting_title_text), R.drawable.leftdrawer_setting);
        return drawerMenuAdapter;
    }

    @Override
    final protected Fragment createFragment(final int pageIndex) {
        Fragment fragment = null;
        switch (pageIndex) {
            case 0: //home
                fragment = new AfterLoginHomeFragment();
                break;
            case 1: //watchlist
                fragment = new ExchangeButtonsFragment();
                exchangeButtonsFragment = (ExchangeButtonsFragment) fragment;
                break;
            case 2: //buy and sell
                // Buy and sell and quote both take MarketTabFragment.getInstance(). When that
                // returns an object already cached under the other index, goToPage shows it
                // instead of adding it a second time.
                fragment = MarketTabFragment.getInstance();
                break;
            case 3: //quote
                fragment = MarketTabFragment.getInstance();
                break;
            case 4: //portfolio
                fragment = new PortfolioSummaryFragment();
                break;
            case 5: // Order Journal
                // The casts below need OrderListFragment to be an OrderHistoryFragment. The
                // journal is read-only, while pending orders (index 6) are interactive.
                fragment = new OrderListFragment();
                ((OrderHistoryFragment) fragment).setFilter(OrderHistoryFragment.MODE_READ_ONLY);
                AppLanguage.getInstance();
                ((OrderHistoryFragment) fragment).setHeaderText(AppLanguage.getStringById(R.string.orderhistory_journal_header_text));
                break;
            case 6: // Pending Order
                fragment = new OrderListFragment();
                ((OrderHistoryFragment) fragment).setFilter(OrderHistoryFragment.MODE_INTERACTIVE);
                AppLanguage.getInstance();
                ((OrderHistoryFragment) fragment).setHeaderText(AppLanguage.getStringById(R.string.orderhistory_pending_header_text));
                break;
            case 7: // IPO Application List
                fragment = new SecIPOAppListFragment();
                break;
            case 8: // Cash In/Out
                fragment = new ReceiptTabsFragment();
                break;
            case 9: // Setting
                fragment = new SettingsFragment();
                break;
            // Any other index returns null.
            default:
                break;
        }
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only an intent whose fromPath extra is "fcm" acts here. It opens the order journal (page
        // 5), and only while a trade session is logged in.
        if (intent != null && intent.getStringExtra("fromPath") != null && intent.getStringExtra("fromPath").equals("fcm")) {
            if (TradeSessionManager.getInstance().isLoggedIn()) {
                goToPage(5);
            }
        }
    }
}
