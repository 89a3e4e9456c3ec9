/*
 * Holds one quote enquiry reply, filled either by XML binding of a message element or by
 * itemFromPriceFeedData from a streaming map keyed by PriceStreamingManager field constants, and
 * turns it into a Quote through newQuote. Every field stays a raw string until newQuote parses it
 * with AppUtil's safe parsers. newQuote then takes the market flag and tick sizes from the
 * TradeHelper singleton and ends with Quote.calculate. itemFromPriceFeedData never sets
 * pf_updated, so a quote built from feed data gets a null date.
 */
package hk.com.lanberel.xml.model;

import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.com.lanberel.AppUtil;
import hk.com.lanberel.TradeHelper;
import hk.com.lanberel.net.PriceStreamingManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Each field binds to an element of the same name, and a missing element leaves it null instead of
 * failing the parse. strict = false lets unknown elements through.
 */
@Default(value = DefaultType.FIELD, required = false)
@Root(name = "message", strict = false)
public class mg_quote_enq_response extends XMLApiResponseMessage {

	public String day_high;
	public String prev_close;
	public String name;
	public String product_code;
	public String exchange_code;
	public String day_turnover;
	public String day_low;
	public String full_name;
	public String day_volume;
	public String ask;
	public String bid;
	public String nominal;
	public String bid_volume;
	public String ask_volume;
	public String day_open;
	public String mg_updated;
	public String updated;
	public String command;
	public String lot_size;
	public String pf_updated;

	/**
	 * Starts from a copy of origin when one is given, so Quote fields this method does not assign
	 * keep origin's values. The fields it does assign are always overwritten from this message's
	 * strings.
	 */
	public Quote newQuote(Quote origin) {
		Quote quote;
		if (origin != null) {
			quote = new Quote(origin);
		} else {
			quote = new Quote();
		}
		String exchangeCode = exchange_code;
		String code = product_code;
		quote.command = command;
		// Whatever origin held, the result is marked non-real-time, non-local and type 2, and the
		// isSHHK, isSZHK, A-share and H-share flags are cleared.
		quote.isRealTime = false;
		quote.isQuoteLocal = false;
		quote.setName(name);
		quote.setCode(code);
		quote.setExchangeCode(exchangeCode);
		quote.type = 2;
		// Reads the code back through getStock, so this line has to come after setCode.
		quote.market = TradeHelper.getInstance().getMarketFlag(quote.getStock().getCode());
		quote.isSHHK = false;
		quote.isSZHK = false;
		quote.setAShare(false);
		quote.setHShare(false);
		quote.nominal = AppUtil.parseDoubleSafe(nominal);
		quote.open = AppUtil.parseDoubleSafe(day_open);
		quote.high = AppUtil.parseDoubleSafe(day_high);
		quote.low = AppUtil.parseDoubleSafe(day_low);
		quote.setVolume(day_volume);
		if (pf_updated != null && pf_updated.length() <= 9) { // time only: prefix today's date
			// SimpleDateFormat uses the default time zone, so the prefix is the device's local
			// date. An empty string also passes the length test and yields the date followed by a
			// space.
			long current = new Date().getTime();
			String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(current);
			quote.date = date + " " + pf_updated;
		} else {
			quote.date = pf_updated;
		}
		quote.setTurnover(day_turnover);
		// Only the first depth level is filled. The volumes are stored as the raw strings.
		quote.askPrices[0] = AppUtil.parseDoubleSafe(ask);
		quote.askVolumes[0] = ask_volume;
		quote.bidPrices[0] = AppUtil.parseDoubleSafe(bid);
		quote.bidVolumes[0] = bid_volume;
		quote.close = AppUtil.parseDoubleSafe(prev_close);
		quote.lot = AppUtil.parseIntSafe(lot_size);
		// spreadDown is taken from the bid and spreadUp from the ask, both looked up for this
		// message's exchange code.
		quote.spreadDown = TradeHelper.getInstance().getTickSizeUpper(exchangeCode, quote.bidPrices[0]);
		quote.spreadUp = TradeHelper.getInstance().getTickSizeUpper(exchangeCode, quote.askPrices[0]);
		// Runs after every field is set, so anything it derives sees this message's values.
		quote.calculate();
		return quote;
	}

	/**
	 * Copies a streaming update field by field; a key missing from the map leaves its field null.
	 * The timestamp goes to updated, not pf_updated.
	 */
	public static mg_quote_enq_response itemFromPriceFeedData(ConcurrentHashMap<Integer, String> rawData) {
		mg_quote_enq_response item = new mg_quote_enq_response();
		item.bid = rawData.get(PriceStreamingManager.KEY_FIELD_11);
		item.ask = rawData.get(PriceStreamingManager.KEY_FIELD_12);
		item.bid_volume = rawData.get(PriceStreamingManager.KEY_FIELD_24);
		item.ask_volume = rawData.get(PriceStreamingManager.KEY_FIELD_25);
		item.day_low = rawData.get(PriceStreamingManager.KEY_FIELD_06);
		item.day_high = rawData.get(PriceStreamingManager.KEY_FIELD_05);
		item.day_open = rawData.get(PriceStreamingManager.KEY_FIELD_04);
		item.prev_close = rawData.get(PriceStreamingManager.KEY_FIELD_03);
		item.day_volume = rawData.get(PriceStreamingManager.KEY_FIELD_07);
		item.day_turnover = rawData.get(PriceStreamingManager.KEY_FIELD_08);
		item.lot_size = rawData.get(PriceStreamingManager.KEY_FIELD_09);
		item.nominal = rawData.get(PriceStreamingManager.KEY_FIELD_01);
		item.name = rawData.get(PriceStreamingManager.KEY_DESCRIPTION);
		item.full_name = rawData.get(PriceStreamingManager.KEY_FIELD_81);
		item.exchange_code = rawData.get(PriceStreamingManager.KEY_EXCHANGE);
		item.product_code = rawData.get(PriceStreamingManager.KEY_PRODUCT_CODE);
		item.command = rawData.get(PriceStreamingManager.KEY_QUOTE_TYPE);
		item.updated = rawData.get(PriceStreamingManager.KEY_TIMESTAMP);
		return item;
	}

}
