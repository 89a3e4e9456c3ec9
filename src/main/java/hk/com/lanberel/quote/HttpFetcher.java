/*
 * Keeps one shared OkHttp client with 10-second connect and read timeouts and sends asynchronous
 * GET requests through it. The caller's Callback receives the outcome on OkHttp's threads.
 */
package hk.com.lanberel.quote;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

public final class HttpFetcher {
    private static HttpFetcher instance = new HttpFetcher();
    private OkHttpClient client;

    public static HttpFetcher getInstance() {
        return instance;
    }

    private HttpFetcher() {
        try {
            // If building the configured client throws, a default OkHttpClient is used instead.
            client = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).build();
        } catch (Throwable e) {
            client = new OkHttpClient();
        }

    }

    public final void enqueueGet(String url, Callback callback) throws Exception {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(callback);
    }

    public final void enqueueGetWithTimeout(String url, Callback callback) throws Exception {
        // newBuilder shares the base client's connection pool and dispatcher and only changes the
        // timeouts for this call: 11 seconds to connect, 5 seconds to read.
        OkHttpClient timeoutClient = client.newBuilder().connectTimeout(11000L, TimeUnit.MILLISECONDS).readTimeout(5000L, TimeUnit.MILLISECONDS).build();
        Request request = (new Request.Builder()).url(url).build();
        timeoutClient.newCall(request).enqueue(callback);
    }
}
