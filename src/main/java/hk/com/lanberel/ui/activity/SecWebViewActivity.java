/*
 * Shows a web page in a WebView, choosing the URL from intent extras and the app's current
 * language. onCreate builds contentUrl in one of two ways. If the application flag asks for it,
 * the language key is appended to the URL; otherwise a per-package rule may rewrite a language
 * segment in the URL, and the key is appended only when no rule applied. For one package with a
 * second statement URL, both pages are also fetched over HTTP on background threads. Each result
 * is stored in a shared field and buildHtmlData merges them on the main thread, replacing the
 * first page load.
 */
package hk.com.lanberel.ui.activity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.quote.HttpFetcher;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.ui.ExtendedActivity;

import java.io.IOException;

public class SecWebViewActivity extends ExtendedActivity implements FragmentCallbacks.FragmentListener {

    WebView webView;
    RelativeLayout bottomLayout;
    Button bottomButton;

    /**
     * Filled from OkHttp callback threads and read on the main thread by buildHtmlData; mergedHtml
     * keeps the last merged result.
     */
    private String pageHtml = null;
    private String extraHtml = null;
    private String mergedHtml = null;

    /**
     * Key for the page URL; contentUrlExtraKey is the optional second (statement) URL.
     */
    public static String contentUrlKey  = ExtendedApplication.getAppContext().getPackageName() + ".CONTENT_URL";
    public static String contentUrlExtraKey  = ExtendedApplication.getAppContext().getPackageName() + ".CONTENT_URL_EXTRA";
    @Override
    public int getLayoutResourceId()    { return AppResources.LayoutIds.activity_sec_web_view; }
    @Override
    public final boolean handleMessage(final int msgType,final int requestId,final Object showDataObject) { return false; }
    @Override
    public final void initViews() { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = (WebView)findViewById(AppResources.IdRes.web_view);
        bottomLayout = (RelativeLayout)findViewById(AppResources.IdRes.bottom_layout);
        bottomButton = (Button)findViewById(AppResources.IdRes.bottom_button);

        // One package gets UiUtils' dedicated WebView settings; every other build gets the scale
        // setup from initWebViewScale.
        if (getPackageName().toString().equals("hk.com.lanberel.posang.trade")) {
            UiUtils.setETNETWebviewSetting(webView);
        } else {
            UiUtils.initWebViewScale(webView, this);
        }

        // The bottom bar with a close button appears only for one package name and is hidden for
        // all others.
        if (getPackageName().toString().equals("hk.com.lanberel.kdf.trade.de")) {
            bottomLayout.setVisibility(View.VISIBLE);
            if (bottomButton != null) {
                bottomButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SecWebViewActivity.this.finish();
                    }
                });
            }
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

        // Language key appended to URLs in the appendLanguageKeyToUrl branch and in the default
        // path below.
        String appLanguageKey = AppLanguage.getInstance().getXMLMessageLanguageKey();

        String contentUrl;
        String tempStatementUrl = null;
        String loadUrl = null;
        boolean useDefault = true;

        // In this branch no per-package rewriting happens: both URLs simply get the language key
        // appended, and useDefault is turned off so it is not appended twice.
        if(ExtendedApplication.appendLanguageKeyToUrl) {
            loadUrl = getIntent().getStringExtra(contentUrlKey);
            contentUrl = getIntent().getStringExtra(contentUrlKey) + appLanguageKey;
            // The statement URL gets the suffix only when present; otherwise it stays null and no
            // merge fetch happens.
            tempStatementUrl = getIntent().getStringExtra(contentUrlExtraKey) != null
                    ? getIntent().getStringExtra(contentUrlExtraKey) + appLanguageKey : null;
            useDefault = false;

        } else {
            // In this branch the URLs start unmodified; useDefault stays true unless a package
            // rule below switches it off.
            loadUrl = getIntent().getStringExtra(contentUrlKey);
            contentUrl = getIntent().getStringExtra(contentUrlKey);
            tempStatementUrl = getIntent().getStringExtra(contentUrlExtraKey);
            useDefault = true;

            // Additional logic for language URL
            if (getPackageName().toString().equals("hk.com.lanberel.cmsec.trade")) {

                // The rewrite happens only when the URL contains "/tc/". With SC selected,
                // ".../tc/a.html" becomes ".../sc/a.html". A URL without the marker keeps
                // useDefault and gets the language key appended instead.
                if (contentUrl.contains("/tc/")) {
                    useDefault = false;
                    if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
                        // EN
                        contentUrl = contentUrl.replace("/tc/", "/en/");
                    } else if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
                        // SC
                        contentUrl = contentUrl.replace("/tc/", "/sc/");
                    } else {
                        // TC
                    }
                }

            } else if (getPackageName().toString().equals("hk.com.lanberel.hksec.trade")) {

                // Rewrites the query value: with EN selected, "page?lang=tw" becomes
                // "page?lang=en". Without "lang=tw" in the URL, the language key is appended as
                // the default.
                if (contentUrl.contains("lang=tw")) {
                    useDefault = false;
                    if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
                        // EN
                        contentUrl = contentUrl.replace("lang=tw", "lang=en");
                    } else if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
                        // SC
                        contentUrl = contentUrl.replace("lang=tw", "lang=zh");
                    } else {
                        // TC
                    }
                }

            } else if (getPackageName().toString().equals("hk.com.lanberel.posang.trade")) {

                // Zoom controls, wide viewport and JavaScript are enabled only when the "/big5/"
                // marker is present, alongside the language rewrite.
                if (contentUrl.contains("/big5/")) {
                    useDefault = false;
                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.getSettings().setSupportZoom(true);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDisplayZoomControls(true);

                    if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
                        // EN
                        contentUrl = contentUrl.replace("/big5/", "/eng/");
                    } else if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
                        // SC
                        contentUrl = contentUrl.replace("/big5/", "/gb/");
                    } else {
                        // TC
                    }
                }

            } else if (getPackageName().toString().equals("hk.com.lanberel.run.trade")) {

                // This package never falls back to appending the key. Only SC rewrites "/tc/" to
                // "/sc/"; EN and TC both load the "/tc/" URL unchanged.
                useDefault = false;
                if (contentUrl.contains("/tc/") &&
                        AppLanguage.getInstance().getCurrentAppLangauge() != 1) {
                    if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
                        // SC
                        contentUrl = contentUrl.replace("/tc/", "/sc/");
                    } else {
                        // TC + EN
                        // Default, do nothing //
                    }
                }

            } else if (getPackageName().toString().equals("hk.com.lanberel.sstar.trade")) {

                // The base path is English here. With SC selected, ".../eng/a.html" becomes
                // ".../cn/a.html"; with any other non-EN language it becomes ".../a.html".
                useDefault = false;
                if (contentUrl.contains("/eng/") &&
                        AppLanguage.getInstance().getCurrentAppLangauge() != 1) {
                    if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
                        // SC
                        contentUrl = contentUrl.replace("/eng/", "/cn/");
                    } else {
                        // TC
                        contentUrl = contentUrl.replace("/eng/", "/");
                    }
                }

            } else if (getPackageName().toString().equals("hk.com.lanberel.weling.trade")) {
                // These packages load the intent URL exactly as given, with no rewrite and no
                // language key.
                useDefault = false;
            } else if (getPackageName().toString().equals("hk.com.lanberel.jasia.trade")) {
                useDefault = false;
            } else if (getPackageName().toString().equals("hk.com.lanberel.cbl.trade")) {
                useDefault = false;
            } else if (getPackageName().toString().equals("hk.com.lanberel.elong.trade")) {
                useDefault = false;
            } else if (getPackageName().toString().equals("hk.com.lanberel.aif.trade")) {
                useDefault = false;
            } else if (getPackageName().toString().equals("hk.com.lanberel.blackw.trade")) {
                useDefault = false;
            } else if (getPackageName().toString().equals("hk.com.lanberel.trade")) {
                useDefault = false;
            } else if (getPackageName().toString().equals("hk.com.lanberel.opus.trade")) {
                useDefault = false;
            }
        }

        // Load content URL
        {
            // If no value from reconstructed content URL
            if (useDefault) {
                // Rebuilds from the raw extra, so the key is appended to the original URL, not to
                // any partly processed value.
                contentUrl = getIntent().getStringExtra(contentUrlKey) + appLanguageKey;
            }
            // Clearing the cache first makes each open fetch the page fresh rather than showing a
            // cached copy.
            webView.clearCache(true);
            webView.loadUrl(contentUrl);
            // The raw intent URL, without language changes, serves as the base for resolving
            // relative links in the merged HTML.
            final String baseUrl = loadUrl;

            // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
            // it to an external browser; both overrides do nothing.
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }

            });

            // The merge path runs only for one package and only when a statement URL exists; the
            // plain loadUrl above is shown until the merged HTML replaces it.
            if (getPackageName().toString().equals("hk.com.lanberel.posang.trade") && tempStatementUrl !=null) {

                try {


                    // The main page is fetched again from the same language URL as the page
                    // loaded above, to be merged with the statement.
                    HttpFetcher.getInstance().enqueueGet(contentUrl, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) { }
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // A non-success status closes the body and throws, so pageHtml stays
                            // null for this request.
                            if (!response.isSuccessful()) {
                                response.body().close();
                                throw new IOException("Unexpected code " + response);
                            }
                            try {
                                // Decoded as UTF-8 and stored on the OkHttp callback thread for
                                // the main-thread merge.
                                pageHtml = new String(response.body().bytes(), "UTF-8");
                                // The WebView must be touched on the main thread, so the merge and
                                // reload are posted there after 100 ms.
                                ExtendedApplication.getInstance().postOnMainThread(100L, new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // This local variable shadows the field of the same
                                            // name; buildHtmlData updates the field itself.
                                            String mergedHtml = buildHtmlData();
                                            webView.loadDataWithBaseURL(baseUrl, mergedHtml, "text/html", "UTF-8", null);
                                        } catch (Throwable t) {
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    });
                    // The two fetches run in parallel and each reloads the WebView on arrival.
                    // When the page arrives first it is shown alone, and whichever result arrives
                    // second produces the merged page.
                    HttpFetcher.getInstance().enqueueGet(tempStatementUrl, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // A failed statement fetch leaves extraHtml null, so only the main
                            // page is ever shown from this path.
                            if (!response.isSuccessful()) {
                                response.body().close();
                                throw new IOException("Unexpected code " + response);
                            }
                            try {
                                extraHtml = new String(response.body().bytes(), "UTF-8");
                                ExtendedApplication.getInstance().postOnMainThread(100L, new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String mergedHtml = buildHtmlData();
                                            webView.loadDataWithBaseURL(baseUrl, mergedHtml, "text/html", "UTF-8", null);
                                        } catch (Throwable t) {
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    });


                } catch (Exception e) {
                }
            }
        }
    }

    // Inserts the extra page body before the main page's closing body tag
    public final String buildHtmlData() {
        // Result is the merged page if one has ever been built, otherwise the main page alone,
        // otherwise null.
        String htmlData = null;


        // Every "</body>" is replaced by the trimmed extra HTML and one "</body>" is appended. For
        // example, pageHtml "<body>A</body>" and extraHtml "B" give "<body>AB</body>".
        if (pageHtml != null && extraHtml != null) {
            mergedHtml = pageHtml.trim()
                    .replace("</body>", extraHtml.trim()) + "</body>";
        }

        // mergedHtml persists once built, so later calls keep returning the merged result.
        if ( mergedHtml != null) {
            htmlData = mergedHtml;
        } else if (pageHtml != null) {
            htmlData = pageHtml;
        }



        return htmlData;
    }

    @Override
    public void onResume()  { super.onResume(); }

    @Override
    public void onPause()   { super.onPause(); }
}
