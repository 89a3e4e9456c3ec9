/*
 * Requests CoInfoRelates data for a stock code and a related type, cached under its toString text.
 * loadDataFromNetwork turns relatedType into a query value, calls the service's CoInfoRelates with
 * the market info URL, the code, the charset name and an auth code, and sorts a non-null result by
 * relatedType before returning it.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.WrapperHolder;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.util.FormatUtils;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoRelates;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseRequest;

public class CoInfoRelatesRequest extends BaseRequest<CoInfoRelates, MarketInfoInterface>
{
    /**
     * 3: 权证
     *
     *
     * 4: 相关CBBC
     */
    private int relatedType;
    private String code;

    public int getRelatedType() {
        return relatedType;
    }

    public void setRelatedType(int relatedType) {
        this.relatedType = relatedType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "CoInfoRelatesRequest{" +
                "relatedType=" + relatedType +
                ", code='" + code + '\'' +
                '}';
    }

    public CoInfoRelatesRequest(int relatedType, String code) {
        super(CoInfoRelates.class, MarketInfoInterface.class);
        this.relatedType = relatedType;
        this.code = code;
    }

    @Override
    protected String createCacheKey() {
        // Type and code together form the key, so type 3 and type 4 for the same code are cached
        // apart.
        return toString();
    }

    @Override
    public CoInfoRelates loadDataFromNetwork() throws Exception {
        // relatedType 3 selects "irw" and 4 selects "irc"; any other value leaves paramData empty
        // and the call is still made with that empty value.
        String paramData = "";
        switch(relatedType) {
            case 3:
                paramData = "irw";
                break;
            case 4:
                paramData = "irc";
                break;
        }
        CoInfoRelates coInfoRelates = getService().CoInfoRelates(AppSettings.getInstance().marketInfoUrl,
                paramData, FormatUtils.nullToEmpty(code), AppSettings.getInstance().getCharsetName(),
                WrapperHolder.getWrapperInstance().getLanberelWebServiceAuthCode());
        // The service result may be null; only a non-null result has its sort method called with
        // relatedType, and the same object is returned either way.
        if (coInfoRelates != null)
            coInfoRelates.sort(relatedType);
        return coInfoRelates;
    }
}
