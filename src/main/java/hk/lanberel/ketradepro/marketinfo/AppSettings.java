/*
 * Keeps process-wide, mutable market-info settings in one eagerly created singleton: licence type,
 * offline and demo flags, font sizes, real-time flags and code arrays for three index groups,
 * index bar request interval, language and service base URLs. The language field drives four
 * lookups that each map CHS, CHT and everything else to a string. formatStockCode is a static
 * helper independent of the instance. Fields are plain reads and writes with no locking, and
 * several are public, so setters are not the only way to change them.
 */
package hk.lanberel.ketradepro.marketinfo;

import hk.lanberel.ketradepro.marketinfo.util.FormatUtils;

import java.util.ArrayList;

/**
 * App Settings
 */
public final class AppSettings {

    /**
     * Created at class load; the private constructor keeps this the only instance.
     */
    private static AppSettings _INSTANCE = new AppSettings();

    private int licenseType;

    /**
     * Public and mutable, so any caller can flip these without going through a setter.
     */
    public boolean offlineMode = false;
    public boolean demoMode = false;

    /**
     * Stay 0 until their setters are called.
     */
    private int quoteTitleFontSize;
    private int quoteValueFontSize;
    private int scrollTitleBarFontSize;

    /**
     * Default false until set.
     */
    private boolean worldIndexesRealTime;
    private boolean hkIndexesRealTime;
    private boolean chinaIndexesRealTime;

    private boolean resetPasswordAppear = true;
    public String[] hkIndexesCodes;
    public String[] chinaIndexesCodes;
    public String[] worldIndexCodes;

    /**
     * Package-private and null until setIndexesTable; the getter hands back the same list it was
     * given.
     */
    ArrayList<MarketInfoEnums.MarketRegion> indexesTable = null;
    /**
     * 15 * 1000 = 15000.
     */
    private int indexbarQuoteRequestInterval = 15 * 1000;
    /**
     * Defaults to CHT, so before setLanguage is called the four language lookups return their CHT
     * strings.
     */
    private MarketInfoEnums.Language language  = MarketInfoEnums.Language.CHT;

    public String mobileServiceUrl = "http://203.0.113.10/mobile/";
    public String quoteServiceUrl = "http://www.quote-provider.example/next/";
    public String marketInfoUrl = "http://prod.marketinfo.example/mts.web/shk/";
    public String appServiceUrl = "http://app.mobile.example/";
    public String keUrl = "http://quotes.mob.example/";
    public String nextViewUrl = "http://www.chartview.example/next/";

    public final boolean getReset_password_appear() {
        return resetPasswordAppear;
    }

    public final void setReset_password_appear(boolean reset_password_appear) {
        this.resetPasswordAppear = reset_password_appear;
    }

    private long autoCompleteWaitingTime = 1000;

    public final long getAutoCompleteWaitingTime() {
        return autoCompleteWaitingTime;
    }

    public final void setAutoCompleteWaitingTime(long autoCompleteWaitingTime) {
        this.autoCompleteWaitingTime = autoCompleteWaitingTime;
    }

    private boolean autoCompleteSearch = false;

    public final boolean getAutoCompleteSearch() {
        return autoCompleteSearch;
    }

    public final void setAutoCompleteSearch(boolean autoCompleteSearch) {
        this.autoCompleteSearch = autoCompleteSearch;
    }

    public final int getquoteTitlefontSize() {
        return quoteTitleFontSize;
    }

    public final void setquoteTitlefontSize(int size) {
        this.quoteTitleFontSize = size;
    }

    public final int getquoteValuefontSize() {
        return quoteValueFontSize;
    }

    public final int getquoteValueLargefontSize() {
        // Integer division rounds the quarter down: a value size of 14 gives 14 + 3 = 17, 16 gives
        // 20.
        return quoteValueFontSize + quoteValueFontSize / 4;
    }

    public final void setquoteValuefontSize(int size) {
        this.quoteValueFontSize = size;
    }
    public final int getscrollTitlebarfontSize() {
        return scrollTitleBarFontSize;
    }

    public final void setscrollTitlebarfontSize(int size) {
        this.scrollTitleBarFontSize = size;
    }

    public final void setIndexesTable(ArrayList<MarketInfoEnums.MarketRegion> indexesTable) {
        this.indexesTable = indexesTable;
    }

    public final ArrayList<MarketInfoEnums.MarketRegion> getIndexesTable() {
        return indexesTable;
    }

    public static AppSettings getInstance() {
        return _INSTANCE;
    }

    public static String formatStockCode(String code) {
        // Only all-digit codes are padded: "5" becomes "00005" and "700" becomes "00700"; null or
        // codes with other characters come back unchanged. %05d pads but never cuts, so "123456"
        // stays six digits.
        if ((code != null) && (FormatUtils.isDigits(code))) {
            return String.format("%05d", FormatUtils.parseIntOrZero(code));
        } else {
            return code;
        }
    }

    public static String getRegionCode() {
        // A constant, not read from any setting.
        return "hk";
    }

    public final MarketInfoEnums.Language getLanguage() {
        return language;
    }

    public final void setLanguage(MarketInfoEnums.Language language) {
        this.language = language;
    }

    public final int getIndexbarQuoteRequestInterval() {
        return indexbarQuoteRequestInterval;
    }

    public final void setIndexbarQuoteRequestInterval(int m_indexbar_interval) {
        this.indexbarQuoteRequestInterval = m_indexbar_interval;
    }

    /**
     * These getters return the stored arrays themselves, which are also public fields.
     */
    public final String[] getHKIndexesCode() {
        return hkIndexesCodes;
    }

    public final String[] getChinaIndexesCode() {
        return chinaIndexesCodes;
    }

    public final String[] getWorldIndexCode() {
        return worldIndexCodes;
    }

    public final void setHKIndexesCode(String[] _code) {
        this.hkIndexesCodes = _code;
    }

    public final void setChinaIndexesCode(String[] _code) {
        this.chinaIndexesCodes = _code;
    }

    public final void setWorldIndexCode(String[] _code) {
        this.worldIndexCodes = _code;
    }

    public final String getNameFieldKey() {
        // English has no case of its own and takes the default branch, as in the three lookups
        // below.
        String key = null;
        switch (language) {
            case CHS:
                key = "s_altname2";
                break;
            case CHT:
                key = "s_altname1";
                break;
            default:
                key = "s_longname";
                break;
        }
        return key;
    }

    public final String getCharsetName() {
        String charset = null;
        switch (language) {
            case CHS:
                charset = "gb";
                break;
            case CHT:
                charset = "big5";
                break;
            default:
                charset = "eng";
                break;
        }

        return charset;
    }

    public final String getLocaleTag() {
        String locale = null;
        switch (language) {
            case CHS:
                locale = "zh-cn";
                break;
            case CHT:
                locale = "zh-hk";
                break;
            default:
                locale = "en-us";
                break;
        }
        return locale;
    }

    public final String getNewsTypeCode() {
        String newsTypeCode = null;
        switch (language) {
            case CHS:
                newsTypeCode = "ing";
                break;
            case CHT:
                newsTypeCode = "inb";
                break;
            default:
                newsTypeCode = "ine";
                break;
        }
        return newsTypeCode;
    }

    private AppSettings() {
    }

    public final boolean isWorldIndexesRealTime() {
        return worldIndexesRealTime;
    }

    public final void setWorldIndexesRealTime(boolean worldIndexesRealTime) {
        this.worldIndexesRealTime = worldIndexesRealTime;
    }

    public final boolean isHKIndexesRealTime() {
        return hkIndexesRealTime;
    }

    public final void setHKIndexesRealTime(boolean hkIndexesRealTime) {
        this.hkIndexesRealTime = hkIndexesRealTime;
    }

    public final boolean isChinaIndexesRealTime() {
        return chinaIndexesRealTime;
    }

    public final void setChinaIndexesRealTime(boolean chinaIndexesRealTime) {
        this.chinaIndexesRealTime = chinaIndexesRealTime;
    }

    /**
     * Defaults to 0 until set.
     */
    public final int getLicenseType() { return licenseType; }

    public final void setLicenseType(int licenseType) { this.licenseType = licenseType; }

}
