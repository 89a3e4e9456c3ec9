/*
 * Shows DisclaimerActivity's behaviour with a different layout and an empty initViews.
 */
package hk.com.lanberel.ui.activity;

import hk.com.lanberel.res.AppResources;

public class SecDisclaimerActivity extends DisclaimerActivity {
    @Override
    public int getLayoutResourceId()    { return AppResources.LayoutIds.activity_sec_disclaimer; }
    @Override
    public final void initViews() { }

}
