/*
 * Shows the page at the intent's content URL in a WebView, exactly as given, with no language
 * rewriting and no HTML merging. A close button bar is shown only for one package name. The layout
 * and extra key are the same as in SecWebViewActivity, so callers can start either screen with the
 * same intent extra.
 */
package hk.com.lanberel.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.ui.ExtendedActivity;

public class SecWebViewActivity2 extends ExtendedActivity implements FragmentCallbacks.FragmentListener {

    /**
     * Same string as SecWebViewActivity.contentUrlKey, since both are built from the package name
     * plus ".CONTENT_URL".
     */
    public static String contentUrlKey  = ExtendedApplication.getAppContext().getPackageName() + ".CONTENT_URL";

    @Override
    public int getLayoutResourceId()    { return AppResources.LayoutIds.activity_sec_web_view; }
    @Override
    public final boolean handleMessage(final int msgType,final int requestId,final Object showDataObject) { return false; }
    @Override
    public final void initViews() { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = (WebView)findViewById(AppResources.IdRes.web_view);
        RelativeLayout bottomLayout = (RelativeLayout)findViewById(AppResources.IdRes.bottom_layout);
        Button bottomButton = (Button)findViewById(AppResources.IdRes.bottom_button);

        // Only this package name shows the bottom bar, whose button closes the screen; every other
        // build hides it.
        if (getPackageName().toString().equals("hk.com.lanberel.kdf.trade.de")) {
            bottomLayout.setVisibility(View.VISIBLE);
            if (bottomButton != null) {
                bottomButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SecWebViewActivity2.this.finish();
                    }
                });
            }
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

        String appLanguageKey = AppLanguage.getInstance().getXMLMessageLanguageKey();

        String contentUrl;

        // Used as-is, with no language key appended.
        contentUrl = getIntent().getStringExtra(contentUrlKey);

        // Load content URL
        {
            // Cache is cleared so the page is fetched fresh each time the screen opens.
            webView.clearCache(true);
            webView.loadUrl(contentUrl);
        }
    }

    @Override
    public void onResume()  { super.onResume(); }

    @Override
    public void onPause()   { super.onPause(); }
}
