/*
 * Static helpers for trading screens: they classify exchanges and product codes, pick tick sizes
 * by price band, look up order type and status labels, and judge whether an order can be edited or
 * is still active. Price entitlements come from the session's user setting first, then fall back
 * to localized strings chosen by exchange and code mapping. getWatchlistEntitlements joins the
 * distinct entitlements, and showDisclaimer broadcasts one on the main thread. The nested option
 * classes build time-in-force and hold-release choices from app resources and keep them in static
 * caches that resetCaches drops. Many checks swallow exceptions and return a default instead.
 */
package hk.com.lanberel;

import android.content.Context;
import android.content.Intent;

import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.xml.model.AHMapping;
import hk.com.lanberel.xml.model.WatchlistEntryModel;
import hk.com.lanberel.xml.model.order_response_order;

import java.util.ArrayList;
import java.util.HashMap;

public final class TradeHelper {

    /**
     * True only for an SHA or SZA code with no mapping in either direction; any exception, such as
     * one from a null exchange, leaves the result false.
     */
    public static boolean isUnmappedAShare(final String exchange, final String productCode) {
        boolean result = false;
        try {
        	if ((exchange.equals("SHA") || exchange.equals("SZA")) && !hasMappedCode(exchange, productCode)) {
        		result = true;
        	}
        } catch (final Throwable e) { }
        return result;
    }

    /**
     * Asks the AHMapping singleton for a counterpart code in both directions; a non-null answer
     * from either lookup counts as mapped.
     */
    private static boolean hasMappedCode(final String exchange, final String productCode) {
		final String mappedHKexCode = AHMapping.getInstance().hkexProductCode(productCode, exchange);
		final String mappedAShareCode = AHMapping.getInstance().shaProductCode(productCode, exchange);
		return (mappedHKexCode != null) || (mappedAShareCode != null);
    }

	/**
	 * Resolves the entitlement text for one product in this order: the user setting for the
	 * exchange, then HKEX, then any mapped code, then the A-share rule. Unmatched exchanges and
	 * any exception give an empty string.
	 */
	private static String getPriceEntitlement(final String exchange, final String productCode) {
		try {
	        final String entitlement = TradeSessionManager.getInstance().getUserSetting().priceEntitlementForExchange(exchange);
	        if (entitlement != null)
	        	return entitlement;
	        
        	if (exchange.equals("HKEX")) {
        		return AppLanguage.getInstance().getStringById(AppResources.StringIds.hkexPriceEntitlement);
        	} else if (hasMappedCode(exchange, productCode)) {
        		return AppLanguage.getInstance().getStringById(AppResources.StringIds.hkexPriceEntitlement);
            } else if (exchange.equals("SHA") || exchange.equals("SZA")) {
            	// Unmapped A shares get the CCOG text only when the user setting enables it;
            	// otherwise they carry no entitlement.
            	if (TradeSessionManager.getInstance().getUserSetting().CCOGPriceEnabled())
            		return AppLanguage.getInstance().getStringById(AppResources.StringIds.ccogPriceEntitlement);
            	return "";
        	}
		} catch (final Throwable e) { }
    	return "";
	}

    /**
     * Appends a comma after every element and then cuts the last one, so ["A", "B"] becomes "A,B,"
     * and then "A,B". An empty list would make the substring end negative and throw, which is why
     * the caller checks the size first.
     */
    private static String joinWithComma(final ArrayList<String> arr) {
    	final String separator = ",";
    	final StringBuilder builder = new StringBuilder();
    	for (int i=0; i<arr.size(); i++) {
    		builder.append(arr.get(i));
    		builder.append(separator);
    	}
        String trimmedString = builder.toString();
        System.out.println(trimmedString);
        trimmedString = trimmedString.substring(0, trimmedString.length() - separator.length());
    	return trimmedString.toString();
    }

    /**
     * Collects the entitlement of each watchlist entry, skipping empty ones and duplicates while
     * keeping first-seen order, and joins them with commas. An empty result, a null list or any
     * exception gives an empty string.
     */
    public static String getWatchlistEntitlements(final ArrayList<WatchlistEntryModel> modelArray) {
        try {
            final ArrayList<String> array = new ArrayList();
            final HashMap addedEntries = new HashMap();
            for (int i=0; i<modelArray.size(); i++) {
                final WatchlistEntryModel entry = modelArray.get(i);
        		final String entitlement = getPriceEntitlement(entry.getExchangeCode(), entry.getProductCode());
        		if (entitlement != null && (!entitlement.equals(""))) {
                    // The map only records which texts were already added; its stored value is
                    // only compared with null.
                    if (addedEntries.get(entitlement) == null) {
                        addedEntries.put(entitlement, "1");
                        array.add(entitlement);
                    }
                }
            }
            if (array.size() > 0)
                return joinWithComma(array);
        } catch (final Throwable e) {
        }
        return "";
    }
    
    // tick sizes are float literals widened to double
    public static double getTickSize(final String exchange, final double firstPrice) {
    	double result = 0.005f;
    	// Bands use strict less-than, so a price on a boundary takes the upper band's tick: 10
    	// gives 0.02, and 0.25 gives 0.005. A null exchange throws, since nothing here catches it.
    	if (exchange.equals("HKEX")) {
	    	if (firstPrice < 0.25) {
	        	result = 0.001f;
	    	} else if (firstPrice < 0.5) {
	        	result = 0.005f;
	    	} else if (firstPrice < 10) {
	        	result = 0.01f;
	    	} else if (firstPrice < 20) {
	        	result = 0.02f;
	    	} else if (firstPrice < 100) {
	        	result = 0.05f;
	    	} else if (firstPrice < 200) {
	        	result = 0.1f;
	    	} else if (firstPrice < 500) {
	        	result = 0.2f;
	    	} else if (firstPrice < 1000) {
	        	result = 0.5;
	    	} else if (firstPrice < 2000) {
	        	result = 1.0;
	    	} else if (firstPrice < 5000) {
	        	result = 2.0;
	    	} else if (firstPrice < 9995) {
	        	result = 5.0;
	    	} else {
	        	result = 5.0;
	    	}
    	} else if (exchange.equals("MY")) {
	    	if (firstPrice < 1) {
	        	result = 0.005f;
	    	} else if (firstPrice < 10) {
	        	result = 0.01f;
	    	} else if (firstPrice < 100) {
	        	result = 0.02f;
	    	} else {
	        	result = 0.1f;
	    	}
    	} else {
    		// Any exchange other than HKEX and MY uses 0.01 at every price.
    		result = 0.01f;
    	}
    	return result;
    }
    
    /**
     * Same bands as getTickSize but with inclusive bounds, so a boundary price takes the lower
     * band's tick. For example, 10 on HKEX gives 0.01 here against 0.02 in getTickSize, and 1 on
     * MY gives 0.005 against 0.01.
     */
    public static double getTickSizeUpper(final String exchange, final double firstPrice) {
    	double result = 0.005f;
    	if (exchange.equals("HKEX")) {
	    	if (firstPrice <= 0.25) {
	        	result = 0.001f;
	    	} else if (firstPrice <= 0.5) {
	        	result = 0.005f;
	    	} else if (firstPrice <= 10) {
	        	result = 0.01f;
	    	} else if (firstPrice <= 20) {
	        	result = 0.02f;
	    	} else if (firstPrice <= 100) {
	        	result = 0.05f;
	    	} else if (firstPrice <= 200) {
	        	result = 0.1f;
	    	} else if (firstPrice <= 500) {
	        	result = 0.2f;
	    	} else if (firstPrice <= 1000) {
	        	result = 0.5;
	    	} else if (firstPrice <= 2000) {
	        	result = 1.0;
	    	} else if (firstPrice <= 5000) {
	        	result = 2.0;
	    	} else if (firstPrice <= 9995) {
	        	result = 5.0;
	    	} else {
	        	result = 5.0;
	    	}
    	} else if (exchange.equals("MY")) {
	    	if (firstPrice <= 1) {
	        	result = 0.005f;
	    	} else if (firstPrice <= 10) {
	        	result = 0.01f;
	    	} else if (firstPrice <= 100) {
	        	result = 0.02f;
	    	} else {
	        	result = 0.1f;
	    	}
    	} else {
    		result = 0.01f;
    	}
    	return result;
    }

    /**
     * Only id 1 is known, and it maps to HKEX; every other id gives "UNKNOWN".
     */
    public static String exchangeForId(final int exchangeId) {
        String result = "UNKNOWN";
        switch (exchangeId) {
            case 1:  result = "HKEX"; break;
        }
        return result;
    }

    /**
     * Pads HKEX, SHA and SZA codes, and codes with no exchange, to five digits; codes of other
     * exchanges pass through unchanged.
     */
    public static String normalizeProductCode(String productCode, final String exchange) {
    	if (exchange != null) {
    		if (exchange.equals("HKEX") || exchange.equals("SHA") || exchange.equals("SZA"))
    			productCode = padToFiveDigits(productCode);
    	} else {
			productCode = padToFiveDigits(productCode);
    	}
    	return productCode;
    }
    
	/**
	 * Left-pads with zeros up to five characters, so "5" becomes "00005". Longer codes, such as
	 * six-digit ones, are returned as they are, and a null code throws.
	 */
	public static String padToFiveDigits(String productCode) {
		final int fivePaddedLength = 5;
		if (productCode.length() <= fivePaddedLength) {
		    int zeroLength = fivePaddedLength - productCode.length();
		    // The new char array holds zeroLength NUL characters, which the next line turns into
		    // '0'; a length of zero gives an empty prefix.
		    String zeroStr = new String(new char[zeroLength]);
		    zeroStr = zeroStr.replace("\0", "0");
		    productCode = zeroStr + productCode;
		}
		return productCode;
	}

	/**
	 * Infers the exchange from the code's shape alone. Up to five characters is HKEX, including an
	 * empty code; a longer code is SHA when it starts with '6' and SZA otherwise, e.g. "612345" is
	 * SHA and "012345" is SZA.
	 */
	public static String exchangeOfCode(final String code) {
		if (code.length() <= 5) {
			return "HKEX";
		} else {
			if (code.charAt(0) == '6')
				return "SHA";
			else
				return "SZA";
		}
	}

	/**
	 * The same split as exchangeOfCode: "HK" up to five characters, then "SH" for codes starting
	 * with '6' and "SZ" for the others.
	 */
	public static String marketPrefix(final String code) {
		if (code.length() <= 5) {
			return "HK";
		}
		if (code.charAt(0) == '6')
			return "SH";
		return "SZ";
	}

	/**
	 * Returns 1 for codes of up to five characters, the same codes exchangeOfCode calls HKEX, and
	 * 0 for longer codes.
	 */
	public static int getMarketFlag(final String code) {
		if (code.length() <= 5) {
			return 1;
		}
		return 0;
	}
    
    /**
     * Fund and bond orders can be edited only while NEW. Other orders must not be REJ, FEX or CAN,
     * and must then have either no hold-release condition or one starting with SL that carries a
     * value after its separator. Any exception, such as one from a null status, is printed and
     * yields false.
     */
    public static boolean isOrderEditable(final order_response_order order_details) {
    	boolean isEditable = false;
    	try {
			if (order_details.isFundOrder()) {
        		isEditable = order_details.order_status.equals("NEW");
        	} else if (order_details.isBondOrder()) {
        		isEditable = order_details.order_status.equals("NEW");
        	} else {
				final boolean isOrderPending = (!order_details.order_status.equals("REJ") && !order_details.order_status.equals("FEX") && !order_details.order_status.equals("CAN"));
				if (isOrderPending) {
					final String hold_release_condition = order_details.hold_release_condition;
					final String value = TradeHelper.getValueAfterSeparator(hold_release_condition);
					new StringBuilder("isEditOrderSupported : ").append(order_details.hold_release_condition);
		            // A null condition makes getValueAfterSeparator return an empty string without
		            // throwing, and short-circuits the test below. Example: "SL>=10" gives the
		            // value "10" and is editable, while "UT>5" is not, because it does not start
		            // with SL.
		            final boolean isEmpty = hold_release_condition == null;
		            isEditable = (isEmpty || (hold_release_condition.startsWith("SL") && !value.equals("")));
				}
			}
		} catch (final Throwable e) {
			e.printStackTrace();
		}
    	return isEditable;
    }
    
    /**
     * Fund and bond orders in ACK are never active; every other order is active unless its status
     * is REJ, FEX or CAN. There is no try block, so a null order or a null status throws to the
     * caller.
     */
    public static boolean isOrderActive(final order_response_order order_details) {
    	boolean isActive = false;
		if ((!order_details.isFundOrder() || (!order_details.order_status.equals("ACK"))) &&
				(!order_details.isBondOrder() || (!order_details.order_status.equals("ACK")))) {
			new StringBuilder("order.order_status").append(order_details.order_status);
			final boolean isOrderPending = (!order_details.order_status.equals("REJ") && !order_details.order_status.equals("FEX") && !order_details.order_status.equals("CAN"));
			if (isOrderPending) {
				isActive = true;
			}
		}
    	return isActive;
    }

    /**
     * Returns the one shared instance, created when the class loads; it is needed because
     * showDisclaimer is not static.
     */
    public static TradeHelper getInstance() {
        return instance;
    }

    private static final TradeHelper instance = new TradeHelper();

    /**
     * Every type except M and A counts as a limit type, including a null type, whose exception is
     * swallowed.
     */
    public static boolean isLimitType(final String orderType) {
        boolean result = true;
        try {
        	if (orderType.equals("M") || orderType.equals("A"))
        		result = false;
        } catch (final Throwable e) { }
        return result;
    }

    /**
     * Exact, case-sensitive match; a null type gives false because the exception is swallowed.
     */
    public static boolean isOco(final String orderType) {
        boolean result = false;
        try {
        	result = orderType.equals("OCO");
        } catch (final Throwable e) { }
        return result;
    }
    
    /**
     * Exact, case-sensitive match on GTD; a null type gives false.
     */
    public static boolean isGtd(final String orderType) {
        boolean result = false;
        try {
        	result = orderType.equals("GTD");
        } catch (final Throwable e) { }
        return result;
    }

    /**
     * A missing type falls back to PL, and the label is looked up by resource name, e.g. "M" reads
     * orderhistory_type_M.
     */
    public static String getOrderTypeLabel(String orderType) {
        String result = "";
		if (orderType == null || orderType.equals(""))
			orderType = "PL";
    	result = String.format("orderhistory_type_%s", orderType);
        result = AppLanguage.getInstance().getStringByName(result);
        return result;
    }

    /**
     * The key is orderhistory_status_ plus the status as given, except a highlighted NEW, which
     * reads the lower-case orderhistory_status_new_h. With isHighlighted true a null status
     * throws; with it false the key becomes orderhistory_status_null.
     */
    public static String getOrderStatusLabel(String orderStatus, final boolean isHighlighted) {
        String result = "";
    	result = String.format("orderhistory_status_%s", orderStatus);
    	if (isHighlighted && orderStatus.equals("NEW")) {
        	result = String.format("orderhistory_status_%s_h", "new");
    	}
        result = AppLanguage.getInstance().getStringByName(result);
        return result;
    }

    /**
     * Drops both option caches, so their next use reads the titles from resources again.
     */
    public static void resetCaches() {
    	TimeInForceOption.clearCache();
    	HoldReleaseOption.clearCache();
    }

    /**
     * One time-in-force choice: the localized title and the code it stands for, which is empty for
     * none.
     */
    public static final class TimeInForceOption {

        public String title;
        public String code;

        /**
         * Shared by getDefault and getDefaultWithGTC, so whichever ran last decides what
         * getDefault and getTitleForCode return until clearCache. titleCache holds the same titles
         * in the same order.
         */
        static TimeInForceOption[] cache = null;
        static String[] titleCache = null;

        /**
         * Drops both the option array and titleCache, so the next getDefault or
         * getDefaultWithGTC rebuilds them.
         */
        public static void clearCache() {
            cache = null;
            titleCache = null;
        }

        /**
         * Builds none, FAK, FOK and GTD once, reading titles through the application context, and
         * returns the cached array on later calls. titleCache gets a new array at the start of
         * each build, so a title array fetched earlier is left untouched.
         */
        static public TimeInForceOption[] getDefault() {
            if (cache != null) return cache;

            TimeInForceOption[] result = new TimeInForceOption[4];
            titleCache = new String[4];

            int index = 0;

            {
                TimeInForceOption option = new TimeInForceOption();
                option.title = ExtendedApplication.getAppContext().getString(
                        AppResources.StringIds.timeInForceNone);
                option.code = "";
                result[index] = option;
                titleCache[index] = option.title;
                index++;
            } {
                TimeInForceOption option = new TimeInForceOption();
                option.title = ExtendedApplication.getAppContext().getString(
                        AppResources.StringIds.timeInForceFak);
                option.code = "FAK";
                result[index] = option;
                titleCache[index] = option.title;
                index++;
            } {
                TimeInForceOption option = new TimeInForceOption();
                option.title = ExtendedApplication.getAppContext().getString(
                        AppResources.StringIds.timeInForceFok);
                option.code = "FOK";
                result[index] = option;
                titleCache[index] = option.title;
                index++;
            } {
                TimeInForceOption option = new TimeInForceOption();
                option.title = ExtendedApplication.getAppContext().getString(
                        AppResources.StringIds.timeInForceGtd);
                option.code = "GTD";
                result[index] = option;
                titleCache[index] = option.title;
                index++;
            }
            cache = result;

            return result;
        }

        /**
         * Always rebuilds, with GTC in the last slot instead of GTD, and stores the result in the
         * shared caches. After it runs, getDefault returns this list until clearCache, so
         * getTitleForCode("GTD") gives "" and getTitleForCode("GTC") finds its title.
         */
        static public TimeInForceOption[] getDefaultWithGTC() {

            TimeInForceOption[] result = new TimeInForceOption[4];
            titleCache = new String[4];

            int index = 0;

            {
                TimeInForceOption option = new TimeInForceOption();
                option.title = ExtendedApplication.getAppContext().getString(
                        AppResources.StringIds.timeInForceNone);
                option.code = "";
                result[index] = option;
                titleCache[index] = option.title;
                index++;
            } {
                TimeInForceOption option = new TimeInForceOption();
                option.title = ExtendedApplication.getAppContext().getString(
                        AppResources.StringIds.timeInForceFak);
                option.code = "FAK";
                result[index] = option;
                titleCache[index] = option.title;
                index++;
            } {
                TimeInForceOption option = new TimeInForceOption();
                option.title = ExtendedApplication.getAppContext().getString(
                        AppResources.StringIds.timeInForceFok);
                option.code = "FOK";
                result[index] = option;
                titleCache[index] = option.title;
                index++;
            } {
                TimeInForceOption option = new TimeInForceOption();
                option.title = ExtendedApplication.getAppContext().getString(
                        AppResources.StringIds.timeInForceGtc);
                option.code = "GTC";
                result[index] = option;
                titleCache[index] = option.title;
                index++;
            }
            cache = result;

            return result;
        }

        /**
         * Returns titleCache, filling it through getDefault when unset; the empty array is
         * returned if titleCache is still null afterwards.
         */
        public static String[] getDefaultTitleArray() {
            if (titleCache != null)
                return titleCache;
            getDefault();
            if (titleCache != null)
                return titleCache;
            else
                return new String[0];
        }

        /**
         * A null code is treated as empty and so matches the none option; a code not in the
         * current list gives an empty string.
         */
        public static String getTitleForCode(String code) {
            if (code == null)
                code = "";
            TimeInForceOption[] options = TimeInForceOption.getDefault();
            for (int i = 0; i < options.length; i++) {
                TimeInForceOption option = options[i];
                if (option.code.equals(code)) {
                    return option.title;
                }
            }
            return "";
        }

    }

    /**
     * Only HKEX is shortened, to HK; other exchanges are returned unchanged, and a null exchange
     * throws.
     */
    public static String toShortExchange(String exchange) {
        if (exchange.equals("HKEX"))
            exchange = "HK";
        return exchange;
    }

    /**
     * Finds the separator by trying '=' first, then '>', then '<', and returns the trimmed text
     * after it: "SL>=10" splits at '=' and gives "10", and "UT<5" gives "5". No separator, a
     * separator as the last character, or a null input, whose exception is swallowed, gives an
     * empty string.
     */
    public static String getValueAfterSeparator(final String str) {
    	String value = "";
    	try {
	    	int largerTokenPos = str.indexOf("=");
	    	if (largerTokenPos == -1) {
	    		largerTokenPos = str.indexOf(">");
	    		if (largerTokenPos == -1) {
		    		largerTokenPos = str.indexOf("<");
		    		if (largerTokenPos == -1) {
		    			return "";
		    		}
	    		}
	    	}
	    	if (largerTokenPos >= str.length() - 1) {
	    		value = "";
	    	} else {
	    		value = str.substring(largerTokenPos + 1).trim();
	    	}
    	} catch (final Throwable e) {
    	}
    	return value;
    }

    /**
     * Uses the same separator search but returns the trimmed text up to and including the
     * separator, so "SL>=10" gives "SL>=" and "DT < 3" gives "DT <". The empty cases match
     * getValueAfterSeparator, so a trailing separator, as in "SL=", also gives an empty string.
     */
    public static String getValueBeforeSeparator(final String str) {
    	String value = "";
    	try {
	    	int largerTokenPos = str.indexOf("=");
	    	if (largerTokenPos == -1) {
	    		largerTokenPos = str.indexOf(">");
	    		if (largerTokenPos == -1) {
		    		largerTokenPos = str.indexOf("<");
		    		if (largerTokenPos == -1) {
		    			return "";
		    		}
	    		}
	    	}
	    	if (largerTokenPos >= str.length() - 1) {
	    		value = "";
	    	} else {
	    		value = str.substring(0, largerTokenPos + 1).trim();
	    	}
    	} catch (final Throwable e) {
    	}
    	return value;
    }

    /**
     * One hold-release choice, cached like TimeInForceOption but with a single fixed list of five:
     * none, UT, DT, SL and OCO.
     */
    public static final class HoldReleaseOption {

        public String title;
        public String code;

        static HoldReleaseOption[] cache = null;
        static String[] titleCache = null;

        /**
         * Clears both arrays together; resetCaches calls it alongside the time-in-force clear.
         */
        public static void clearCache() {
            cache = null;
            titleCache = null;
        }

        /**
         * Titles come from the application context and are stored once in titleCache, in the same
         * order as the options.
         */
        static public HoldReleaseOption[] getDefault() {
            if (cache != null) return cache;

            HoldReleaseOption[] result = new HoldReleaseOption[5];
            titleCache = new String[5];

            int index = 0;

            {
                HoldReleaseOption option = new HoldReleaseOption();
                option.title = ExtendedApplication.getAppContext().getString(
                        AppResources.StringIds.holdReleaseNone);
                option.code = "";
                result[index] = option;
                titleCache[index] = option.title;
                index++;
            } {
                HoldReleaseOption option = new HoldReleaseOption();
                option.title = ExtendedApplication.getAppContext().getString(
                        AppResources.StringIds.holdReleaseUt);
                option.code = "UT";
                result[index] = option;
                titleCache[index] = option.title;
                index++;
            } {
                HoldReleaseOption option = new HoldReleaseOption();
                option.title = ExtendedApplication.getAppContext().getString(
                        AppResources.StringIds.holdReleaseDt);
                option.code = "DT";
                result[index] = option;
                titleCache[index] = option.title;
                index++;
            } {
                HoldReleaseOption option = new HoldReleaseOption();
                option.title = ExtendedApplication.getAppContext().getString(
                        AppResources.StringIds.holdReleaseSl);
                option.code = "SL";
                result[index] = option;
                titleCache[index] = option.title;
                index++;
            } {
                HoldReleaseOption option = new HoldReleaseOption();
                option.title = ExtendedApplication.getAppContext().getString(
                        AppResources.StringIds.holdReleaseOco);
                option.code = "OCO";
                result[index] = option;
                titleCache[index] = option.title;
                index++;
            }
            cache = result;

            return result;
        }

        /**
         * Same fallback as the time-in-force version: fills titleCache through getDefault when it
         * is unset.
         */
        public static String[] getDefaultTitleArray() {
            if (titleCache != null)
                return titleCache;
            getDefault();
            if (titleCache != null)
                return titleCache;
            else
                return new String[0];
        }

        /**
         * A null code matches the none option; an unknown code gives an empty string.
         */
        public static String getTitleForCode(String code) {
            if (code == null)
                code = "";
            HoldReleaseOption[] options = HoldReleaseOption.getDefault();
            for (int i = 0; i < options.length; i++) {
                HoldReleaseOption option = options[i];
                if (option.code.equals(code)) {
                    return option.title;
                }
            }
            return "";
        }

    }

	/**
	 * Reads the current activity's package before the try block, so a call without a current
	 * activity throws. For one fixed package name, nothing is broadcast.
	 */
	public final void showDisclaimer(final String exchange1, final String productCode) {
		final Context actContext = ExtendedApplication.getCurrentActivity();
        if (!actContext.getPackageName().equals("com.example.partner.trade")) {
			try {
            	String disclaimer = "";
            	final String entitlement = getPriceEntitlement(exchange1, productCode); 
            	// With no entitlement the disclaimer stays empty but is still broadcast.
            	if (!entitlement.equals("")) {
		            final Context appContext = ExtendedApplication.getAppContext();
		            disclaimer = String.format(appContext.getString(AppResources.StringIds.disclaimerFormat), entitlement);
            	}

	        	// The anonymous Runnable can only capture a variable that is never reassigned, and
	        	// disclaimer is reassigned, so this final copy is handed to it instead.
	        	final String disc = disclaimer;
	            // The broadcast carries the text under its extra key and is posted to the main
	            // thread after 100 ms. Failures up to the post are swallowed, but a failure inside
	            // run happens later on the main thread, outside this try.
	            AndroidUtils.postToMainThreadDelayed(new Runnable() {
	                @Override
	                public final void run() {
		                final Context globalContext = AndroidUtils.getGlobalContext();
		            	final Intent intent = AndroidUtils.createIntentWithExtra("AYUpdateDisclaimerAction", "AYUpdateDisclaimerActionKey", disc);
		            	globalContext.sendBroadcast(intent);
		            }
	            }, 100L);
			} catch (final Throwable e) {
			}
        }
	}

}
