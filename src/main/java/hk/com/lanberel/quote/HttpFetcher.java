package hk.com.lanberel.quote;

import a.u;
import a.x;

import java.util.concurrent.TimeUnit;

public final class HttpFetcher {
    private static HttpFetcher instance = new HttpFetcher();
    private u client;

    public static HttpFetcher getInstance() {
        return instance;
    }

    private HttpFetcher() {
        try {
            client = new u.a_2().a(10L, TimeUnit.SECONDS).a(TimeUnit.SECONDS).b(10L, TimeUnit.SECONDS).a();
        } catch (Throwable e) {
            client = new u();
        }

    }

    public final void enqueueGet(String url, a.f callback) throws Exception {
        x request = new x.a_2().a(url).a();
        client.a(request).a(callback);
    }

    public final void enqueueGetWithTimeout(String url, a.f callback) throws Exception {
        u timeoutClient = client.t().a(11000L, TimeUnit.MILLISECONDS).b(5000L, TimeUnit.MILLISECONDS).a();
        x request = (new x.a_2()).a(url).a();
        timeoutClient.a(request).a(callback);
    }
}
