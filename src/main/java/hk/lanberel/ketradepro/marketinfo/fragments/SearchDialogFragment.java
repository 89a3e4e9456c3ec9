/*
 * Shows a full-screen product search dialog. Each keystroke restarts a timer, and when it fires
 * the current text is sent as a product enquiry, limited to the exchange passed to newInstance
 * when one is given. Replies arrive in onResponse2, which stores the products in tableData,
 * updates the status label and rebuilds the result list. Tapping a row hands the product at that
 * position to the callback and closes the dialog. The dialog registers with the session manager on
 * creation and unregisters on cancel and on dismiss.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.product_lite_response;
import hk.com.lanberel.xml.model.product_lite_response_product;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class SearchDialogFragment extends DialogFragment implements OnItemClickListener , ResponseListener {
	
	public static interface ProductSelectedCallback {
		void onProductSelected(product_lite_response_product product);
	}
	ProductSelectedCallback callback;
    View rootView;
    EditText searchInput;
    /**
     * Raw list of product_lite_response_product from the last reply, in the same order as the list
     * rows so that a row position indexes it directly; null after an empty reply.
     */
    private ArrayList tableData;
    /**
     * Exchange code that limits the search, read from the arguments; an empty string means no
     * limit and is sent as null.
     */
    String selectedExchange;
    private Timer autoCompleteTimer = null;
    long lastInputTime;
    /**
     * 0 idle, 1 searching, 2 found; updateStatusView shows any other value as idle.
     */
    int status;
    
    public final void setCallback(ProductSelectedCallback callback) {
    	this.callback = callback;
    }

    public final ProductSelectedCallback getCallback() {
    	return callback;
    }
    
    public final ArrayList getTableDataResult() {
    	return tableData;
    }
    
    public final void setTableDataResult(ArrayList tableDataResult) {
    	this.tableData = tableDataResult;
    }
    
    public static SearchDialogFragment newInstance(String selectedExchangeString) {
    	SearchDialogFragment fragment = new SearchDialogFragment();
    	
    	Bundle args = new Bundle();
    	args.putString("selectedExchangeString", selectedExchangeString);
    	fragment.setArguments(args);
    	
    	return fragment;
    }
    
    
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog addStockDialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		rootView = inflater.inflate(AppResources.LayoutIds.searchDialog, null);

		selectedExchange = getArguments().getString("selectedExchangeString", "");

		ColorDrawable back = new ColorDrawable(0x00ffffff);
		back.setAlpha(130);
		addStockDialog.getWindow().setBackgroundDrawable(back);

		addStockDialog.getWindow().setContentView(rootView);
		addStockDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams WMLP2 = addStockDialog.getWindow().getAttributes();

		WMLP2.width = LinearLayout.LayoutParams.MATCH_PARENT;
		WMLP2.height = LinearLayout.LayoutParams.MATCH_PARENT;
		WMLP2.gravity = Gravity.TOP;
		addStockDialog.setCanceledOnTouchOutside(false);

		// Search Text box listener for re-querying
		EditText editText = (EditText) rootView.findViewById(AppResources.IdRes.searchInput);
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is the number of characters just inserted, so typing shows the searching
				// state while a deletion shows idle, and a search is scheduled either way.
				// Example: typing one digit gives count 1 and status 1; a backspace gives count 0
				// and status 0.
				status = (count>0)? 1:0;

				lastInputTime = System.currentTimeMillis();
				updateStatusView();
				
				scheduleSearch();
			}

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if(callback == null) {
				}
			}
		});

		// table data
		fillTable();

		// Registers this dialog and its activity with the session manager so enquiry replies reach
		// onResponse2; both are cleared when the dialog closes.
		TradeSessionManager.getInstance().setSecondCallback(this);
		TradeSessionManager.getInstance().setUIContext((ExtendedActivity) getActivity());

		// searchInput is assigned inside fillTable, so this call must come after it.
		searchInput.setFocusableInTouchMode(true);
		
		// set initial state
		updateStatusView();
		
		
		Button myButton = (Button) rootView.findViewById(AppResources.IdRes.cancelButton);

		myButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// stop receiving responses before closing
				TradeSessionManager.getInstance().setSecondCallback(null);
				TradeSessionManager.getInstance().setUIContext(null);

				dismiss();
			}
		});

		return addStockDialog;
	}

	/**
	 * Rebuilds the result list with a new adapter holding one row (code, name, exchange code) per
	 * tableData entry, in list order; a null tableData gives an empty list. Also looks up
	 * searchInput and applies the digit-and-letter filter to it.
	 */
	private void fillTable() {
		ArrayList<TripleColumnItem> list = new ArrayList<TripleColumnItem>();

		TripleColumnAdapter adapter = new TripleColumnAdapter(getActivity(), list);
		searchInput = (EditText) rootView.findViewById(AppResources.IdRes.searchInput);
		AndroidUtils.setEditTextFilterDigitAndLetter(searchInput);
		ListView listView = (ListView) rootView.findViewById(AppResources.IdRes.resultList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		for (int i = 0; tableData != null && i < tableData.size(); i++) {
			product_lite_response_product item = (product_lite_response_product) tableData.get(i);

			String productStr = item.name;
			String productCode = item.product_code;
			String productExCode = item.exchange_code;
			adapter.add(new TripleColumnItem(productCode, productStr, productExCode));
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Only stores the value; updateStatusView must be called to show it.
	 */
	public final void setStatusId(int statusId){
		this.status = statusId;
	}
	
	public final void updateStatusView() {
		ProgressBar pb = (ProgressBar) rootView.findViewById(AppResources.IdRes.progressBar);
		TextView label = (TextView) rootView.findViewById(AppResources.IdRes.statusLabel);

		// The idle text and hidden progress bar are defaults, overridden only for status 1 and 2.
		label.setText(AppResources.StringIds.searchStatusIdle);
		
		pb.setVisibility(View.GONE);
		
		if (status == 1) {
			pb.setVisibility(View.VISIBLE);
			label.setText(AppResources.StringIds.searchStatusSearching);	
		} else if (status == 2) {
			label.setText(AppResources.StringIds.searchStatusFound);	
		}
	}
	
	public final void scheduleSearch() {
		// The Handler binds to the calling thread, the UI thread when called from the text
		// watcher, so the request is sent there rather than on the Timer's thread.
		final Handler handler = new Handler();
		// Cancelling the previous timer makes this a debounce in which only the last keystroke
		// within the waiting time sends a request. Example: with a waiting time of 500, keys at 0
		// and 300 send one request at 800 carrying the full text.
		if (autoCompleteTimer != null) {
			autoCompleteTimer.cancel();
			autoCompleteTimer.purge();
			autoCompleteTimer = null;
		}
		autoCompleteTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							// The text is read from the view when the timer fires, not captured at
							// the keystroke; failures while sending are ignored.
							String code = (!selectedExchange.equals("")) ? selectedExchange : null;
							lastInputTime = System.currentTimeMillis();
							EditText searchInput = (EditText) rootView.findViewById(AppResources.IdRes.searchInput);
							RequestMessageBuilder.getInstance().requestProductEnquiry(
									searchInput.getText().toString(), code);
						} catch (Exception e) {
						}
					}
				});
			}
		};
		autoCompleteTimer.schedule(timerTask, AppSettings.getInstance().getAutoCompleteWaitingTime());
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(callback != null)
		{
			// position matches tableData because fillTable added the rows in tableData order.
			product_lite_response_product item = (product_lite_response_product)tableData.get(position);
			
			callback.onProductSelected(item);
		}
		
		// The dialog closes on any tap, with or without a callback.
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// stop receiving responses and drop any waiting search however the dialog closes
		TradeSessionManager.getInstance().setSecondCallback(null);
		TradeSessionManager.getInstance().setUIContext(null);
		if (autoCompleteTimer != null) {
			autoCompleteTimer.cancel();
			autoCompleteTimer.purge();
			autoCompleteTimer = null;
		}
	}
	

	@Override
	public final void onResponse2(RequestPacket requestPacket, XMLApiResponseMessage messageReceviedForRequest, int appreq) {
		// Null messages and other reply types are ignored.
		if(messageReceviedForRequest != null)
		{
			if (messageReceviedForRequest instanceof product_lite_response) {
				product_lite_response response = (product_lite_response)messageReceviedForRequest;
				if(response.products != null && response.products.size() > 0){
					// tableData is replaced before fillTable runs, because fillTable reads it.
					tableData = response.products;
					status = 2; // Found
					updateStatusView();
					
					fillTable();
				}
				else
				{
					// An empty or missing product list clears the table and shows the idle text;
					// there is no separate not-found state.
					tableData = null;
					
					status = 0; // Nothing found
					updateStatusView();
					
					
					fillTable();
					
				}
				
				// A search still waiting on the timer was scheduled by typing after the request
				// went out, so it is left to send the latest text.
			}
		}
	}

	@Override
	public final void onConnectionLost() {
		
	}
}
