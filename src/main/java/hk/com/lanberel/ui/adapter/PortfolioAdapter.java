/*
 * Renders each portfolio product as a row showing exchange, product code and name, quantity,
 * price, market value and currency. Rows use alternating background colors. It reads the products
 * list held by AccountPortfolioAdapter and caches the five labels in a PortfolioViewHolder stored
 * as the row's tag, so recycled rows skip the view lookups.
 */
package hk.com.lanberel.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.com.lanberel.AppUtil;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.xml.model.portfolio_response_product;

public final class PortfolioAdapter extends AccountPortfolioAdapter {


    public static final class PortfolioViewHolder {
        public TextView nameLabel;
        public TextView qtyLabel;
        public TextView priceLabel;
        public TextView marketValueLabel;
        public TextView currencyLabel;
        public portfolio_response_product product;
    }


    
    public final int getCellLayoutID() {
        return AppResources.LayoutIds.cell_portfolio;
    }

	@Override
    public final View getView(int position, View view, ViewGroup parent) {
    	
        // A null list or a position past its end yields a null view instead of an exception.
        if (this.products==null) {
            view = null;
        } else if (position >= this.products.size()) {
            view = null;
        } else {
            PortfolioViewHolder holder;
            if (view == null) {
                view = hk.com.lanberel.quote.AppResources.getInstance().getLayoutInflater().inflate(getCellLayoutID(),  parent, false);
                holder = new PortfolioViewHolder();
                view.setTag(holder);
                holder.nameLabel = (TextView) view.findViewById(AppResources.IdRes.name_label);
                holder.qtyLabel = (TextView) view.findViewById(AppResources.IdRes.qty_label);
                holder.priceLabel = (TextView) view.findViewById(AppResources.IdRes.price_label);
                holder.marketValueLabel = (TextView) view.findViewById(AppResources.IdRes.market_value_label);
                holder.currencyLabel= (TextView) view.findViewById(AppResources.IdRes.currency_label);
            } else {
                holder = (PortfolioViewHolder) view.getTag();
            }
            holder.product = this.products.get(position);
            // All labels are blanked first so that nothing from a recycled row's previous product
            // remains.
            holder.nameLabel.setText("");
            holder.qtyLabel.setText("");
            holder.priceLabel.setText("");
            holder.marketValueLabel.setText("");
            holder.currencyLabel.setText("");
            
            // The name spans two lines split by CR LF. For example, exchange X, code 5 and name N
            // give "X 5" on the first line and "N" on the second.
            String nameStr = String.format("%s %s\r\n%s", holder.product.exchange_code, holder.product.product_code, holder.product.product_name);
            holder.nameLabel.setText(nameStr);

            holder.qtyLabel.setText(AppUtil.formatString3(holder.product.qty));

            // this app package shows the price without the average cost
            if(ExtendedApplication.getCurrentActivity().getPackageName().equals("hk.com.lanberel.posang.trade") == false) {
            	// For every other package, the price and average cost are stacked as "price/" with
            	// the average cost on the next line.
            	holder.priceLabel.setText(holder.product.price + "/\n" + holder.product.avg_cost);
            } else {
            	holder.priceLabel.setText(holder.product.price);
            }
            // Market value goes through formatString2, while quantity uses formatString3.
            holder.marketValueLabel.setText(AppUtil.formatString2(holder.product.mv));
            holder.currencyLabel.setText(holder.product.ccy);

            // Even positions use list_row_even and odd positions use list_row_odd, so neighboring
            // rows contrast.
            if (position %2 == 0)  {
                view.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(AppResources.ColorIds.list_row_even));
            } else {
                view.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(AppResources.ColorIds.list_row_odd));
            }
        }
        return view;
    }
}
