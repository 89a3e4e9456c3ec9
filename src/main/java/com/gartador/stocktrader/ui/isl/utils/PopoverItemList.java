/*
 * Builds a vertical light-grey panel holding one single-choice list of the given strings. The
 * caller marks the current choice through listView.setSelectedPosition and registers an
 * OnItemSelectListener. Each tap passes the tapped row's position to that listener. The listener
 * is read on every click, so it may be set before or after the panel is shown.
 */
package com.gartador.stocktrader.ui.isl.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gartador.stocktrader.util.AppContext;

/**
 * The list shown by a popover: one row per item, the selected row checked. Tapping a row reports
 * its position.
 */
public class PopoverItemList extends LinearLayout {

	public interface OnItemSelectListener {
		public abstract void onItemSelected(int position);
	}

	public static class ItemListView extends ListView {

		public ItemListView(Context context) {
			super(context);
			setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}

		/**
		 * Checks the row at this position; in single-choice mode this unchecks whichever row was
		 * checked before.
		 */
		public void setSelectedPosition(int position) {
			setItemChecked(position, true);
		}
	}

	public final ItemListView listView;
	private OnItemSelectListener onSelectListener;

	public PopoverItemList(String[] items) {
		// The context comes from AppContext, so its main activity must be set before a popover is
		// built.
		super(AppContext.getInstance().getContext());
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.LTGRAY);

		listView = new ItemListView(getContext());
		// These rows draw the check mark that the single choice mode toggles, so the selection is
		// visible.
		listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps before setOnSelectListener is called are dropped.
				if (onSelectListener != null) {
					onSelectListener.onItemSelected(position);
				}
			}
		});
		addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSelectListener(OnItemSelectListener listener) {
		onSelectListener = listener;
	}
}
