/*
 * Lists quotes for one market region. Each row shows a localized name, a colored price, a low-high
 * range, a rise/fall icon, the change and the change percent. The region is kept in a field and
 * read during binding. For Global it hides the low-high view. updateQuotes sets the region and the
 * list together, then refreshes the list. Row backgrounds alternate between two palette colors.
 */
package hk.lanberel.ketradepro.marketinfo.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.ColorPalette;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.MarketRegion;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.lanberel.ketradepro.marketinfo.util.FormatUtils;

import java.util.List;

/**
 * The list adapter for Quote data.
 *
 */
public final class QuoteAdapter extends ItemListAdapter<Quote> {	
	/**
	 * Read in both initView and bindView to decide whether the low-high view is shown.
	 */
	private MarketRegion market;
	/**
	 * Holds the same list the base class holds; the constructor and updateQuotes always set both
	 * together.
	 */
	private List<Quote> quotes;
	
	public QuoteAdapter(MarketRegion market, List<Quote> initialItems) {
		super(initialItems);
		this.market = market;
		this.quotes = initialItems;
	}
	
	/**
	 * Update the quotes.
	 */
	public final void updateQuotes(MarketRegion market, List<Quote> quotes) {
		// The region is set before setItems2 triggers a refresh, so the rows bound afterward use
		// the new region.
		this.market = market;
		this.quotes = quotes;
		super.setItems2(quotes);
	}
	
	@Override
	public View createView(int position, ViewGroup parent) {
		return inflate(hk.lanberel.ketradepro.AppResources.LayoutIds.quoteItem, parent);
	}
	
	@Override
	public void initView(int position, View converView,
			ViewHolder holder) {
		super.initView(position, converView, holder);
		// This runs only for new views; bindView sets the visibility again for the market in force
		// each time a view is bound.
		if(this.market == MarketRegion.Global)
			holder.findView(hk.lanberel.ketradepro.AppResources.ViewIds.secondaryValue).setVisibility(View.GONE);

	}
	
	@Override
	public void bindView(int position, ViewHolder viewHolder, Quote item) {
		final Quote data = item;
		// Even positions get accentColor and odd ones headerColor.
		if(position%2 == 0) viewHolder.getRootView().setBackgroundColor(ColorPalette.getInstance().accentColor);
		else viewHolder.getRootView().setBackgroundColor(ColorPalette.getInstance().headerColor);
		
		// The stock code must not be null, since replace is called on it right away.
		String quoteCode = data.getStock().getCode();
		// The code becomes a resource key: "^" turns into "up_", "-" into "_", then the result is
		// lowercased. For example "^ABC-D" gives "index_up_abc_d".
		String resourceKey = "index_" + quoteCode.replace("^", "up_").replace("-", "_").toLowerCase();
		// The raw quote code is passed as the default for when no string resource matches the key.
		viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.name).setText(AndroidUtils.getStringResourceOrDefault(resourceKey, quoteCode));
		
		// Set price color
		int priceColor = ColorPalette.getInstance().riseFallColor(data.change);
		// The price view is fetched once and reused for both its color and its text.
		TextView actualPriceTv = (TextView) viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.nominal);
		actualPriceTv.setTextColor(priceColor);
		
		// Update actual price as text
		actualPriceTv.setText(FormatUtils.formatGrouped(data.nominal, 3));

		// Update low/high
		viewHolder.findView(hk.lanberel.ketradepro.AppResources.ViewIds.secondaryValue).setVisibility(this.market == MarketRegion.Global ? View.GONE : View.VISIBLE);
		// The range text is written only when the view is visible, with both bounds formatted with
		// no decimals.
		if(this.market != MarketRegion.Global)
			viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.secondaryValue).setText(String.format("%s-%s", FormatUtils.formatGrouped(data.low, 0), FormatUtils.formatGrouped(data.high, 0)));

		// Set the accordingly rise/fall indicator
		viewHolder.findView(hk.lanberel.ketradepro.AppResources.ViewIds.riseFallIndicator).setBackgroundResource(ColorPalette.getInstance().riseFallIconRes(data.change));

		// Update the Change
		viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.change).setText(String.format("%+.3f", data.change));
		
		// Update the Change(%)
		viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.changePer).setText(String.format("(%+.3f%%)", data.changePer));
	}

}
