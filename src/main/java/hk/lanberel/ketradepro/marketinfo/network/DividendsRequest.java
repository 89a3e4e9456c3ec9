/*
 * Fetches one page of dividend announcements through the company-info endpoint, cached by page
 * number and size.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.WrapperHolder;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.models.Dividends;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

/** One page of the latest dividend announcements. */
public class DividendsRequest extends BaseRequest<Dividends, MarketInfoInterface> {
    private int pageNumber;
    private int pageSize;

    public DividendsRequest(int pageNumber, int pageSize) {
        super(Dividends.class, MarketInfoInterface.class);
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    @Override
    public String toString() {
        return "DividendsRequest{pageNumber=" + pageNumber + ", pageSize=" + pageSize + '}';
    }

    @Override
    protected String createCacheKey() {
        // Two requests with the same page number and size share one cache key, for example both
        // give DividendsRequest{pageNumber=1, pageSize=20}.
        return toString();
    }

    @Override
    public Dividends loadDataFromNetwork() throws Exception {
        // The market-info URL goes in as the special server header, and type "dra" selects the
        // dividend list on the shared ci.aspx path.
        return getService().Dividends(AppSettings.getInstance().marketInfoUrl,
                "dra", pageNumber, pageSize, AppSettings.getInstance().getCharsetName(),
                WrapperHolder.getWrapperInstance().getLanberelWebServiceAuthCode());
    }
}
