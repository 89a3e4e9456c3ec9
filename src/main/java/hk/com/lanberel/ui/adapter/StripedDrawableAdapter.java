/*
 * Reuses OrderHistoryAdapter's rows and paints them in alternating even and odd colours. It also
 * supplies the update, delete, plus and minus icons through the parent's protected hooks, each
 * loaded from the application context's resources.
 */
package hk.com.lanberel.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.R;

public final class StripedDrawableAdapter extends OrderHistoryAdapter{
	/***
	 * For Striped Row background use
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent){
		View view = super.getView(position, convertView, parent);
		// The background is set on every call because a recycled row keeps the colour of the
		// position it last showed; position 0 gets the even colour, 1 the odd.
		if (position % 2 == 0) {
			view.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.list_row_even));
		} else {
			view.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(R.color.list_row_odd));
		}		
		return view;
	}

	/**
	 * The drawable is looked up from resources on each call; the other three icon hooks follow the
	 * same pattern with their own drawable ids.
	 */
	@Override
	protected final Drawable getUpdateIcon(){
		Context context = ExtendedApplication.getAppContext();
		ExtendedApplication.getAppContext().getResources();
		return context.getResources().getDrawable(R.drawable.icon_update);

	}
	
	@Override
	protected final Drawable getDeleteIcon(){
		Context context = ExtendedApplication.getAppContext();
		ExtendedApplication.getAppContext().getResources();
		return context.getResources().getDrawable(R.drawable.icon_delete);

	}
	
	@Override
	protected final Drawable getPlusIcon(){
		Context context = ExtendedApplication.getAppContext();
		ExtendedApplication.getAppContext().getResources();
		return context.getResources().getDrawable(R.drawable.icon_plus);
	}
	
	@Override
	protected final Drawable getMinusIcon(){
		Context context = ExtendedApplication.getAppContext();
		ExtendedApplication.getAppContext().getResources();
		return context.getResources().getDrawable(R.drawable.icon_minus);
	}
}
