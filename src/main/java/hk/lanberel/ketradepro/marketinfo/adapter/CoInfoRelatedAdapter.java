/*
 * Shows rows of related codes, three on the left and three on the right, each taken from a
 * CoInfoRelatedItem. Each of the six text views is a click target. The adapter is its own click
 * listener and opens a quote for the code written in the tapped view. Row backgrounds alternate
 * between two palette colors.
 */
package hk.lanberel.ketradepro.marketinfo.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.lanberel.ketradepro.WrapperHolder;
import hk.lanberel.ketradepro.marketinfo.ColorPalette;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoRelatedItem;
import hk.lanberel.ketradepro.marketinfo.util.FormatUtils;

import java.util.List;

public final class CoInfoRelatedAdapter extends ItemListAdapter implements View.OnClickListener {

	public CoInfoRelatedAdapter(List initialItems) {
		super(initialItems);
	}

	@Override
	public final View createView(int index, ViewGroup parent) {
		final View view = inflate(hk.lanberel.ketradepro.AppResources.LayoutIds.coInfoRelatedItem, parent);
		return view;
	}

	@Override
	public final void bindView(int position, ItemListAdapter.ViewHolder viewHolder, Object item) {
		// leftItems and rightItems must each hold at least three entries, since indexes 0 to 2 are
		// read without a length check.
		CoInfoRelatedItem data = (CoInfoRelatedItem) item;
		// Even positions get accentColor and odd ones headerColor, the reverse of
		// CoInfoGridAdapter.
		if(position%2==0)
			viewHolder.getRootView().setBackgroundColor(ColorPalette.getInstance().accentColor);
		else
			viewHolder.getRootView().setBackgroundColor(ColorPalette.getInstance().headerColor);
		
		// Each entry passes through FormatUtils.nullToEmpty before it is shown. A cell's shown
		// text is what onClick later reads as the code.
		viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.leftItem0).setText(FormatUtils.nullToEmpty(data.leftItems[0]));
		viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.leftItem1).setText(FormatUtils.nullToEmpty(data.leftItems[1]));
		viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.leftItem2).setText(FormatUtils.nullToEmpty(data.leftItems[2]));
		viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.rightItem0).setText(FormatUtils.nullToEmpty(data.rightItems[0]));
		viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.rightItem1).setText(FormatUtils.nullToEmpty(data.rightItems[1]));
		viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.rightItem2).setText(FormatUtils.nullToEmpty(data.rightItems[2]));
		
		// The listener is set again on every bind, but it is always this adapter, so re-binding a
		// recycled row is harmless.
		viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.leftItem0).setOnClickListener(this);
		viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.leftItem1).setOnClickListener(this);
		viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.leftItem2).setOnClickListener(this);
		viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.rightItem0).setOnClickListener(this);
		viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.rightItem1).setOnClickListener(this);
		viewHolder.findTextView(hk.lanberel.ketradepro.AppResources.ViewIds.rightItem2).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The code comes from the view's displayed text, not from the data item, so the label and
		// the opened code are always the same.
		String code = (String)((TextView)v).getText();
		// A cell with no text does nothing when tapped.
		if(code == null || code.equals("")){
			
		}else{			
			// Only non-empty text reaches openQuote.
			WrapperHolder.getWrapperInstance().openQuote(code);
		}
		
	}

}
