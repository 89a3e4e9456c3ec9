/*
 * Requests CoInfoDividends data for one stock code, cached under its toString text.
 * loadDataFromNetwork sends the market info URL, the fixed type "idr", the code, the charset name
 * and an auth code to the service's CoInfoDividends call.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.WrapperHolder;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.util.FormatUtils;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoDividends;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

public class CoInfoDividendsRequest
        extends BaseRequest<CoInfoDividends, MarketInfoInterface>
{
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "CoInfoDividendsRequest{" +
                "code='" + code + '\'' +
                '}';
    }

    public CoInfoDividendsRequest(String code) {
        super(CoInfoDividends.class, MarketInfoInterface.class);
        this.code = code;
    }

    @Override
    protected String createCacheKey() {
        // Only the code is in the key, so every request for the same code shares a cache entry.
        return toString();
    }

    @Override
    public CoInfoDividends loadDataFromNetwork() throws Exception {
        // A null code is sent as an empty string. The charset and auth code are read at each load
        // and are not part of the key.
        return getService().CoInfoDividends(AppSettings.getInstance().marketInfoUrl,
                "idr", FormatUtils.nullToEmpty(code), AppSettings.getInstance().getCharsetName(),
                WrapperHolder.getWrapperInstance().getLanberelWebServiceAuthCode());
    }
}
