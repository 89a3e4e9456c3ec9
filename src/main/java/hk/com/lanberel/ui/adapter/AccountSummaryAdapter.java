/*
 * Shows a list of title and value text pairs, one pair per row, in the cell_account_summary
 * layout. setDataObject replaces the whole list and appendDataObject adds to it. getView fills a
 * row's two text views from the pair at that position, reusing a recycled row view when one is
 * given.
 */
package hk.com.lanberel.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.com.lanberel.quote.AppResources;
import hk.com.lanberel.resources.ResourceIds;
import hk.com.lanberel.ui.model.TextPair;

import java.util.ArrayList;

public final class AccountSummaryAdapter extends BaseAdapter {

	static String titleKey = "Title";
	static String valueKey = "Value";
		
	private ArrayList<TextPair> items = null;
	
	public AccountSummaryAdapter() {
		this.items = new ArrayList<TextPair>();
	}
	
	/**
	 * Adds onto whatever list is held, including a list passed earlier to setDataObject, so that
	 * caller's list grows too; the held list must be non-null.
	 */
	public void appendDataObject(ArrayList<TextPair> items ) {
		this.items.addAll(items);
		new StringBuilder("AccountSummaryListEntry appendDataObject : ").append(this.items.size());
	}
	public void setDataObject(ArrayList<TextPair> items ) {
		this.items = items;
		new StringBuilder("AccountSummaryListEntry setDataObject : ").append(this.items == null ? 0 : this.items.size());
	}
	
	@Override
	public int getCount() {
		if(this.items == null){
			return 0;
		}else{
			new StringBuilder("AccountSummaryListEntry getCount : ").append(this.items.size());
			return this.items.size();
		}
	}

	@Override
	public Object getItem(int arg0) { 
		// Always returns null, so callers cannot fetch a pair through the adapter.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView( int position, android.view.View convertView, ViewGroup parent) {	 
		
		if(this.items == null){
			convertView = null;
		}else if(position >= this.items.size()){
			convertView = null;
		}else{		
			
			// No holder is kept in this adapter, so both text views are looked up again on every
			// bind.
			if(convertView == null){
				
				// null, inflate the layout
				convertView = AppResources.getInstance().getLayoutInflater().inflate(ResourceIds.LayoutIds.cell_account_summary, parent, false);
				
			}
			
			convertView.findViewById(ResourceIds.IdRes.cell_root);
			TextView valueView = (TextView)convertView.findViewById(ResourceIds.IdRes.summary_value);
			TextView nameView = (TextView)convertView.findViewById(ResourceIds.IdRes.summary_name);
			TextPair item = this.items.get(position);
			// first is shown as the row title and second as the value beside it.
			String titleString = item.first;
			String valueString = item.second;
			
			nameView.setText(titleString);
			valueView.setText(valueString);			
			
		}
		
		return convertView;
	}

}
