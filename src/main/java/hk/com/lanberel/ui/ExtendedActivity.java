/*
 * Serves as the base for activities. onCreate applies the active theme, locks portrait
 * orientation, sets the subclass layout if it names one, calls initViews, and shows any message
 * passed in the launching intent under messagePromptAction. Resume and pause are reported to the
 * application object, and on resume a rooted device may be blocked by a dialog whose button
 * finishes the activity. Helpers find the action bar and footer fragments by id, close the
 * navigation drawer and hide the keyboard. They also show or hide one lazily built progress
 * dialog, shared by showProgress and hideProgress and attached to the topmost parent activity.
 */
package hk.com.lanberel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.logging.AppLogger;
import hk.com.lanberel.quote.RootDetector;
import hk.com.lanberel.quote.ThemeManager;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.ui.fragment.FooterBarFragment;

public abstract class ExtendedActivity extends Activity implements
FragmentCallbacks.FragmentListener, MessageHandler
{
    private ProgressDialog progressDialog = null; // used for showProgress and
                                                  // hideProgress

    public ExtendedActivity()
    {
        super();
        AppLogger.getAGlobal();
        AppLogger.logInfo("ExtendedActivity Contrustor called "
                + this.getClass().toString());

    }

    /**
     * Intent extra key prefixed with the package name and read in onCreate. It is built when the
     * class is first loaded, so the application context must already exist by then.
     */
    public static String messagePromptAction = ExtendedApplication
            .getAppContext().getPackageName() + ".MESSAGE_PROMPT";

    public abstract void initViews();

    /**
     * A subclass returns a layout id to have onCreate call setContentView with it; 0 skips that
     * call.
     */
    public int getLayoutResourceId() {
        return 0;
    }

    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so that the inflated views use
        // it.
        super.setTheme(ThemeManager.getInstance().getActiveAndroidTheme());
        AppLogger.getAGlobal();
        AppLogger.logInfo("ExtendedActivity onCreate called "
                + this.getClass().toString());
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // apply the active theme to the current activity as well
        if (ExtendedApplication.getCurrentActivity() != null) {
            ExtendedApplication.getCurrentActivity().setTheme(
                    ThemeManager.getInstance().getActiveAndroidTheme());
        }
        super.onCreate(savedInstanceState);
        if (getLayoutResourceId() != 0) {
            setContentView(getLayoutResourceId());
        }
        // initViews runs after the content view is set, so subclasses can look up their views
        // there.
        initViews();

        String promptMessage = getIntent().getStringExtra(
                messagePromptAction);
        if (promptMessage != null) UiUtils.getInstance().showMessageDialog(this,
                promptMessage);

    }

    /**
     * Returns null when the layout has no fragment with the footer id; a fragment of another type
     * there throws ClassCastException.
     */
    public FooterBarFragment getFooterBarFragment() {
        Fragment actionBarFragment = this.getFragmentManager().findFragmentById(
                AppResources.IdRes.footerBarFragment);
        if (actionBarFragment != null) {
            return (FooterBarFragment) actionBarFragment;
        } else {
            return null;
        }
    }

    public ActionBarFragment getActionBarFragment() {
        Fragment actionBarFragment = this.getFragmentManager()
                .findFragmentById(
                        AppResources.IdRes.actionBarFragment);
        if (actionBarFragment != null) {
            return (ActionBarFragment) actionBarFragment;
        } else {
            return null;
        }
    }

    protected final void closeNavigationDrawer() {

        // Does nothing without an action bar fragment; otherwise it finds the drawer layout
        // through that fragment's activity and closes every open drawer.
        if (getActionBarFragment() != null)
            ((DrawerLayout) getActionBarFragment().getActivity().findViewById(
                    AppResources.IdRes.drawer_layout))
                    .closeDrawers();

    }

    public void setFooterVisible(boolean visible) {
        FooterBarFragment footerBarFragment = getFooterBarFragment();
        if (footerBarFragment != null) {
            footerBarFragment.setVisible(visible);

        }
    }

    protected void onResume() {
        super.onResume();
        this.getClass().toString();
        new StringBuilder("onResume : ").append(getClass().getSimpleName());

        // The root check runs only when onActivityResumed2 returns true and the package name
        // equals one fixed value.
        if (ExtendedApplication.getInstance().onActivityResumed2(this)
                && getPackageName().equals("hk.com.lanberel.rhb.trade.de")) {
            // root detection
            if (RootDetector.isDeviceRooted()) {
                final Activity activity = this;
                int rootStringID = AppResources.StringIds.rootedDeviceMessage;
                if (activity != null) {
                    ExtendedApplication.getInstance();
                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                            activity, android.R.style.Theme_Holo_Dialog);
                    builder.setMessage(rootStringID);
                    builder.setCancelable(false);
                    // The dialog cannot be cancelled, so its one button, which finishes this
                    // activity, is the only way out.
                    builder.setPositiveButton(
                            AppResources.StringIds.positiveButtonLabel,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    finish();
                                }
                            });
                    runOnUiThread(new Runnable() {

                        public void run() {
                            builder.create().show();
                        }
                    });
                }
            }
        }
    }

    protected void onPause() {
        super.onPause();
        // Reports to the application that this activity went to the background; onResume reports
        // the opposite through onActivityResumed2.
        ExtendedApplication.getInstance().onActivityBackgrounded();

    }

    // topmost parent activity
    private Activity onConnectionLost() {
        
        Activity activity=this;
        
        // Follows getParent links until an activity has none; an activity that is not embedded in
        // another returns itself.
        while (activity.getParent()!=null) {
            activity=activity.getParent();
        }
        
        return activity;
    }
    
    /**
     * Hides the soft keyboard from whichever view of this activity has the focus.
     */
    public final void hideKeyboard() {
        View focused = getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * The dialog is built on the first call and reused afterwards. The show is posted with
     * runOnUiThread, so callers on any thread can use this method. Any Throwable while building or
     * showing is printed and swallowed, so callers never receive an exception.
     */
    public final void showProgress() {
        try {
            if (progressDialog == null) {
                // Parented on the topmost activity from onConnectionLost rather than on this one.
                progressDialog = new ProgressDialog(onConnectionLost(), AppResources.StyleIds.progressDialogTheme);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(AppResources.StringIds.progressMessage));
            }
            if (!progressDialog.isShowing()) {
                this.runOnUiThread(new Runnable() {

                    public void run() {
                        try {
                            progressDialog.setCancelable(false);
                            progressDialog.setIndeterminate(true);
                            progressDialog.show();

                        } catch (Throwable e) {

                            e.printStackTrace();
                        }

                    }
                });
            }

        } catch (Throwable e) {

            e.printStackTrace();
        }
    }

    /**
     * Does nothing if showProgress was never called. Otherwise it posts a dismiss to the UI
     * thread, where isShowing is checked first. The dialog object is kept, so the next
     * showProgress reuses it.
     */
    public final void hideProgress() {
        try {
            if (progressDialog != null) {
                {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            try {
                                if (progressDialog.isShowing()) progressDialog.dismiss();

                            } catch (Throwable e) {

                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        } catch (Throwable e) {

            e.printStackTrace();
        }
    }
}
