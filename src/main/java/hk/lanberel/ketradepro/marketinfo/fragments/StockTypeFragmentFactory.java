/*
 * Creates the fragment for one market tab from a RankingList value and labels it with a tab bar
 * item taken from the activity's strings. Indexes gets an IndexesFragment, and each listed ranking
 * type gets a StreamingTableStockFragment; any value not listed gives null. The stock type is then
 * set on the result when it is a MarketTableStockFragment.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.RankingList;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.com.lanberel.res.AppResources.StringIds;

public final class StockTypeFragmentFactory extends MarketTabsFragment {

	/**
	 * getActivity() is used for every label, so this must run while the factory is attached to an
	 * activity.
	 */
	@Override
	public final BaseFragment createTabFragment(RankingList stockType) {
		BaseFragment frag = null;

		switch (stockType) {
		case Indexes:
			frag = IndexesFragment.newInstance();
			frag.setTabBarItem(new TabBarItem(getActivity().getString(StringIds.tab_indexes)));
			break;
		// The ranking cases differ only in their tab label; which table they show depends on the
		// setStockType call below.
		case Top20Stock:
			frag = StreamingTableStockFragment.newInstance();

			frag.setTabBarItem(new TabBarItem(getActivity().getString(StringIds.tab_top20_stock)));
			break;
		case Top20Warrant:
			frag = StreamingTableStockFragment.newInstance();
			frag.setTabBarItem(new TabBarItem(getActivity().getString(StringIds.tab_top20_warrant)));
			break;
		case Top20CBBC:
			frag = StreamingTableStockFragment.newInstance();
			frag.setTabBarItem(new TabBarItem(getActivity().getString(StringIds.tab_top20_cbbc)));
			break;
		case BlueChips:
			frag = StreamingTableStockFragment.newInstance();
			frag.setTabBarItem(new TabBarItem(getActivity().getString(StringIds.tab_blue_chips)));
			break;
		case RedChips:
			frag = StreamingTableStockFragment.newInstance();
			frag.setTabBarItem(new TabBarItem(getActivity().getString(StringIds.tab_red_chips)));
			break;
		case HShares:
			frag = StreamingTableStockFragment.newInstance();
			frag.setTabBarItem(new TabBarItem(getActivity().getString(StringIds.tab_h_shares)));
			break;
		case AHShares:
			frag = StreamingTableStockFragment.newInstance();
			frag.setTabBarItem(new TabBarItem(getActivity().getString(StringIds.tab_ah_shares)));
			break;
		default:

			break;

		}
		// instanceof is false for the null from the default case, so unknown types return null and
		// no setter is called.
		if (frag instanceof MarketTableStockFragment) {
			((MarketTableStockFragment) frag).setStockType(stockType);
		}
		return frag;
	}

}
