/*
 * Runs a withdrawal form that reuses DepositFragment's form. When the activity is created, the
 * host package name chooses one of three view setups, and two of them request a currency balance
 * enquiry for the selected client currency. onResponse2 fills the ledger and maximum-withdrawal
 * texts from a currency enquiry response. On a generic response it requests the enquiry again for
 * the currency last submitted. submitDeposit sends a cash-out request, and the history action
 * opens the fund list filtered to withdrawals.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.lanberel.AppUtil;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.activity.FundIOListActivity;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.cash_io_enq_response;
import hk.com.lanberel.xml.model.response;
import hk.com.lanberel.xml.model.show_ccy_enq_response;

public final class WithdrawalFragment extends DepositFragment {

    private TextView ccyText;
    private LinearLayout ledgerLayout;
    private LinearLayout maxWithdrawalLayout;

    /**
     * Set only by submitDeposit and used to request the enquiry again after a generic response; it
     * is null until the first submission.
     */
    private String selectedCcy = null;
    private Activity hostActivity;

    public WithdrawalFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragment_withdrawal, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ccyText = (TextView) getView().findViewById(AppResources.IdRes.ccy_text);
        ledgerLayout = (LinearLayout) getView().findViewById(AppResources.IdRes.ledger_layout);
        maxWithdrawalLayout = (LinearLayout) getView().findViewById(AppResources.IdRes.max_withdrawal_layout);
        hostActivity = getActivity();

        // For this package, the currency text and maximum withdrawal row are shown and the ledger
        // row is hidden; progress is shown until the enquiry response hides it.
        if (hostActivity.getPackageName().toString().equals("hk.com.lanberel.jasia.trade")) {
            ccyText.setVisibility(View.VISIBLE);
            ledgerLayout.setVisibility(View.GONE);
            maxWithdrawalLayout.setVisibility(View.VISIBLE);
            // The client currency button's tag is an index into the display currency array.
            int si = (Integer) getClientCCYSelectButton().getTag();
            String ccy = TradeSessionManager.getInstance().getClientCCY()
                    .getCCYForDisplay()[si];
            RequestMessageBuilder.getInstance().requestShowCurrency(ccy);
            ((ExtendedActivity) getActivity()).showProgress();

        } else if (hostActivity.getPackageName().toString().equals("hk.com.lanberel.posang.trade")) {
            // For this package, only a currency notice is shown, but an enquiry is still
            // requested; its response fills views that stay hidden.
            ccyText.setVisibility(View.VISIBLE);
            ledgerLayout.setVisibility(View.GONE);
            maxWithdrawalLayout.setVisibility(View.GONE);
            int si = (Integer) getClientCCYSelectButton().getTag();
            String ccy = TradeSessionManager.getInstance().getClientCCY()
                    .getCCYForDisplay()[si];
            RequestMessageBuilder.getInstance().requestShowCurrency(ccy);
            ccyText.setText(getResources().getString(AppResources.StringIds.withdrawal_ccy_notice));
        } else {
            // Any other package shows no balance views and sends no enquiry.
            ccyText.setVisibility(View.GONE);
            ledgerLayout.setVisibility(View.GONE);
            maxWithdrawalLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse2(
            RequestPacket request,
            XMLApiResponseMessage response, int uiMessageType) {
        super.onResponse2(request, response, uiMessageType);
        if (response != null && response instanceof show_ccy_enq_response) {
            show_ccy_enq_response res = (show_ccy_enq_response) response;
            TextView ledgerTv = (TextView) getView().findViewById(
                    AppResources.IdRes.ledger_balance_text);
            TextView maxWithdrawalTv = (TextView) getView().findViewById(
                    AppResources.IdRes.max_withdrawal_text);
            // A negative maximum is shown as a formatted zero, so "-150.5" displays as the
            // formatting of "0"; a missing value displays as "---".
            if (res.max_withdrawal_bal != null) {
                if (Double.parseDouble(res.max_withdrawal_bal.toString()) < 0) {
                    maxWithdrawalTv.setText(AppUtil.formatString2(
                            "0"
                    ));
                }else {
                	maxWithdrawalTv.setText(AppUtil.formatString2(res.max_withdrawal_bal
                    ));
                }
            } else {
            	maxWithdrawalTv.setText("---");
            }

            // A missing ledger balance displays as "---" and a present one is formatted for
            // display.
            if (res.ledger_bal != null) {
                ledgerTv.setText(AppUtil.formatString2(
                        res.ledger_bal
                ));
            } else {
                ledgerTv.setText("---");
            }

            ((ExtendedActivity) getActivity()).hideProgress();
        } else if (response != null && response instanceof response) {
            // Any other generic response triggers a fresh enquiry for the last submitted currency,
            // so the balances are refreshed.
            RequestMessageBuilder.getInstance().requestShowCurrency(selectedCcy);
        }
    }

    @Override
    protected void submitDeposit() {
        String amount = getAmountEditText().getText().toString();
        String remark = getRemarkEditText().getText().toString();
        // Uses the same tag-to-index mapping as onActivityCreated to pick the currency.
        int si = (Integer) getClientCCYSelectButton().getTag();
        String ccy = TradeSessionManager.getInstance().getClientCCY()
                .getCCYForDisplay()[si];
        // The request's message number is stored in pendingMsgNum.
        pendingMsgNum = RequestMessageBuilder.getInstance().requestCashOut(ccy,
                amount, remark, "", "");

        selectedCcy = ccy;
    }

    @Override
    protected void openDepositHistory() {
        Intent intent = new Intent(getActivity(), FundIOListActivity.class);
        // The history screen shows its back buttons, hides the drawer button and is filtered to
        // withdrawal records.
        intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
        intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
        intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
        intent.putExtra(FundIOListFragment.fundIoTypeExtra,
                cash_io_enq_response.FundIOType.WITHDRAWAL);
        getActivity().startActivity(intent);
    }
}
