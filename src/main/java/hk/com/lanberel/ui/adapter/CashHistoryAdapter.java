/*
 * Shows cash deposit and withdrawal records as list rows, each with its id, date, amount with
 * currency, a status label and a transaction-type label. setDataObject supplies the records, and
 * setCellLayoutResourceId can choose another cell layout before rows are inflated. Each new row
 * view gets a CashHistoryViewHolder in its tag, and a recycled view is cleared through that holder
 * before it is filled again. Rows alternate between two background colours by position.
 */
package hk.com.lanberel.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.quote.AppResources;
import hk.com.lanberel.resources.ResourceIds;
import hk.com.lanberel.ui.MessageHandler;
import hk.com.lanberel.xml.model.cash_io_enq_response_cash;

import java.util.ArrayList;

public final class CashHistoryAdapter extends BaseAdapter {

	static String titleKey = "Title";
	static String valueKey = "Value";
		
	private ArrayList<cash_io_enq_response_cash> items = null;
	
	/**
	 * Zero or less means the default cell_cash_history layout is used.
	 */
	protected int cellLayoutResId=0;
	
	// The Callback, it could be anything that supports this interface
	private MessageHandler callback = null;
	// Setter for the callback
	public final void setCallback(MessageHandler callback){
		this.callback = callback;
	}// The Call back Setter
	
	/**
	 * Affects only rows inflated afterwards, because recycled rows keep the layout they were built
	 * with. A custom layout needs the same cash_* view ids, or the holder gets null views.
	 */
	public final void setCellLayoutResourceId(int layoutId){
		this.cellLayoutResId=layoutId;
	}
	
	public final void setListActionInterface(MessageHandler handler){		
		this.callback = handler;
	}
	
	public final void setDataObject(ArrayList<cash_io_enq_response_cash> items) {
		this.items = items;
	}
	
	@Override
	public final int getCount() {
		// A null list counts as empty.
		return (this.items==null?0:this.items.size());	
	}

	@Override
	public final Object getItem(int arg0) { 
		// Requires a non-null list and a position inside it; otherwise the list access throws.
		return this.items.get(arg0);
	}

	@Override
	public final long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public final View getView( int position, android.view.View convertView, ViewGroup parent) {	 
		
		if(this.items==null){
			convertView = null;
		}else if(position>= this.items.size()){
			convertView = null;
		}else{		
						
			CashHistoryViewHolder holder = null;			
			
			if(convertView==null){				
				if(this.cellLayoutResId>0){
					convertView = AppResources.getInstance().getLayoutInflater().inflate(this.cellLayoutResId, parent, false);
				}else{
					// null, inflate the layout
					convertView = AppResources.getInstance().getLayoutInflater().inflate(ResourceIds.LayoutIds.cell_cash_history, parent, false);
				}
				
				// Use the Tag as a Container to contain the ViewHolder.
				holder = new CashHistoryViewHolder(); // Our Own ViewHolder class  
				convertView.setTag(holder);
				
				holder.titleView = (TextView)convertView.findViewById(ResourceIds.IdRes.cash_id);
				holder.subtitleView = (TextView)convertView.findViewById(ResourceIds.IdRes.cash_status);
				
				holder.statusView = (TextView)convertView.findViewById(ResourceIds.IdRes.cash_type);
				holder.amountView = (TextView)convertView.findViewById(ResourceIds.IdRes.cash_amount);
				
				holder.dateView = (TextView)convertView.findViewById(ResourceIds.IdRes.cash_date);
				
				holder.position=position;
			}else{
				holder = (CashHistoryViewHolder) convertView.getTag();
			}
			
			holder.entry = this.items.get(position);
			holder.clearViews();
								
			try{
				
				holder.clearViews();
				
				Context appContext = ExtendedApplication.getAppContext();
				String appName = appContext.getString(ResourceIds.StringIds.app_name)	;
				
				// Each of these lines is a label from string resources followed by the raw field
				// value, joined by one space.
				holder.titleView.setText(String.format("%s %s", appContext.getString(ResourceIds.StringIds.cash_id_label),holder.entry.id));
				holder.dateView.setText(String.format("%s %s", appContext.getString(ResourceIds.StringIds.cash_date_label),holder.entry.create_time));
				holder.amountView.setText(String.format("%s %s", holder.entry.ccy,holder.entry.amount));
				
				// Status "N" and "Y" each have their own label, and any other non-null value gets
				// cash_status_other. A null status throws, so the catch below leaves the status
				// and type views blank.
				if(holder.entry.status.equals("N")){
					holder.subtitleView.setText(appContext.getString( ResourceIds.StringIds.cash_status_n));
				}else if(holder.entry.status.equals("Y")){
					holder.subtitleView.setText(appContext.getString( ResourceIds.StringIds.cash_status_y));
				}else{
					holder.subtitleView.setText(appContext.getString( ResourceIds.StringIds.cash_status_other));
				}
				
				// The match is exact and case-sensitive, so "withdraw" falls through to the blank
				// branch.
				if(holder.entry.tran_type.equals("Withdraw")){
					holder.statusView.setText(appContext.getString(ResourceIds.StringIds.cash_withdraw));
				}else if(holder.entry.tran_type.equals("Deposit")){
					holder.statusView.setText(appContext.getString(ResourceIds.StringIds.cash_deposit));
				}else{
					holder.statusView.setText("");
				}	
					
			}catch(Exception t){
				// Any failure while filling the row is only printed; the row is still returned
				// with whatever text was set before the failure.
				t.printStackTrace();
			}
			
			// alternate row colours
			if(position%2==0){
				convertView.setBackgroundColor( ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(ResourceIds.ColorIds.list_row_background));				
			}else{
				convertView.setBackgroundColor( ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(ResourceIds.ColorIds.list_row_background_alt));
			}
				
		}
		
		return convertView;
	}

	// A Marker Inner Class for the ViewHolder for convenience 
	public final static class CashHistoryViewHolder 
	{
		public TextView titleView;
		public TextView subtitleView;
		public TextView statusView;
		public TextView amountView;
		public TextView dateView;
		public cash_io_enq_response_cash entry;
		public int position=0;
		
		/**
		 * Blanks all five text views, so a recycled row never shows text from a previous record.
		 */
		public void clearViews(){
			this.titleView.setText("");
			this.subtitleView.setText("");
			this.statusView.setText("");
			this.amountView.setText("");
			this.dateView.setText("");
		}
		
	}

}
