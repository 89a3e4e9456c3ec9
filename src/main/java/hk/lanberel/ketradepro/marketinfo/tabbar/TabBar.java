/*
 * A horizontally scrolling strip of tabs, built as one child view per TabBarItem in an inner
 * LinearLayout, with child order matching item order at build time. Selection is kept as
 * selectedIndex. A tap or setSelectedItem either moves the bound ViewPager, whose page-change
 * listener then recolors, scrolls and notifies, or, with no pager, does those three steps
 * directly. Items come from setItems or from a pager adapter that implements TabBarItemProvider.
 * Style values are read from XML attributes once in the constructor; setters only change fields,
 * so they affect tabs built by the next populateTabs call.
 */
package hk.lanberel.ketradepro.marketinfo.tabbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.marketinfo.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class TabBar extends HorizontalScrollView {
    private int backgroundResId;

    /**
     * Chooses which kind of view populateTabs builds per tab; value is the integer stored in the
     * XML mode attribute.
     */
    public enum TabBarMode {
        TEXT_IMAGE(0),
        TEXT(1),
        IMAGE(2);

        final int value;

        TabBarMode(int value) {
            this.value = value;
        }

        /**
         * Maps the XML integer back to a mode; any value other than 0, 1 or 2 gives null.
         */
        static TabBarMode fromValue(int value) {
            switch (value) {
                case 0:
                    return TEXT_IMAGE;
                case 1:
                    return TEXT;
                case 2:
                    return IMAGE;
            }
            return null;
        }
    }

    /**
     * Implemented by a ViewPager adapter so the bar can ask for the item of each page position.
     */
    public interface TabBarItemProvider {
        TabBarItem getItem(int position);
    }

    public interface TabBarListener {
        void onTabSelected(TabBar tabBar, TabBarItem selectedItem);
    }

    /**
     * Saves only the selected index. The Parcel constructor must read fields in the same order
     * writeToParcel writes them.
     */
    static class SavedState extends View.BaseSavedState {
        int selectedIndex;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            this.selectedIndex = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(selectedIndex);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Keeps the bar in step with page changes; setViewPager attaches it to the pager.
     */
    private final class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The pager's position becomes the selection, whether it came from a swipe or from
            // setCurrentItem called by the bar. items.get needs an entry for every page.
            selectedIndex = position;
            updateSelectedStates();
            scrollToTab(position);
            if(tabBarListener != null) {
                tabBarListener.onTabSelected(TabBar.this, items.get(selectedIndex));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private final class TabClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The child's position equals the item's index because populateTabs inserts each tab
            // at its item index.
            int index = tabContainer.indexOfChild(v);
            // In toolbar mode, tapping the already selected tab notifies again (the pager reports
            // only a change of page). Otherwise only a change of tab does anything.
            if (asToolbar) {
                selectedIndex = index;
                if (viewPager != null && viewPager.getCurrentItem() != selectedIndex) {
                    // Without animation; the pager's onPageSelected then recolors, scrolls and
                    // notifies, so none of that is repeated here.
                    viewPager.setCurrentItem(selectedIndex, false);
                } else {
                    updateSelectedStates();
                    scrollToTab(index);
                    if (tabBarListener != null) {
                        tabBarListener.onTabSelected(TabBar.this, items.get(selectedIndex));
                    }
                }
            } else {
                // Outside toolbar mode, tapping the tab already selected does nothing.
                if(index != selectedIndex) {
                    selectedIndex = index;
                    if (viewPager != null) {
                        viewPager.setCurrentItem(selectedIndex, false);
                    } else {
                        updateSelectedStates();
                        scrollToTab(index);
                        if (tabBarListener != null) {
                            tabBarListener.onTabSelected(TabBar.this, items.get(selectedIndex));
                        }
                    }
                }
            }
        }
    }

    /**
     * These defaults are overwritten by the constructor from XML attributes.
     */
    private TabBarMode mode = TabBarMode.TEXT_IMAGE;
    private boolean asToolbar = false;
    private boolean selectionAtCenter;
    /**
     * When true, each tab gets weight 1, so spare width is shared equally between tabs.
     */
    private boolean shouldExpandTabItems;
    private int textColor;
    private int selectedTextColor;
    /**
     * Text size in pixels, used only by TEXT_IMAGE tabs; TEXT tabs take their size from
     * AppSettings.
     */
    private float textSize;
    private int itemHorizontalPadding;
    private int itemVerticalPadding;

    private TabBarListener tabBarListener;
    private ViewPager viewPager;

    /**
     * Index of the selected tab; mirrors the pager's current page when one is bound.
     */
    private int selectedIndex;
    /**
     * Set only by setSelectedItem; taps and page changes update selectedIndex alone.
     */
    private TabBarItem selectedItem;
    private List<TabBarItem> items = new ArrayList<>();;

    private LinearLayout tabContainer;
    private TabPageChangeListener pageChangeListener;
    /**
     * One params instance of each kind is shared by every tab; both give content width and full
     * height.
     */
    private LinearLayout.LayoutParams unweightedParams;
    private LinearLayout.LayoutParams weightedParams;

    final DisplayMetrics displayMetrics;

    /**
     * Recycled at the end of the constructor, so it must not be read afterwards.
     */
    final TypedArray attributes;

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // fill the viewport rather than just the required size
        setFillViewport(true);
        setWillNotDraw(false);

        // init our tab container
        this.tabContainer = new LinearLayout(context);
        this.tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        this.tabContainer.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        addView(this.tabContainer);

        this.unweightedParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.weightedParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);

        displayMetrics = getResources().getDisplayMetrics();
        final float density = displayMetrics.density;

        attributes = context.obtainStyledAttributes(attrs, AppResources.TabBarStyleables.TAB_BAR, defStyle, 0);

        // TabBar attributes
        this.mode = TabBarMode.fromValue(attributes.getInt(AppResources.TabBarStyleables.MODE, TabBarMode.TEXT_IMAGE.value));
        this.asToolbar = attributes.getBoolean(AppResources.TabBarStyleables.AS_TOOLBAR, false);
        this.selectionAtCenter = attributes.getBoolean(AppResources.TabBarStyleables.SELECTION_AT_CENTER, false);
        this.shouldExpandTabItems = attributes.getBoolean(AppResources.TabBarStyleables.SHOULD_EXPAND_TAB_ITEMS, true);
        // Default horizontal padding is 10dp, e.g. 20 px at density 2.0; vertical padding defaults
        // to 0 and text size to 10sp converted to pixels.
        this.itemHorizontalPadding = attributes.getDimensionPixelSize(AppResources.TabBarStyleables.ITEM_HORIZONTAL_PADDING, (int) (density * 10));
        this.itemVerticalPadding = attributes.getDimensionPixelSize(AppResources.TabBarStyleables.ITEM_VERTICAL_PADDING, (int) (density * 0));
        this.textSize = attributes.getDimension(AppResources.TabBarStyleables.TEXT_SIZE, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, displayMetrics));
        this.textColor = attributes.getColor(AppResources.TabBarStyleables.TEXT_COLOR, Color.WHITE);
        this.selectedTextColor = attributes.getColor(AppResources.TabBarStyleables.SELECTED_TEXT_COLOR, Color.YELLOW);
        // -1 marks no background, and populateTabs checks for it before applying one.
        this.backgroundResId = attributes.getResourceId(AppResources.TabBarStyleables.BACKGROUND, -1);
        int viewPagerId = attributes.getResourceId(AppResources.TabBarStyleables.VIEW_PAGER, -1);
        attributes.recycle();

        // The pager sits elsewhere in the layout, so it is looked up in the whole view tree once
        // the bar is attached to it.
        if(viewPagerId != -1) {
            post(new Runnable() {
                @Override
                public void run() {
                    // If no view has this id, the lookup gives null and setViewPager only stores
                    // the null.
                    ViewPager viewPager = (ViewPager) getRootView().findViewById(viewPagerId);
                    setViewPager(viewPager);
                }
            });
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Sets ViewPager to bind with TabBar.
     * @param viewPager ViewPager
     */
    public void setViewPager(ViewPager viewPager) {
        // The checks below throw IllegalStateException when the pager has no adapter or its
        // adapter is not a TabBarItemProvider.
        this.viewPager = viewPager;
        if (this.viewPager != null) {
            if(viewPager.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }

            if(!(viewPager.getAdapter() instanceof TabBarItemProvider)) {
                throw new IllegalStateException("ViewPager adapter must implement TabBarItemProvider.");
            }

            if(this.pageChangeListener == null) {
                this.pageChangeListener = new TabPageChangeListener();
            }
            // setOnPageChangeListener replaces any listener already on the pager; one listener
            // instance is reused across calls.
            viewPager.setOnPageChangeListener(this.pageChangeListener);

            // Items are rebuilt from the adapter's count at this moment; pages added later need
            // another setViewPager or setItems call.
            this.items.clear();
            for(int i=0; i<viewPager.getAdapter().getCount(); i++) {
                TabBarItem item = ((TabBarItemProvider) viewPager.getAdapter()).getItem(i);
                this.items.add(item);
            }
            populateTabs();

            // Tab positions are known only after layout, so the first selection and scroll wait
            // for the next global layout. The listener removes itself so it runs once.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Below Jelly Bean the older name of the removal method is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    selectedIndex = viewPager.getCurrentItem();
                    updateSelectedStates();
                    scrollToTab(selectedIndex);
                }
            });
        }
    }

    public TabBarMode getMode() {
        return mode;
    }

    /**
     * Like the other style setters, this takes effect only when tabs are next built by setItems or
     * setViewPager.
     */
    public void setMode(TabBarMode mode) {
        this.mode = mode;
    }

    public boolean isSelectionAtCenter() {
        return selectionAtCenter;
    }

    public void setSelectionAtCenter(boolean selectionAtCenter) {
        this.selectionAtCenter = selectionAtCenter;
    }

    public boolean isAsToolbar() {
        return asToolbar;
    }

    public void setAsToolbar(boolean asToolbar) {
        this.asToolbar = asToolbar;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public boolean isShouldExpandTabItems() {
        return shouldExpandTabItems;
    }

    public void setShouldExpandTabItems(boolean shouldExpandTabItems) {
        this.shouldExpandTabItems = shouldExpandTabItems;
    }

    public int getItemHorizontalPadding() {
        return itemHorizontalPadding;
    }

    public void setItemHorizontalPadding(int itemHorizontalPadding) {
        this.itemHorizontalPadding = itemHorizontalPadding;
    }

    public int getItemVerticalPadding() {
        return itemVerticalPadding;
    }

    public void setItemVerticalPadding(int itemVerticalPadding) {
        this.itemVerticalPadding = itemVerticalPadding;
    }

    public List<TabBarItem> getItems() {
        return items;
    }

    /**
     * The caller's list becomes the backing list. selectedIndex is not reset, so it can point past
     * the end of a shorter list.
     */
    public void setItems(List<TabBarItem> items) {
        this.items = items;
        populateTabs();
    }

    public TabBarItem getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(TabBarItem selectedItem) {
        // Null or unknown items are ignored. indexOf matches by equals, so among duplicates the
        // first equal item wins.
        if(selectedItem != null && items.contains(selectedItem)) {
            this.selectedItem = selectedItem;
            selectedIndex = items.indexOf(selectedItem);
            if(viewPager != null) {
                viewPager.setCurrentItem(selectedIndex, false);
            } else {
                updateSelectedStates();
                scrollToTab(selectedIndex);
                if (tabBarListener != null) {
                    tabBarListener.onTabSelected(this, items.get(selectedIndex));
                }
            }
        }
    }

    public TabBarListener getTabBarListener() {
        return tabBarListener;
    }

    public void setTabBarListener(TabBarListener tabBarListener) {
        this.tabBarListener = tabBarListener;
    }

    /**
     * Rebuilds every tab view from items using the current mode, colors, padding and background,
     * then reapplies the selection colors.
     */
    private void populateTabs() {
        this.tabContainer.removeAllViews();
        TabClickListener tabClickListener = new TabClickListener();
        for (int i = 0; i < items.size(); i++) {
            TabBarItem item = items.get(i);
            View tabView = null;
            if(mode == TabBarMode.TEXT_IMAGE) {
                TextView tab = new TextView(getContext());
                // The image sits above the text as a top compound drawable, with the text anchored
                // to the bottom.
                tab.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                tab.setText(item.getTitle());
                tab.setTextColor(textColor);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab.setSingleLine();
                tab.setPadding(itemHorizontalPadding, itemVerticalPadding, itemHorizontalPadding, itemVerticalPadding);
                // An image resource id of 0 means the item has no image.
                if(item.getImageResId() != 0) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(
                            null, ContextCompat.getDrawable(getContext(), item.getImageResId()), null, null
                    );
                    tab.setCompoundDrawablePadding(0);
                }
                if(backgroundResId != -1) {
                    tab.setBackgroundResource(backgroundResId);
                }
                tabView = tab;
            } else if(mode == TabBarMode.TEXT) {
                TextView tab = new TextView(getContext());
                tab.setGravity(Gravity.CENTER);
                tab.setText(item.getTitle());
                tab.setTextColor(textColor);
                // This size is applied in the TextView's default unit, scaled pixels, unlike
                // TEXT_IMAGE, which uses textSize in pixels.
                tab.setTextSize(AppSettings.getInstance().getscrollTitlebarfontSize());
                tab.setSingleLine();
                tab.setPadding(itemHorizontalPadding, itemVerticalPadding, itemHorizontalPadding, itemVerticalPadding);
                if(backgroundResId != -1) {
                    tab.setBackgroundResource(backgroundResId);
                }
                tabView = tab;
            } else if(mode == TabBarMode.IMAGE) {
                ImageView tab = new ImageView(getContext());
                tab.setScaleType(ImageView.ScaleType.CENTER);
                if(item.getImageResId() != 0) {
                    tab.setImageDrawable(ContextCompat.getDrawable(getContext(), item.getImageResId()));
                    // In image mode, padding is applied only when an image is present.
                    tab.setPadding(itemHorizontalPadding, itemVerticalPadding, itemHorizontalPadding, itemVerticalPadding);
                }
                if(backgroundResId != -1) {
                    tab.setBackgroundResource(backgroundResId);
                }
                tabView = tab;
            }

            tabView.setOnClickListener(tabClickListener);

            // Inserting at index i keeps child order equal to item order, which TabClickListener
            // relies on.
            this.tabContainer.addView(tabView, i, this.shouldExpandTabItems ? this.weightedParams : this.unweightedParams);
        }
        updateSelectedStates();
    }

    /**
     * Scrolls the strip toward the given tab; tabIndex must be a valid child index.
     */
    private void scrollToTab(int tabIndex) {
        if(items.size() == 0) {
            return;
        }

        final int tabStripScrollX = this.getScrollX();
        // tabWidth stays 0, so the tab's own left and right edges are used unchanged.
        int tabWidth = 0;
        final int selectedLeftPosition = this.getScrollX();
        final int selectedRightPosition = this.getScrollX()+this.getWidth();

        int selectedTabLeftPosition = this.tabContainer.getChildAt(tabIndex).getLeft()+tabWidth;
        int selectedTabRightPosition = this.tabContainer.getChildAt(tabIndex).getRight()+tabWidth;

        if(this.selectionAtCenter) {
            // Centers the tab: with width 500 and a tab spanning 300 to 400, the target is
            // (300+400-500)/2 = 100, which puts the tab center 350 at 100+250.
            int scrollTarget = (selectedTabLeftPosition+selectedTabRightPosition-this.getWidth()) / 2;
            smoothScrollTo(scrollTarget, 0);
        } else {
            // The widths of the neighbouring tabs act as margins, so a tab counts as out of view
            // when its neighbour would be hidden.
            final int nextTabLeftMargin = (tabIndex >= 1) ? this.tabContainer.getChildAt(tabIndex - 1).getWidth() : 0;
            final int nextTabRightMargin = (tabIndex <= this.items.size() - 2) ? this.tabContainer.getChildAt(tabIndex + 1).getWidth() : 0;

            int scrollTarget = 0;
            int leftMargin = 0;
            int rightMargin = 0;

            if (selectedTabLeftPosition < selectedLeftPosition + nextTabLeftMargin) {
                scrollTarget = selectedTabLeftPosition;
                leftMargin = -nextTabLeftMargin;
            } else if (selectedTabRightPosition > selectedRightPosition - nextTabRightMargin) {
                scrollTarget = selectedTabRightPosition - this.getWidth();
                rightMargin = nextTabRightMargin;
            }

            if(tabIndex > 0) {
                scrollTarget += leftMargin + rightMargin;
            }

            // The target above only decides whether to scroll; the value used centers the tab. For
            // example, with width 500, scrollX 200, a tab at 600 to 700 and a next tab 100 wide,
            // 700 > 600 gives 200+100 = 300. That differs from 200, so the final target is 650-250
            // = 400. A tab already in view gives target 0, so it is still centered unless the
            // strip sits at scroll 0.
            if(scrollTarget != tabStripScrollX) {

                int tabCenterPosition = (selectedTabLeftPosition+selectedTabRightPosition)/2;
                scrollTarget = (tabCenterPosition)-(this.getWidth()/2);

                smoothScrollTo(scrollTarget, 0);
            }
        }
    }

    /**
     * Marks the tab at selectedIndex as selected and all others as not. Only TextView tabs are
     * recolored, while setSelected lets any tab background react through its state. An index
     * outside the children marks none.
     */
    private void updateSelectedStates() {
        if(items.size() == 0) {
            return;
        }

        for(int i=0; i<this.tabContainer.getChildCount(); i++) {
            View tabview = this.tabContainer.getChildAt(i);
            if (i == selectedIndex) {
                if (tabview instanceof TextView) {
                    ((TextView) tabview).setTextColor(selectedTextColor);
                }
                tabview.setSelected(true);
            } else {
                if (tabview instanceof TextView) {
                    ((TextView) tabview).setTextColor(textColor);
                }
                tabview.setSelected(false);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the selected index is added to the superclass state.
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.selectedIndex = this.selectedIndex;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState. The restored index is marked
        // on the tabs.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Only the tab marking changes here; neither the pager's page nor the scroll position is
        // moved.
        this.selectedIndex = savedState.selectedIndex;
        updateSelectedStates();
        this.requestLayout();
    }
}
