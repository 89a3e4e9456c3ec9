/*
 * Shows a list of IPO records as rows, each with product code, name, start time and close time. A
 * row layout is inflated only when no recycled view is available, and its text views are cached in
 * a holder stored as the view's tag. The list is supplied by reference through setDataObject. A
 * row tap is reported to the registered MessageHandler with action 4, the row position and the
 * record.
 */
package hk.com.lanberel.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.com.lanberel.quote.AppResources;
import hk.com.lanberel.res.R;
import hk.com.lanberel.ui.MessageHandler;
import hk.com.lanberel.xml.model.ipo_master_enq_response_ipo;

import java.util.ArrayList;

public final class IpoListAdapter extends BaseAdapter{
	
	static String titleKey = "Title";
	static String valueKey = "Value";
	/**
	 * Held by reference, not copied. When null, getCount reports zero and getView returns null,
	 * but getItem needs it non-null.
	 */
	private ArrayList<ipo_master_enq_response_ipo> dataObject = null;
	/**
	 * Zero or less selects the default IPO row layout in getView; a positive value replaces it.
	 */
	protected int cellLayoutResourceId = 0;

	private MessageHandler	callback;

	public final void setCallback(MessageHandler callback) {
		this.callback = callback;
	}
	
	public final void setCellLayoutResourceId(int cellLayoutResourceId) {
		this.cellLayoutResourceId = cellLayoutResourceId;
	}
	
	/**
	 * Stores the same field as setCallback, so whichever of the two is called last decides the
	 * handler.
	 */
	public final void setListActionInterface(MessageHandler callback) {
		this.callback = callback;

	}

	public final void setDataObject( ArrayList<ipo_master_enq_response_ipo> actions) {
		this.dataObject = actions;
	}
	
	@Override
	public final int getCount() {
		return (dataObject == null ? 0 : dataObject.size());
	}

	@Override
	public final Object getItem(int position) {
		return dataObject.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		View cellView = convertView;
		if(dataObject == null){
			return null;
		}
		
		// Guards against a stale position after the list shrank: for size 3, position 3 returns
		// null instead of throwing.
		if(position >= dataObject.size()){
			return null;
		}
		IpoViewHolder holder = null;		

		// Inflation passes the parent with attach set to false, so the row gets the list's layout
		// params but is returned rather than added to the parent.
		if ( cellView == null) {
			if (cellLayoutResourceId > 0) {
				cellView = AppResources.getInstance().getLayoutInflater()
						.inflate(cellLayoutResourceId, parent, false);
			} else {
				cellView = AppResources.getInstance().getLayoutInflater()
						.inflate(R.layout.celllayout_ipolist, parent, false);
			}
			holder = new IpoViewHolder();
			cellView.setTag( holder);
			
			holder.productCodeView = (TextView) cellView.findViewById(R.id.productCode);
			holder.nameView = (TextView) cellView.findViewById(R.id.name);
			holder.startTimeView = (TextView) cellView.findViewById(R.id.start_time);
			holder.closeTimeView = (TextView) cellView.findViewById(R.id.close_time);
		}else{	
			holder = (IpoViewHolder) cellView.getTag();
		}
		
		// Position and record are rewritten on every bind because a recycled holder still carries
		// the row it last showed, and the click listener reads both from here.
		holder.position = position;
		holder.item = dataObject.get(position);
		holder.clearViews();
		cellView.setOnClickListener( new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				IpoViewHolder viewHolder = (IpoViewHolder) v.getTag();
				int position = viewHolder.position;

				if (callback != null) {
					callback.handleMessage(4, position, viewHolder.item);
				}
			
			}
		});
		// An exception while filling text is printed and the row is still returned, with fields
		// left empty by clearViews or only partly filled.
		try{				
			holder.clearViews();
			holder.productCodeView.setText(holder.item.product_code);
			holder.nameView.setText(holder.item.name);
			holder.startTimeView.setText(holder.item.start_time);
			holder.closeTimeView.setText(holder.item.close_time);
		}catch(Exception e){
			e.printStackTrace();
		}

		return cellView;
	}
	/**
	 * Caches the four text views found once per inflated row, plus the bound position and record,
	 * so rebinding a recycled row skips findViewById.
	 */
	public final static class IpoViewHolder {
	 
		public TextView productCodeView;
		public TextView nameView;
		public TextView startTimeView;
		public TextView closeTimeView;
		public int position = 0;
		public ipo_master_enq_response_ipo item;
	 
		
		public final void clearViews() {
			productCodeView.setText("");
			nameView.setText("");
			startTimeView.setText("");
			closeTimeView.setText("");
		}
	}
}
