/*
 * Requests index quotes for one market region and a list of stock codes, with a real-time flag,
 * through MarketInfoInterface. Callers fill the state after the no-argument constructor, with
 * setRequest or the setters; indexType must be set before loading. loadDataFromNetwork maps the
 * region to two query values, picks a base URL by region, joins the codes with commas and sends a
 * fixed field list with an auth code. The cache key is toString, so it changes with the region,
 * the list contents and the flag.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import android.text.TextUtils;

import hk.lanberel.ketradepro.WrapperHolder;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.models.IndexesQuote;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

import java.util.ArrayList;
import java.util.List;

public class IndexesQuoteRequest extends BaseRequest<IndexesQuote, MarketInfoInterface>
{
    /**
     * 指数類型 MarketRegion
     */
    private MarketInfoEnums.MarketRegion indexType;


    /** 股票列表 */
    private List<String> stockCodes = new ArrayList<>();

    /**
     * 1，實時；默認0
     */
    private boolean isRealTime;

    public IndexesQuoteRequest() {
        super(IndexesQuote.class, MarketInfoInterface.class);
    }

    public MarketInfoEnums.MarketRegion getIndexType() {
        return indexType;
    }

    public void setIndexType(MarketInfoEnums.MarketRegion indexType) {
        this.indexType = indexType;
    }

    public List<String> getStockCodes() {
        return stockCodes;
    }

    public void setStockCodes(List<String> stockCodes) {
        this.stockCodes = stockCodes;
    }

    public boolean isRealTime() {
        return isRealTime;
    }

    public void setRealTime(boolean isRealTime) {
        this.isRealTime = isRealTime;
    }

    /**
     * The caller's list object is stored rather than copied, so later changes to that list also
     * change toString, the key and the codes that are sent.
     */
    public void setRequest(MarketInfoEnums.MarketRegion indexType,
                           List<String> stockCodes, boolean isRealTime) {
        this.indexType = indexType;
        this.stockCodes = stockCodes;
        this.isRealTime = isRealTime;
    }

    @Override
    public String toString() {
        return "IndexesQuoteRequest{" +
                "indexType=" + indexType +
                ", stockCodes=" + stockCodes +
                ", isRealTime=" + isRealTime +
                '}';
    }

    @Override
    protected String createCacheKey() {
        return toString();
    }

    @Override
    public IndexesQuote loadDataFromNetwork() throws Exception {
        String paramData = "";
        String stockCodesString = "";
        // indexType must be non-null, since a null enum in a switch throws NullPointerException.
        // HK gives "hk"/"hkindexs", China "wi"/"chinaindex" and Global "wi"/"worldindex"; any
        // other region leaves both values empty.
        switch (indexType) {
            case HK:
                paramData = "hk";
                stockCodesString = "hkindexs";
                break;
            case China:
                paramData = "wi";
                stockCodesString = "chinaindex";
                break;
            case Global:
                paramData = "wi";
                stockCodesString = "worldindex";
                break;
        }
        // China and Global use the nextViewUrl setting; every other region, HK included, goes to
        // the fixed base URL.
        String baseurl;
        if (indexType == MarketInfoEnums.MarketRegion.China
                || indexType == MarketInfoEnums.MarketRegion.Global) {
            baseurl = AppSettings.getInstance().nextViewUrl;
        } else {
            baseurl = "http://hk1.dzhintl.com/dzhi_qm/";
        }

        String authcode = WrapperHolder.getWrapperInstance().getNVQuoteWebServiceAuthCode();
        // For example, codes ["HSI", "HSCEI"] become "HSI,HSCEI", and an empty list gives an empty
        // string; a null list would throw.
        String stockCodeString = TextUtils.join(",", stockCodes);
        String datafields = "s_symbol,s_altname1,s_altname2,s_longname,l_day_open,l_day_high,l_day_low,"
                + "l_last,l_change,l_vol,l_prev,l_timestamp,l_chgpct,l_value";
        // isRealTime is sent as "1" or "0"; the "Y" argument and the field list are the same on
        // every call.
        IndexesQuote cachedResult =
                getService().IndexesQuote(baseurl,
                paramData, stockCodesString, isRealTime ? "1" : "0", stockCodeString, "Y",
                datafields,
                authcode);

        return cachedResult;
    }
}
