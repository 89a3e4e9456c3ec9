/*
 * Fills the quote rows of the tab list with a quote's stock code, name, prices, change, turnover
 * and volume, after the parent bind has set striping, column visibility and expansion state.
 * getCode2 supplies the stock code that the parent's buttons and tabs act on.
 */
package hk.lanberel.ketradepro.marketinfo.adapter;

import android.widget.TextView;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.marketinfo.ColorPalette;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.RankingList;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.lanberel.ketradepro.marketinfo.util.FormatUtils;

import java.util.List;

public final class QuoteListAdapter extends BaseTabListAdapter<Quote> {

    public QuoteListAdapter(RankingList listType, List<Quote> quotes, boolean showFooter) {
        super(listType, quotes, showFooter);
    }

    @Override
    public String getCode2(int position) {
        // Reads the quote through getItem, which is null at the footer position; the parent asks
        // only for positions stored in row view tags.
        return getItem(position).getStock().getCode();
    }

    @Override
    public void bindView(int position, ItemListAdapter.ViewHolder holder, Quote quote) {
        super.bindView(position, holder, quote);
        if (getItemViewType(position) != 1) {
            holder.findTextView(AppResources.ViewIds.stock_code).setText(quote.getStock().getCode());
            holder.findTextView(AppResources.ViewIds.stock_name).setText(quote.getStock().getName());
            // The same change value picks both the text color here and the arrow icon below, so
            // the two agree.
            int textColor = ColorPalette.getInstance().riseFallColor(quote.change);
            TextView nominalView = holder.findTextView(AppResources.ViewIds.nominal);
            nominalView.setTextColor(textColor);
            nominalView.setText(FormatUtils.formatGrouped(quote.nominal, 3));
            // The range breaks after the dash, so a narrow column never splits a number.
            holder.findTextView(AppResources.ViewIds.day_range).setText(String.format("%s-\n%s", FormatUtils.formatGrouped(quote.low, 3), FormatUtils.formatGrouped(quote.high, 3)));

            holder.findView(AppResources.ViewIds.change_arrow).setBackgroundResource(ColorPalette.getInstance().riseFallIconRes(quote.change));
            // Signed, with three decimals: a change of 0.5 shows as +0.500 and -1.25 as -1.250; a
            // change percent of 2.1 shows as (+2.100%).
            holder.findTextView(AppResources.ViewIds.change).setText(String.format("%+.3f", quote.change));
            holder.findTextView(AppResources.ViewIds.change_percent).setText(String.format("(%+.3f%%)", quote.changePer));

            // Turnover and volume arrive as strings, go through parseDoubleOrZero and then
            // formatWithMaxDigits with 0, and follow their label and three spaces.
            holder.findTextView(AppResources.ViewIds.turnover).setText(AndroidUtils.getGlobalContext().getString(AppResources.StringIds.label_turnover) + "   " + FormatUtils.formatWithMaxDigits(FormatUtils.parseDoubleOrZero(quote.getTurnover()), 0));
            holder.findTextView(AppResources.ViewIds.volume).setText(AndroidUtils.getGlobalContext().getString(AppResources.StringIds.label_volume) + "   " + FormatUtils.formatWithMaxDigits(FormatUtils.parseDoubleOrZero(quote.getVolume()), 0));
        }
    }

}
