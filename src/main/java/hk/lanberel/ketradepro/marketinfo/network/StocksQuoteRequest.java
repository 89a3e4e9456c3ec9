/*
 * Builds and runs a stock quote request against MarketInfoInterface in one of two exclusive modes:
 * a ranking or index list chosen by stockType, or a paged industry list chosen by industryCode.
 * The setRequest overloads switch modes by clearing the other mode's field. loadDataFromNetwork
 * picks the mode only by whether industryCode is null. The request's toString doubles as its cache
 * key, so every field that shapes the query also shapes the key.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.WrapperHolder;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import hk.lanberel.ketradepro.marketinfo.models.StocksQuote;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

public class StocksQuoteRequest extends BaseRequest<StocksQuote, MarketInfoInterface> {

    public int getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(int licenseType) {
        this.licenseType = licenseType;
    }

    private MarketInfoEnums.RankingList stockType;
    private int licenseType;
    private String industryCode;
    /**
     * pageNumber and pageSize are sent only by the industry query; the ranking query ignores both.
     */
    private int pageNumber;
    private int pageSize;

    public int getPageNumber() {
        return pageNumber;
    }
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public String toString() {
        return "StocksQuoteRequest{" +
                "stockType=" + stockType +
                ", licenseType=" + licenseType +
                ", industryCode='" + industryCode + '\'' +
                ", pageNumber=" + pageNumber +
                ", pageSize=" + pageSize +
                '}';
    }

    /**
     * Leaves stockType and industryCode null, so a setRequest call is needed before loading;
     * switching on a null stockType throws.
     */
    public StocksQuoteRequest() {
        super(StocksQuote.class, MarketInfoInterface.class);
    }

    public StocksQuoteRequest(MarketInfoEnums.RankingList stockType, int licenseType, String industryCode, int pageNumber, int pageSize) {
        super(StocksQuote.class, MarketInfoInterface.class);
        this.stockType = stockType;
        this.licenseType = licenseType;
        this.industryCode = industryCode;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    public void setRequest(MarketInfoEnums.RankingList stockType, int licenseType) {
        this.stockType = stockType;
        this.licenseType = licenseType;
        // Clearing industryCode is what sends loadDataFromNetwork down the ranking branch.
        this.industryCode = null;
    }

    public void setRequest(String industryCode, int licenseType) {
        this.industryCode = industryCode;
        this.licenseType = licenseType;
        // Resetting stockType keeps a leftover ranking out of the cache key of an industry
        // request.
        this.stockType = MarketInfoEnums.RankingList.None;
    }

    /**
     * Changes only the paging fields and leaves the mode untouched, so it is meant to be paired
     * with the industry overload.
     */
    public void setRequest(int pageNumber, int pageSize) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }


    @Override
    protected String createCacheKey() {
        // Equal field values give equal keys, so two requests with the same mode, license type and
        // page share one cached result.
        return toString();
    }

    @Override
    public StocksQuote loadDataFromNetwork() throws Exception {
        String listname = "";
        StocksQuote stocksQuote;
        // The auth code is fetched again on every load rather than kept in the request.
        String aucode = WrapperHolder.getWrapperInstance().getNVQuoteWebServiceAuthCode();

        if (industryCode == null) {
            // The record count defaults to "20", and the three index lists raise it to "100". A
            // stockType with no case below, such as None, keeps "20" and sends an empty listname.
            String stocksRecord = "20";
            switch (stockType) {
                case Top20Stock: {
                    listname = "topgainer20%";
                    break;
                }
                case Top20Warrant: {
                    listname = "topgainerw%";
                    break;
                }
                case Top20CBBC: {
                    listname = "topgainerc%";
                    break;
                }
                case BlueChips: {
                    listname = "hsicomp";
                    stocksRecord = "100";
                    break;
                }
                case RedChips: {
                    listname = "REDCHIP";
                    stocksRecord = "100";
                    break;
                }
                case HShares: {
                    listname = "HSHARES";
                    stocksRecord = "100";
                    break;
                }
            }

            stocksQuote = getService().StocksQuote(stocksRecord, "1", "hk"
                    , listname
                    , licenseType
                    , "Y"
                    , "s_symbol,s_altname1,s_altname2,s_longname,l_day_open,l_day_high,l_day_low,l_last,l_change,l_vol,l_prev,l_timestamp,l_chgpct,l_value"
                    , aucode);
        } else {
            stocksQuote = getService().StocksQuote_industry("hk"
                    , industryCode == null ? "" : industryCode
                    , licenseType
                    , pageNumber
                    , pageSize
                    , "Y"
                    , "s_symbol,s_altname1,s_altname2,s_longname,l_day_open,l_day_high,l_day_low,l_last,l_change,l_vol,l_prev,l_timestamp,l_chgpct,l_value"
                    , aucode);
        }

        return stocksQuote;
    }


}
