/*
 * Binds one quote to two-column property rows. Each item is a Quote.PropertyPair whose first and
 * second QuoteField fill the left and right name/value cells. createView inflates the row layout,
 * and bindView sets an alternating background and calls bindNameValue for each half. bindNameValue
 * turns a field into a label string and a formatted value, with sizes from AppSettings and colours
 * from ColorPalette. setData replaces the quote and the pair list together and also hands the list
 * to the superclass.
 */
package hk.lanberel.ketradepro.marketinfo.adapter;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.ColorPalette;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.lanberel.ketradepro.marketinfo.util.FormatUtils;
import hk.lanberel.ketradepro.marketinfo.util.InputValidator;

import java.util.List;

public final class QuotePropertyAdapter extends ItemListAdapter {

    // ===========================================================
    // Fields
    // ===========================================================

    private Quote quote;
    /**
     * The same list is given to the superclass, through the constructor or through setItems2.
     */
    private List<Quote.PropertyPair> properties;

    // ===========================================================
    // Constructors
    // ===========================================================

    public QuotePropertyAdapter(Quote quote, List<Quote.PropertyPair> properties) {
        super(properties);
        this.quote = quote;
        this.properties = properties;
    }

    // ===========================================================
    // Getter & Setter Methods
    // ===========================================================

    public final void setData(Quote quote, List<Quote.PropertyPair> properties) {
        // Quote and list are replaced before setItems2, so any rebinding it causes already reads
        // the new quote.
        this.quote = quote;
        this.properties = properties;
        super.setItems2(properties);
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public final View createView(int type, ViewGroup parent) {
        // Every row uses one layout, so the type argument is not consulted.
        return this.inflate(AppResources.LayoutIds.quotePropertyRow, parent);
    }

    @Override
    public final void bindView(int position, ItemListAdapter.ViewHolder holder, Object item) {
        // Every item in the list must be a Quote.PropertyPair, or this cast throws
        // ClassCastException.
        Quote.PropertyPair pair = (Quote.PropertyPair) item;

        // Alternate row background colours
        if (position % 2 == 0) {
            holder.getRootView().setBackgroundColor(ColorPalette.getInstance().accentColor);
        } else {
            holder.getRootView().setBackgroundColor(ColorPalette.getInstance().headerColor);
        }

        TextView label1 = holder.findTextView(AppResources.ViewIds.propertyName1Id);
        TextView value1 = holder.findTextView(AppResources.ViewIds.propertyValue1Id);
        // The left half shows pair.first and the right half shows pair.second.
        this.bindNameValue(label1, value1, pair.first);

        TextView label2 = holder.findTextView(AppResources.ViewIds.propertyName2Id);
        TextView value2 = holder.findTextView(AppResources.ViewIds.propertyValue2Id);
        this.bindNameValue(label2, value2, pair.second);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    private void bindNameValue(TextView name, TextView value, MarketInfoEnums.QuoteField field) {

        // A field not matched by the switch keeps these empty strings, which gives a blank cell
        // with normal colours.
        String text = "";
        String valueText = "";
        int textColor = 0;
        int valueColor = 0;

        // Sizes are reset on every bind, before the early return, because Bid1Price and Ask1Price
        // enlarge the value text and a recycled row would otherwise keep the larger size.
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance().getquoteTitlefontSize());

        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance().getquoteValuefontSize());

        // With no quote or a blank stock code, both cells are blanked; quote.getStock() must not
        // return null here.
        if( null == quote || InputValidator.isBlank(quote.getStock().getCode())){
            name.setText("");
            value.setText("");
            return;
        }

        Resources res = AndroidUtils.getGlobalResources();
        // Default colours; the bid and ask cases override only the value colour.
        textColor = ColorPalette.getInstance().titleColor;
        valueColor = ColorPalette.getInstance().highlightColor;

        // field must not be null, since a switch on a null enum throws NullPointerException.
        switch (field) {
            case Open_Close:
                text = res.getString(AppResources.StringIds.openCloseLabel);
                // Pairs are joined as "first/second": open before close here, reversed in
                // Close_Open.
                valueText =  String.format("%s/%s",
                        FormatUtils.formatThreeDecimalsOrBlank(quote.open),
                        FormatUtils.formatThreeDecimalsOrBlank(quote.close));
                break;
            case Close_Open:
                text = res.getString(AppResources.StringIds.closeOpenLabel);
                valueText =  String.format("%s/%s",
                        FormatUtils.formatThreeDecimalsOrBlank(quote.close),
                        FormatUtils.formatThreeDecimalsOrBlank(quote.open));
                break;
            case Low_High:
                text = res.getString(AppResources.StringIds.lowHighLabel);
                // Low comes first, so the cell reads low/high.
                valueText =  String.format("%s/%s",
                        FormatUtils.formatThreeDecimalsOrBlank(quote.low),
                        FormatUtils.formatThreeDecimalsOrBlank(quote.high));
                break;
            case Spread:
                text = res.getString(AppResources.StringIds.spreadLabel);
                // Shows spreadUp before spreadDown.
                valueText = String.format("%s/%s",
                        FormatUtils.formatThreeDecimalsOrBlank(quote.spreadUp),
                        FormatUtils.formatThreeDecimalsOrBlank(quote.spreadDown));
                break;
            case Lot:
                text = res.getString(AppResources.StringIds.lotLabel);
                // Lot is shown as a plain integer string with no formatting.
                valueText = String.valueOf(quote.lot);
                break;
            case P_E:
                text = res.getString(AppResources.StringIds.peLabel);
                valueText = FormatUtils.formatTwoDecimals(quote.p_e);
                break;
            case Yield:
                text = res.getString(AppResources.StringIds.yieldLabel);
                valueText = FormatUtils.formatPercent(quote.yield);
                break;
            case Month1Low_High:
                text = res.getString(AppResources.StringIds.month1LowHighLabel);
                valueText =  String.format("%s/%s",
                        FormatUtils.formatThreeDecimalsOrBlank(quote.month1Low),
                        FormatUtils.formatThreeDecimalsOrBlank(quote.month1High));
                break;
            case Week52Low_High:
                text = res.getString(AppResources.StringIds.week52LowHighLabel);
                valueText = String.format("%s/%s",
                        FormatUtils.formatThreeDecimalsOrBlank(quote.week52Low),
                        FormatUtils.formatThreeDecimalsOrBlank(quote.week52High));
                break;
            case Volume:
                text = res.getString(AppResources.StringIds.volumeLabel);
                // Volume, turnover and market cap come from quote getters as ready-made strings
                // and get no formatting here.
                valueText = quote.getVolume();
                break;
            case Turnover:
                text = res.getString(AppResources.StringIds.turnoverLabel);
                valueText = quote.getTurnover();
                break;
            case MarketCap:
                text = res.getString(AppResources.StringIds.marketCapLabel);
                valueText = quote.getMarketCap();
                break;
            case Bid1Price_Vol:
                text = res.getString(AppResources.StringIds.bid1Label);
                // Price, then volume in parentheses: price text "1.230" and volume "500" give
                // "1.230(500)". Index 0 is the first bid level, so bidPrices needs at least one
                // entry.
                valueText =  String.format("%s(%s)",
                        FormatUtils.formatThreeDecimalsOrBlank(quote.bidPrices[0]),
                        quote.bidVolumeAt(0));
                // Bid values use labelColor, and ask values use hintColor.
                valueColor = ColorPalette.getInstance().labelColor;
                break;
            case Bid1Price:
                text = res.getString(AppResources.StringIds.bid1Label);
                valueText =  String.format("%s",
                        FormatUtils.formatThreeDecimalsOrBlank(quote.bidPrices[0]));
                valueColor = ColorPalette.getInstance().labelColor;
                // Single-price cells use the large value size; the reset at the top of this method
                // undoes it on the next bind.
                value.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance().getquoteValueLargefontSize());
                break;
            case Ask1Price_Vol:
                text = res.getString(AppResources.StringIds.ask1Label);
                // Same shape as the bid cell, taken from the first ask level.
                valueText =  String.format("%s(%s)",
                        FormatUtils.formatThreeDecimalsOrBlank(quote.askPrices[0]),
                        quote.askVolumeAt(0));
                valueColor = ColorPalette.getInstance().hintColor;
                break;
            case Ask1Price:
                text = res.getString(AppResources.StringIds.ask1Label);
                valueText =  String.format("%s",
                        FormatUtils.formatThreeDecimalsOrBlank(quote.askPrices[0]));
                valueColor = ColorPalette.getInstance().hintColor;
                value.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance().getquoteValueLargefontSize());
                break;

            case Month1Low:
                text = res.getString(AppResources.StringIds.month1LowLabel);
                // The standalone bounds use formatTwoDecimalsOrBlank, while the combined low/high
                // cells above use formatThreeDecimalsOrBlank.
                valueText = FormatUtils.formatTwoDecimalsOrBlank(quote.month1Low);
                break;
            case Month1High:
                text = res.getString(AppResources.StringIds.month1HighLabel);
                valueText = FormatUtils.formatTwoDecimalsOrBlank(quote.month1High);
                break;
            case Week52Low:
                text = res.getString(AppResources.StringIds.week52LowLabel);
                valueText = FormatUtils.formatTwoDecimalsOrBlank(quote.week52Low);
                break;
            case Week52High:
                text = res.getString(AppResources.StringIds.week52HighLabel);
                valueText = FormatUtils.formatTwoDecimalsOrBlank(quote.week52High);
                break;
            case I_V:
                text = res.getString(AppResources.StringIds.ivLabel);
                valueText = FormatUtils.formatTwoDecimalsOrBlank(quote.i_v);
                break;
            case E_Price:
                text = res.getString(AppResources.StringIds.ePriceLabel);
                valueText = FormatUtils.formatThreeDecimalsOrBlank(quote.e_price);
                break;
            case DaystoExp:
                text = res.getString(AppResources.StringIds.daysToExpLabel);
                valueText = String.valueOf(quote.daysToExp);
                break;
            case EGRatio:
                text = res.getString(AppResources.StringIds.egRatioLabel);
                // P_E and EGRatio use formatTwoDecimals, not the OrBlank variant used for the
                // other numbers.
                valueText = FormatUtils.formatTwoDecimals(quote.egRatio);
                break;
            case CallPrice:
                text = res.getString(AppResources.StringIds.callPriceLabel);
                valueText = FormatUtils.formatThreeDecimalsOrBlank(quote.callPrice);
                break;

        }

        // The label is always shown. The value is masked as "--" when isQuoteLocal is set, after
        // the switch, so colours and sizes still apply.
        name.setText(text);
        if (quote.isQuoteLocal) {
            value.setText("--");
        } else {
            value.setText(valueText);
        }
        // Colours are set last, so a bid or ask override from the switch takes effect.
        name.setTextColor(textColor);
        value.setTextColor(valueColor);
    }

}
