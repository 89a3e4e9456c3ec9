/*
 * Binds a list of portfolio product records to list rows, one row per product, showing its name,
 * quantity, average cost and profit or loss. The list comes from setDataObject or from the public
 * products field, and both getCount and getView read it. Each row view is inflated once and then
 * reused, with a PortfolioViewHolder kept in its tag so the child views are looked up only once.
 * The row's arrow icon and background colour follow the sign of the parsed P/L value.
 */
package hk.com.lanberel.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.lanberel.AppUtil;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.quote.AppResources;
import hk.com.lanberel.quote.ThemeManager;
import hk.com.lanberel.resources.ResourceIds;
import hk.com.lanberel.xml.model.portfolio_response_product;

import java.util.ArrayList;
import java.util.List;

public class AccountPortfolioAdapter extends BaseAdapter {

	static String titleKey = "Title";
	static String valueKey = "Value";
		
	/**
	 * Public and replaceable; a null list makes getCount return 0 and getView return null.
	 */
	public List<portfolio_response_product> products = null;

	private Activity activity = null;
	
	public AccountPortfolioAdapter() {
		products = new ArrayList<portfolio_response_product>();
	}
	
	public void setActivityContext(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list appear on the next
	 * redraw.
	 */
	public void setDataObject(ArrayList<portfolio_response_product> items ) {
		this.products = items;
	}

	@Override
	public int getCount() {
		if(this.products == null){
			return 0;
		}else{
			new StringBuilder("AccountPortfolioListViewAdapter getCount : ").append(this.products.size());
			return this.products.size();
		}
	}

	@Override
	public Object getItem(int arg0) { 
		portfolio_response_product rtnModel = null;
		try{			
			// Any failure here, such as an index past the end or a null list, is swallowed, and
			// null is returned instead.
			rtnModel = this.products.get(arg0);
		}catch(Throwable t){
		}
		return rtnModel;
	}

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as the id, so an id stays tied to its product only while the
		// list order is unchanged.
		return arg0;
	}

	@Override
	public View getView( int position, android.view.View convertView, ViewGroup parent) {	 
		
		if(this.products==null){
			convertView = null;
		}else if(position>= this.products.size()){
			convertView = null;
		}else{		
			PortfolioViewHolder holder = null;
			
			// A recycled view already carries its holder in the tag, so only a freshly inflated
			// view needs the lookups.
			if(convertView==null){
				
				// null, inflate the layout
				convertView = AppResources.getInstance().getLayoutInflater().inflate(ResourceIds.LayoutIds.cell_account_portfolio, parent, false);
				
				// Use the Tag as a Container to contain the ViewHolder.
				holder = new PortfolioViewHolder(); /* Our Own ViewHolder class */
				convertView.setTag(holder);
				
				holder.nameView = (TextView)convertView.findViewById(ResourceIds.IdRes.portfolio_name);
				holder.detailView = (TextView)convertView.findViewById(ResourceIds.IdRes.portfolio_qty);
				holder.priceView = (TextView)convertView.findViewById(ResourceIds.IdRes.portfolio_cost);
				// Views are matched by resource id, not by field name: detailView shows the
				// quantity, priceView the average cost and quantityView the P/L line.
				holder.quantityView = (TextView)convertView.findViewById(ResourceIds.IdRes.portfolio_pl);
				holder.arrowIcon = (ImageView)convertView.findViewById(ResourceIds.IdRes.portfolio_arrow);
				holder.rowLayout = (LinearLayout)convertView.findViewById(ResourceIds.IdRes.portfolio_row);
				
			}else{
				holder = (PortfolioViewHolder) convertView.getTag();
			}
			
			holder.product = this.products.get(position);
			
			holder.nameView.setText("");
			holder.priceView.setText("");
			holder.quantityView.setText("");
			holder.detailView.setText("");					
			
			// For example, exchange "HK", code "00005" and name "ABC" give "HK - 00005 - ABC".
			String productName = String.format("%s - %s - %s", holder.product.exchange_code,holder.product.product_code,holder.product.product_name);
			String productQty = String.format("%s %s", AppLanguage.getInstance().getStringById(ResourceIds.StringIds.portfolio_qty_label),AppUtil.formatString3(holder.product.qty));
			String productCost = String.format("%s %s", AppLanguage.getInstance().getStringById(ResourceIds.StringIds.portfolio_avg_cost_label),AppUtil.formatString7(holder.product.avg_cost));
			String productPL = String.format("%s %s %s", AppLanguage.getInstance().getStringById(ResourceIds.StringIds.portfolio_pl_label),AppUtil.formatString3(holder.product.pl),holder.product.ccy);
			
			holder.nameView.setText(productName);
			holder.detailView.setText(productQty);
			holder.priceView.setText(productCost);
			holder.quantityView.setText(productPL);		
			
			double currPL=0;
			try{
				// A null or non-numeric pl leaves currPL at 0, so the row falls to the neutral
				// branch below.
				currPL=Double.parseDouble(holder.product.pl);
			}catch(Exception ex){
				
			}
			new StringBuilder("currPLcurrPL : ").append(currPL).append("<<>>").append(holder.product.pl).append("<<>>");
			// For example, pl "12.5" shows the up arrow on the theme's up colour, "-3" shows the
			// down arrow on the down colour, and "0" hides the arrow.
			if(currPL>0){
				holder.arrowIcon.setVisibility(ImageView.VISIBLE);
				holder.arrowIcon.setImageResource(ResourceIds.DrawableRes.arrow_up);
				holder.rowLayout.setBackgroundColor( ThemeManager.getInstance().getUpTextColour());
			}else if(currPL<0){
				holder.arrowIcon.setVisibility(ImageView.VISIBLE);
				holder.arrowIcon.setImageResource(ResourceIds.DrawableRes.arrow_down);
				holder.rowLayout.setBackgroundColor( ThemeManager.getInstance().getDownTextColour());
			}else{
				// INVISIBLE rather than GONE keeps the arrow's space, so the text does not shift
				// between rows with and without an arrow.
				holder.arrowIcon.setVisibility(ImageView.INVISIBLE);
				holder.rowLayout.setBackgroundColor( ThemeManager.getInstance().getColor2(ResourceIds.ColorIds.portfolio_neutral_background));
			}
			
		}
		
		return convertView;
	}

	// A Marker Inner Class for the ViewHolder for convenience 
	public final static class PortfolioViewHolder 
	{
		public TextView nameView;
		public TextView detailView;
		public TextView priceView;
		public TextView quantityView;
		
		/**
		 * The product last bound to this row; it is replaced on every getView call.
		 */
		public portfolio_response_product product;
		public ImageView arrowIcon;
		public LinearLayout rowLayout;
		
	}

}
