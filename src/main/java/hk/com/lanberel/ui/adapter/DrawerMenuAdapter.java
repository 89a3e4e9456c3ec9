/*
 * Builds the side drawer menu as rows that each show an icon and a title. Items are added one at a
 * time through the chained addItem calls. Each item is stored as a map with the title under
 * titleKey and an icon resource id under iconKey, and getView reads those two keys back to fill
 * the row. The chosen constructor fixes the layout used for every row.
 */
package hk.com.lanberel.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.lanberel.blackw.trade.R;
import hk.com.lanberel.quote.AppResources;
import hk.com.lanberel.quote.ThemeManager;
import hk.com.lanberel.resources.ResourceIds;

import java.util.ArrayList;
import java.util.HashMap;

public final class DrawerMenuAdapter extends BaseAdapter {

	// Keys for the Hashmap used by this Apdater class
	static String titleKey = "Title";
	static String iconKey = "Icon";
	
	// A Marker Layout Resource Id
	protected int layoutResId=0;
		
	/**
	 * Each map must hold a String under titleKey and an Integer under iconKey, because getView
	 * casts both.
	 */
	private ArrayList<HashMap<String,Object>> items = null;
	
	public DrawerMenuAdapter() {
		items = new ArrayList<HashMap<String,Object>>();
		layoutResId=ResourceIds.LayoutIds.cell_left_drawer;
	}
	
	/**
	 * The byte value is never read; choosing this constructor is enough to select the alternate
	 * drawer cell layout from R.layout.
	 */
	public DrawerMenuAdapter( byte isKimeng) {
		layoutResId=hk.com.lanberel.blackw.trade.R.layout.cell_kimeng_left_drawer;
		items = new ArrayList<HashMap<String,Object>>();
	}
	
	public DrawerMenuAdapter addItem(String title, String iconName) {
		HashMap<String,Object> map = new HashMap<String,Object>();		
		map.put(titleKey, title);
		
		// ThemeManager turns the icon name into a drawable id here, when the item is added, not
		// when the row is drawn.
		map.put(iconKey, ThemeManager.getInstance().getThemedDrawableId(iconName));
		
		this.items.add( map);		
		// Returns this so several addItem calls can be chained.
		return this;
	}
	
	public DrawerMenuAdapter addItem(String title, int resId) {
		HashMap<String,Object> map = new HashMap<String,Object>();		
		map.put(titleKey, title);		
		
		map.put(iconKey, resId);
				
		this.items.add(map);
		return this;
	}
	
	/**
	 * Replaces the list that addItem builds on; maps passed here must use the same keys and value
	 * types.
	 */
	public final void setDataObject(ArrayList<HashMap<String,Object>> items) {
		this.items = items;
	}
	
	@Override
	public final int getCount() {
		return (this.items==null?0:this.items.size());
	}

	@Override
	public final Object getItem(int arg0) { 
		// Always returns null; the row data is reachable only inside getView.
		return null;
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
			if(convertView==null){	
				// null, inflate the layout
				convertView = AppResources.getInstance().getLayoutInflater().inflate(this.layoutResId, parent, false);
			}
			convertView.findViewById(ResourceIds.IdRes.cell_root);
			ImageView icon = (ImageView)convertView.findViewById(ResourceIds.IdRes.cell_icon);
			TextView title = (TextView)convertView.findViewById(ResourceIds.IdRes.cell_title);
						
			HashMap<String,Object>map = this.items.get(position);
			String titleString = (String)map.get(titleKey);
			// Unboxing a missing icon entry throws NullPointerException.
			int iconId = (Integer)map.get(iconKey);
			title.setText(titleString);
			icon.setImageResource(iconId);									
		}
		return convertView;
	}

}
