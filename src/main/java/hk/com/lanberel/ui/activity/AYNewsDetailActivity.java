/*
 * News detail screen that runs the NewsDetailActivity article view inside this app's layout. On
 * resume and pause it reports to the application object as a ForegroundListener. At creation it
 * points the footer's disclaimer link at a URL for the current language. createIntent builds the
 * launch intent with the article extras and the action bar flags this screen needs.
 */
package hk.com.lanberel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import hk.lanberel.ketradepro.marketinfo.activities.NewsDetailActivity;
import hk.lanberel.ketradepro.marketinfo.util.FormatUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.ForegroundListener;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.ui.fragment.FooterBarFragment;

public class AYNewsDetailActivity extends NewsDetailActivity {
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The cast throws when the application object is not a ForegroundListener; the empty
            // catch swallows that, so resuming never fails over it.
            final ForegroundListener foregroundListener = (ForegroundListener) getApplication();
            foregroundListener.onActivityResumed(this);
        } catch (Throwable t) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            final ForegroundListener foregroundListener = (ForegroundListener) getApplication();
            // Every pause is reported as going to the background, and failures are swallowed as in
            // onResume.
            foregroundListener.onBackground();
        } catch (Throwable t) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate sets the content view, or
        // Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The footer is looked up by id and given the URL prefix followed by the language key; a
        // missing or differently typed fragment is printed and ignored.
        try {
            ((FooterBarFragment)this.getFragmentManager().findFragmentById(AppResources.IdRes.footerBarFragment)).setDisclaimerURL(ExtendedApplication.disclaimerUrlPrefix + ((AppLanguage.getInstance().getXMLMessageLanguageKey())));
        } catch (Exception e) {e.printStackTrace();}
    }


    @Override
    final protected int getLayoutId() {
        return AppResources.LayoutIds.newsDetail;
    }


    public static Intent createIntent(Context context, String articleid, String articletitle) {
        Intent intent = new Intent(context, AYNewsDetailActivity.class);
        intent.putExtra("newsID", FormatUtils.nullToEmpty(articleid));
        intent.putExtra("newsTitle", FormatUtils.nullToEmpty(articletitle));

        // The detail screen shows both back controls and hides the left drawer button.
        intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
        intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
        intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
        return intent;
    }
}
