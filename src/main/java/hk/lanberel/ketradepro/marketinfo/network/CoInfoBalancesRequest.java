/*
 * Requests CoInfoBalances data for one stock code and one report period, cached under its toString
 * text. loadDataFromNetwork turns the period into a one-letter query value. It then calls the
 * service's CoInfoBalances with the market info URL, the fixed type "ibs", the code (null sent as
 * empty through FormatUtils.nullToEmpty), the charset name and an auth code read at call time.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.WrapperHolder;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import hk.lanberel.ketradepro.marketinfo.util.FormatUtils;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoBalances;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

public class CoInfoBalancesRequest extends BaseRequest<CoInfoBalances, MarketInfoInterface>
{
    private String code;
    private MarketInfoEnums.ReportPeriod period;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public MarketInfoEnums.ReportPeriod getPeriod() {
        return period;
    }

    public void setPeriod(MarketInfoEnums.ReportPeriod period) {
        this.period = period;
    }

    @Override
    public String toString() {
        return "CoInfoBalancesRequest{" +
                "code='" + code + '\'' +
                ", period=" + period +
                '}';
    }

    public CoInfoBalancesRequest(String code, MarketInfoEnums.ReportPeriod period) {
        super(CoInfoBalances.class, MarketInfoInterface.class);
        this.code = code;
        this.period = period;
    }

    @Override
    protected String createCacheKey() {
        // Because the key is toString, two requests with the same code and period, e.g. "00005"
        // and FullYear, produce the same key and share one cache entry.
        return toString();
    }

    @Override
    public CoInfoBalances loadDataFromNetwork() throws Exception {
        // period must be non-null, since switching on a null enum throws NullPointerException.
        // FullYear maps to "a" and HalfYear to "i"; any constant not listed leaves periodStr
        // empty, and the empty value is still sent.
        String periodStr = "";
        switch (period) {
            case FullYear:
                periodStr = "a";
                break;
            case HalfYear:
                periodStr = "i";
                break;
        }
        return getService().CoInfoBalances(AppSettings.getInstance().marketInfoUrl,
                "ibs", FormatUtils.nullToEmpty(code), AppSettings.getInstance().getCharsetName(),
                periodStr,
                WrapperHolder.getWrapperInstance().getLanberelWebServiceAuthCode());
    }
}
