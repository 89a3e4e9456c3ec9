/*
 * Shows an IPO application form for one offering passed in the launching activity's intent, and
 * lets the user pick a quantity and a loan ratio from list dialogs. Each pick recomputes the
 * amount, loan, interest and charge text. The selected indexes live as Integer tags on the two
 * choice buttons, and both refreshDisplay and the getters used at submit time read them.
 * Submitting captures the info panel as a bitmap into a confirmation dialog, whose confirm
 * callback sends the add request through RequestMessageBuilder and closes the activity. While
 * visible, the fragment registers itself with TradeSessionManager and clears that registration
 * when hidden.
 */
package hk.com.lanberel.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import hk.com.lanberel.AppUtil;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.fragment.dialog.ImageDialogFragment;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.ipo_master_enq_response;
import hk.com.lanberel.xml.model.ipo_master_enq_response_ipo;
import hk.com.lanberel.xml.model.response;

public class SecIPOApplicationFragment extends ExtendedFragment implements ResponseListener, ImageDialogFragment.OnConfirmListener
{
    /**
     * Intent extra keys prefixed with the app package name; the casts in onActivityCreated read
     * EXTRA_IPO_APP as the single offering and EXTRA_IPO as the whole enquiry response.
     */
    public static String EXTRA_IPO_APP = ExtendedApplication.getAppContext().getPackageName() + ".IPO_APP";
    public static String EXTRA_IPO = ExtendedApplication.getAppContext().getPackageName() + ".IPO";
    //* Title
    private TextView productTitleText;
    //* Entry
    Button qtyButton;
    Button loanRatioButton;
    private TextView amountText;
    private TextView closeTimeText;
    private TextView loanAmountText;
    private TextView interestAmountText;
    //* Button
    private Button submitButton;

    private View resultPanel;
    //* details
    private TextView ipoNameText;
    private TextView startTimeText;
    private TextView marginCloseTimeText;
    private TextView maxMarginRatioText;
    private TextView interestRateText;
    private TextView chargeText;
    View ipoInfoView;

    /**
     * Both are read from the intent in onActivityCreated and must be non-null before
     * refreshDisplay or any click handler runs.
     */
    ipo_master_enq_response_ipo ipoItem = null;
    ipo_master_enq_response enquiryResponse = null;

    /**
     * Every notification is reported as handled, with no other work done.
     */
    @Override
    public final boolean handleMessage(int iNotificationCode, int iInstructionID, Object oNotificationObj) {
        return true;}

    @Override
    public final void onConnectionLost() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutIds.fragment_sec_ipo_application, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        new StringBuilder("onActivityCreated").append(getClass().getSimpleName());

        getActivity();
        // The extras are read without null checks, so the launching intent must carry both keys
        // with the matching types.
        this.ipoItem = (ipo_master_enq_response_ipo)getActivity().getIntent().getExtras().get(EXTRA_IPO_APP);
        this.enquiryResponse = (ipo_master_enq_response)getActivity().getIntent().getExtras().get(EXTRA_IPO);

        this.ipoInfoView = getView().findViewById(AppResources.IdRes.ipo_info_view);

        //* Title
        this.productTitleText = (TextView) getView().findViewById(AppResources.IdRes.product_title_text);

        //* Entry
        this.qtyButton = (Button) getView().findViewById(AppResources.IdRes.qty_button);
        this.amountText = (TextView) getView().findViewById(AppResources.IdRes.amount_text);

        this.closeTimeText = (TextView) getView().findViewById(AppResources.IdRes.close_time_text);
        this.marginCloseTimeText = (TextView) getView().findViewById(AppResources.IdRes.margin_close_time_text);
        this.maxMarginRatioText = (TextView) getView().findViewById(AppResources.IdRes.max_margin_ratio_text);

        this.loanRatioButton = (Button) getView().findViewById(AppResources.IdRes.loan_ratio_button);
        this.loanAmountText = (TextView) getView().findViewById(AppResources.IdRes.loan_amount_text);

        this.interestAmountText = (TextView) getView().findViewById(AppResources.IdRes.interest_amount_text);

        //* Button
        this.submitButton = (Button) getView().findViewById(AppResources.IdRes.submit_button);

        //* details
        this.ipoNameText = (TextView) getView().findViewById(AppResources.IdRes.ipo_name_text);
        this.startTimeText = (TextView) getView().findViewById(AppResources.IdRes.start_time_text);
        this.interestRateText = (TextView) getView().findViewById(AppResources.IdRes.interest_rate_text);
        this.chargeText = (TextView) getView().findViewById(AppResources.IdRes.charge_text);
        this.resultPanel = getView().findViewById(AppResources.IdRes.result_panel);

        // Tag 0 selects the first quantity entry, so refreshDisplay has a valid index before the
        // user picks; the title list therefore needs at least one entry.
        this.qtyButton.setTag(new Integer(0));
        this.qtyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The titles are rebuilt on each click; the chosen position is stored as the tag
                // (autoboxed to Integer, matching the casts elsewhere) and the whole form is
                // redrawn.
                String[] values = enquiryResponse.getIPOQtyTitleArray(ipoItem);
                UiUtils.getInstance().showListDialog(getActivity(), values, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        qtyButton.setTag(which);
                        refreshDisplay();
                    }
                });
            }
        });

        // Same index-in-tag scheme for the loan ratio, but its titles come from the offering
        // itself rather than from the enquiry response.
        this.loanRatioButton.setTag(new Integer(0));
        this.loanRatioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String[] values = ipoItem.getIPOLoanRatioTitleArray();
                UiUtils.getInstance().showListDialog(getActivity(), values, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        loanRatioButton.setTag(which);
                        refreshDisplay();
                    }
                });
            }
        });


        this.submitButton.setTag(new Integer(0));
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // The snapshot is of ipoInfoView as currently drawn, so the dialog shows the
                // selections rendered by the last refreshDisplay; the callback set below makes
                // onConfirm run when the user confirms.
                Bitmap bitmap = UiUtils.captureViewBitmap(ipoInfoView);

                ImageDialogFragment dialogFragment = ImageDialogFragment.newInstance(bitmap);
                dialogFragment.show(getFragmentManager(), "dialog");
                dialogFragment.setCallback(SecIPOApplicationFragment.this);
            }
        });

        // Runs only after every view lookup above, since refreshDisplay writes to all of them.
        this.refreshDisplay();
    }

    @Override
    public void onStart() {

        super.onStart();
        getArguments();

	}

    /**
     * Registers this fragment as the session callback and UI context while shown;
     * notifyAllChildWillHidden clears both so the manager stops referring to a hidden fragment.
     */
    @Override
    public final void notifyAllChildWillAppear() {
        getActivity();
        TradeSessionManager.getInstance().setCallback(this);
        TradeSessionManager.getInstance().setUIContext((ExtendedActivity) this.getActivity());
    }

    @Override
    public final void notifyAllChildWillHidden() {
        TradeSessionManager.getInstance().setCallback(null);
        TradeSessionManager.getInstance().setUIContext(null);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

	/**
	 * Only results that are response instances are inspected; a non-numeric status prints the
	 * exception and leaves the value at -9999.
	 */
	@Override
	public final void onResponse2(RequestPacket request, XMLApiResponseMessage result, int instructionID) {
		
		response resp;
        if (!(result == null || !(result instanceof response))) {
            resp = (response) result;
            int status = -9999;
            try {
                status = Integer.parseInt(resp.status);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
	}
	
	/**
	 * Redraws every field from ipoItem and the two tag indexes; the title arrays are indexed
	 * directly, so each tag must lie within its array's range.
	 */
	final void refreshDisplay()
	{
		//* build title
		this.productTitleText.setText(String.format("%s %s", ipoItem.product_code, ipoItem.name));
		// Amount and quantity come from the enquiry response at the quantity index, while the
		// ratio string is later parsed as a whole percent.
		String applicationAmount = enquiryResponse.getIPOAmountValueAt(ipoItem,(Integer)qtyButton.getTag());
		
		//* qty button
		this.qtyButton.setText(enquiryResponse.getIPOQtyTitleArray(ipoItem)[((Integer)this.qtyButton.getTag())]);
		String applicationQty = enquiryResponse.getIPOQtyValueAt(ipoItem,(Integer)qtyButton.getTag());
		
		//* loan ratio button
		this.loanRatioButton.setText(ipoItem.getIPOLoanRatioTitleArray()[((Integer)this.loanRatioButton.getTag())]);
		String marginRatio = ipoItem.getIPOLoanRatioAt((Integer)this.loanRatioButton.getTag());
		
        double interest_rate = AppUtil.parseDoubleSafe(ipoItem.interest_rate);
        // interest_day is parsed through parseIntSafe, like the other integer fields.
        int interest_day = AppUtil.parseIntSafe(ipoItem.interest_day);

        double dAmount = AppUtil.parseDoubleSafe(applicationAmount);
        int iQuantity = AppUtil.parseIntSafe(applicationQty);
        int decimalPercent = AppUtil.parseIntSafe(marginRatio);

        double loanAmount = 0;
        double interest = 0;

        // Without a positive ratio there is no loan, so loan and interest both stay 0. Example:
        // amount 10000 at ratio 50 gives a loan of 5000, and at a 3.5 rate over 7 days the
        // interest is 7/365 × 5000 × 0.035 ≈ 3.36 before formatting.
        if (decimalPercent > 0) {
            loanAmount = decimalPercent / 100.0d * dAmount;
            interest = interest_day / 365.0d * loanAmount * (interest_rate / 100.0d);

        }
        // Each figure is rounded through formatDecimal2, passed through formatString3 and prefixed
        // with the currency.
        String formatedAmount = null;
        formatedAmount = AppUtil.formatDecimal2(dAmount);
        this.amountText.setText(String.format("%s %s", ipoItem.ccy, AppUtil.formatString3(formatedAmount)));

        formatedAmount = AppUtil.formatDecimal2(loanAmount);
        formatedAmount = AppUtil.formatString3(formatedAmount);
        this.loanAmountText.setText(String.format("%s %s", ipoItem.ccy, formatedAmount));

        formatedAmount = AppUtil.formatDecimal2(interest);
        formatedAmount = AppUtil.formatString3(formatedAmount);

        this.interestAmountText.setText(String.format("%s %s", ipoItem.ccy, formatedAmount));
		
		//* fill in ipo detail information
		this.ipoNameText.setText(ipoItem.name);
		this.startTimeText.setText(ipoItem.start_time);
		this.closeTimeText.setText(ipoItem.close_time);
		this.marginCloseTimeText.setText(ipoItem.margin_close_time);
		// The doubled percent sign emits a literal one, so a ratio of 90 shows as "90 %".
		this.maxMarginRatioText.setText(String.format("%s %%", ipoItem.max_margin_ratio));
		this.interestRateText.setText(String.format("%s %% / %s %s", ipoItem.interest_rate, ipoItem.interest_day, getString(AppResources.StringIds.interest_day_unit)));
		
		// A waived charge shows zero. Otherwise, with a loan charge the format receives the base
		// charge and the combined total: charge 100 with loan charge 50 passes 100 and 150.
		if("Y".equals(ipoItem.waive_web_charge))
		{
            this.chargeText.setText(String.format("%s 0", ipoItem.ccy));
        } else {
            String sCharge = null;
            int iCharge = AppUtil.parseIntSafe(ipoItem.charge);
            int iLoanCharge = AppUtil.parseIntSafe(ipoItem.loan_charge);

            if (iLoanCharge == 0) {
                sCharge = String.format("%s %d", ipoItem.ccy, iCharge);

            } else {
                sCharge = String.format(getString(AppResources.StringIds.charge_with_loan_format), ipoItem.ccy, iCharge, iCharge + iLoanCharge);
            }
            this.chargeText.setText(sCharge);
		}
		// The result panel and the submit button styling are applied only after all fields are
		// filled.
		this.resultPanel.setVisibility(ViewGroup.VISIBLE);
		this.submitButton.setBackground(getResources().getDrawable(AppResources.DrawableRes.submit_button_background));
		this.submitButton.setTextColor(getResources().getColor(AppResources.ColorIds.submit_button_text_color));
	}

    /**
     * Returns the raw quantity value at the current tag index, as sent in the add request.
     */
    private String getSelectedQty() {
        return enquiryResponse.getIPOQtyValueAt(ipoItem, ((Integer) this.qtyButton.getTag()));
    }

    /**
     * Returns the raw loan ratio value at the current tag index, as sent in the add request.
     */
    private String getSelectedLoanRatio() {
        return ipoItem.getIPOLoanRatioAt(((Integer) this.loanRatioButton.getTag()));
    }

	/**
	 * Called by the confirmation dialog to send the IPO add request with the selected quantity and
	 * ratio, then close the activity; a throw before finish is printed and leaves the screen open.
	 */
	@Override
	public final void onConfirm() {
		//* proceed order request
		try
		{
			String exchangeCode = ipoItem.exchange_code;
			String productCode = ipoItem.product_code;
			String applicationQty = getSelectedQty();
			String ratio = getSelectedLoanRatio();
			
			RequestMessageBuilder msgBuilder = RequestMessageBuilder.getInstance();
			msgBuilder.requestIpoAdd(exchangeCode, productCode, applicationQty, ratio);
			this.getActivity().finish();
			
		} catch (Throwable th) {
            th.printStackTrace();
        }
	}
	
	@Override
	public final void initViews() {}
}
