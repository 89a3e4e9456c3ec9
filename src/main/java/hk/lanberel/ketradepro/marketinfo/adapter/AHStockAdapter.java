/*
 * Binds one row of the A/H-share ranking list on top of the base tab-list binding. Rows of view
 * type 1 keep only what the base bind wrote. Other rows also get a name, a "H price/A price" text
 * with each price colored by its own change percent, and the premium. getCode2 gives the H-share
 * code for a position.
 */
package hk.lanberel.ketradepro.marketinfo.adapter;

import android.text.SpannableStringBuilder;

import hk.lanberel.ketradepro.marketinfo.ColorPalette;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import hk.lanberel.ketradepro.marketinfo.models.AHStock;
import hk.lanberel.ketradepro.marketinfo.util.FormatUtils;

import java.util.List;

/** The adapter for A/H-share list */
public final class AHStockAdapter extends BaseTabListAdapter<AHStock> {	
	public AHStockAdapter(List<AHStock> initialItems) {
		super(MarketInfoEnums.RankingList.AHShares, initialItems, false);
	}
	
	@Override
	public void bindView(int position, ViewHolder viewHolder, AHStock item) {
		final AHStock data = item;
		
		// The base bind runs first, so the texts set below replace anything it wrote to the same
		// views.
		super.bindView(position, viewHolder, data);

		switch(getItemViewType(position)) {
			case 1: break;
			default: {
				viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.name).setText(data.getFormatedNameString());
				
				// Set H-Share LastPrice and Change(%)
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				// The H price is colored by hChangePer, and the A price after the slash is colored
				// by aChangePer, so each half shows its own rise or fall.
				FormatUtils.appendColored(ssb, FormatUtils.formatThreeDecimalsOrBlank(data.hNominal), ColorPalette.getInstance().riseFallColor(data.hChangePer));
				FormatUtils.appendColored(ssb, ("/"), ColorPalette.getInstance().highlightColor);
				// An A price of exactly zero is shown as "--". It keeps the A-side rise/fall
				// color.
				if(data.aNominal == 0) FormatUtils.appendColored(ssb, "--", ColorPalette.getInstance().riseFallColor(data.aChangePer));
				else FormatUtils.appendColored(ssb, FormatUtils.formatThreeDecimalsOrBlank(data.aNominal), ColorPalette.getInstance().riseFallColor(data.aChangePer));				
				viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.nominal).setText(ssb);
				
				// The premium is hidden behind "--" whenever the A price is zero; otherwise a
				// premium of 12.5 prints as "+12.500%".
				if(data.aNominal == 0) viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.secondaryValue).setText("--");
				else viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.secondaryValue).setText(String.format("%+.3f%%", data.premium));
			}
		}
	}

	@Override
	public String getCode2(int position) {
		// Returns the H-share code, not the A-share code, for the given position.
		return getItem(position).gethCode();
	}
}
