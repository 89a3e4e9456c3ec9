/*
 * Gives subclasses a toolbar with its own title view: setContentView installs the toolbar as the
 * support action bar and hides the built-in title, and onTitleChanged copies each activity title
 * into the custom TextView.
 */
package hk.lanberel.ketradepro.marketinfo.activities;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import hk.lanberel.ketradepro.AppResources;

/**
 * Base activity for any activity with a toolbar and a custom title
 */

public class NavigationBarActivity extends AppCompatActivity {

    // ===========================================================
    // Fields
    // ===========================================================

    protected Toolbar toolbar;
    protected TextView titleView;

    // ===========================================================
    // Overrides
    // ===========================================================

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The layout passed in must contain a view with toolbarId, and the title view is then
        // looked up inside that toolbar.
        toolbar = (Toolbar) findViewById(AppResources.ViewIds.toolbarId);
        setSupportActionBar(toolbar);

        // Get custom title
        titleView = (TextView) toolbar.findViewById(AppResources.ViewIds.titleViewId);

        // Set toolbar use custom title
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // titleView stays null until setContentView has run, so a title set before then goes only
        // to the framework.
        if (titleView != null)
            titleView.setText(title);
    }
}
