/*
 * Shows one order's details together with its trades, and lets the user amend or cancel it.
 * onCreate reads the order model from the intent and binds it into the same view holder the order
 * history list uses, so the header matches a list row. It then enables or dims the amend and
 * cancel buttons according to TradeHelper and fills the trade list from the model. Both buttons
 * open OrderInputDialogFragment with this activity as its callback, and onConfirmed closes the
 * screen once the dialog reports a confirmed action.
 */
package hk.com.lanberel.ui.activity;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.TradeHelper;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.adapter.OrderHistoryAdapter;
import hk.com.lanberel.ui.adapter.OrderTradeAdapter;
import hk.com.lanberel.ui.fragment.dialog.ConfirmationDialogFragment;
import hk.com.lanberel.ui.fragment.dialog.OrderInputDialogFragment;
import hk.com.lanberel.xml.model.OrderInputOrderModel;

public class SecOrderTradesActivity extends ExtendedActivity implements ConfirmationDialogFragment.OnConfirmedListener {

	/**
	 * Intent extra key under which callers must pass the OrderInputOrderModel; it is prefixed with
	 * the package name.
	 */
	public static String orderInputModelKey = ExtendedApplication.getAppContext().getPackageName() + ".ORDER_INPUT_MODEL";
    Button closeButton;
    	
	@Override
	public int getLayoutResourceId() {
		return AppResources.LayoutIds.activity_sec_order_trades;
	}
	
	@Override
	public boolean handleMessage(int msgType, int requestId, Object showDataObject) {
		return false;
	}
	
	@Override
	public void initViews() {
	}
	
	/**
	 * Invoked by the order input dialog after a confirmed amend or cancel, closing the details
	 * screen.
	 */
	@Override
	public void onConfirmed() {
		finish();
	}
	
	private OrderInputOrderModel orderInputModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

        closeButton = (Button)findViewById(AppResources.IdRes.close_button);

        // The close button is shown and wired only for one specific package name; in every other
        // build it is hidden. The null checks allow layouts that do not contain the button.
        if (getPackageName().toString().equals("hk.com.lanberel.kdf.trade.de")) {
            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SecOrderTradesActivity.this.finish();
                    }
                });
            }
        } else {
            if (closeButton != null) {
                closeButton.setVisibility(View.GONE);
            }
        }

		// Everything below depends on this model. If the intent carries no extras, getExtras()
		// returns null and onCreate throws here.
		orderInputModel = (OrderInputOrderModel) getIntent().getExtras().get(orderInputModelKey);
		
		// Amend Order Button 
		final View amendOrderButton = findViewById(AppResources.IdRes.amend_order_button);
		amendOrderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Amend and cancel open the same dialog and differ only in the mode string, "1"
				// here and "2" for cancel.
				OrderInputDialogFragment orderInputDialogFragment = OrderInputDialogFragment.newInstance(orderInputModel, "1");
				orderInputDialogFragment.setCallback(SecOrderTradesActivity.this);
				orderInputDialogFragment.show(getFragmentManager(), "");
			}
		});
		
		// Cancel Order Button
		final View cancelOrderButton = findViewById(AppResources.IdRes.cancel_order_button);
		cancelOrderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OrderInputDialogFragment orderInputDialogFragment = OrderInputDialogFragment.newInstance(orderInputModel, "2");
				orderInputDialogFragment.setCallback(SecOrderTradesActivity.this);
				orderInputDialogFragment.show(getFragmentManager(), "");
			}
		});
		
		// Populate View
		OrderHistoryAdapter.OrderViewHolder viewHolder = new OrderHistoryAdapter.OrderViewHolder();
		{
			// Data
			viewHolder.order = orderInputModel;
			
			// Labels
			viewHolder.productLabel = (TextView) findViewById(AppResources.IdRes.product_label);
			viewHolder.statusLabel = (TextView) findViewById(AppResources.IdRes.status_label);
			viewHolder.quantityLabel = (TextView) findViewById(AppResources.IdRes.quantity_label);
			viewHolder.execQtyLabel = (TextView) findViewById(AppResources.IdRes.exec_qty_label);
			viewHolder.typeLabel = (TextView) findViewById(AppResources.IdRes.type_label);
			viewHolder.expiryLabel = (TextView) findViewById(AppResources.IdRes.expiry_label);
			viewHolder.orderNoLabel = (TextView) findViewById(AppResources.IdRes.order_no_label);
			viewHolder.updatedLabel = (TextView) findViewById(AppResources.IdRes.updated_label);
			viewHolder.holdConditionLabel = (TextView) findViewById(AppResources.IdRes.hold_condition_label);
			viewHolder.t1Label = (TextView) findViewById(AppResources.IdRes.t1_label);
			viewHolder.execPriceLabel = (TextView) findViewById(AppResources.IdRes.exec_price_label);
			viewHolder.outstandLabel = (TextView) findViewById(AppResources.IdRes.outstand_label);
			
			// Others
			viewHolder.statusIcon = (ImageView) findViewById(AppResources.IdRes.status_icon);
			viewHolder.detailsView = findViewById(AppResources.IdRes.details_view);
			viewHolder.container = (ViewGroup) findViewById(AppResources.IdRes.order_container);
		}

		// These are the same views as amendOrderButton and cancelOrderButton above, cast to Button
		// for enabling and styling.
		Button editButton = (Button) findViewById(AppResources.IdRes.amend_order_button);
		Button deleteButton = (Button) findViewById(AppResources.IdRes.cancel_order_button);
		
		// Bind Data
		{
			// Texts are cleared first so fields the order leaves unset do not keep layout
			// placeholder text.
			viewHolder.clearTexts();
			viewHolder.bindOrder();
			// Amend depends on isOrderEditable and cancel on isOrderActive, so an order can be
			// cancellable yet not amendable.
			boolean enableEditButton = TradeHelper.getInstance().isOrderEditable(viewHolder.order);
			boolean enableDeleteButton = TradeHelper.getInstance().isOrderActive(viewHolder.order);
			
			editButton.setEnabled(enableEditButton);
			if (enableEditButton) {
				editButton.setAlpha(1);
			} else {
				// Disabled buttons are dimmed to half opacity as a visual cue in addition to
				// setEnabled(false).
				editButton.setAlpha(0.5f);
			}
			
			deleteButton.setEnabled(enableDeleteButton);
			if (enableDeleteButton) {
				deleteButton.setAlpha(1);
			} else {
				deleteButton.setAlpha(0.5f);
			}
			
		    // Only a plain colour background is replaced: its colour is kept as the fill of a
		    // BorderDrawable with all four edges drawn. Any other drawable type is left unchanged.
		    Drawable background1 = editButton.getBackground();
		    if (background1 instanceof ColorDrawable) {
		        int backgroundColor = ((ColorDrawable)background1).getColor();
		        BorderDrawable borderDrawable = new BorderDrawable();
				borderDrawable.setFillColor(backgroundColor);
				borderDrawable.setEdges(true, true, true, true);
				editButton.setBackgroundDrawable(borderDrawable);
		    }
		    
		    Drawable background2 = deleteButton.getBackground();
		    if (background2 instanceof ColorDrawable) {
		        int backgroundColor = ((ColorDrawable)background2).getColor();
		        BorderDrawable borderDrawable = new BorderDrawable();
				borderDrawable.setFillColor(backgroundColor);
				borderDrawable.setEdges(true, true, true, true);
				deleteButton.setBackgroundDrawable(borderDrawable);
		    }
		}
		
		// Update Table
		{
			ListView tradeListView = (ListView) findViewById(AppResources.IdRes.trade_list_view);
			// The adapter receives the whole order model and takes its rows from it.
			OrderTradeAdapter orderTradeAdapter = new OrderTradeAdapter();
			orderTradeAdapter.setDataObject(orderInputModel);
			
			new StringBuilder("orderInputOrderModel : ").append(orderInputModel.trades);
			
			if( orderInputModel.trades!= null){
			new StringBuilder("orderInputOrderModel : ").append(orderInputModel.trades.size());
			}
			
			tradeListView.setAdapter(orderTradeAdapter);
			// Notifies after setAdapter so the list draws the trades already present in the model.
			orderTradeAdapter.notifyDataSetChanged();
		}
	}

}
