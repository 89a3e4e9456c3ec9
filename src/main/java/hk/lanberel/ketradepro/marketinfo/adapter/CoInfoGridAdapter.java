/*
 * Shows rows of a three-column grid, taking each column's text and text color from a
 * CoInfoGridSheetItem. Row backgrounds alternate between two palette colors.
 */
package hk.lanberel.ketradepro.marketinfo.adapter;

import android.view.View;
import android.view.ViewGroup;

import hk.lanberel.ketradepro.marketinfo.ColorPalette;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoGridSheetItem;

import java.util.List;

/**
 * Uses the raw ItemListAdapter type, so items arrive as Object and are cast in bindView.
 */
public final class CoInfoGridAdapter extends ItemListAdapter {
	public CoInfoGridAdapter(List initialItems) {
		super(initialItems);
	}

	@Override
	public final View createView(int index, ViewGroup parent) {
		final View view = inflate(hk.lanberel.ketradepro.AppResources.LayoutIds.coInfoGridItem, parent); 
		return view;
	}

	@Override
	public final void bindView(int position, ItemListAdapter.ViewHolder viewHolder, Object bItem) {
		// Every item in the list must be a CoInfoGridSheetItem, or this cast throws
		// ClassCastException.
		CoInfoGridSheetItem item = (CoInfoGridSheetItem) bItem;
		// Odd positions get accentColor and even ones headerColor, e.g. position 0 is
		// header-colored. CoInfoRelatedAdapter uses the opposite order.
		if(position%2==1)
			viewHolder.getRootView().setBackgroundColor(ColorPalette.getInstance().accentColor);
		else
			viewHolder.getRootView().setBackgroundColor(ColorPalette.getInstance().headerColor);
		
		viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.col0Text).setText(item.getCol0_Text());
		viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.col1Text).setText(item.getCol1_Text());
		viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.col2Text).setText(item.getCol2_Text());
		
		// The column colors are set on every bind, so a recycled row never keeps the previous
		// item's colors.
		viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.col0Text).setTextColor(item.col0_TextColor);
		viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.col1Text).setTextColor(item.col1_TextColor);
		viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.col2Text).setTextColor(item.col2_TextColor);
	}

}
