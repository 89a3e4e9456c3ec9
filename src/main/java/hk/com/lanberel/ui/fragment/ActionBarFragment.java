/*
 * Builds the top navigation bar of a host activity and configures it from boolean extras on the
 * intent that started that activity. In onActivityCreated the buttons are looked up by id through
 * the activity, not through this fragment's own view, and each one's visibility and click action
 * are set once. The back controls finish the activity, and the drawer buttons open the left or
 * right drawer of the activity's DrawerLayout. The public setters let the host change the right
 * drawer, refresh button, back image button and header logo later. Each setter looks its views up
 * again and changes nothing unless both the target view and the DrawerLayout are found.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.quote.ThemeManager;
import hk.com.lanberel.ui.ExtendedFragment;

public class ActionBarFragment extends ExtendedFragment implements FragmentCallbacks.FragmentListener
{

    /**
     * Each key is prefixed with the running package name, so it is built when the class loads and
     * needs ExtendedApplication's context to exist by then. Callers put a boolean under these keys
     * in the intent that starts the host activity. When a key is absent, the paired default
     * applies: the left drawer button is shown and every other control is hidden.
     */
    public static String leftDrawerButtonVisibleExtra       = ExtendedApplication.getAppContext().getPackageName() + ".LEFTDRAWER_BUTTON_VISIBLE";
    private static boolean leftDrawerButtonVisibleDefault = true;

    public static String rightDrawerButtonVisibleExtra      = ExtendedApplication.getAppContext().getPackageName() + ".RIGHTDRAWER_BUTTON_VISIBLE";
    private static boolean rightDrawerButtonVisibleDefault = false;

    public static String portfolioRefreshButtonVisibleExtra = ExtendedApplication.getAppContext().getPackageName() + ".PORTFOLIO_REFRESH_BUTTON_VISIBLE";
    private static boolean portfolioRefreshButtonVisibleDefault = false;
    
    
    public static String backButtonVisibleExtra = ExtendedApplication.getAppContext().getPackageName() + ".BACK_BUTTON_VISIBLE";
    private static boolean backButtonVisibleDefault = false;
    
    public static String backImageButtonVisibleExtra = ExtendedApplication.getAppContext().getPackageName() + ".BACK_IMAGEBUTTON_VISIBLE";
    private static boolean backImageButtonVisibleDefault = false;
    
    
    /**
     * These fields are filled in onActivityCreated from the activity's views. They stay null
     * before that, or when the layout lacks the id, so the getters below can return null.
     */
    private ImageButton rightDrawerButton        = null;
    private ImageButton backImageButton        = null;
    private ImageButton portfolioRefreshButton   = null;
    @SuppressWarnings("unused")
    private ImageView headerLogoImageView = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated with attach set to false because the fragment manager adds the
        // returned view to the container itself.
        return inflater.inflate(AppResources.LayoutIds.action_bar_fragment, container, false);
    }

    
    

    public ImageButton getRightDrawerButton()
    {
        return rightDrawerButton;
    }

    public ImageButton getBackImageButton()
    {
        return backImageButton;
    }
    
    public ImageButton getPortfolioRefreshButton()
    {
        return portfolioRefreshButton;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Activity currentActivity = getActivity();
        Button backButton = (Button) currentActivity.findViewById(AppResources.IdRes.back_button);
        backImageButton = (ImageButton) currentActivity.findViewById(AppResources.IdRes.back_image_button);
        ImageButton leftDrawerToggle = (ImageButton) currentActivity.findViewById(AppResources.IdRes.left_drawer_button);
        rightDrawerButton = (ImageButton) currentActivity.findViewById(AppResources.IdRes.right_drawer_button);
        portfolioRefreshButton = (ImageButton) currentActivity.findViewById(AppResources.IdRes.portfolio_refresh_button);
        headerLogoImageView = (ImageView) currentActivity.findViewById(AppResources.IdRes.header_logo_image_view);
        DrawerLayout drawerLayout = (DrawerLayout) currentActivity.findViewById(AppResources.IdRes.drawer_layout);
        
        // Visibility comes only from the host activity's intent, not from fragment arguments, so a
        // screen configures its bar through the extras it was started with.
        Intent i = currentActivity.getIntent();
        boolean leftDrawerButtonVisible = i.getBooleanExtra(leftDrawerButtonVisibleExtra, leftDrawerButtonVisibleDefault);
        boolean rightDrawerButtonVisible = i.getBooleanExtra(rightDrawerButtonVisibleExtra, rightDrawerButtonVisibleDefault);
        boolean portfolioRefreshButtonVisible = i.getBooleanExtra(portfolioRefreshButtonVisibleExtra, portfolioRefreshButtonVisibleDefault);
        boolean backButtonVisible = i.getBooleanExtra(backButtonVisibleExtra, backButtonVisibleDefault);
        boolean backImageButtonVisible = i.getBooleanExtra(backImageButtonVisibleExtra, backImageButtonVisibleDefault);
        if (backButton != null)
        {
            // The text back button is shown only when it was requested, the app is not set to use
            // the image back button, and the package name is not one specific build. In every
            // other case it is hidden. For example, backButtonVisible true with useBackImageButton
            // true gives GONE.
            if(backButtonVisible && !ExtendedApplication.useBackImageButton)
            {
                if(!getActivity().getPackageName().equals("hk.com.lanberel.kdf.trade.de"))
                	backButton.setVisibility(View.VISIBLE);
                else
                    backButton.setVisibility(View.GONE);
            }
            else
                backButton.setVisibility(View.GONE);
        }
        if (backImageButton != null)
        {
            // This follows the reverse rule of the text button: the image button needs both the
            // extra and useBackImageButton. Together the two rules keep at most one back control
            // visible.
            if(backImageButtonVisible)
            {
                if(ExtendedApplication.useBackImageButton)
                    backImageButton.setVisibility(View.VISIBLE);
                else
                    backImageButton.setVisibility(View.GONE);
            }
            else
                backImageButton.setVisibility(View.GONE);
        }
        if (leftDrawerToggle != null)
        {
            if (leftDrawerButtonVisible)
                leftDrawerToggle.setVisibility(View.VISIBLE);
            else
                leftDrawerToggle.setVisibility(View.GONE);
        }

        // The right drawer button and the refresh button are first forced hidden, then the setters
        // apply the requested state. Those setters skip their change when no DrawerLayout exists,
        // so in an activity without drawers both buttons stay hidden whatever the extras say.
        if (rightDrawerButton != null)
            rightDrawerButton.setVisibility(View.GONE);

        // When the button is hidden, the right drawer is also locked closed, so a swipe cannot
        // open it either.
        setRightDrawerVisible(rightDrawerButtonVisible);

        if (portfolioRefreshButton != null)
            portfolioRefreshButton.setVisibility(View.GONE);

        setPortfolioRefreshButtonVisible(portfolioRefreshButtonVisible);
        
        new StringBuilder("ActionBarFragment : ").append(leftDrawerToggle).append(" ").append(rightDrawerButton).append(" ").append(drawerLayout);
        if (backButton != null)
        {
            // Both back controls close the host activity, which returns to the screen that started
            // it.
            backButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getActivity().finish();
                }
            });
        }
        if (backImageButton != null)
        {
            backImageButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getActivity().finish();
                }
            });
        }
        
        // The listener fetches the DrawerLayout again by id at click time instead of capturing the
        // local one. The null check here still requires the DrawerLayout to exist when the bar is
        // set up.
        if (leftDrawerToggle != null && drawerLayout != null)
        {
            leftDrawerToggle.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((DrawerLayout) getActivity().findViewById(AppResources.IdRes.drawer_layout)).openDrawer(Gravity.LEFT);
                }
            });
        }


        if (rightDrawerButton != null && drawerLayout != null)
        {
            rightDrawerButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((DrawerLayout) getActivity().findViewById(AppResources.IdRes.drawer_layout)).openDrawer(Gravity.RIGHT);
                }
            });
        }
        
        if (portfolioRefreshButton != null && drawerLayout != null)
        {
            portfolioRefreshButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getActivity();
                }
            });
        }
        // The background colour is read from the theme only here, so a later theme change appears
        // only when this method runs again.
        if (getView() != null)
            getView().setBackgroundColor(ThemeManager.getInstance().getNavHeaderColor());
    }


    /**
     * Keeps the right drawer's lock mode in step with its button: visible unlocks the drawer, and
     * hidden locks it closed. getActivity() must be non-null, so call this only while the fragment
     * is attached.
     */
    public void setRightDrawerVisible(boolean isVisble)
    {
        Activity currentActivity = getActivity();
        ImageButton rightDrawerToggle = (ImageButton) currentActivity.findViewById(AppResources.IdRes.right_drawer_button);
        DrawerLayout drawerLayout = (DrawerLayout) currentActivity.findViewById(AppResources.IdRes.drawer_layout);
        if (rightDrawerToggle != null && drawerLayout != null)
        {
            if (isVisble)
            {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
                rightDrawerToggle.setVisibility(View.VISIBLE);

            }
            else
            {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
                rightDrawerToggle.setVisibility(View.GONE);
            }
        }

    }
    /**
     * Looks the button up by id instead of using the field. It also requires the DrawerLayout even
     * though it never touches it, so nothing changes in an activity without one.
     */
    public void setPortfolioRefreshButtonVisible(boolean isVisble)
    {
        Activity currentActivity = getActivity();
        ImageButton portfolioRefreshButton = (ImageButton) currentActivity.findViewById(AppResources.IdRes.portfolio_refresh_button);
        DrawerLayout drawerLayout = (DrawerLayout) currentActivity.findViewById(AppResources.IdRes.drawer_layout);
        if (portfolioRefreshButton != null && drawerLayout != null)
        {
            if (isVisble)
            {
                portfolioRefreshButton.setVisibility(View.VISIBLE);
            }
            else
            {
                portfolioRefreshButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Unlike onActivityCreated, this applies the given flag directly and ignores both
     * useBackImageButton and the intent extra.
     */
    public void setbackImageButtonVisible(boolean isVisble)
    {
        Activity currentActivity = getActivity();
        ImageButton backImageButton = (ImageButton) currentActivity.findViewById(AppResources.IdRes.back_image_button);
        DrawerLayout drawerLayout = (DrawerLayout) currentActivity.findViewById(AppResources.IdRes.drawer_layout);
        if (backImageButton != null && drawerLayout != null)
        {
            if (isVisble)
                backImageButton.setVisibility(View.VISIBLE);
            else
                backImageButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * For "AShare", picks a logo per app language for language values 1, 2 and 3, and leaves the
     * image unchanged for any other value. Any other name restores the default logo. bgname must
     * not be null because equals is called on it. For example, "AShare" with language 2 loads
     * header_logo_ashare_lang2.
     */
    public void setheaderLogoImageViewbg(String bgname)
    {
    	Activity currentActivity = getActivity();
        ImageView headerLogoImageView = (ImageView) currentActivity.findViewById(AppResources.IdRes.header_logo_image_view);
        DrawerLayout drawerLayout = (DrawerLayout) currentActivity.findViewById(AppResources.IdRes.drawer_layout);
        if (headerLogoImageView != null && drawerLayout != null)
        {
        	if(bgname.equals("AShare")){
        		if(AppLanguage.getInstance().getCurrentAppLangauge() == 1)
        			headerLogoImageView.setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.header_logo_ashare_lang1));
        		else if(AppLanguage.getInstance().getCurrentAppLangauge() == 2)
        			headerLogoImageView.setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.header_logo_ashare_lang2));
        		else if(AppLanguage.getInstance().getCurrentAppLangauge() == 3)
        			headerLogoImageView.setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.header_logo_ashare_lang3));
        	}else
        		headerLogoImageView.setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.header_logo_default));
        }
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
	public final void initViews() {
		getActivity().findViewById(AppResources.IdRes.back_button);
	}

	/**
	 * The lifecycle notifications do nothing here, because the bar registers no session callback
	 * that would need to be added or removed.
	 */
	@Override
	public final void notifyAllChildWillAppear() {
		
	}

	@Override
	public final void notifyAllChildWillHidden() {
		
	}
}
