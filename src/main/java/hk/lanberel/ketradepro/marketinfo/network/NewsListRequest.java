/*
 * Requests a page of news, either a market list by category or news for one stock. Callers pick
 * the kind with setQueryLatestNews or setQueryCompanyNews and the page with setRequest before
 * loading; listType must be set by then. loadDataFromNetwork takes the company route when listType
 * is Company and the category route otherwise, passing page number, page size and the locale tag.
 * The cache key is toString over all fields.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import hk.lanberel.ketradepro.marketinfo.util.InputValidator;
import hk.lanberel.ketradepro.marketinfo.models.Newses;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

import java.util.Date;

public class NewsListRequest
        extends BaseRequest<Newses, MarketInfoInterface>
{
    /** 新聞類型 */
    private MarketInfoEnums.NewsCategory listType;

    private Date date;

    /** stockCode */
    private String stockCode;

    /** market */
    private int market;

    /** 頁碼  */
    private int pageNumber;

    /** 每頁記錄數  */
    private int pageSize;

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Values left over from an earlier setQueryCompanyNews call, stockCode and market, stay in the
     * fields and so in the key.
     */
    public void setQueryLatestNews(MarketInfoEnums.NewsCategory listType, Date date) {
        this.listType = listType;
        this.date     = date;
    }

    /**
     * Forces the Company category, which makes loadDataFromNetwork take the company route built
     * from stockCode.
     */
    public void setQueryCompanyNews(String stockCode, int market) {
        this.listType = MarketInfoEnums.NewsCategory.Company;
        this.stockCode = stockCode;
        this.market = market;
    }

    /**
     * pageNumber and pageSize stay 0 until set and are sent as given.
     */
    public void setRequest(int pageNumber, int pageSize) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    @Override
    public String toString() {
        return "NewsListRequest{" +
                "listType=" + listType +
                ", date=" + date +
                ", stockCode='" + stockCode + '\'' +
                ", market=" + market +
                ", pageNumber=" + pageNumber +
                ", pageSize=" + pageSize +
                '}';
    }

    public NewsListRequest() {
        super(Newses.class, MarketInfoInterface.class);
    }

    @Override
    protected String createCacheKey() {
        return toString();
    }

    @Override
    public Newses loadDataFromNetwork() throws Exception {
        Newses result;
        // 個股新聞抓取路由不一樣
        if (listType == MarketInfoEnums.NewsCategory.Company) {
            // An invalid code, as InputValidator judges it, sends an empty stock parameter; a
            // valid one becomes "code.region", e.g. formatStockCode returning X and getRegionCode
            // returning Y gives "X.Y".
            String stockCodeParam = "";
            if (InputValidator.isValid(stockCode))
                stockCodeParam = String.format("%s.%s",
                        AppSettings.formatStockCode(stockCode),
                        AppSettings.getRegionCode());
            result = getService().NewsList_Company("http://hk1.dzhintl.com/dzhi_news/",
                    pageNumber, pageSize, stockCodeParam, AppSettings.getInstance().getLocaleTag());
        }
        else {
            // 新聞類別
            String newsType;
            // A null listType reaches this switch and throws NullPointerException. HK, GGT, CN and
            // HGT map to their own category codes; any other non-Company category falls back to
            // "HKEX".
            switch (listType) {
                case HK:
                    newsType = "HK-SHS-MKT";
                    break;
                case GGT:
                    newsType = "HKSH-SHS";
                    break;
                case CN:
                    newsType = "A-SHS-MKT";
                    break;
                case HGT:
                    newsType = "SHHK-SHS";
                    break;
                default:
                    newsType = "HKEX";
                    break;
            }
            // Market lists use the keUrl setting, while the company route uses a fixed base URL.
            result = getService().NewsList(AppSettings.getInstance().keUrl,
                    pageNumber, pageSize, newsType, AppSettings.getInstance().getLocaleTag());
        }
        return result;
    }
}
