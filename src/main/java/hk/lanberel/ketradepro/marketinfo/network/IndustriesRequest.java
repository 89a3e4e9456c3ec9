/*
 * Requests Industries data with a fixed mp value, cached under its toString text, and sends the
 * market info URL, mp and an auth code.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.WrapperHolder;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.models.Industries;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

public class IndustriesRequest extends BaseRequest<Industries, MarketInfoInterface>
{
    /**
     * mp has no setter and is always "N", so every instance produces the same key and shares one
     * cache entry.
     */
    private String mp = "N";

    @Override
    public String toString() {
        return "IndustriesRequest{" +
                "mp='" + mp + '\'' +
                '}';
    }

    public IndustriesRequest() {
        super(Industries.class, MarketInfoInterface.class);
    }

    @Override
    protected String createCacheKey() {
        return toString();
    }

    @Override
    public Industries loadDataFromNetwork() throws Exception {
        return getService().Industries(AppSettings.getInstance().marketInfoUrl,
                mp, WrapperHolder.getWrapperInstance().getLanberelWebServiceAuthCode());
    }
}
