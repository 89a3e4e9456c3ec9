/*
 * Starts SecWebViewActivity2 from an explicit intent with a URL under contentUrlKey. It checks
 * that the WebView's last loaded URL equals the passed one exactly and that the bottom bar is
 * gone.
 */
package hk.com.lanberel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hk.com.lanberel.res.AppResources;

/** SecWebViewActivity2, started by intent as the manifest declares it: the page as passed. */
@RunWith(RobolectricTestRunner.class)
public class SecWebViewActivity2Test {

    @Test
    public void loadsThePassedPageUnchangedWithoutTheCloseBar() {
        // The address is only recorded by the shadow WebView and never fetched, so any host will
        // do.
        String url = "http://web-server.example:28180/disclaimer_eng.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecWebViewActivity2.class)
                .putExtra(SecWebViewActivity2.contentUrlKey, url);
        SecWebViewActivity2 activity = Robolectric.buildActivity(SecWebViewActivity2.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) activity.findViewById(AppResources.IdRes.web_view)).getLastLoadedUrl());
        // The bar must be GONE rather than INVISIBLE, so it takes no space.
        assertEquals(View.GONE, activity.findViewById(AppResources.IdRes.bottom_layout).getVisibility());
    }
}
