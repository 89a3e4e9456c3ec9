/*
 * Hosts the market-info tab bar. It builds one fragment per NavPage tab and passes show, hide,
 * resume and pause events to the selected fragment only while the Quote tab is current. After each
 * tab change it broadcasts a disclaimer text. A shared instance is created lazily through
 * getInstance. Each tab selection pushes the previous tab index onto backStack, and
 * onBackButtonPressed pops them to walk back through earlier tabs, returning false once the stack
 * is empty.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.NavPage;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBar;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.listener.BackButtonListener;
import hk.com.lanberel.net.TradeSessionManager;

import java.util.ArrayList;

public final class MarketTabFragment extends FragmentCallbacks implements BackButtonListener {
	
	private static MarketTabFragment instance = null;
	/**
	 * Tab indexes to return to, with the most recent last; onTabSelected pushes them and
	 * onBackButtonPressed pops them.
	 */
	private ArrayList<Integer> backStack = new ArrayList<Integer> ();
	/**
	 * Index of the last selected tab, or -1 when none is recorded; onTabSelected pushes 0 in place
	 * of -1.
	 */
	private int previousTabIndex = -1;
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try {
			// Applies the user's index-bar setting to the index quote fragment; any failure is
			// printed and activity setup goes on.
			getIndexQuoteFragment().setIndexBarDisabled(TradeSessionManager.getInstance().getUserSetting().shouldIndexBarDisabled());
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
	

    @Override
    protected final BaseFragment createTabFragment(NavPage item) {

        BaseFragment fragment = null;

        // Quote and Market are built with the constructor and given an empty argument Bundle,
        // while the others come from their newInstance factories; a NavPage with no case here
        // returns null.
        switch(item) {

            case Quote:
                fragment = new QuoteFragment();
                fragment.setArguments(new Bundle());
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.tabQuote), AppResources.DrawableRes.tabQuoteIcon));
                break;
            case News:
                fragment = NewsFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.tabNews), AppResources.DrawableRes.tabNewsIcon));
                break;
            case Market:
                fragment = new StockTypeFragmentFactory();
                fragment.setArguments(new Bundle());
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.tabMarket), AppResources.DrawableRes.tabMarketIcon));
                break;
            case Dividend:
                fragment = DividendFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.tabDividend), AppResources.DrawableRes.tabDividendIcon));
                break;
            case Industry:
                fragment = IndustryFilterFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.tabIndustry), AppResources.DrawableRes.tabIndustryIcon));
                break;
            case CoInfo:
                fragment = CoInfoFragment.newInstance();
                fragment.setTabBarItem(new TabBarItem(getActivity().getString(AppResources.StringIds.tabCoInfo), AppResources.DrawableRes.tabCoInfoIcon));
                break;
        }

        return fragment;
    }
    
    @Override
	public final void onFragmentShown() {
		super.onFragmentShown();
		
		try{
		// Only the Quote tab's fragment is told it is shown, and only while this fragment is
		// visible.
		if(getCurrentTabItem() == NavPage.Quote && isVisible())
		{
			getSelectedFragment().onFragmentShown();
		}
		}
		catch(Throwable ex){
			ex.printStackTrace();
		}
	}
    
	@Override
	public final void onFragmentHidden() {
		super.onFragmentHidden();
		
		try{
		// Hiding is passed on without the visibility check, so the Quote fragment gets
		// onFragmentHidden even when this fragment is already not visible.
		if(getCurrentTabItem() == NavPage.Quote)
		{
			getSelectedFragment().onFragmentHidden();
		}
		}
		catch(Throwable ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		
		try{
		if(getCurrentTabItem() == NavPage.Quote && isVisible())
		{
			getSelectedFragment().onFragmentShown();
		}
		}
		catch(Throwable ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		
		try{
		if(getCurrentTabItem() == NavPage.Quote)
		{
			getSelectedFragment().onFragmentHidden();
		}
		}
		catch(Throwable ex){
			ex.printStackTrace();
		}
	}
    
	/**
	 * Lazily creates the shared instance with an empty argument Bundle; synchronized so that two
	 * threads cannot each create one.
	 */
	public static synchronized MarketTabFragment getInstance() {
		if (instance == null) {
			instance = new MarketTabFragment();
			Bundle args = new Bundle();
			instance.setArguments(args);
		}
		return instance;
	}
	
	@Override
	public final boolean onBackButtonPressed() {
		try{
		// With no earlier tab left, the index is reset and false is returned, so the back press is
		// not consumed here.
		if(backStack.size() <= 0)
		{
			previousTabIndex = -1;
			return false;
		}
		
		// The listener is detached while selectTab runs so that, if the tab bar reports the
		// change, onTabSelected does not push the restored tab again. Example: going from tab 0 to
		// tab 2 to tab 4 leaves [0, 2]; one back press selects 2 and leaves [0], and a second
		// selects 0 and resets previousTabIndex to -1.
		this.getTabBar().setTabBarListener(null);
		int restoredTabIndex = backStack.remove(backStack.size()-1);
		selectTab(restoredTabIndex);
		previousTabIndex = restoredTabIndex;
		this.getTabBar().setTabBarListener(this);
		
		if(backStack.size() == 0)
			previousTabIndex = -1;
		}
		catch(Throwable ex){
			ex.printStackTrace();
		}
		
		// A failure is printed, but the press still counts as handled.
		return true;
	}

	@Override
	public final void onTabSelected(TabBar tabBar, TabBarItem item) {
		super.onTabSelected(tabBar, item);
		
		try {
		// The current tab is read after super has handled the selection. Dividend and CoInfo get
		// their own disclaimer, News gets none, and every other tab gets the general text, each
		// posted with a delay argument of 100.
		if(getCurrentTabItem() == NavPage.Dividend || getCurrentTabItem() == NavPage.CoInfo)
		{
			AndroidUtils.postToMainThreadDelayed(new Runnable()
			{
				public void run() {
				AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra
				        ("AYUpdateDisclaimerAction", "AYUpdateDisclaimerActionKey",
				        		getString(AppResources.StringIds.disclaimerDividendCoInfo)));
				}
			} , 100);
		}
		else if(getCurrentTabItem() != NavPage.News)
		{
			AndroidUtils.postToMainThreadDelayed(new Runnable()
			{
				public void run() {
					AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra
					        ("AYUpdateDisclaimerAction", "AYUpdateDisclaimerActionKey",
					        		getString(AppResources.StringIds.disclaimerGeneral)));
				}
			} , 100);
		}
		}
		catch(Throwable ex)
		{
			
		}
		
		try{
		// Pushes the tab being left (0 when none was recorded), then remembers the new tab's
		// position as the one to push next time.
		if(previousTabIndex == -1)
			backStack.add(0);
		else
			backStack.add(previousTabIndex);
		
		previousTabIndex = tabBar.getItems().indexOf(item);
		}
		catch(Throwable ex){
			ex.printStackTrace();
		}
	}

}
