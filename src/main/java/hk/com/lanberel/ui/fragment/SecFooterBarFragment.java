/*
 * Footer bar that shows a disclaimer text pushed to it by broadcast. A receiver is registered on
 * the application-wide context in onCreateView and unregistered in onDestroyView, so those two
 * callbacks must stay paired. onReceive accepts only the disclaimer action, reads the text extra
 * and writes it into the disclaimer_text view. openDisclaimer opens the disclaimer URL in a web
 * view.
 */
package hk.com.lanberel.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.res.AppResources;

public class SecFooterBarFragment extends FooterBarFragment {

    private DisclaimerReceiver mDisclaimerReceiver;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Register broadcast receiver to receive disclaimer text updates
        IntentFilter filter = new IntentFilter();
        // The same action string is checked again in onReceive before the extra is read.
        filter.addAction("AYUpdateDisclaimerAction");
        mDisclaimerReceiver = new DisclaimerReceiver();
        // From API 33 the receiver is flagged as not exported; older versions instead require
        // senders to hold an app-specific permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AndroidUtils.getGlobalContext().registerReceiver(mDisclaimerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AndroidUtils.getGlobalContext().registerReceiver(mDisclaimerReceiver, filter,
                    AndroidUtils.getGlobalContext().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        return inflater.inflate(AppResources.LayoutIds.sec_footer_bar, container, false);
    }

    @Override
    public void onDestroyView() {
        // The null check and the reset stop a second onDestroyView from unregistering twice, which
        // would throw IllegalArgumentException.
        if (mDisclaimerReceiver != null) {
            AndroidUtils.getGlobalContext().unregisterReceiver(mDisclaimerReceiver);
            mDisclaimerReceiver = null;
        }
        super.onDestroyView();
    }

    private final class DisclaimerReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                String disclaimerTxt;

                if (action.equals("AYUpdateDisclaimerAction") != true) {
                    return;
                }
                disclaimerTxt = (String) intent.getSerializableExtra("AYUpdateDisclaimerActionKey");
                if (disclaimerTxt == null) {
                    return;
                }
                try {
                    // getView() is null once the view is destroyed; that failure is caught here
                    // and the update is dropped.
                    TextView txtDisclaimer = getView().findViewById(AppResources.IdRes.disclaimer_text);
                    txtDisclaimer.setText(disclaimerTxt);
                } catch (Throwable e2) {
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void openDisclaimer() {
        // Nothing happens when no disclaimer URL is set.
        if (getDisclaimerURL() != null) {
            UiUtils.openWebViewActivity((Context) getActivity(), getDisclaimerURL());
        }
    }

    @Override
    public final void initViews() {
        // nothing to do here
    }
}
