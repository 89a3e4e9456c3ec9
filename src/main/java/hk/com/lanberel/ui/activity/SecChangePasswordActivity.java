/*
 * Reuses ChangePasswordActivity with a different layout, and makes handleMessage and initViews
 * final no-ops so subclasses cannot change them. Everything else is inherited unchanged.
 */
package hk.com.lanberel.ui.activity;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.net.ResponseListener;

public class SecChangePasswordActivity extends ChangePasswordActivity
        implements FragmentCallbacks.FragmentListener, ResponseListener {

    /**
     * Same package-based ".BOTTOM_BUTTON_HIDDEN" key string as the other password screens.
     */
    public static String bottomButtonHiddenKey3  = ExtendedApplication.getAppContext().getPackageName() + ".BOTTOM_BUTTON_HIDDEN";
    private static boolean bottomButtonHidden3 = false;

    @Override
    public int getLayoutResourceId()    { return AppResources.LayoutIds.activity_sec_change_password; }
    @Override
    public final boolean handleMessage(final int msgType,final int requestId,final Object showDataObject) { return false; }
    @Override
    public final void initViews() { }
}
