/*
 * Binds each row through WatchlistAdapter.getView, then gives even positions the even-row colour
 * and odd positions the odd-row colour, resetting it on every recycled view.
 */
package hk.com.lanberel.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.R;

public final class StripedWatchlistAdapter extends WatchlistAdapter{
	/*
	 * simply return cell of watchlist with alternating row color
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent){
		View cellView = super.getView(position, convertView, parent);
		if (position % 2 == 0) {
			cellView.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.list_row_even));
		} else {
			cellView.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.list_row_odd));
		}	
		return cellView;
	}
}
