/*
 * Binds watchlist entries to rows showing exchange and product code, name, volume, nominal price
 * and change, colouring price and change by the sign of the change. The entry list is held by
 * reference and can be edited in place through insertItem and removeItem, which refresh the list
 * afterwards. Taps go to one MessageHandler: a row tap sends action 1 and a favourite-button tap
 * sends action 2, each with the position and entry. An editing flag swaps the favourite button for
 * a check icon and disables both kinds of tap.
 */
package hk.com.lanberel.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.quote.AppResources;
import hk.com.lanberel.quote.ThemeManager;
import hk.com.lanberel.res.R;
import hk.com.lanberel.ui.MessageHandler;
import hk.com.lanberel.xml.model.WatchlistEntryModel;

import java.util.ArrayList;

public class WatchlistAdapter extends BaseAdapter{
	
	static String titleKey = "Title";
	static String valueKey = "Value";
	//data object
	private ArrayList<WatchlistEntryModel> dataObject = null;
	/**
	 * A positive value replaces the default watchlist row layout when rows are inflated; zero
	 * keeps the default.
	 */
	protected int cellLayoutResourceId = 0;
	//edit mode indicator
	protected boolean editing;
	//View interface
	private MessageHandler	callback;
	/***
	 * edit mode change
	 */
	public void setEditing(boolean editing){
		// Setting the flag alone would not change visible rows. notifyDataSetChanged makes the
		// list rebind them, so the check icon and button visibility follow the new mode.
		try{
			this.editing = editing;
			this.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    /*
     * remove existing entry and notify dataset change
     */
	public final void removeItem(int index){
		// Requires that setDataObject was given a list and that index lies in 0..size-1, otherwise
		// ArrayList throws. Later entries shift down by one, so their rows change position.
		dataObject.remove(index);
		this.notifyDataSetChanged();
	}
	/***
	 * insert data to dataObject
	 */
	public final void insertItem(WatchlistEntryModel item, int position){
		// The position may range from 0 to size inclusive; entries at and after it shift up by
		// one.
		dataObject.add(position, item);
		this.notifyDataSetChanged();

	}
	/***
	 * set callback for onClick button and entry
	 */
	public void setCallback(MessageHandler callback) {
		this.callback = callback;
	}
	
	public void setCellLayoutResourceId(int cellLayoutResourceId) {
		this.cellLayoutResourceId = cellLayoutResourceId;
	}
	
	public void setListActionInterface(MessageHandler callback) {
		this.callback = callback;

	}
	/***
	 * set dataObject to be display
	 */
	public void setDataObject( ArrayList<WatchlistEntryModel> actions) {
		// The list is stored, not copied, so getDataObject, insertItem and removeItem all act on
		// the caller's list. This setter does not refresh the view itself.
		this.dataObject = actions;
	}
	
	public ArrayList<WatchlistEntryModel> getDataObject(){
		return this.dataObject;
	}
	@Override
	public int getCount() {
		return (dataObject == null ? 0 : this.dataObject.size());
	}

	@Override
	public Object getItem(int position) {
		return this.dataObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/*
	 * get View object, use holder as Holder pattern
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		new StringBuilder("Watchlist 1 : start ").append(position).append(" ").append(dataObject);
		View cellView = convertView;
		if(dataObject == null){
			return null;
		}
		
		// A stale position past the end returns null rather than throwing, e.g. size 4 and
		// position 4.
		if(position >= dataObject.size()){
			return null;
		}
		WatchlistViewHolder holder = null;		

		// Views are looked up only for a newly inflated row and cached in the tag holder; recycled
		// rows reuse them.
		if ( cellView == null) {
			if (cellLayoutResourceId > 0) {
				cellView = AppResources.getInstance().getLayoutInflater()
						.inflate(cellLayoutResourceId, parent, false);
			} else {
				cellView = AppResources.getInstance().getLayoutInflater()
						.inflate(R.layout.celllayout_watchlist, parent, false);
			}
			holder = new WatchlistViewHolder();
			cellView.setTag( holder);
			
			holder.favouriteButton = (Button) cellView.findViewById(R.id.watchlist_cell_fav_btn);
			holder.productCodeView = (TextView) cellView.findViewById(R.id.watchlist_cell_symbol);
			holder.productNameView = (TextView) cellView.findViewById(R.id.watchlist_cell_name);
			holder.volumeView = (TextView) cellView.findViewById(R.id.watchlist_cell_volume);
			holder.nominalView = (TextView) cellView.findViewById(R.id.watchlist_cell_nominal);
			holder.changeView = (TextView) cellView.findViewById(R.id.watchlist_cell_change);
			holder.checkIcon = (ImageView) cellView.findViewById(R.id.watchlist_cell_check_icon);
		}else{	
			holder = (WatchlistViewHolder) cellView.getTag();
		}
		// Position and entry are rebound every time because a recycled holder still carries the
		// previous row, and the row click listener reads both from the holder.
		holder.position = position;
		//set watchlist holder entry and handle default text
		new StringBuilder("Watchlist 1 : start 4 : ").append(dataObject.get(position)).append(" holder ").append(holder);
		holder.entry = dataObject.get(position);
		holder.clearViews();
		// The favourite button carries its own entry and position under separate tag keys, so its
		// listener does not depend on the row's holder tag.
		holder.favouriteButton.setTag(R.id.watchlist_entry_tag, holder.entry);
		holder.favouriteButton.setTag(R.id.watchlist_position_tag, new Integer(position));
		
		try{				
			holder.clearViews();			
			//update cell
			holder.productCodeView.setText(String.format("%s %s", holder.entry.exchange_code, holder.entry.product_code));
			holder.productNameView.setText(holder.entry.product_name);
			String string = ExtendedApplication.getAppContext().getString(R.string.volume_label);
			// A null volume shows only the label followed by a space and no value.
			holder.volumeView.setText(String.format("%s %s",string, holder.entry.volume == null? "":holder.entry.volume));
			holder.nominalView.setText(holder.entry.nominal);
			//if change-> color chage
			if (holder.entry.changesInValueStr != null && holder.entry.changesInPercentStr != null) {
				holder.changeView.setText(String.format("%s(%s%%)", holder.entry.changesInValueStr, holder.entry.changesInPercentStr));
			}

			int textColor;
		    // A tiny tolerance treats values near zero as unchanged. A change of 0.2 gets the up
		    // colour, -0.2 the down colour, and 0.0 falls back to the product name's current
		    // colour.
		    if (holder.entry.changesInValue > 0.000000000001) {
				textColor = ThemeManager.getInstance().getUpTextColour();
			} else if (holder.entry.changesInValue < -0.000000000001) {
				textColor = ThemeManager.getInstance().getDownTextColour();
			} else {

				textColor = holder.productNameView.getCurrentTextColor();
			}

			holder.nominalView.setTextColor(textColor);
			holder.changeView.setTextColor(textColor);			
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Listeners are replaced on every bind, and each one reads tags at tap time rather than
		// values captured when the row was inflated.
		holder.favouriteButton.setOnClickListener(new View.OnClickListener() {
			//callback of view, handle message by callback.handleMessage(action, index of cell, entry)
			@Override
			public final void onClick(View v) {


				WatchlistEntryModel holder = (WatchlistEntryModel)v.getTag(R.id.watchlist_entry_tag);
				
				int position = (Integer) v.getTag(R.id.watchlist_position_tag);


				if (callback != null) {
					callback.handleMessage(2, position, holder);
				}
			}
		});
		
		
		cellView.setOnClickListener( new View.OnClickListener() {
			//callback of view, handle message by callback.handleMessage(action, index of cell, entry)
			@Override
			public final void onClick(View v) {
				WatchlistViewHolder holder = (WatchlistViewHolder) v.getTag();
				int position = holder.position;
				if (callback != null) {
					callback.handleMessage(1, position, holder.entry);
				}
			}
		});
		//edit mode change
		if(this.editing){
			// In edit mode the check icon shows, and both the button and the row stop responding
			// to taps; leaving edit mode restores them. Both branches set every property because
			// recycled rows keep their previous state.
			holder.checkIcon.setVisibility(View.VISIBLE);
			holder.favouriteButton.setVisibility(View.INVISIBLE);
			holder.favouriteButton.setClickable(false);
			cellView.setClickable(false);
		}else{
			holder.checkIcon.setVisibility(View.INVISIBLE);
			holder.favouriteButton.setVisibility(View.VISIBLE);
			holder.favouriteButton.setClickable(true);
			cellView.setClickable(true);
		}
		
		return cellView;
	}
	// a view holder for this cell
	public final static class WatchlistViewHolder {
		 
		//View holder for this cell
		public int position = 0;
		/**
		 * These views are cached once per inflated row, while the entry and position are rewritten
		 * on each bind.
		 */
		public TextView productCodeView;
		public TextView productNameView;
		public TextView volumeView;
		public TextView nominalView;
		public TextView changeView;
		public Button favouriteButton;
		public ImageView checkIcon;
		public WatchlistEntryModel entry;
	 
		//clear to default view of this cell
		public final void clearViews() {
			this.productCodeView.setText("");
			this.productCodeView.setText("");
			this.productNameView.setText("");
			this.volumeView.setText("");
			this.nominalView.setText("");
			this.changeView.setText("");
		}
	}
}
