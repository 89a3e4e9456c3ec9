/*
 * Configures the RoboSpice Retrofit service that executes these requests: a default server URL, a
 * Jackson converter built on the shared mapper from BaseResponse, no Retrofit logging and three
 * worker threads. The request interceptor lets a request choose another base URL at call time: a
 * "specialServer" header's value replaces the request's apiUrl, and the header is removed before
 * sending.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import com.octo.android.robospice.retrofit.RetrofitJackson2SpiceService;

import hk.lanberel.ketradepro.marketinfo.util.ReflectUtils;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseResponse;

import java.util.List;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Header;
import retrofit.converter.Converter;
import retrofit.converter.JacksonConverter;

public class MarketInfoService extends RetrofitJackson2SpiceService
{
    private RequestInterceptor requestInterceptor;

    @Override
    protected String getServerUrl() {
        return "http://hk1.dzhintl.com/dzhi_qm/";
    }

    @Override
    protected Converter createConverter() {
        // use objectMapper from BaseResponse
        return new JacksonConverter(BaseResponse.getGlobalMapper());
    }
    /**
     * The interceptor is built once and reused if the builder is created again.
     */
    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        if (requestInterceptor == null) {
            requestInterceptor = new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    // a "specialServer" header redirects the request to another base URL and is then dropped
                    try {
                        // headers and apiUrl are fields on the object behind RequestFacade, read
                        // and written through ReflectUtils; any failure is printed and swallowed,
                        // so the request still goes out.
                        List<Header> headerList = (List<Header>) ReflectUtils.getField(request, "headers");
                        if (headerList != null) {
                            for (Header header : headerList) {
                                if (header.getName().equals("specialServer")) {
                                    // An empty header value leaves the base URL as it was, but the
                                    // header is still removed.
                                    if (header.getValue().length() > 0) {
                                        ReflectUtils.setField(request, "apiUrl", header.getValue());
                                    }
                                    // break follows the removal at once, so the for-each never
                                    // advances its iterator over the changed list; only the first
                                    // matching header is handled.
                                    headerList.remove(header);
                                    break;
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        return super.createRestAdapterBuilder()
                .setRequestInterceptor(requestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE);
    }

    /**
     * RoboSpice runs up to three requests at the same time.
     */
    @Override
    public int getThreadCount() {
        return 3;
    }

    @Override
    public int getThreadPriority() {
        return super.getThreadPriority();
    }
}
