package hk.lanberel.ketradepro.marketinfo.retrofitspice;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Base of the market-info requests: a Retrofit spice request whose subclasses name their own
 * cache key.
 */
public abstract class BaseRequest<T, R> extends RetrofitSpiceRequest<T, R> {

    public BaseRequest(Class<T> clazz, Class<R> retrofitedInterfaceClass) {
        super(clazz, retrofitedInterfaceClass);
    }

    protected abstract String createCacheKey();
}
