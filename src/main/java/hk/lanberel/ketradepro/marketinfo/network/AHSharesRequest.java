/*
 * Asks the MarketInfoInterface service for AHShares data for one license type, as a BaseRequest
 * whose cache key is its own toString text. Each loadDataFromNetwork call reads the current locale
 * tag and an auth code from WrapperHolder, then passes them with licenseType to the service's
 * AHShares call at a fixed base URL.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.WrapperHolder;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.models.AHShares;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

public class AHSharesRequest extends BaseRequest<AHShares, MarketInfoInterface>
{
    private int     licenseType;

    /** 語言 */
    private String language = "";

    public int getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(int licenseType) {
        this.licenseType = licenseType;
    }

    public AHSharesRequest(int licenseType) {
        super(AHShares.class, MarketInfoInterface.class);
        this.licenseType = licenseType;
    }

    @Override
    public String toString() {
        return "AHSharesRequest{" +
                "licenseType=" + licenseType +
                ", language='" + language + '\'' +
                '}';
    }

    @Override
    protected String createCacheKey() {
        // The key includes language, which stays empty until loadDataFromNetwork first runs and
        // afterwards holds the locale tag from the most recent load.
        return toString();
    }
    @Override
    public AHShares loadDataFromNetwork() throws Exception {
        language = AppSettings.getInstance().getLocaleTag();
        String authcode = WrapperHolder.getWrapperInstance().getNVQuoteWebServiceAuthCode();
        return getService().AHShares("http://hk1.dzhintl.com/dzhi_qm/",
                licenseType, language, authcode);
    }
}
