/*
 * Shows a form-like list in which each entry appears as plain text, as an editable field, or
 * hidden, depending on its type string. Typed text is written straight back into the entry model
 * by a TextWatcher, so the caller reads edited values from the same list it passed to
 * setDataObject. Because row views are recycled, each bind first detaches the watcher left by the
 * previous entry, then clears and refills the views, and only then attaches a new watcher for
 * input rows.
 */
package hk.com.lanberel.ui.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.quote.AppResources;
import hk.com.lanberel.resources.ResourceIds;
import hk.com.lanberel.ui.MessageHandler;
import hk.com.lanberel.xml.model.KeyValueInputListEntryModel;

import java.util.ArrayList;

public final class KeyValueInputAdapter extends BaseAdapter {

	static String titleKey = "Title";
	static String valueKey = "Value";
		
	private ArrayList<KeyValueInputListEntryModel> items = null;
	
	/**
	 * Zero or less selects the default cell_key_value_input layout; a custom layout needs
	 * cell_title, cell_value and cell_input views.
	 */
	protected int cellLayoutResId=0;
	
	// The Callback, it could be anything that supports this interface
	private MessageHandler callback = null;
	// Setter for the callback
	public final void setCallback(MessageHandler callback){
		this.callback = callback;
	}// The Call back Setter
	
	public final void setCellLayoutResourceId(int layoutId){
		this.cellLayoutResId=layoutId;
	}
	
	public final void setListActionInterface(MessageHandler handler){		
		this.callback = handler;
	}
	
	public final void setDataObject(ArrayList<KeyValueInputListEntryModel> items) {
		this.items = items;
	}
	
	@Override
	public final int getCount() {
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
						
			final KeyValueViewHolder holder;			
			
			if(convertView==null){				
				if(this.cellLayoutResId>0){
					convertView = AppResources.getInstance().getLayoutInflater().inflate(this.cellLayoutResId, parent, false);
				}else{
					// null, inflate the layout
					convertView = AppResources.getInstance().getLayoutInflater().inflate(ResourceIds.LayoutIds.cell_key_value_input, parent, false);
				}
				
				// Use the Tag as a Container to contain the ViewHolder.
				holder = new KeyValueViewHolder(); // Our Own ViewHolder class  
				convertView.setTag(holder);
				
				holder.titleView = (TextView)convertView.findViewById(ResourceIds.IdRes.cell_title);
				holder.valueView = (TextView)convertView.findViewById(ResourceIds.IdRes.cell_value);
				holder.inputView = (EditText)convertView.findViewById(ResourceIds.IdRes.cell_input);
				
				holder.position=position;
			}else{
				holder = (KeyValueViewHolder) convertView.getTag();
			}
			
			// Kept so the hidden type can collapse the whole row, not just its children.
			holder.rowView = convertView;
			// The watcher of the row's last entry goes before anything is re-bound or cleared.
			holder.inputView.removeTextChangedListener(holder.watcher);
			holder.entry = this.items.get(position);
			holder.clearViews();
								
			try{
				
				holder.clearViews();
				
				holder.titleView.setText( holder.entry.title);
				// The type must match one of "text", "input" or "hidden" exactly. A null type
				// throws here, and the catch leaves only the title filled.
				if(holder.entry.type.equals("text")){
					holder.valueView.setVisibility(View.VISIBLE);
					holder.inputView.setVisibility(View.GONE);
					holder.rowView.setVisibility(View.VISIBLE);
					holder.valueView.setText( holder.entry.value);
				}else if(holder.entry.type.equals("input")){
					holder.valueView.setVisibility(View.GONE);
					holder.inputView.setVisibility(View.VISIBLE);
					holder.rowView.setVisibility(View.VISIBLE);
					// Set before the new watcher is attached, so showing the stored value does not
					// write it back into the entry.
					holder.inputView.setText(holder.entry.value);
					holder.inputView.setTag(holder.entry);
					
					// keep the entry's value in step with the user's input
					holder.inputView.addTextChangedListener(holder.watcher = new TextWatcher() {

						@Override
						public final void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
							
						}

						@Override
						public final void onTextChanged(CharSequence s, int start, int before,
								int count) {
							
						}

						@Override
						public final void afterTextChanged(Editable s) {
							new StringBuilder("OrderHistoryFragment : ").append(s.toString());
							// added after the value is shown and removed at the next bind, so
							// only the user's typing reaches this row's entry
							holder.entry.value=s.toString();
						}
					});
				}else if(holder.entry.type.equals("hidden")){
					holder.valueView.setVisibility(View.GONE);
					holder.inputView.setVisibility(View.GONE);
					// A GONE row is hidden but still counts in getCount.
					holder.rowView.setVisibility(View.GONE);
				}
				
					
			}catch(Exception t){
				t.printStackTrace();
			}
			
			// Every row gets the same background and title colours; unlike the cash history list,
			// nothing alternates here.
			convertView.setBackgroundColor( ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(ResourceIds.ColorIds.list_row_background));
			holder.titleView.setTextColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(ResourceIds.ColorIds.list_title_text));
		}
		
		return convertView;
	}

	// A Marker Inner Class for the ViewHolder for convenience 
	public final static class KeyValueViewHolder 
	{
		public View rowView;
		public TextView titleView;
		public TextView valueView;
		public EditText inputView;
		/**
		 * The watcher from this row's last input binding, kept so the next bind can remove it.
		 */
		public TextWatcher watcher;
		public KeyValueInputListEntryModel entry;
		public int position=0;
		
		/**
		 * Clears only the text; visibility is set again by the type branch in getView.
		 */
		public void clearViews(){
			this.titleView.setText("");
			this.valueView.setText("");
			this.inputView.setText("");
		}
		
	}

}
