/*
 * Lists the trades of one order as rows of five labelled text lines: trade id, trade date, side
 * with quantity and price, create time, and charge. Rows are striped with alternating colours.
 * setDataObject keeps both the order model and its trade list. getView reads the trade for each
 * row and combines it with the order's currency and buy/sell flag, which apply to every trade.
 * Rows are recycled through a holder kept as the view tag.
 */
package hk.com.lanberel.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.quote.AppResources;
import hk.com.lanberel.res.R;
import hk.com.lanberel.ui.MessageHandler;
import hk.com.lanberel.xml.model.OrderInputOrderModel;
import hk.com.lanberel.xml.model.order_response_trade;

import java.util.ArrayList;

/*
 * This adapter is use for order trade list
 */
public final class OrderTradeAdapter extends BaseAdapter{
	

	static String titleKey = "Title";
	static String valueKey = "Value";
	
	/**
	 * Kept so getView can read the order-level currency and side for each trade row.
	 */
	private OrderInputOrderModel orderModel = null;
	private ArrayList<order_response_trade> trades = null;
	protected int cellLayoutResourceId = 0;
       
	private MessageHandler	callback;

	public final void setCallback(MessageHandler callback) {
		this.callback = callback;
	}
	
	public final void setCellLayoutResourceId(int cellLayoutResourceId) {
		this.cellLayoutResourceId = cellLayoutResourceId;
	}
	
	public final void setListActionInterface(MessageHandler callback) {
		this.callback = callback;

	}

	/**
	 * Requires a non-null model because its trades field is read here. The cast expects that field
	 * to hold an ArrayList, otherwise a ClassCastException is thrown. A null trades field leaves
	 * the adapter empty.
	 */
	public final void setDataObject( OrderInputOrderModel orderModel) {
		this.orderModel = orderModel;
		this.trades = (ArrayList<order_response_trade>) orderModel.trades;
	}
	
	@Override
	public final int getCount() {
		new StringBuilder("orderInputOrderModel : getCount ").append(this.trades);
		if (this.trades == null) {
			return 0;
		}
		new StringBuilder("orderInputOrderModel : getCount ").append(this.trades.size());
		return this.trades.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.trades.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		View cellView = convertView;
		if(this.trades == null){
			return null;
		}
		
		// A position beyond the current list returns null instead of throwing, e.g. size 2 and
		// position 2.
		if(position >= this.trades.size()){
			return null;
		}
		OrderTradeViewHolder holder = null;		
		// Inflates only when there is nothing to recycle; a positive cellLayoutResourceId
		// overrides the default trade row layout.
		if ( cellView == null) {
			if (cellLayoutResourceId > 0) {
				cellView = AppResources.getInstance().getLayoutInflater()
						.inflate(cellLayoutResourceId, parent, false);
			} else {
				cellView = AppResources.getInstance().getLayoutInflater()
						.inflate(R.layout.celllayout_ordertradelist, parent, false);
			}
			holder = new OrderTradeViewHolder();
			cellView.setTag( holder);
			
			holder.tradeIdView = (TextView) cellView.findViewById(R.id.trade_id);
			holder.sideQtyView = (TextView) cellView.findViewById(R.id.side_qty);
			holder.tradeDateView = (TextView) cellView.findViewById(R.id.trade_date);
			holder.chargeView = (TextView) cellView.findViewById(R.id.charge);
			holder.createTimeView = (TextView) cellView.findViewById(R.id.create_time);

			holder.position = position;
		}else{	
			holder = (OrderTradeViewHolder) cellView.getTag();
		}
		
		// Trade, currency and side are refreshed on every bind because a recycled holder still
		// holds the previous row's values.
		holder.trade = this.trades.get(position);
		holder.currency = this.orderModel.ccy;
		holder.bsFlag =  this.orderModel.bs_flag;
		holder.clearViews();
		try{				
			holder.clearViews();			
			Context ctx = ExtendedApplication.getAppContext();

			//update cell items
			
			// Line 1: trade id label + trade id
			String trade_id_str = String.format("%s %s", ctx.getString(R.string.trade_id_label), holder.trade.trade_id);
					
			//Line 2: date label + trade date
			String trade_date_str = String.format("%s %s", ctx.getString(R.string.trade_date_label), holder.trade.trade_date);
			
			//Line 3: buy / sell label + trade quantity + @ + trade currency + trade price
			String side_desc = "S".equals(holder.bsFlag)?ctx.getString(R.string.sell):ctx.getString(R.string.buy);
			
			// Only an exact "S" flag reads as sell; any other value, including null, shows the buy
			// label. For example, side Sell, qty 100, currency HKD and price 2.5 give "Sell
			// 100@HKD 2.5", where the currency comes from the order, not the trade.
			String qtyAndCcy = String.format("%s %s@%s %s", side_desc, holder.trade.qty, holder.currency, holder.trade.price);		
			
			
			//Line 4: [create_time]
			// Line 5: charge label + charge + trade currency
			
			String create_time_str = String.format("%s %s", ctx.getString(R.string.create_time_label), holder.trade.create_time);
			// The currency follows the amount, so a charge of 12.5 in HKD renders as the label
			// followed by "12.5 HKD".
			String charge_str = String.format("%s %s %s", ctx.getString(R.string.charge_label), holder.trade.charge, holder.currency);		
			holder.tradeIdView.setText(trade_id_str);		
			holder.tradeDateView.setText(trade_date_str);
			holder.sideQtyView.setText(qtyAndCcy);
			holder.createTimeView.setText(create_time_str);
			holder.chargeView.setText(charge_str);
		
		}catch(Exception e){
			e.printStackTrace();
		}

		// Row 0 and row 2 get the even colour, row 1 the odd colour. The background is set on
		// every bind because a recycled view keeps its old background.
		if (position % 2 == 0) {
			cellView.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.list_row_even));
		} else {
			cellView.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.list_row_odd));
		}

		return cellView;
	}
	/**
	 * Holds the five text views found once per inflated row, plus the trade, order currency and
	 * side last bound to it.
	 */
	public final static class OrderTradeViewHolder {
		public String currency ; 
		public String bsFlag ;
		public int position = 0;

		public TextView tradeIdView ;
		public TextView sideQtyView;
		public TextView tradeDateView;
		public TextView chargeView ;
		public TextView createTimeView ;

		public order_response_trade trade;
	 	 
		
		public final void clearViews() {
			this.tradeIdView.setText("");		
			this.sideQtyView.setText("");
			this.tradeDateView.setText("");
			this.chargeView.setText("");
			this.createTimeView.setText("");
		}
	}
}
