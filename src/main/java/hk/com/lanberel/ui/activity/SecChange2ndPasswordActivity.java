/*
 * Reuses Change2ndPasswordActivity with a different layout, and makes handleMessage and initViews
 * final no-ops so subclasses cannot change them. All other behaviour comes from the parent class.
 */
package hk.com.lanberel.ui.activity;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.net.ResponseListener;

public class SecChange2ndPasswordActivity extends Change2ndPasswordActivity
        implements FragmentCallbacks.FragmentListener, ResponseListener {

    /**
     * Same ".BOTTOM_BUTTON_HIDDEN" key text as ResetPasswordActivity, built from the running
     * package name.
     */
    public static String bottomButtonHiddenKey2  = ExtendedApplication.getAppContext().getPackageName() + ".BOTTOM_BUTTON_HIDDEN";
    private static boolean bottomButtonHidden2 = false;


    @Override
    public int getLayoutResourceId()    { return AppResources.LayoutIds.activity_sec_change_2nd_password; }
    @Override
    public final boolean handleMessage(final int msgType,final int requestId,final Object showDataObject) { return false; }
    @Override
    public final void initViews() { }
}
