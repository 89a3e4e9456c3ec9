/*
 * Provides a footer bar with one status text line and a disclaimer button that opens
 * DisclaimerActivity. onActivityCreated finds both views through the host activity and wires up
 * the button. The setText and setLastUpdated methods look the same text view up again on each
 * call, so they too need the fragment attached. FundIOListFragment, for example, calls
 * setLastUpdated when a cash response arrives.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.DisclaimerActivity;

public class FooterBarFragment extends ExtendedFragment implements FragmentCallbacks.FragmentListener
{

    public static String footerVisibleExtra = ExtendedApplication.getAppContext().getPackageName() + ".FOOTER_VISIBLE";
    
    /**
     * This is set through setDisclaimerURL and read through the protected getter. openDisclaimer
     * in this class does not pass it along.
     */
    private String disclaimerUrl = null;
    private TextView rightFooterBarTimeTextView = null;
    

    public FooterBarFragment(){
    	
    }
    
    public void setDisclaimerURL(String disclaimerURL)
    {
    	this.disclaimerUrl =disclaimerURL;
    }
    protected final String getDisclaimerURL()
    {
		return this.disclaimerUrl;
    }

    public TextView getRightFooterBarTimeTextView()
    {
        return rightFooterBarTimeTextView;
    }




    public int getLayoutResourceId() {
        return AppResources.LayoutIds.footer_bar_fragment;
    }











    @Override
	public void onStart() {
		super.onStart();
		getArguments();
	}
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Activity currentActivity = getActivity();
        currentActivity.getIntent().getBooleanExtra(footerVisibleExtra, false);
        // The disclaimer button must be in the activity layout, because its listener is set
        // without a null check.
        Button disclaimerButton = (Button) currentActivity.findViewById(AppResources.IdRes.disclaimer_button);
        rightFooterBarTimeTextView = (TextView) currentActivity.findViewById(AppResources.IdRes.footer_bar_text_view);
        disclaimerButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                openDisclaimer();
            }
        });
    }

    public void setText(int resourceId)
    {
        TextView textView = (TextView) getActivity().findViewById(AppResources.IdRes.footer_bar_text_view);
        // The text is resolved from a string resource id; the String overload below writes the
        // text unchanged.
        textView.setText(getString(resourceId));

    }

    public void setText(String textString)
    {
        TextView textView = (TextView) getActivity().findViewById(AppResources.IdRes.footer_bar_text_view);
        textView.setText(textString);
    }

    public void setLastUpdated(String date)
    {
        TextView textView = (TextView) getActivity().findViewById(AppResources.IdRes.footer_bar_text_view);
        // The text is built as "<localized last-updated label> : <date>", with the date inserted
        // exactly as given. For example, label L and date D give "L : D".
        textView.setText(String.format("%s : %s", AppLanguage.getInstance().getStringById(AppResources.StringIds.last_updated), date));
    }

    protected void openDisclaimer()
    {
        Intent intent = new Intent(getActivity(), DisclaimerActivity.class);

        // The disclaimer screen asks for both back controls and no left drawer button.
        // ActionBarFragment then shows whichever back control useBackImageButton allows.
        // bottomButtonHiddenKey is passed on to DisclaimerActivity.
        intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
        intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
        intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
        intent.putExtra(DisclaimerActivity.bottomButtonHiddenKey, true);
        startActivity(intent);
    }

	@Override
	public void initViews() {
		getView();
	}

	@Override
	public final void notifyAllChildWillAppear() {
		
	}

	@Override
	public final void notifyAllChildWillHidden() {
		
	}
	
	
	
}
