/*
 * Shows an account's portfolio summary, optionally converted into a currency the user picks: cash
 * totals, limits, market value, total assets and up to ten per-currency cash rows. The root view
 * is inflated once and cached, and the cash row TextViews are looked up into two lists by index.
 * updateSummary stores the latest portfolio_response, blanks every field through clearFields and
 * refills them through refreshFields. The currency dialog also calls refreshFields, so the stored
 * response is shown again at the new rate. handleMessage turns a message with code 3 into a jump
 * to the quote page, followed by timed broadcasts that carry the tapped product.
 */
package hk.com.lanberel.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.com.lanberel.AppUtil;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.resources.R;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;
import hk.com.lanberel.ui.adapter.AccountPortfolioAdapter;
import hk.com.lanberel.ui.adapter.PortfolioAdapter;
import hk.com.lanberel.xml.model.portfolio_response;
import hk.com.lanberel.xml.model.portfolio_response_cash;
import hk.com.lanberel.xml.model.portfolio_response_limit;
import hk.com.lanberel.xml.model.portfolio_response_product;

import java.util.ArrayList;

public final class PortfolioSummaryFragment extends PortfolioFragment {
    private View rootView;


    /**
     * Shown on the currency selector and passed to getCurrencyRate in refreshFields; the currency
     * dialog replaces it with the chosen title.
     */
    private String currency = "HKD";
    /**
     * Stays null until updateSummary runs; while it is null, refreshFields only sets the selector
     * text.
     */
    private portfolio_response portfolio = null;
    /**
     * Both lists are filled in onCreateView in the same order as the id arrays, so index n holds
     * the nth cash row, and updateSummary writes cash_pos entry n into index n.
     */
    ArrayList<TextView> cashCurrencyViews = new ArrayList<TextView>();
    ArrayList<TextView> cashAmountViews =  new ArrayList<TextView>();
    /**
     * Ten ids give room for ten cash rows. A cash_pos list longer than that throws
     * IndexOutOfBoundsException in updateSummary, which is caught there, so the rows past ten are
     * not written.
     */
    int[] amountIds = new int[]{
            R.id.cash_amount_1,
            R.id.cash_amount_2,
            R.id.cash_amount_3,
            R.id.cash_amount_4,
            R.id.cash_amount_5,
            R.id.cash_amount_6,
            R.id.cash_amount_7,
            R.id.cash_amount_8,
            R.id.cash_amount_9,
            R.id.cash_amount_10
    };
    int[] currencyIds = new int[]{
            R.id.cash_currency_1,
            R.id.cash_currency_2,
            R.id.cash_currency_3,
            R.id.cash_currency_4,
            R.id.cash_currency_5,
            R.id.cash_currency_6,
            R.id.cash_currency_7,
            R.id.cash_currency_8,
            R.id.cash_currency_9,
            R.id.cash_currency_10
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A View can have only one parent, and the framework adds the returned view to a new
        // container, so the cached view is first removed from its old parent to avoid an
        // IllegalStateException. On reuse the fields keep the values they last showed.
        if (rootView != null) {
            ViewGroup ep = (ViewGroup) rootView.getParent();
            if (ep != null) {
                ep.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_portfolio_summary, container, false);

            // The cash row lists are still empty at this point, so clearFields only blanks the
            // fixed fields and the selector here.
            clearFields();
        }
        // Any Throwable is swallowed, so a failure here leaves the title unchanged and the cash
        // row lists possibly shorter than ten.
        try {
            if (TradeSessionManager.getInstance().getUserSetting().isSecuritiesMode()) {

                String orgFuture;
                orgFuture = getString(R.string.common_hk_hints);
                // When the exchange contains "HKEX", the title becomes the hints text followed by
                // the HKEX currency label in brackets; otherwise the HKD label is used.
                if (TradeSessionManager.getInstance().getExchangeMaster().getExchange().contains("HKEX")) {
                    orgFuture = String.format("%s (%s)", orgFuture, getString(R.string.trade_portfolio_hkex_currency));
                    ((TextView) rootView.findViewById(R.id.summary_title)).setText(orgFuture);
                }else {
                    orgFuture = String.format("%s (%s)", orgFuture, getString(R.string.trade_portfolio_hkd_currency));
                    ((TextView) rootView.findViewById(R.id.summary_title)).setText(orgFuture);
                }

            }
            // These loops run on every onCreateView call, including reuse of the cached view.
            for (int i = 0; i < amountIds.length; i++) {
                cashAmountViews.add((TextView) rootView.findViewById(amountIds[i]));
            }
            for (int i = 0; i < currencyIds.length; i++) {
                cashCurrencyViews.add((TextView) rootView.findViewById(currencyIds[i]));
            }
        }catch (Throwable ignored){}

        // lets the user pick the currency the summary is shown in
        if (ExtendedApplication.getInstance().currencySwitchEnabled) {
            rootView.findViewById(R.id.currency_selector).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The index the dialog returns points into this same array, so the chosen
                    // title becomes the currency.
                    final String[] currencies = TradeSessionManager.getInstance().getCurrencyTitleArray();
                    UiUtils.getInstance().showListDialog(getActivity(), currencies, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            currency = currencies[which];
                            try {
                                // Shows the stored portfolio again at the new rate; a failure such
                                // as an unparsable number is printed and the dialog choice still
                                // stands.
                                refreshFields();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
        return rootView;
    }

    @Override
    public void initViews() {

    }

    /**
     * Looks views up through rootView rather than getView(), so it also works during onCreateView,
     * before the fragment's view is set; any exception, such as a missing id, is printed.
     */
    private void clearFields() {
        try {
            TextView totalCashView                = (TextView) rootView.findViewById(R.id.total_cash_value);
            TextView availLimitView                 = (TextView) rootView.findViewById(R.id.avail_limit_value);
            TextView totalAvailCashView                 = (TextView) rootView.findViewById(R.id.total_avail_cash_value);
            TextView mktValueView                 = (TextView) rootView.findViewById(R.id.mkt_value);
            TextView creditLimitView               = (TextView) rootView.findViewById(R.id.credit_limit_value);
            TextView totalAssetView               = (TextView) rootView.findViewById(R.id.total_asset_value);
            TextView usedPpView             = (TextView) rootView.findViewById(R.id.used_pp_value);
            TextView marginValueView             = (TextView) rootView.findViewById(R.id.margin_value);


            for (int cnt = 0; cnt < cashAmountViews.size(); cnt ++) {
                cashAmountViews.get(cnt).setText("");
            }
            for (int cnt = 0; cnt < cashCurrencyViews.size(); cnt ++) {
                cashCurrencyViews.get(cnt).setText("");
            }
            totalCashView.setText("");
            availLimitView.setText("");
            totalAvailCashView.setText("");
            mktValueView.setText("");
            creditLimitView.setText("");
            totalAssetView.setText("");
            usedPpView.setText("");
            marginValueView.setText("");
            if (ExtendedApplication.getInstance().currencySwitchEnabled) {
                ((TextView) rootView.findViewById(R.id.currency_selector)).setText(currency);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void refreshFields() {
        if (ExtendedApplication.getInstance().currencySwitchEnabled) {
            ((TextView) rootView.findViewById(R.id.currency_selector)).setText(currency);
        }
        if (portfolio != null) {
            // With switching off the rate stays 1, and every value is passed to divideAndFormat2
            // with that rate.
            double exchangeRate = 1;
            if (ExtendedApplication.getInstance().currencySwitchEnabled) {
                exchangeRate = TradeSessionManager.getInstance().getCurrencyRate(currency);
            }
            portfolio_response portfolio_response = this.portfolio;
            // getView() is the view returned by onCreateView; it is null before that or after the
            // view is destroyed, and then this line throws a NullPointerException.
            TextView totalCashView = (TextView) getView().findViewById(R.id.total_cash_value);
            TextView availLimitView           = (TextView) getView().findViewById(R.id.avail_limit_value);
            TextView totalAvailCashView           = (TextView) getView().findViewById(R.id.total_avail_cash_value);
            TextView mktValueView           = (TextView) getView().findViewById(R.id.mkt_value);
            TextView creditLimitView           = (TextView) getView().findViewById(R.id.credit_limit_value);
            TextView totalAssetView           = (TextView) getView().findViewById(R.id.total_asset_value);
            TextView usedPpView           = (TextView) getView().findViewById(R.id.used_pp_value);
            TextView marginValueView           = (TextView) getView().findViewById(R.id.margin_value);

            // Stays "0" when no limit matches the user's credit limit code.
            String cl = "0";
            String CreditLimitCode = TradeSessionManager.getInstance().getUserSetting().CreditLimitCode();
            CreditLimitCode = TradeSessionManager.getInstance().getUserSetting().CreditLimitCode();

            if (portfolio_response.limits != null) {
                // Every limit is checked and the last match wins. For example, with code "CL" and
                // limits ("CL","5000") then ("X","1"), cl is built from "5000"; entries with a
                // null code or value are skipped.
                for (int i = 0; i < portfolio_response.limits.size(); i++) {
                    portfolio_response_limit limits = portfolio_response.limits.get(i);
                    if (limits.limit_code != null && limits.limit_value != null && limits.limit_code.equals(CreditLimitCode)) {
                        cl = AppUtil.divideAndFormat2(limits.limit_value, exchangeRate);
                    }
                }
            }

            totalCashView.setText(AppUtil.divideAndFormat2(portfolio_response.total_cash, exchangeRate));

            // An available limit that is null or empty falls back to avail_pp_e.
            if (portfolio_response.avail_limit_e != null && !portfolio_response.avail_limit_e.equals("")) {
                availLimitView.setText(AppUtil.divideAndFormat2(portfolio_response.avail_limit_e, exchangeRate));
            } else {
                availLimitView.setText(AppUtil.divideAndFormat2(portfolio_response.avail_pp_e, exchangeRate));
            }
            totalAvailCashView.setText(AppUtil.divideAndFormat2(portfolio_response.total_avail_cash, exchangeRate));
            usedPpView.setText(AppUtil.divideAndFormat2(portfolio_response.used_pp, exchangeRate));
            creditLimitView.setText(cl);
            marginValueView.setText(AppUtil.divideAndFormat2(portfolio_response.total_margin_value, exchangeRate));
            mktValueView.setText(AppUtil.divideAndFormat2(portfolio_response.total_mkt_value, exchangeRate));
            // Total assets are the market value plus cash, summed before conversion. For example,
            // market value 1000.5 and cash 200 give 1200.5, which is then formatted and passed
            // with the rate. Double.parseDouble throws on null or non-numeric input, and that is
            // caught in updateSummary and in the currency dialog's click handler.
            totalAssetView.setText(
                    AppUtil.divideAndFormat2(
                            AppUtil.formatDecimal8(Double.parseDouble(portfolio_response.total_mkt_value) + Double.parseDouble(portfolio_response.total_cash))
                            , exchangeRate));
        }
    }

    @Override
    protected void updateSummary(portfolio_response portfolio_response) {
        try {
            // Clearing before storing the new response blanks rows left by an earlier response
            // with more cash entries, because the loop below only writes rows for the current
            // entries.
            clearFields();
            this.portfolio = portfolio_response;
            refreshFields();

            new StringBuilder("textviewValueIDList.length").append(amountIds.length);
            if (portfolio_response.cash_pos != null) {
                for (int counter = 0; counter < portfolio_response.cash_pos.size(); counter++) {
                    portfolio_response_cash obj_cash = portfolio_response.cash_pos.get(counter);
                    // A null entry or a null currency leaves that row blank. Cash amounts are
                    // formatted with formatString3 and never passed with the exchange rate, so
                    // each row stays in its own currency.
                    if (obj_cash != null && obj_cash.ccy != null) {
                        cashAmountViews.get(counter).setText(AppUtil.formatString3(obj_cash.amt));
                        cashCurrencyViews.get(counter).setText(obj_cash.ccy);
                        new StringBuilder("cash_pos.amt ").append(obj_cash.amt);
                        new StringBuilder("cash_pos.amt ").append(obj_cash.amt);
                        new StringBuilder("cash_pos.ccy ").append(obj_cash.ccy);
                        new StringBuilder("cash_pos.ccy ").append(obj_cash.ccy);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public AccountPortfolioAdapter createAdapter() {
        // Supplies the adapter PortfolioFragment uses for the portfolio rows.
        return new PortfolioAdapter();
    }

    @Override
    public boolean handleMessage(int what, int arg1, Object obj) {
        String packagename = getActivity().getPackageName();
        // Messages other than 3, and every message in that one package, do nothing here but are
        // still reported handled.
        if (!packagename.equals("com.example.partner.trade") && what == 3) {
            ((BeforeLoginMainActivity) getActivity()).goToPage(ExtendedApplication.getInstance().quotePage);
            // The three posts run on the main thread after 150, 300 and 450 ms, so after the page
            // switch the broadcasts go out in this order: select the quote tab, open the order
            // action, reload the quote.
            AndroidUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    new StringBuilder("aftergotopage 1 ").append(MarketInfoEnums.NavPage.Quote);
                    AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra(
                            "CenterTabAction",
                            "TabItemKey",
                            MarketInfoEnums.NavPage.Quote
                    ));
                    new StringBuilder("aftergotopage 2 ").append(MarketInfoEnums.NavPage.Quote);
                }
            }, 150);

            // When what is 3, obj must be a portfolio_response_product, or a ClassCastException is
            // thrown. Its fields are read now into finals so the delayed runnables send these
            // values.
            final portfolio_response_product product = (portfolio_response_product) obj;
            final String productCode = product.product_code;
            final String exchangeCode = product.exchange_code;
            final String productName = product.product_name;

            AndroidUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // Sends the product's code, exchange and name together with the order action
                    // flag.
                    AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithFourExtras(
                            "AYQuoteOrderAction",
                            "AYStockCode",
                            productCode,
                            "AYExchangeCode",
                            exchangeCode,
                            "AYProductName",
                            productName,
                            "AYOrderActionEnabled",
                            "12"
                    ));
                }
            }, 300);
            AndroidUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reloads the quote for the same product after the order action broadcast.
                    AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithThreeExtras(
                            "AYQuoteReload",
                            "AYStockCode",
                            productCode,
                            "AYExchangeCode",
                            exchangeCode,
                            "AYProductName",
                            productName
                    ));
                }
            }, 450);
        }

        // Every message is reported handled, whether or not it acted.
        return true;
    }
}
