/*
 * Lists dividends, with an optional footer row after the last item. With hasFooter set, getCount
 * reports one extra position, and that last position has view type 1. It also gets a null item and
 * uses the footer layout, which bindView leaves untouched. For example, 5 dividends with a footer
 * give a count of 6, and position 5 is the footer. Item rows alternate background colors and can
 * show or hide a detail row.
 */
package hk.lanberel.ketradepro.marketinfo.adapter;

import android.view.View;
import android.view.ViewGroup;

import hk.lanberel.ketradepro.marketinfo.ColorPalette;
import hk.lanberel.ketradepro.marketinfo.models.Dividend;

import java.util.List;

/** The adapter class for a list of dividends */
public final class DividendAdapter extends ItemListAdapter<Dividend> {
	/**
	 * Display the footer, if true.
	 * The footer will not bind any data,
	 * allowing the item at position that
	 * is considered footer to render whatever
	 * is displayed on the footer view.
	 */
	private boolean hasFooter;
	
	/**
	 * When true, each item's detailRow is made visible and colored like its row; when false it is
	 * set to GONE.
	 */
	private boolean showDetail;
	
	/**
	 * Set to true in the constructor and not changed anywhere in this class.
	 */
	private boolean alternateColors;
	
	public DividendAdapter(List<Dividend> initialItems, boolean hasFooter, boolean showDetail) {
		super(initialItems);
		this.hasFooter = hasFooter;
		this.showDetail = showDetail;
		this.alternateColors = true;
	}
	
	/**
	 * Update the data.
	 */
	public final void updateItems(List<Dividend> items, boolean hasFooter) {
		// hasFooter is updated before setItems2, so the refresh that setItems2 triggers already
		// counts the new footer state.
		this.hasFooter = hasFooter;
		super.setItems2(items);
	}
	
	@Override
	public int getViewTypeCount() {
		// Two view types let the list recycle footer views and item views separately. That way
		// getView is never handed a footer view to bind as an item.
		return 2;
	}
	
	public final int getItemViewType(int position) {
		// Only the last position can be the footer, and only while hasFooter is true.
		return (hasFooter && (position == getCount() -1)) ? 1 : 0;
	}
	
	public final Dividend getItem(int position) {
		// The footer position has no backing item, so null is returned rather than reading past
		// the end of the list.
		return (getItemViewType(position) == 1) ? null : super.getItem(position);
	}
	
	/**
	 * With no items and a footer, the count is 1, and that single row is the footer.
	 */
	public int getCount() {
		return super.getCount() + (hasFooter ? 1 : 0);
	}

	@Override
	public View createView(int index, ViewGroup parent) {
		View view = null;
		// The layout is chosen from the position's view type, matching getItemViewType.
		switch(getItemViewType(index)) {
			case 1: view = inflate(hk.lanberel.ketradepro.AppResources.LayoutIds.dividendFooter, parent); break;
			default: view = inflate(hk.lanberel.ketradepro.AppResources.LayoutIds.dividendItem, parent);
		}
		
		return view;
	}
	
	@Override
	public void bindView(int position, ViewHolder viewHolder, Dividend item) {
		final Dividend data = item;

		switch(getItemViewType(position)) {
		
			case 1: break;
			
			default: {
			
				if(this.alternateColors) {
					// Odd positions get dividerColor and even ones accentColor.
					if(position%2 == 1) viewHolder.getRootView().setBackgroundColor(ColorPalette.getInstance().dividerColor);
					else viewHolder.getRootView().setBackgroundColor(ColorPalette.getInstance().accentColor);
				} else {
					viewHolder.getRootView().setBackgroundColor(ColorPalette.getInstance().accentColor);
				}
				
				if(showDetail) {
					viewHolder.findView(hk.lanberel.ketradepro.AppResources.ViewIds.detailRow).setVisibility(View.VISIBLE);
					// The detail row uses the same odd/even color as its row, so both parts of an
					// item read as one block.
					if(position%2 == 1) viewHolder.findView(hk.lanberel.ketradepro.AppResources.ViewIds.detailRow).setBackgroundColor(ColorPalette.getInstance().dividerColor);
					else viewHolder.findView(hk.lanberel.ketradepro.AppResources.ViewIds.detailRow).setBackgroundColor(ColorPalette.getInstance().accentColor);
				} else {
					viewHolder.findView(hk.lanberel.ketradepro.AppResources.ViewIds.detailRow).setVisibility(View.GONE);
				}				
				
				// All ten text fields are set on every bind, so a recycled view never shows
				// another dividend's values.
				viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.stockCode).setText(data.getStockCode());
				viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.stockName).setText(data.getStockName());
				viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.announce).setText(data.getAnnounce());
				viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.yearEnded).setText(data.getYearEnded());
				viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.event).setText(data.getEvent());
				viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.type).setText(data.getType());
				viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.particular).setText(data.getParticular());				
				viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.bookClose).setText(data.getBookClose());
				viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.exDate).setText(data.getEXDate());
				viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.payable).setText(data.getPayable());
			}
		}
	}
}
