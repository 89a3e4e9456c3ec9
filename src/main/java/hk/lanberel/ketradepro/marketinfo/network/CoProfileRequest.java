/*
 * Requests CoInfoProfile data for one stock code, cached under its toString text.
 * loadDataFromNetwork calls the service's CoInfoProfile with the market info URL, the fixed type
 * "icp", the code, the charset name and an auth code from WrapperHolder.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.WrapperHolder;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.util.FormatUtils;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoProfile;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

public class CoProfileRequest
        extends BaseRequest<CoInfoProfile, MarketInfoInterface>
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
        return "CoProfileRequest{" +
                "code='" + code + '\'' +
                '}';
    }

    public CoProfileRequest(String code) {
        super(CoInfoProfile.class, MarketInfoInterface.class);
        this.code = code;
    }

    @Override
    protected String createCacheKey() {
        // Only the code forms the key, so the same code always maps to one cache entry.
        return toString();
    }

    @Override
    public CoInfoProfile loadDataFromNetwork() throws Exception {
        // A null code is sent as an empty string.
        return getService().CoInfoProfile(AppSettings.getInstance().marketInfoUrl,
                "icp", FormatUtils.nullToEmpty(code), AppSettings.getInstance().getCharsetName(),
                WrapperHolder.getWrapperInstance().getLanberelWebServiceAuthCode());
    }
}
