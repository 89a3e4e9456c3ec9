/*
 * Holds the user-setting values the server returns in a message element and turns those raw
 * strings into the typed values the app uses. Simple XML fills every public field from the child
 * element of the same name; missing elements leave a field at its initializer, and unknown
 * elements are ignored. The accessor methods then parse flags, where only "Y" counts as on, along
 * with numbers and comma lists. They pick one of three per-language fields by the current
 * AppLanguage setting and fall back to ExtendedApplication defaults when a value is absent or
 * unparseable. The only state beyond the parsed fields is a round-robin counter used by
 * NextIndexBarLanberelProductID.
 */
package hk.com.lanberel.xml.model;

import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.QuoteBridge;
import hk.com.lanberel.TradeHelper;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.quote.CryptoUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * required=false lets any element be absent, so every accessor below must tolerate a null field.
 */
@Default(required = false, value = DefaultType.FIELD)
@Root(name = "message", strict = false)
public class user_setting_response extends XMLApiResponseMessage {
    /**
     * All settings stay strings as received; typed meaning exists only in the accessor methods
     * that read them.
     */
    public String SessionID;
    public String APPMode;
    public String ShouldUseProductName;
    public String PriceAPIHost;
    public String PriceAPIPort;
    public String PriceToken;
    public String QuoteMeterSiteCode;
    public String QuoteMeterSecretKey;
    public String FundCheckingEnabled;
    public String QuoteMeterDateTime;
    public String MobileFundDeposit;
    public String MobileFundWithdraw;
    public String MobileIPOApp;

    /**
     * Each Big5/Eng/GB triple holds one value per app language; the selector methods map language
     * 1 to Eng, 2 to Big5 and 3 to GB.
     */
    public String UrlMobileDisclaimerBig5;
    public String UrlMobileDisclaimerEng;
    public String UrlMobileDisclaimerGB;

    public String MobileIPODisclaimerBig5;
    public String MobileIPODisclaimerEng;
    public String MobileIPODisclaimerGB;

    public String UrlMobileDisclaimerBig5Extra;
    public String UrlMobileDisclaimerEngExtra;
    public String UrlMobileDisclaimerGBExtra;

    public String UrlMobileCMEAgreement4ABig5;
    public String UrlMobileCMEAgreement4AEng;
    public String UrlMobileCMEAgreement4AGB;

    public String UrlMobileCMEAgreement7Big5;
    public String UrlMobileCMEAgreement7Eng;
    public String UrlMobileCMEAgreement7GB;

    public String FundQuoteURLBig5;
    public String FundQuoteURLEng;
    public String FundQuoteURLGB;

    public String ExchangePriceEntitlementBig5;
    public String ExchangePriceEntitlementEng;
    public String ExchangePriceEntitlementGB;

    public String LanberelBondQuoteURLBig5;
    public String LanberelBondQuoteURLEng;
    public String LanberelBondQuoteURLGB;

    public String LanberelFundQuoteURLBig5;
    public String LanberelFundQuoteURLEng;
    public String LanberelFundQuoteURLGB;

    public String FundFactSheetURLBig5;
    public String FundFactSheetURLEng;
    public String FundFactSheetURLGB;

    /**
     * Initialized to empty rather than null, so the field stays non-null when the element is
     * absent.
     */
    public String ETNetVerifyUserKey = "";
    public String QuoteCheckProductSuspend;
    public String MobileGatewayPricefeedEnabled;

    public String LotCalcuationEnabled;
    public String IndexBarDisabled;
    public String IndexBarUseLanberelPriceServer;
    public String IndexBarUseLanberelForceToUseRealTime;
    /**
     * Comma-separated product IDs, read in three ways: split by a caller-given separator, tested
     * with a substring match, and rotated by NextIndexBarLanberelProductID.
     */
    public String IndexBarHiddenStreamingLanberelProductID;

    public String LanberelCaccRemarkPriceEntitlementEnabled;
    public String CCOGPriceEnabled;

    /**
     * Starts empty so CreditLimitCode() treats a missing element the same as an empty one and
     * applies its fallback.
     */
    public String CreditLimitCode="";

    public String LanberelSHKWSEncryptionKey;
    public String IsFullVersion;
    public String PriceConnectionErrorPromptEnabled;

    public String DZHSSOEnabled;

    public String DefaultComfirmationTimeout;


    public String AutoCompleteSearchEnabled;

    public String ChartSupported;

    public String UrlMobileChartServerHost;

    /**
     * Comma list of time-in-force codes; when present, options not in it are hidden by
     * getSeOrderValidityFilter.
     */
    public String SeOrderValidity;

    /**
     * Any non-empty value switches condition orders on; the same string also serves as the comma
     * list of exchanges that allow them.
     */
    public String ExchangeConditionOrderEnabled;

    public String ConditionOrderType;

    public String ConditionSLVisible;

    public String OrderExpiryDateOffset;

    public String OrderExpiryDateOffsetIncHoliday;

    public String PortfolioShowLoading;

    public String PortfolioAutoRefreshTimeInterval;

    public String DefaultExchange;

    public String AfterSearchExchangePriceFilter;

    public String china_indexes_code;
    public String hk_indexes_code;
    public String world_indexes_code;

    public String is_hk_indexes_realtime;
    public String is_china_indexes_realtime;
    public String is_world_indexes_realtime;

    /**
     * Comma list of region names such as hk, china or global, in display order, consumed by
     * getIndexesTable.
     */
    public String indexes_table;

    public String indexbar_refresh_time_interval;
    public String indexbar_animating_interval;

    /**
     * "Y".equals tolerates null, so a missing element yields false; only an exact, case-sensitive
     * "Y" yields true.
     */
    public boolean QuoteCheckProductSuspend() {
        boolean ret = false;
        try {
            ret = "Y".equals(QuoteCheckProductSuspend);
        }
        catch (Throwable e) {
            ret = false;
        }
        return ret;
    }

    public boolean MobileGatewayPricefeedEnabled() {
        boolean ret = false;
        try {
            ret = "Y".equals(MobileGatewayPricefeedEnabled);
        }
        catch (Throwable e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Defaults to true: a missing element makes equals throw on null, the catch keeps the initial
     * true, and only a present non-"Y" value turns this off.
     */
    public boolean LotCalcuationEnabled() {
        boolean ret = true;
        try {
            ret = LotCalcuationEnabled.equals("Y");
        }
        catch (Throwable e) {
        }
        return ret;
    }

    /**
     * Unlike LotCalcuationEnabled, a missing value here means false.
     */
    public boolean PortfolioShowLoading() {
        boolean ret = false;
        try {
            ret = PortfolioShowLoading.equals("Y");
        }
        catch (Throwable e) {
        }
        return ret;
    }

    /**
     * Returns -1 when the element is missing or not an integer, so callers can tell "not
     * configured" from any real interval.
     */
    public int getPortfolioAutoRefreshTimeInterval(){
        int ret = -1;
        try{
            ret = Integer.parseInt(PortfolioAutoRefreshTimeInterval);
        } catch (Throwable e){

        }

        return ret;
    }

    /**
     * Like LotCalcuationEnabled, the null case ends in the empty catch and keeps the default of
     * true.
     */
    public boolean IndexBarUseLanberelForceToUseRealTime() {
        boolean ret = true;
        try {
            ret = IndexBarUseLanberelForceToUseRealTime.equals("Y");
        }
        catch (Throwable e) {
        }
        return ret;
    }

    /**
     * Pattern.quote makes the separator literal, so "|" or "." split on that character instead of
     * acting as regex syntax; a missing field yields an empty array.
     */
    public String[] IndexBarHiddenStreamingLanberelProductIDArray(String separator) {
        String[] ret = null;
        try {
            ret = IndexBarHiddenStreamingLanberelProductID.split(Pattern.quote(separator));
        }
        catch (Throwable e) {
            ret = new String[0];
        }
        return ret;

    }

    /**
     * This is a substring test on the whole list, not a per-entry match: with "HSI,HSCEI" the
     * asset "HSC" also returns true.
     */
    public boolean IsIndexBarHiddenStreamingLanberelProductID(String asset) {
        return IndexBarHiddenStreamingLanberelProductID != null && IndexBarHiddenStreamingLanberelProductID.indexOf(asset) != -1;
    }

    /**
     * Shared round-robin position; it grows by one on every call and is never reset, so successive
     * calls walk the list.
     */
    private int nextIndexBarLanberelProductIDIndex = 0;
    /**
     * The counter is incremented before indexing, so with "A,B,C" the first call returns "B", then
     * "C", then "A". If the counter ever wraps negative, the index throws and the catch returns
     * the empty string.
     */
    public String NextIndexBarLanberelProductID() {
        String ret = "";
        try {
            if (IndexBarHiddenStreamingLanberelProductID != null) {

                String[] ids = IndexBarHiddenStreamingLanberelProductID.split(",");
                nextIndexBarLanberelProductIDIndex++;
                ret = (ids.length > 0) ? ids[(nextIndexBarLanberelProductIDIndex % ids.length)] : "";

            } else {
                ret = "";

            }
        }
        catch (Throwable e) {
        }

        return ret;
    }

    public String IndexBarHiddenStreamingLanberelProductID() { return IndexBarHiddenStreamingLanberelProductID; }

    /**
     * Null yields false; the null check is redundant with "Y".equals but keeps the same result.
     */
    public boolean IndexBarUseLanberelPriceServer() { return IndexBarUseLanberelPriceServer != null ? "Y".equals(IndexBarUseLanberelPriceServer) : false; }

    /**
     * A null or empty value falls back to the fixed code shown, so callers always get a non-empty
     * code.
     */
    public String CreditLimitCode() {
        String ret = CreditLimitCode;
        if (ret == null || ret.equals("")) ret = "LOAN-E";
        return ret;
    }

    /**
     * Any encryption failure, including one caused by an empty key, returns the empty string
     * rather than throwing.
     */
    public String ETNetVerifyUserTokenFromString(String userCode) {
        String ret = "";
        try {
            // Encrypts the user code with the ETNet key and hex-encodes the result
            ret = CryptoUtil.getInstance().toHexString(CryptoUtil.getInstance().encryptDesEde(userCode, ETNetVerifyUserKey));
        } catch (Throwable e) {

        }

        return ret;
    }

    /**
     * Normalizes null to the empty string so callers can compare the value without a null check.
     */
    public String FundCheckingEnabled() {
        if (FundCheckingEnabled == null || FundCheckingEnabled.equals("")) {
            return "";
        }

        return FundCheckingEnabled;
    }

    public boolean LanberelCaccRemarkPriceEntitlementEnabled() {
        if (LanberelCaccRemarkPriceEntitlementEnabled == null || LanberelCaccRemarkPriceEntitlementEnabled.equals("")) {
            return false;
        }

        return LanberelCaccRemarkPriceEntitlementEnabled.equals("Y");
    }

    /**
     * The reverse default of most flags: missing or empty means enabled, and only a non-"Y" value
     * disables it.
     */
    public boolean CCOGPriceEnabled() {
        if (CCOGPriceEnabled == null || CCOGPriceEnabled.equals("")) {
            return true;
        }

        return CCOGPriceEnabled.equals("Y");
    }

    /**
     * Entries such as "HKEX:RT,SZ:DL" with exchange "SZ" give "DL". The result is null when the
     * language is outside 1–3, the field is missing or no entry matches. A matching entry without
     * a colon makes ee[1] throw, which the catch also turns into null.
     */
    public String priceEntitlementForExchange(String exchange) {
        String ret = null;
        try {
            String s = null;
            int lang = AppLanguage.getInstance().getCurrentAppLangauge();
            switch (lang) {
                case 1:
                    s = ExchangePriceEntitlementEng;
                    break;
                case 2:
                    s = ExchangePriceEntitlementBig5;
                    break;
                case 3:
                    s = ExchangePriceEntitlementGB;
                    break;
            }

            if (s != null) {
                // Entries are "exchange:entitlement" pairs separated by commas
                String[] ss = s.split(",");
                for (int j = 0; j < ss.length; j++) {
                    String[] ee = ss[j].split(":");
                    if (ee[0].equals(exchange)) {
                        ret = ee[1];
                        break;
                    }
                }
            }
        }
        catch (Throwable e) {
        }
        return ret;
    }

    /**
     * Replaces every [CITI_CODE] in the language's template. A null template gets the built-in
     * default, but a language outside 1–3 leaves s as "" and the result is the empty string.
     */
    public String FundFactSheetURLWithCitiCode(String citiCode) {
        int lang = AppLanguage.getInstance().getCurrentAppLangauge();
        if (citiCode == null) citiCode = "";
        String s = "";
        switch (lang) {
            case 1:
                s = FundFactSheetURLEng;
                break;
            case 2:
                s = FundFactSheetURLBig5;
                break;
            case 3:
                s = FundFactSheetURLGB;
                break;
        }

        if (s == null)
            s = "https://digital.feprecisionplus.com/factsheethtml/examplebroker/zh-sg/ExampleBroker/?TypeCode=[CITI_CODE]&specialunittype=ORDN&MPCategoryCode=";
        s = s.replace("[CITI_CODE]", citiCode);
        return s;
    }

    /**
     * Same placeholder scheme with [PRODUCT_CODE]; a null productCode becomes "" so replace never
     * receives null.
     */
    public String LanberelFundQuoteURLWithProductCode(String productCode) {
        int lang = AppLanguage.getInstance().getCurrentAppLangauge();
        if (productCode == null) productCode = "";
        String s = "";
        switch (lang) {
            case 1:
                s = LanberelFundQuoteURLEng;
                break;
            case 2:
                s = LanberelFundQuoteURLBig5;
                break;
            case 3:
                s = LanberelFundQuoteURLGB;
                break;
        }

        if (s == null)
            s = "http://203.0.113.10/mts.web/FundOrder/PriceQuote?fundSearch=true&productCode=[PRODUCT_CODE]&langCode=eng";
        s = s.replace("[PRODUCT_CODE]", productCode);
        return s;
    }

    /**
     * Uses the same built-in default template as the fund quote URL when the bond field for the
     * current language is missing.
     */
    public String LanberelBondQuoteURLWithProductCode(String productCode) {
        int lang = AppLanguage.getInstance().getCurrentAppLangauge();
        if (productCode == null) productCode = "";
        String s = "";
        switch (lang) {
            case 1:
                s = LanberelBondQuoteURLEng;
                break;
            case 2:
                s = LanberelBondQuoteURLBig5;
                break;
            case 3:
                s = LanberelBondQuoteURLGB;
                break;
        }

        if (s == null) s = "http://203.0.113.10/mts.web/FundOrder/PriceQuote?fundSearch=true&productCode=[PRODUCT_CODE]&langCode=eng";
        s = s.replace("[PRODUCT_CODE]", productCode);
        return s;
    }

    /**
     * Missing or empty falls back to a built-in key, so the return value is never null or empty.
     */
    public String LanberelSHKWSEncryptionKey() {
        if (LanberelSHKWSEncryptionKey == null || LanberelSHKWSEncryptionKey.equals("")) return "TestKey1234";
        return LanberelSHKWSEncryptionKey;
    }

    public boolean PriceConnectionErrorPromptEnabled() {
        if (PriceConnectionErrorPromptEnabled == null || PriceConnectionErrorPromptEnabled.equals("")) return false;
        return PriceConnectionErrorPromptEnabled.equals("Y");
    }

    public boolean IsFullVersion() {
        if (IsFullVersion == null || IsFullVersion.equals("")) return false;
        return IsFullVersion.equals("Y");
    }

    /**
     * Absent values defer to the app-wide default in ExtendedApplication instead of a fixed
     * constant.
     */
    public boolean DZHSSOEnabled() {
        if (DZHSSOEnabled == null || DZHSSOEnabled.equals("")) {
            return ExtendedApplication.getInstance().defaultDZHSSOEnabled;
        }
        return DZHSSOEnabled.equals("Y");
    }

    /**
     * Checks presence only: a value of "N" still returns true, because the content is read as an
     * exchange list by ConditionOrderEnabledForExchange.
     */
    public boolean ExchangeConditionOrderEnabled() {
        if (ExchangeConditionOrderEnabled == null || ExchangeConditionOrderEnabled.equals("")) {
            return false;
        }
        return true;
    }

    /**
     * Entries must match exactly, with no trimming: "HKEX, SZ" does not enable "SZ" because the
     * entry holds " SZ".
     */
    public boolean ConditionOrderEnabledForExchange(String exchange) {
        boolean ret = false;
        if (ExchangeConditionOrderEnabled()) {
            String[] exchanges = ExchangeConditionOrderEnabled.split(",");
            for (int i = 0; i < exchanges.length; i++) {
                if (exchanges[i].equals(exchange)) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * While ConditionOrderType is null this returns true without reading ConditionSLVisible.
     * Otherwise only "Y" shows it, and a null ConditionSLVisible throws into the catch, which also
     * gives true.
     */
    public boolean ConditionSLVisible() {

        boolean ret = true;
        try {
            if(ConditionOrderType != null){
                ret = ConditionSLVisible.equals("Y");
            }
        }
        catch (Throwable t) {
            ret = true;
        }

        return ret;
    }

    /**
     * A missing or non-integer value takes the app default; the value is not range-checked, so
     * negative offsets pass through.
     */
    public int OrderExpiryDateOffset() {

        int ret = 0;
        try {
            ret = Integer.parseInt(OrderExpiryDateOffset);
        }
        catch (Throwable t) {
            ret = ExtendedApplication.getInstance().defaultOrderExpiryDateOffset;
        }

        return ret;
    }

    /**
     * Unlike OrderExpiryDateOffset, failure here yields 0 instead of an application default.
     */
    public int OrderExpiryDateOffsetIncHoliday() {

        int ret = 0;
        try {
            ret = Integer.parseInt(OrderExpiryDateOffsetIncHoliday);
        }
        catch (Throwable t) {
        }

        return ret;
    }

    /**
     * A missing value throws on equals and falls back to the app's autoCompleteSearch setting; a
     * present value decides on its own.
     */
    public boolean AutoCompleteSearchEnabled() {

        boolean ret = true;
        try {
            ret = AutoCompleteSearchEnabled.equals("Y");
        }
        catch (Throwable t) {
            ExtendedApplication app = ExtendedApplication.getInstance();
            ret = app.autoCompleteSearch;

        }

        return ret;
    }

    /**
     * Returns null only when SeOrderValidity is missing, which the filter getter uses to mean no
     * restriction; it re-splits on every call.
     */
    private String[] seOrderValidity() {
        try {
            return SeOrderValidity.split(",");
        }
        catch (Throwable e) {

        }
        return null;
    }

    private String[] conditionOrderTypes() {
        try {
            return ConditionOrderType.split(",");
        }
        catch (Throwable e) {

        }
        return null;
    }

    /**
     * A missing list returns ListFilter's default filter, which leaves the choice to it. Otherwise
     * each item must be a TradeHelper.TimeInForceOption, or the cast throws.
     */
    public ListFilter.ListFilterInterface getSeOrderValidityFilter() {
        if (seOrderValidity() == null) {
            return ListFilter.getDefault();
        }

        // Filters out every non-empty option that is not listed in SeOrderValidity
        return new ListFilter.ListFilterInterface() {
            @Override
            public boolean shouldFilter(Object item) {
                boolean ret = false;
                TradeHelper.TimeInForceOption opt = (TradeHelper.TimeInForceOption)item;
                if (!opt.code.equals("")) {
                    String[] ss = seOrderValidity();
                    for (int i = 0; i < ss.length; i++) {
                        if (ss[i].equals(opt.code)) {
                            return ret;
                        }
                    }
                    ret = true;
                }
                return ret;
            }
        };
    }

    /**
     * Mirrors the validity filter, but its items must be TradeHelper.HoldReleaseOption and the
     * list comes from ConditionOrderType.
     */
    public ListFilter.ListFilterInterface getConditionOrderTypesFilter() {
        if (conditionOrderTypes() == null) {
            return ListFilter.getDefault();
        }

        // Filters out every non-empty option that is not listed in ConditionOrderType
        return new ListFilter.ListFilterInterface() {
            @Override
            public boolean shouldFilter(Object item) {
                boolean ret = false;
                TradeHelper.HoldReleaseOption opt = (TradeHelper.HoldReleaseOption)item;
                if (!opt.code.equals("")) {
                    String[] ss = conditionOrderTypes();
                    for (int i = 0; i < ss.length; i++) {
                        if (ss[i].equals(opt.code)) {
                            return ret;
                        }
                    }
                    ret = true;
                }
                return ret;
            }
        };
    }

    /**
     * Missing or empty means disabled, so the index bar appears only when the server sends a value
     * other than "Y".
     */
    public boolean shouldIndexBarDisabled() {
        boolean ret = true;
        try {
            if (IndexBarDisabled == null || IndexBarDisabled.equals("")) {
                ret = true;
            }
            else {
                ret = IndexBarDisabled.equals("Y");
            }
        }
        catch (Throwable e) {
            ret = true;
        }
        return ret;
    }

    /**
     * A missing field throws on split and the catch leaves false, so no exchange gets the
     * post-search filter by default.
     */
    public boolean shouldApplyPriceFilterAfterSearch(String exchange) {
        boolean ret = false;
        try {
            String[] exchanges = AfterSearchExchangePriceFilter.split(",");
            for (int i = 0; i < exchanges.length; i++) {
                if (exchanges[i].equals(exchange)) {
                    ret = true;
                    break;
                }
            }
        }
        catch (Throwable e) {
        }
        return ret;
    }

    /**
     * Permissive by default: a null or empty exchange, or a missing ChartSupported list, returns
     * true. With "HKEX,SZ", "US" returns false and "SZ" returns true.
     */
    public boolean shouldChartSupported(String exchange){
        boolean ret = true;

        if(exchange == null || exchange.equals("")){
            return ret;
        }
        try {
            if(ChartSupported != null && !ChartSupported.equals("")){
                String[] exchanges = ChartSupported.split(",");
                for (int i = 0; i < exchanges.length; i++) {
                    if (exchanges[i].equals(exchange)) {
                        return ret;
                    }
                }
                ret = false;
            }

        } catch (Throwable e){
            ret = true;
        }

        return ret;
    }

    @Override
    public void validate() {
        StringBuilder sb = new StringBuilder("");
        sb.append("XMLApiResponseMessage ").append(this.getClass());
    }

    /**
     * Case-sensitive exact match; an APPMode that is neither value makes both this and
     * isDerivativesMode return false.
     */
    public boolean isSecuritiesMode() {
        boolean ret = false;
        try {
            if (APPMode != null && APPMode.equals("Securities")) ret = true;
        }
        catch (Throwable e) {
            ret = false;
        }
        return ret;
    }
    public boolean isDerivativesMode() {
        boolean ret = false;
        try {
            if (APPMode != null && APPMode.equals("Derivatives")) ret = true;
        }
        catch (Throwable e) {
            ret = false;
        }
        return ret;
    }
    /**
     * Appends the platform parameter with "?" or "&" depending on whether a query already exists:
     * "a/b" becomes "a/b?platform=android", and "a?x=1" becomes "a?x=1&platform=android". Null
     * becomes "".
     */
    private static String generatePlatformURL(String url) {
        if(url == null)
            return "";

        if (url.indexOf("?") == -1)
            return url + "?platform=android";
        else
            return url + "&platform=android";
    }

    /**
     * Static because it reads only ExtendedApplication defaults, not server values; a language
     * outside 1–3 passes "" to generatePlatformURL.
     */
    public static String getDefaultMobileDisclaimerURL() {

        String s = "";

        int lang = AppLanguage.getInstance().getCurrentAppLangauge();
        switch (lang) {
            case 1:
                s = ExtendedApplication.defaultMobileDisclaimerURLEng;
                break;
            case 2:
                s = ExtendedApplication.defaultMobileDisclaimerURLBig5;
                break;
            case 3:
                s = ExtendedApplication.defaultMobileDisclaimerURLGB;
                break;
        }

        return generatePlatformURL(s);
    }

    /**
     * A missing Extra field becomes "" through generatePlatformURL, and so does a language outside
     * 1–3, since s keeps its initial value.
     */
    public String getMobileDisclaimerURLExtra() {

        String s = "";

        int lang = AppLanguage.getInstance().getCurrentAppLangauge();
        switch (lang) {
            case 1:
                s = generatePlatformURL(UrlMobileDisclaimerEngExtra);
                break;
            case 2:
                s = generatePlatformURL(UrlMobileDisclaimerBig5Extra);
                break;
            case 3:
                s = generatePlatformURL(UrlMobileDisclaimerGBExtra);
                break;
        }

        return s;
    }

    /**
     * No default branch here, so an unknown language returns "", unlike the IPO, CME and fund
     * quote getters, which fall back to English.
     */
    public String getMobileDisclaimerURL() {

        String s = "";

        int lang = AppLanguage.getInstance().getCurrentAppLangauge();
        switch (lang) {
            case 1:
                s = UrlMobileDisclaimerEng();
                break;
            case 2:
                s = UrlMobileDisclaimerBig5();
                break;
            case 3:
                s = UrlMobileDisclaimerGB();
                break;
        }

        return s;
    }

    public String UrlMobileDisclaimerBig5() {
        return generatePlatformURL(UrlMobileDisclaimerBig5);
    }
    public String UrlMobileDisclaimerEng() {
        return generatePlatformURL(UrlMobileDisclaimerEng);
    }
    public String UrlMobileDisclaimerGB() {
        return generatePlatformURL(UrlMobileDisclaimerGB);
    }

    public String MobileIPODisclaimerBig5() {
        return generatePlatformURL(MobileIPODisclaimerBig5);
    }
    public String MobileIPODisclaimerEng() {
        return generatePlatformURL(MobileIPODisclaimerEng);
    }
    public String MobileIPODisclaimerGB() {
        return generatePlatformURL(MobileIPODisclaimerGB);
    }

    public String UrlMobileCMEAgreement4ABig5() {
        return generatePlatformURL(UrlMobileCMEAgreement4ABig5);
    }
    public String UrlMobileCMEAgreement4AEng() {
        return generatePlatformURL(UrlMobileCMEAgreement4AEng);
    }
    public String UrlMobileCMEAgreement4AGB() {
        return generatePlatformURL(UrlMobileCMEAgreement4AGB);
    }

    public String UrlMobileCMEAgreement7Big5() {
        return generatePlatformURL(UrlMobileCMEAgreement7Big5);
    }
    public String UrlMobileCMEAgreement7Eng() {
        return generatePlatformURL(UrlMobileCMEAgreement7Eng);
    }
    public String UrlMobileCMEAgreement7GB() {
        return generatePlatformURL(UrlMobileCMEAgreement7GB);
    }

    public String FundQuoteURLBig5() {
        return generatePlatformURL(FundQuoteURLBig5);
    }
    public String FundQuoteURLEng() {
        return generatePlatformURL(FundQuoteURLEng);
    }
    public String FundQuoteURLGB() {
        return generatePlatformURL(FundQuoteURLGB);
    }

    /**
     * The default branch sends any language outside 1–3 to the English URL.
     */
    public String getMobileIPODisclaimerURL() {

        String s = "";
        int lang = AppLanguage.getInstance().getCurrentAppLangauge();
        switch (lang) {
            case 1:
                s = MobileIPODisclaimerEng();
                break;
            case 2:
                s = MobileIPODisclaimerBig5();
                break;
            case 3:
                s = MobileIPODisclaimerGB();
                break;
            default:
                s = MobileIPODisclaimerEng();
                break;
        }
        return s;
    }

    /**
     * Converts seconds to a millisecond string: "1.5" gives "1500". The sentinel "-1" passes
     * through unchanged. A missing value, or one that does not parse as a float, gives the app
     * default.
     */
    public String getDefaultComfirmationTimeout() {
        String s = "";
        try {
            if (DefaultComfirmationTimeout != null) {
                if (DefaultComfirmationTimeout.equals("-1")) {
                    s = DefaultComfirmationTimeout;
                }
                else {
                    // Seconds to milliseconds
                    float f = Float.parseFloat(DefaultComfirmationTimeout);
                    s = "" + ((int)(f * 1000));

                }
            }
            else {
                s = "" + ExtendedApplication.defaultConfirmationTimeout;
            }
        }
        catch (Throwable e) {
            s = "" + ExtendedApplication.defaultConfirmationTimeout;
        }
        return s;
    }

    /**
     * A missing or empty field gives an empty array, never null, so callers can loop without
     * checks.
     */
    public String[] getHKIndexesCode() {
        String[] ret = null;
        try {
            if (hk_indexes_code != null && !hk_indexes_code.equals("")) {
                ret = hk_indexes_code.split(",");
            }
            else {
                ret = new String[0];
            }
        }
        catch (Throwable e) {
            ret = new String[0];
        }
        return ret;
    }

    public String[] getChinaIndexesCode() {
        String[] ret = null;
        try {
            if (china_indexes_code != null && !china_indexes_code.equals("")) {
                ret = china_indexes_code.split(",");
            }
            else {
                ret = new String[0];
            }
        }
        catch (Throwable e) {
            ret = new String[0];
        }
        return ret;
    }

    public String[] getWorldIndexCode() {
       String[] ret = null;
       try {
            if (world_indexes_code != null && !world_indexes_code.equals("")) {
                ret = world_indexes_code.split(",");
            }
            else {
                ret = new String[0];
            }
        }
        catch (Throwable e) {
            ret = new String[0];
        }
       return ret;
    }

    /**
     * Same language selection as getMobileIPODisclaimerURL, with English for unknown languages.
     */
    public String getMobileCMEAgreement4AURL() {
        String s = "";
        int lang = AppLanguage.getInstance().getCurrentAppLangauge();
        switch (lang) {
            case 1:
                s = UrlMobileCMEAgreement4AEng();
                break;
            case 2:
                s = UrlMobileCMEAgreement4ABig5();
                break;
            case 3:
                s = UrlMobileCMEAgreement4AGB();
                break;
            default:
                s = UrlMobileCMEAgreement4AEng();
                break;
        }
        return s;
    }

    public String getMobileCMEAgreement7URL() {
        String s = "";
        int lang = AppLanguage.getInstance().getCurrentAppLangauge();
        switch (lang) {
            case 1:
                s = UrlMobileCMEAgreement7Eng();
                break;
            case 2:
                s = UrlMobileCMEAgreement7Big5();
                break;
            case 3:
                s = UrlMobileCMEAgreement7GB();
                break;
            default:
                s = UrlMobileCMEAgreement7Eng();
                break;
        }
        return s;
    }

    public String getFundQuoteURL() {
        String s = "";
        int lang = AppLanguage.getInstance().getCurrentAppLangauge();
        switch (lang) {
            case 1:
                s = FundQuoteURLEng();
                break;
            case 2:
                s = FundQuoteURLBig5();
                break;
            case 3:
                s = FundQuoteURLGB();
                break;
            default:
                s = FundQuoteURLEng();
                break;
        }
        return s;
    }

    /**
     * Matching ignores case but not spaces, so " china" maps to null; unrecognised names also give
     * null.
     */
    private MarketInfoEnums.MarketRegion getMarketTablesIndex(String s1) {
        MarketInfoEnums.MarketRegion ret = null;
        switch (s1.toLowerCase()) {
            case "hk":
                ret =  MarketInfoEnums.MarketRegion.HK;
                break;
            case "china":
                ret = MarketInfoEnums.MarketRegion.China;
                break;
            case "global":
                ret = MarketInfoEnums.MarketRegion.Global;
                break;
        }
        return ret;
    }

    /**
     * "hk,Global,us" gives [HK, Global]. Unknown names are dropped, duplicates are kept in order,
     * and a missing field gives an empty list.
     */
    public ArrayList<MarketInfoEnums.MarketRegion> getIndexesTable() {
        ArrayList<MarketInfoEnums.MarketRegion> arrayReturn = new ArrayList<>();
        MarketInfoEnums.MarketRegion marketTablesIndex ;
        try {
            new StringBuilder().append("---------getIndexesTable : ").append(indexes_table);
            String[] indexesTable = indexes_table.split(",");
            for (int i = 0; i < indexesTable.length; i++) {
                marketTablesIndex = getMarketTablesIndex(indexesTable[i]);
                if (marketTablesIndex != null) {
                    new StringBuilder().append("---------getIndexesTable : ").append(marketTablesIndex);
                    arrayReturn.add(marketTablesIndex);
                }
            }
        }
        catch (Throwable e) {

        }
        return arrayReturn;
    }

    /**
     * Delegates to the QuoteBridge singleton and reads nothing from this message.
     */
    public String getNVQuoteWebServiceAuthCode() {
        return QuoteBridge.getInstance().getNVQuoteWebServiceAuthCode();
    }

}
