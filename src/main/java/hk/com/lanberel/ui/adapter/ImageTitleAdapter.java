/*
 * An array-backed list adapter whose rows show a bitmap icon, a title and an optional background
 * colour, all taken from ImageTitleItem objects. The view holder stored in each row's tag caches
 * the three child views, so recycled rows skip the lookups.
 */
package hk.com.lanberel.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.lanberel.resources.ResourceIds;

import java.util.ArrayList;

public final class ImageTitleAdapter extends ArrayAdapter<ImageTitleItem> {
	Context			context;
	int				layoutResId;
	ArrayList<ImageTitleItem>	items	= new ArrayList<ImageTitleItem>();

	public ImageTitleAdapter(Context context, int layoutResourceId,
			ArrayList<ImageTitleItem> items) {
		// The same list goes to the ArrayAdapter superclass and into items, so both read the same
		// objects.
		super(context, layoutResourceId, items);
		layoutResId = layoutResourceId;
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ImageTitleViewHolder holder = null;

		if (row == null) {
			// The context must be an Activity; any other Context fails this cast on the first
			// inflation.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResId, parent, false);
			holder = new ImageTitleViewHolder();
			holder.titleView = (TextView) row
					.findViewById(ResourceIds.IdRes.image_title_text);
			holder.iconView = (ImageView) row
					.findViewById(ResourceIds.IdRes.image_title_icon);
			holder.backgroundView =  (LinearLayout) row
					.findViewById(ResourceIds.IdRes.image_title_background);
			row.setTag(holder);
		} else {
			holder = (ImageTitleViewHolder) row.getTag();
		}

		ImageTitleItem item = items.get(position);
		holder.titleView.setText(item.getTitle());
		holder.iconView.setImageBitmap(item.getImage());
		// A layout without an image_title_background view gets no background colour. An item whose
		// background was never set passes 0, which is fully transparent.
		if(holder.backgroundView!=null){
			holder.backgroundView.setBackgroundColor( item.getBackground());
		}
		

		return row;
	}

	static final class ImageTitleViewHolder {
		TextView titleView;
		ImageView iconView;
		LinearLayout backgroundView;
	}
}
