/*
 * Shows a web page in a WebView. After the base activity sets the layout from getLayoutResourceId,
 * onCreate hides the progress overlay and applies the shared scale settings. It then loads the URL
 * passed under contentUrlKey with the current language key appended.
 */
package hk.com.lanberel.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.res.AppResources;

public class SecWebViewActivity extends ExtendedActivity implements
        FragmentCallbacks.FragmentListener {
    /**
     * Intent extra key built from the package name; the launching intent puts the base URL here.
     */
    public static String contentUrlKey = ExtendedApplication.getAppContext()
            .getPackageName() + ".CONTENT_URL";

    public SecWebViewActivity() {
        super();
    }

    /**
     * Left empty because onCreate sets up the views after super.onCreate returns.
     */
    public final void initViews() {

    }

    public int getLayoutResourceId() {

        return AppResources.LayoutIds.activitySecWebView;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView mWebview = (WebView) findViewById(AppResources.IdRes.webView);
		
		final RelativeLayout progressBarLayout = (RelativeLayout) findViewById(AppResources.IdRes.progressBarLayout);
		progressBarLayout.setVisibility(View.GONE);
        UiUtils.initWebViewScale(mWebview, this);
        String languageKey = AppLanguage.getInstance().getXMLMessageLanguageKey();
        // The language key is appended directly to the URL text; if the extra is missing, string
        // concatenation turns it into the text null before the key.
        mWebview.loadUrl(getIntent().getStringExtra(contentUrlKey)
                + languageKey);

    }

    public void onResume() {

        super.onResume();
    }

    public void onPause() {
        super.onPause();

    }

    /**
     * Handles no message and always returns false.
     */
    public final boolean handleMessage(int msgCode, int msgType, Object msg) {

        return false;
    }

}
