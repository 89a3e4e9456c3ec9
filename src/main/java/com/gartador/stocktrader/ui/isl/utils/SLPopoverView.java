/*
 * Drop-down picker attached to a ToggleButton. The button shows the selected item with an arrow,
 * and checking it opens a full-screen PopupWindow that holds a PopoverItemList placed below or to
 * the right of the button. Picking an item stores the index, updates the button text, tells the
 * OnSelectListener and closes the popup; a tap on the container outside the list also closes it.
 * The popup and its container are built on the first click and reused afterwards. Button text
 * updates are also posted to the UI handler.
 */
package com.gartador.stocktrader.ui.isl.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.app.resources.R;
import com.gartador.stocktrader.util.AppContext;

public class SLPopoverView extends LinearLayout implements PopupWindow.OnDismissListener {

	public interface OnSelectListener {
		public abstract void onItemSelected(int position);
	}

	public static final class Alignment {

		/**
		 * Values for the alignment argument. Any other value leaves the list's margins at 0.
		 */
		public static final int BELOW;
		public static final int RIGHT;
		private static final int[] ALL_VALUES;

		static {
			BELOW = 1;
			RIGHT = 2;

			ALL_VALUES = new int[2];

			ALL_VALUES[0] = BELOW;
			ALL_VALUES[1] = RIGHT;
		}

		protected Alignment() {
		}
	}

	private int alignment;
	private SLPopoverView.OnSelectListener onSelectListener;
	private String[] items;
	private PopoverItemList itemList;
	private ToggleButton toggleButton;
	private RelativeLayout container;
	/**
	 * Index into items; the constructor and setSelectedIndex index items with it directly.
	 */
	private Integer selectedIndex;
	private PopupWindow popupWindow;

	public SLPopoverView(ToggleButton button, String[] items, int alignment, final int selectedIndex) {
		super(AppContext.getInstance().getContext());

		this.items = items;
		this.itemList = new PopoverItemList(items);
		this.alignment = alignment;
		this.selectedIndex = selectedIndex;

		itemList.listView.setSelectedPosition(this.selectedIndex);

		this.toggleButton = button;
		this.toggleButton.setTextOff(null);
		this.toggleButton.setTextOn(null);
		this.toggleButton.setBackgroundResource(R.drawable.popover_button_background);
		// Left padding is 5 dp in pixels, for example 10 px at density 2; the other sides are raw
		// pixels.
		float dp = getResources().getDisplayMetrics().density;
		int padding_in_dp = (int) (5 * dp);
		toggleButton.setPadding(padding_in_dp, 2, 2, 0);
		toggleButton.setSingleLine(true);

		Drawable arrow = AppContext.getInstance().getContext().getResources().getDrawable(R.drawable.popover_arrow);
		toggleButton.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
		// items must be non-empty and selectedIndex in range, or this lookup throws.
		toggleButton.setText(items[this.selectedIndex]);

		// Full-screen container that hosts the item list inside the popup window
		container = new RelativeLayout(AppContext.getInstance().getContext());

		// Respond to button clicks
		button.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Built once, so the list is added to the container only a single time.
				if (popupWindow == null) {
					container.addView(itemList);
					popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					popupWindow.setFocusable(false);
					popupWindow.setOutsideTouchable(true);
				}

				int[] location = new int[2];
				toggleButton.getLocationOnScreen(location);

				// Screen coordinates can place the list directly because the container fills the
				// screen. The list is as wide as the button.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(toggleButton.getWidth(),
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				if (SLPopoverView.this.alignment == Alignment.BELOW) {
					params.leftMargin = location[0];
					// Example: a button at y 300 with height 40 and a 25 px status bar gives a top
					// margin of 300 + 40 + 10 - 25 = 325.
					params.topMargin = location[1] + toggleButton.getHeight() + 10 - getStatusBarHeight();
				} else if (SLPopoverView.this.alignment == Alignment.RIGHT) {
					params.leftMargin = location[0] + toggleButton.getWidth() + 10;
					params.topMargin = location[1] - getStatusBarHeight();
				}

				itemList.setLayoutParams(params);

				// The click has already flipped the toggle, so checked means open and unchecked
				// means close.
				if (toggleButton.isChecked()) {
					showPopup();
				} else {
					popupWindow.dismiss();
				}
			}
		});

		container.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because the container fills the screen, its clicks come from taps outside the
				// list.
				dismissPopup();
			}
		});

		itemList.setOnSelectListener(new PopoverItemList.OnItemSelectListener() {
			@Override
			public void onItemSelected(int position) {
				SLPopoverView.this.selectedIndex = position;
				toggleButton.setText(SLPopoverView.this.items[SLPopoverView.this.selectedIndex]);
				// onSelectListener must be set before any selection, because it is called here
				// without a null check.
				onSelectListener.onItemSelected(SLPopoverView.this.selectedIndex);
				dismissPopup();
			}
		});

		// Sets the text again on a later turn of the UI handler.
		AppContext.getHandlerUI().post(new Runnable() {
			public void run() {
				toggleButton.setText(SLPopoverView.this.items[SLPopoverView.this.selectedIndex]);
			}
		});
	}

	public SLPopoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void showPopup() {
		// Zero offsets with NO_GRAVITY put the full-screen container at the window origin; the
		// list's margins do the positioning.
		popupWindow.showAtLocation(toggleButton, Gravity.NO_GRAVITY, 0, 0);
	}

	public final boolean dismissPopup() {

		boolean result = false;

		if (popupWindow != null && popupWindow.isShowing()) {

			popupWindow.dismiss();

			// Unchecks the button so the next click reads as open.
			toggleButton.setChecked(false);

			result = true;
		}

		return result;
	}

	/**
	 * The top of the visible display frame serves as the status bar height, turning screen
	 * coordinates into window offsets.
	 */
	public int getStatusBarHeight() {
		Rect rectgle = new Rect();
		Window window = AppContext.getInstance().getMainActivity().getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		return rectgle.top;
	}

	@Override
	public void onDismiss() {
		showPopup();
		popupWindow.setOnDismissListener(null);

	}

	/** Set to listen for item selection events. */
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public Integer getSelectedIndex() {
		return selectedIndex;
	}

	public String getSelectedItem() {
		return items[selectedIndex];
	}

	public void setSelectedIndex(final int newIndex) {
		// Only indices below items.length are accepted; any other value is ignored.
		if (newIndex < items.length) {
			selectedIndex = newIndex;
			// The view changes are posted to the UI handler, so the button text and list selection
			// update on a later turn.
			AppContext.getHandlerUI().post(new Runnable() {
				public void run() {
					toggleButton.setText(items[selectedIndex]);
					itemList.listView.setSelectedPosition(selectedIndex);
				}
			});
		}
	}
}
