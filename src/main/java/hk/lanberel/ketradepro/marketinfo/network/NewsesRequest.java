/*
 * Requests Newses data for one news ID, cached under its toString text, by calling the service's
 * Newses with a fixed news base URL, the ID and the current locale tag.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.util.FormatUtils;
import hk.lanberel.ketradepro.marketinfo.models.Newses;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

public class NewsesRequest
        extends BaseRequest<Newses, MarketInfoInterface>
{
    private String newsID;

    public String getNewsID() {
        return newsID;
    }

    public void setNewsID(String newsID) {
        this.newsID = newsID;
    }

    @Override
    public String toString() {
        return "NewsesRequest{" +
                "newsID='" + newsID + '\'' +
                '}';
    }

    public NewsesRequest(String newsID) {
        super(Newses.class, MarketInfoInterface.class);
        this.newsID = newsID;
    }

    @Override
    protected String createCacheKey() {
        // Only the ID is in the key; the locale tag read during loading is not.
        return toString();
    }

    @Override
    public Newses loadDataFromNetwork() throws Exception {
        // A null newsID is sent as an empty string.
        return getService().Newses("http://hk1.dzhintl.com/dzhi_news/",
                FormatUtils.nullToEmpty(newsID), AppSettings.getInstance().getLocaleTag());
    }
}
