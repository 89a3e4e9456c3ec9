/*
 * Supplies rows for ranking lists of quotes, with an optional trailing footer row. Each row can
 * expand into a detail panel holding a tab bar and buy, sell and quote buttons. The constructor
 * and setData store the list type, rebuild the tab kinds and their bar items, and pass the items
 * to the parent adapter; createView, initView and bindView then inflate, wire and fill each row.
 * Views are reused, so bindView writes the row position into the tags of the clickable views, and
 * onClick and onTabSelected read it back to find the row. At most one row is expanded, tracked in
 * selectedPosition, and a tab choice becomes broadcasts or a direct call for that row's code,
 * which subclasses supply through getCode2.
 */
package hk.lanberel.ketradepro.marketinfo.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.WrapperHolder;
import hk.lanberel.ketradepro.marketinfo.ColorPalette;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.FinancialTab;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.NavPage;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.NewsCategory;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.RankingList;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.StockTab;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBar;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.lanberel.ketradepro.marketinfo.util.InputValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseTabListAdapter<E> extends ItemListAdapter<E> implements View.OnClickListener, TabBar.TabBarListener {

	protected RankingList listType;
	protected List<E> items2;

	/**
	 * Position of the expanded row, or -1 when none is expanded; onClick toggles it and setData
	 * clears it when it falls past the end of the new list.
	 */
	private int selectedPosition = -1;
	/**
	 * Parallel to tabItems: the kind at index i belongs to the bar item at index i, and
	 * onTabSelected relies on this to map a tapped item back to its kind.
	 */
	private ArrayList<StockTab> tabKinds = new ArrayList<StockTab>();
	/**
	 * Every row's TabBar gets this same list from initView; buildTabs clears and refills it in
	 * place rather than replacing it.
	 */
	private ArrayList<TabBarItem> tabItems = new ArrayList<TabBarItem>();
	
	private boolean showFooter;

	/**
	 * Alignment of the nominal column as inflated from the layout, restored for lists that do not
	 * center it.
	 */
	private int nominalGravity;

	public BaseTabListAdapter(RankingList listType, List<E> items, boolean showFooter) {
		super(items);

		this.listType = listType;
		this.items2 = items;
		this.showFooter = showFooter;

		buildTabs();
	}

	/**
	 * Replaces list type, items and footer flag on a live adapter; tabs are rebuilt before the
	 * items are handed to the parent, so rows bound afterwards see the new tab set.
	 */
	public final void setData(RankingList listType, List<E> items, boolean showFooter) {
		this.listType = listType;
		this.items2 = items;
		this.showFooter = showFooter;

		buildTabs();

		// The size here excludes the footer; for example, with row 5 expanded, a new list of 3
		// items gives 5 >= 3, so no row stays expanded.
		if(selectedPosition >= items.size()){
			selectedPosition = -1;
		}

		super.setItems2(items);
	}

	/**
	 * Starts from the seven stock tabs and drops Warrant for the top-20 warrant list and CBBC for
	 * the top-20 CBBC list, leaving six tabs in those two cases and seven otherwise.
	 */
	private void buildTabs(){
		StockTab[] kinds = {
				StockTab.News,
				StockTab.Chart,
				StockTab.Info,
				StockTab.Industry,
				StockTab.Fund,
				StockTab.Warrant,
				StockTab.CBBC,
		};

		tabKinds.clear();
		tabKinds.addAll(Arrays.asList(kinds));

		if(listType == RankingList.Top20Warrant){
			tabKinds.remove(StockTab.Warrant);
		}else if(listType == RankingList.Top20CBBC){
			tabKinds.remove(StockTab.CBBC);
		}

		tabItems.clear();
		// One word per kind, in StockTab order after None.
		String[] titles = AndroidUtils.getGlobalContext().getResources().getStringArray(AppResources.ArrayIds.rowTabTitles);
		for(StockTab kind : tabKinds){
			int imageResId = -1;
			switch (kind) {
                case News:
                    imageResId = AppResources.DrawableIds.tab_news;
                    break;
                case Chart:
                    imageResId = AppResources.DrawableIds.tab_chart;
                    break;
                case Info:
                    imageResId = AppResources.DrawableIds.tab_info;
                    break;
                case Industry:
                    imageResId = AppResources.DrawableIds.tab_industry;
                    break;
                case Fund:
                    imageResId = AppResources.DrawableIds.tab_fund;
                    break;
                case Warrant:
                    imageResId = AppResources.DrawableIds.tab_warrant;
                    break;
                case CBBC:
                    imageResId = AppResources.DrawableIds.tab_cbbc;
                    break;
            }

			// A kind with no icon case would add a null entry rather than be skipped, which keeps
			// tabItems the same length as tabKinds so their indexes still line up.
			TabBarItem tabItem = imageResId != -1 ? new TabBarItem(titles[kind.ordinal() - 1], imageResId) : null;
			tabItems.add(tabItem);
		}
	}

	public abstract String getCode2(int position);

	@Override
    public int getViewTypeCount() {
        // Two types, quote row (0) and footer (1), so the list view recycles footer and row views
        // separately and never gives one in place of the other.
        return 2;
    }

    // The last row is a footer when showFooter is set.
    @Override
    public int getItemViewType(int position) {
        // For example, 10 items with a footer give a count of 11, and only position 10 is type 1.
        return showFooter && position == getCount() - 1 ? 1 : 0;
    }

    @Override
    public int getCount() {
        // Adds one slot for the footer when it is enabled, so an empty list with a footer still
        // shows one row.
        return super.getCount() + (showFooter ? 1 : 0);
    }

    @Override
    public E getItem(int position) {
        // The footer has no item behind it, so callers get null there instead of reading past the
        // end of the list.
        return getItemViewType(position) == 1 ? null : super.getItem(position);
    }
	
	@Override
    public final View createView(int position, ViewGroup parent) {
        return getItemViewType(position) == 1 ? inflate(AppResources.LayoutIds.list_footer, parent) : inflate(AppResources.LayoutIds.quote_row, parent);
    }

	@Override
	public final void initView(int position, View convertView, ViewHolder holder) {
		super.initView(position, convertView, holder);
		// Footer views have none of the row widgets, so they get no wiring; rows get this adapter
		// as the listener once per new view, and the row a tap acts on comes from the tags that
		// bindView sets on each bind.
		if(getItemViewType(position) != 1){
			// A new view still has the layout's alignment; list-specific columns are applied in
			// bindView so that reused views follow the current list type.
			nominalGravity = holder.findTextView(AppResources.ViewIds.nominal).getGravity();

			
			TabBar tabBar = (TabBar) holder.findView(AppResources.ViewIds.tab_bar);
			tabBar.setItems(tabItems);
			tabBar.setTabBarListener(this);
			
			holder.findView(AppResources.ViewIds.row_select).setOnClickListener(this);
			holder.findView(AppResources.ViewIds.buy_button).setOnClickListener(this);
			holder.findView(AppResources.ViewIds.sell_button).setOnClickListener(this);
			holder.findView(AppResources.ViewIds.quote_button).setOnClickListener(this);
		}
	}

	/**
	 * Runs on every bind because a recycled view may last have been bound under another list type.
	 */
	private void applyListType(ViewHolder holder){
		int ahVisibility = listType == RankingList.AHShares ? View.GONE : View.VISIBLE;
		holder.findView(AppResources.ViewIds.stock_name).setVisibility(ahVisibility);
		holder.findView(AppResources.ViewIds.change_arrow).setVisibility(ahVisibility);
		// A/H rows fill no change columns; the header hides their titles.
		holder.findView(AppResources.ViewIds.change).setVisibility(ahVisibility);
		holder.findView(AppResources.ViewIds.change_percent).setVisibility(ahVisibility);
		// Industry lists center the nominal column; every other type goes back to the gravity
		// captured in initView.
		holder.findTextView(AppResources.ViewIds.nominal).setGravity(listType == RankingList.Industry ? Gravity.CENTER : nominalGravity);
		// Only the three top-20 list types show the extra panel.
		boolean top20 = listType == RankingList.Top20Stock
				|| listType == RankingList.Top20Warrant
				|| listType == RankingList.Top20CBBC;
		holder.findView(AppResources.ViewIds.top20_panel).setVisibility(top20 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void bindView(int position, ViewHolder holder, E item) {
		// Stripes alternate by position, with even rows in accentColor and odd rows in
		// headerColor; this also runs for the footer.
		if (position % 2 == 0) {
			holder.getRootView().setBackgroundColor(ColorPalette.getInstance().accentColor);
		} else {
			holder.getRootView().setBackgroundColor(ColorPalette.getInstance().headerColor);
		}
		if(getItemViewType(position) != 1){
			applyListType(holder);
			ImageView rowSelect = holder.findImageView(AppResources.ViewIds.row_select);
			rowSelect.setTag(position);
			// Only the selected row shows the detail panel and the expanded icon; every other row
			// is reset to collapsed, which a recycled view needs.
			if (position == selectedPosition) {
				rowSelect.setImageResource(AppResources.DrawableIds.row_expanded);
                holder.findView(AppResources.ViewIds.row_detail_panel).setVisibility(View.VISIBLE);
			} else {
				rowSelect.setImageResource(AppResources.DrawableIds.row_collapsed);
                holder.findView(AppResources.ViewIds.row_detail_panel).setVisibility(View.GONE);
			}
			
			// Tags carry the current position, so the shared listeners act on the row the view now
			// shows, not the one it was created for.
			holder.findView(AppResources.ViewIds.tab_bar).setTag(position);
			holder.findView(AppResources.ViewIds.buy_button).setTag(position);
			holder.findView(AppResources.ViewIds.sell_button).setTag(position);
			holder.findView(AppResources.ViewIds.quote_button).setTag(position);

		}
	}

	@Override
	public void onClick(View v) {
		final int vid = v.getId();
		// Tapping the expanded row's toggle collapses it; tapping another row's toggle moves the
		// expansion there, so at most one row is open.
		if(vid == AppResources.ViewIds.row_select) {
            int position = (Integer) v.getTag();
            if(position == selectedPosition){
                selectedPosition = -1;
            }else{
                selectedPosition = position;
            }

            // Rebinds the rows so both the old and the new selection redraw.
            notifyDataSetChanged();
        }else if(vid == AppResources.ViewIds.buy_button) {
            int position = (Integer) v.getTag();
            // Buy, sell and quote each resolve the row's code through the subclass's getCode2 and
            // pass it on.
            String code = getCode2(position);
            WrapperHolder.getWrapperInstance().openBuyOrder(null, null, code, -1);
		}else if(vid == AppResources.ViewIds.sell_button) {
            int position = (Integer) v.getTag();
            String code = getCode2(position);
            WrapperHolder.getWrapperInstance().openSellOrder(null, null, code, -1);
        }else if(vid == AppResources.ViewIds.quote_button) {
			int position = (Integer) v.getTag();
			String code = getCode2(position);
			WrapperHolder.getWrapperInstance().openQuote(code);
        }
	}

	// Switches the center tab first, then posts the sub-tab selection after a short delay.
	@Override
	public final void onTabSelected(TabBar tabBar, TabBarItem item) {
		final int position = (Integer) tabBar.getTag();
		// indexOf finds the tapped item in tabItems, and the same index in tabKinds gives its
		// kind; this works only because buildTabs fills both lists together.
		final StockTab tabKind = tabKinds.get(tabItems.indexOf(item));
		final String stockCode = getCode2(position);
		// Delay passed to postToMainThreadDelayed for each follow-up broadcast.
		final int delay = 100;
		// A row with a blank code ignores tab taps.
		if (!InputValidator.isBlank(stockCode)) {
			if(tabKind == StockTab.News){
				// News switches the center page to News, then asks it for the Company category
				// with this code.
				AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra("CenterTabAction", "TabItemKey", NavPage.News));
				AndroidUtils.postToMainThreadDelayed(new Runnable() {
					public void run() {
						AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithSerializableAndString("NewsTabAction"
						, "TabItemKey", NewsCategory.Company, "StockCodeKey", stockCode));
					}
				}, delay);
			}else if(tabKind == StockTab.Chart){
				// Chart opens directly, with no page switch.
				WrapperHolder.getWrapperInstance().openChart(stockCode);
			}else if(tabKind == StockTab.Info){
				// Info opens the CoInfo page and then its Profile sub-tab.
				AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra("CenterTabAction", "TabItemKey", NavPage.CoInfo));
				AndroidUtils.postToMainThreadDelayed(new Runnable() {
					public void run() {
						AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithSerializableAndString("CoInfoTabAction", "TabItemKey"
						, FinancialTab.Profile, "StockCodeKey", stockCode));
					}
				}, delay);
			}else if(tabKind == StockTab.Industry){
				// Industry only switches the center page; no code is sent on.
				AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra("CenterTabAction", "TabItemKey", NavPage.Industry));
			}else if(tabKind == StockTab.Fund){
				// Fund, Warrant and CBBC, like Info, all open the CoInfo page and differ only in
				// the FinancialTab sent after the delay: Dividend, RelatedWarrants or
				// RelatedCBBCs.
				AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra("CenterTabAction", "TabItemKey", NavPage.CoInfo));
				AndroidUtils.postToMainThreadDelayed(new Runnable() {
					public void run() {
						AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithSerializableAndString("CoInfoTabAction", "TabItemKey"
						, FinancialTab.Dividend, "StockCodeKey", stockCode));
					}
				}, delay);
			}else if(tabKind == StockTab.Warrant){
				AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra("CenterTabAction", "TabItemKey", NavPage.CoInfo));
				AndroidUtils.postToMainThreadDelayed(new Runnable() {
					public void run() {
						AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithSerializableAndString("CoInfoTabAction", "TabItemKey"
						, FinancialTab.RelatedWarrants, "StockCodeKey", stockCode));
					}
				}, delay);
			}else if(tabKind == StockTab.CBBC){
				AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra("CenterTabAction", "TabItemKey", NavPage.CoInfo));
				AndroidUtils.postToMainThreadDelayed(new Runnable() {
					public void run() {
						AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithSerializableAndString("CoInfoTabAction", "TabItemKey"
						, FinancialTab.RelatedCBBCs, "StockCodeKey", stockCode));
					}
				}, delay);
			}
		}
	}

}
