/*
 * Requests CoInfoCashflows data for one stock code and report period, cached under its toString
 * text. loadDataFromNetwork maps the period to a one-letter value. It then calls the service's
 * CoInfoCashflows with the market info URL, the fixed type "icf", the code (null sent as empty),
 * the charset name and an auth code fetched from WrapperHolder at call time.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.WrapperHolder;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import hk.lanberel.ketradepro.marketinfo.util.FormatUtils;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoCashflows;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

public class CoInfoCashflowsRequest extends BaseRequest<CoInfoCashflows, MarketInfoInterface>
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

    public CoInfoCashflowsRequest(String code, MarketInfoEnums.ReportPeriod period) {
        super(CoInfoCashflows.class, MarketInfoInterface.class);
        this.code = code;
        this.period = period;
    }

    @Override
    protected String createCacheKey() {
        // The key is built from code and period, so changing either through the setters gives a
        // different key.
        return toString();
    }

    @Override
    public CoInfoCashflows loadDataFromNetwork() throws Exception {
        // A null period throws NullPointerException in this switch. FullYear becomes "a" and
        // HalfYear becomes "i"; any other constant leaves periodStr as the empty string that is
        // then sent.
        String periodStr = "";
        switch (period) {
            case FullYear:
                periodStr = "a";
                break;
            case HalfYear:
                periodStr = "i";
                break;
        }
        return getService().CoInfoCashflows(AppSettings.getInstance().marketInfoUrl,
                "icf", FormatUtils.nullToEmpty(code), AppSettings.getInstance().getCharsetName(),
                periodStr,
                WrapperHolder.getWrapperInstance().getLanberelWebServiceAuthCode());
    }
}
