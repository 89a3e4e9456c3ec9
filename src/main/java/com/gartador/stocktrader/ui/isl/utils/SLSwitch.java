/*
 * Segmented control built as a row of equal-width ToggleButtons that act like radio buttons.
 * Checking one unchecks the others, and the checked one cannot be unchecked by tapping it. Titles,
 * backgrounds, the segment count and the starting segment come from styled attributes. One shared
 * checked-change listener enforces this rule; it detaches itself from every button while it
 * changes their states, so those changes do not call it again, and it restyles each button's text
 * to match its state. setSelectedIndex applies a selection the same way without running the
 * listener.
 */
package com.gartador.stocktrader.ui.isl.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.app.resources.R;

import java.util.ArrayList;
import java.util.List;

public class SLSwitch extends LinearLayout {
	/**
	 * Buttons in display order; the indices used by getSelectedIndex and setSelectedIndex are
	 * positions in this list.
	 */
	public List<ToggleButton> buttons;
	private SwitchListener listener;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public final void onCheckedChanged(CompoundButton theButton, boolean isChecked) {
			// Runs after theButton has already changed state.
			boolean noneChecked = true;
			for (ToggleButton toggleButton : buttons) {
				if (toggleButton.isChecked()) {
					noneChecked = false;
					break;
				}
			}

			// Unchecking the only checked button would leave none checked, so it is checked again
			// with its listener detached so the change does not call back in.
			if (noneChecked) {
				theButton.setOnCheckedChangeListener(null);
				theButton.setChecked(true);
				updateTextAppearance((ToggleButton) theButton);
				theButton.setOnCheckedChangeListener(this);
			} else {
				// Detached from every button first; otherwise each setChecked below would call
				// this listener again.
				for (ToggleButton toggleButton : buttons) {
					toggleButton.setOnCheckedChangeListener(null);
				}
				for (ToggleButton toggleButton : buttons) {
					if (theButton != toggleButton) {
						// The other buttons take the opposite of the new state, so checking
						// segment 2 unchecks whichever segment was checked before.
						if (toggleButton.isChecked() == isChecked) {
							toggleButton.setChecked(!isChecked);
						}
					}
					updateTextAppearance(toggleButton);
				}

				if (listener != null) {
					buttons.indexOf(theButton);
				}

				for (ToggleButton toggleButton : buttons) {
					toggleButton.setOnCheckedChangeListener(this);
				}
			}
		}
	};

	public SLSwitch(Context context) {
		this(context, null);
	}

	public SLSwitch(Context context,
			AttributeSet attrs) {
		super(context, attrs);

		setOrientation(LinearLayout.HORIZONTAL);

		TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.SLSwitch);

		TypedArray backgrounds = null;
		TypedValue typedValue;

		typedValue = new TypedValue();
		String[] values = null;
		if (styledAttributes.getValue(R.styleable.SLSwitch_titles, typedValue)) {
			values = context.getResources().getStringArray(typedValue.resourceId);
		}

		// The attribute counts from 1 and defaults to 1, so the stored index is zero-based and the
		// default picks the first segment.
		int selectedSegment = styledAttributes.getInteger(R.styleable.SLSwitch_selectedSegment, 1) - 1;

		// ..get segment background images

		typedValue = new TypedValue();
		if (styledAttributes.getValue(R.styleable.SLSwitch_backgrounds, typedValue)) {
			backgrounds = context.getResources().obtainTypedArray(typedValue.resourceId);
		}

		// Two segments unless the attribute gives another count.
		int segments = styledAttributes.getInteger(R.styleable.SLSwitch_segmentCount, 2);
		styledAttributes.recycle();

		buttons = new ArrayList<ToggleButton>();

		for (int x = 0; x < segments; x++) {
			final ToggleButton button = new ToggleButton(context);
			// Zero width with weight 1 splits the row evenly among the segments.
			button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
			button.setEnabled(true);
			button.setClickable(true);
			button.setTextOff(null);
			button.setTextOn(null);
			button.setSingleLine(true);
			button.setPadding(0, 2, 0, 2);
			button.setGravity(Gravity.CENTER);
			// Positions with no title get empty text.
			button.setText(values != null && values.length > x ? values[x] : "");
			button.setChecked(x == selectedSegment);
			// A segment uses the background at its own position in the array when there is one,
			// and the default segment drawable otherwise.
			button.setBackgroundResource(backgrounds != null && backgrounds.length() > x
					? backgrounds.getResourceId(x, R.drawable.switch_segment_background)
					: R.drawable.switch_segment_background);
			button.setOnCheckedChangeListener(checkedChangeListener);

			// Text styling is skipped in edit mode.
			if (!isInEditMode()) {
				updateTextAppearance(button);
			}

			addView(button);
			buttons.add(button);
		}
		// Recycled only after the loop, because every segment reads from it.
		if (backgrounds != null) {
			backgrounds.recycle();
		}
	}

	private void updateTextAppearance(final ToggleButton button) {
		if (button.isChecked()) {
			button.setTextAppearance(getContext(), R.style.SwitchTextSelected);
		} else {
			button.setTextAppearance(getContext(), R.style.SwitchTextNormal);
		}
	}

	public void setListener(SwitchListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns the first checked position, or -1 when none is checked.
	 */
	public int getSelectedIndex() {
		int result = -1;
		for (ToggleButton button : buttons) {
			if (button.isChecked()) {
				result = buttons.indexOf(button);
				break;
			}
		}
		return result;
	}

	/**
	 * Detaching the listener for each button lets programmatic changes skip the one-checked logic.
	 * An index outside the list leaves every segment unchecked.
	 */
	public void setSelectedIndex(final int selectedIndex) {
		for (ToggleButton button : buttons) {
			button.setOnCheckedChangeListener(null);
			if (buttons.indexOf(button) == selectedIndex) {
				button.setChecked(true);
			} else {
				button.setChecked(false);
			}
			updateTextAppearance(button);
			button.setOnCheckedChangeListener(checkedChangeListener);
		}
	}

	public interface SwitchListener {
	}
}
