/*
 * Shows a list of order records as rows that can expand to show more detail. The list starts empty
 * and is replaced through setDataObject. getView inflates the configured layout, caches its
 * widgets in an OrderViewHolder, binds the order's text through bindOrder, and enables the update
 * and delete buttons from TradeHelper checks. It then wires listeners that send codes 5, 6 or 7,
 * with the position and order, to the MessageHandler. An expand button toggles a details section
 * and swaps between plus and minus icons from ThemeManager. The protected icon getters and the
 * layout id field can be changed by subclasses.
 */
package hk.com.lanberel.ui.adapter;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.lanberel.AppUtil;
import hk.com.lanberel.TradeHelper;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.quote.ThemeManager;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.MessageHandler;
import hk.com.lanberel.xml.model.order_response_order;

import java.util.ArrayList;

public class OrderHistoryAdapter extends BaseAdapter {
	
	static String TITLE_KEY = "Title";
	static String VALUE_KEY = "Value";
    
    /**
     * When false, getView attaches no row click listener, so taps on the row body send nothing.
     * The update, delete and expand buttons are wired either way.
     */
    private boolean enableCellEvent = true;

    private ArrayList<order_response_order> orders = null;
    private MessageHandler callback;
    private Activity activityContext = null;
    /**
     * Defaults to the order-history cell. getView inflates whatever id is stored here, with no
     * fallback.
     */
    protected int cellLayoutResourceId = AppResources.LayoutIds.cell_order_history;
    
    public OrderHistoryAdapter() {
        super();
        // Starts with an empty list, so getCount is zero before any data arrives. Passing null to
        // setDataObject later also gives zero rows, and getView returns a null view.
        this.orders  = new ArrayList<order_response_order>();
    }

    public void setEnableCellEvent(boolean newValue) {
    	this.enableCellEvent = newValue;
    }
    
    public boolean getEnableCellEvent() {
    	return this.enableCellEvent;
    }
    
    public void setCallback(MessageHandler callback) {
    	this.callback = callback;
    }
    
    public void setActivityContext(Activity activityContext) {
        this.activityContext = activityContext;
    }
    
    public void setCellLayoutResourceId(int cellLayoutResourceId) {
        this.cellLayoutResourceId = cellLayoutResourceId;
    }
    
    public void setDataObject(ArrayList<order_response_order> orders) {
        this.orders = orders;
    }
    
    @Override
    public int getCount() { 
        return orders == null ? 0 : orders.size();
    }
    
    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    
    /**
     * Holds one row's widgets plus the order and position it shows. clearTexts null-checks every
     * widget it touches. bindOrder null-checks only the exec price, t1 and outstanding labels, so
     * the other labels and the status icon must exist in any layout used.
     */
    public static final class OrderViewHolder {
    	
        public ViewGroup container;
        public TextView productLabel;
        public TextView statusLabel;
        public TextView quantityLabel;
        public TextView execQtyLabel;
        public TextView execPriceLabel;
        public TextView typeLabel;
        public TextView expiryLabel;
        public TextView updatedLabel;
        public TextView orderNoLabel;
        public TextView holdConditionLabel;
        public TextView t1Label;
        public TextView outstandLabel;
        public ImageView statusIcon;
        public Button updateButton;
        public Button deleteButton;
        public Button expandButton;
        public View detailsView;
        public int position = 0;
        public order_response_order order;
        
        /**
         * Fills the labels from the current order. A bs_flag of "B" is shown as buy and every
         * other value as sell. An exception thrown here is swallowed by getView.
         */
        public final void bindOrder() {
            String sideLabel = null;
            if (this.order.bs_flag.equals("B")) {
                sideLabel = AppLanguage.getInstance().getStringById(AppResources.StringIds.buy);
            } else {
            	sideLabel = AppLanguage.getInstance().getStringById(AppResources.StringIds.sell);
            }
            this.orderNoLabel.setText(String.format("%s - %s", AppLanguage.getInstance().getStringById(AppResources.StringIds.order_no), this.order.order_no));
            this.productLabel.setText(String.format("%s - %s", this.order.exchange_code, this.order.product_code));
            
            // Limit-type orders append "@", then the currency and price, whenever the price is
            // non-empty. Other types also leave it out when the price is exactly "0". For example,
            // a non-limit order with price "0" and qty "100" shows only the side and the formatted
            // quantity.
            if (TradeHelper.getInstance().isLimitType(this.order.order_type)) {
            	if (this.order.price != null && !this.order.price.equals("")) {
            		this.quantityLabel.setText(String.format("%s %s@%s%s", sideLabel, AppUtil.formatString3(this.order.qty), AppUtil.formatString3(this.order.ccy), AppUtil.formatString4(this.order.price)));
            	} else {
            		this.quantityLabel.setText(String.format("%s %s", sideLabel, AppUtil.formatString3(this.order.qty)));
            	}
            } else {
            	if (this.order.price != null && !this.order.price.equals("") && !this.order.price.equals("0")) {
            		this.quantityLabel.setText(String.format("%s %s@%s%s", sideLabel, AppUtil.formatString3(this.order.qty), AppUtil.formatString3(this.order.ccy), AppUtil.formatString4(this.order.price)));
            	} else {
            		this.quantityLabel.setText(String.format("%s %s", sideLabel, AppUtil.formatString3(this.order.qty)));
            	}
    		}
            this.execQtyLabel.setText(String.format("%s %s", AppLanguage.getInstance().getStringById(AppResources.StringIds.executed_qty), AppUtil.formatString3(this.order.exec_qty)));

            this.typeLabel.setText(TradeHelper.getInstance().getOrderTypeLabel(this.order.order_type));

            // With no validity, the label shows validity_none. "GTC" with no date shows
            // good_till_cancel. Any other validity with no date shows that blank date as it is.
            // When both validity and date are present, the date follows the expiry_date label,
            // even for GTC.
            if (this.order.order_validity ==null || this.order.order_validity.equals("") || this.order.order_expiry_date==null || this.order.order_expiry_date.equals("")) {
                if((this.order.order_validity ==null || this.order.order_validity.equals(""))){
                    this.expiryLabel.setText(AppLanguage.getInstance().getStringById(AppResources.StringIds.validity_none));
                }else{
                    if(this.order.order_validity.equals("GTC")){
                        this.expiryLabel.setText(AppLanguage.getInstance().getStringById(AppResources.StringIds.good_till_cancel));
                    }else{
                        this.expiryLabel.setText(this.order.order_expiry_date);
                    }
                }
            } else {
                this.expiryLabel.setText(String.format("%s %s", AppLanguage.getInstance().getStringById(AppResources.StringIds.expiry_date), this.order.order_expiry_date));
            }
            
            this.statusLabel.setText(TradeHelper.getInstance().getOrderStatusLabel(this.order.order_status, false));
            this.updatedLabel.setText(String.format("%s %s", AppLanguage.getInstance().getStringById(AppResources.StringIds.updated_time), this.order.updated_time));
            // The status is first set without the hold flag. When a hold release condition exists,
            // the status is reset with the flag set to true, the condition is appended to its
            // label, and the status icon is shown.
            if (this.order.hold_release_condition == null || this.order.hold_release_condition.equals("")) {
                this.statusIcon.setVisibility(View.INVISIBLE);
                this.holdConditionLabel.setText(String.format("%s", AppLanguage.getInstance().getStringById(AppResources.StringIds.hold_release_condition)));
            } else {
                this.statusLabel.setText(TradeHelper.getInstance().getOrderStatusLabel(this.order.order_status, true));
                this.holdConditionLabel.setText(String.format("%s %s", AppLanguage.getInstance().getStringById(AppResources.StringIds.hold_release_condition), this.order.hold_release_condition));
                this.statusIcon.setVisibility(View.VISIBLE);
            }
            // Written only when an exec price exists. The currency and price are joined with no
            // space between them, after the label.
            if (this.execPriceLabel!=null && this.order.exec_price != null) {
            	String execPriceText = String.format("%s %s", AppLanguage.getInstance().getStringById(AppResources.StringIds.executed_price), 
            			AppUtil.formatString3(this.order.ccy) +
            			AppUtil.formatString3(this.order.exec_price));
            	this.execPriceLabel.setText(execPriceText);
            }
            
            // Hidden first, then shown only when t1_session is exactly "Y". This keeps a recycled
            // row from showing a previous order's state.
            if(this.t1Label != null){
            	this.t1Label.setVisibility(View.INVISIBLE);
                if("Y".equals(this.order.t1_session)){
                	
                	this.t1Label.setVisibility(View.VISIBLE);
                }                
            }

            if (this.outstandLabel != null) {
            	this.outstandLabel.setText(String.format("%s %s", AppLanguage.getInstance().getStringById(AppResources.StringIds.outstanding_qty), AppUtil.formatString3(this.order.outstand_qty)));
            }

        }
        
        /**
         * Resets every present label, hides the t1 label and re-enables both buttons so a recycled
         * row starts from a neutral state. getView overwrites the button states after binding.
         */
        public final void clearTexts() {
            if (this.productLabel!=null){
            	this.productLabel.setText("");
            }
            if (this.statusLabel!=null){
            	this.statusLabel.setText("");
            }
            if (this.quantityLabel!=null){
            	this.quantityLabel.setText("");
            }
            if (this.execQtyLabel!=null){
            	this.execQtyLabel.setText("");
            }
            if (this.typeLabel!=null){
            	this.typeLabel.setText("");
            }
            if (this.expiryLabel!=null){
            	this.expiryLabel.setText("");
            }
            if (this.orderNoLabel!=null){
            	this.orderNoLabel.setText("");
            }
            if (this.updatedLabel!=null){
            	this.updatedLabel.setText("");
            }
            if (this.holdConditionLabel!=null){
            	this.holdConditionLabel.setText(""); 
            }
            if (this.t1Label!=null){
            	this.t1Label.setVisibility(View.INVISIBLE);
            }
            if (this.outstandLabel!=null){
            	this.outstandLabel.setText("");
            }
            // the exec price label is cleared when the layout has it
            if (this.execPriceLabel!=null) {
            	this.execPriceLabel.setText("");
            }
            if (this.updateButton != null) {
            	this.updateButton.setEnabled(true);
            }

            if (this.deleteButton != null) {
            	this.deleteButton.setEnabled(true);
            }

        }
        
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
    	
        if (orders==null){
            view = null;
        }else
        if(position >= orders.size()){
            view = null;
        }else{
            // True only for a freshly inflated row. It decides the expand icon and whether the
            // details section is collapsed at the start.
            boolean newHolder = false;
            OrderViewHolder holder;
            if (view == null) {
                view = hk.com.lanberel.quote.AppResources.getInstance().getLayoutInflater().inflate(this.cellLayoutResourceId, parent, false);
                holder = new OrderViewHolder();
                view.setTag(holder);
                holder.productLabel = (TextView) view.findViewById(AppResources.IdRes.order_product);
                holder.statusLabel = (TextView) view.findViewById(AppResources.IdRes.order_status);
                holder.quantityLabel = (TextView) view.findViewById(AppResources.IdRes.order_quantity);
                holder.execQtyLabel = (TextView) view.findViewById(AppResources.IdRes.order_exec_qty);
                holder.typeLabel = (TextView) view.findViewById(AppResources.IdRes.order_type);
                holder.expiryLabel = (TextView) view.findViewById(AppResources.IdRes.order_expiry);
                holder.orderNoLabel = (TextView) view.findViewById(AppResources.IdRes.order_no);
                holder.updatedLabel = (TextView) view.findViewById(AppResources.IdRes.order_updated_time);
                holder.holdConditionLabel = (TextView) view.findViewById(AppResources.IdRes.order_hold_condition);
                holder.t1Label = (TextView) view.findViewById(AppResources.IdRes.order_t1_session);
                holder.outstandLabel = (TextView) view.findViewById(AppResources.IdRes.order_outstand_qty);
                holder.statusIcon = (ImageView) view.findViewById(AppResources.IdRes.order_status_icon);
                holder.updateButton = (Button) view.findViewById(AppResources.IdRes.order_update_button);
                holder.deleteButton = (Button) view.findViewById(AppResources.IdRes.order_delete_button);
                holder.expandButton = (Button) view.findViewById(AppResources.IdRes.order_expand_button);
                holder.detailsView = view.findViewById(AppResources.IdRes.order_details);
                newHolder = true;
                holder.container = (ViewGroup)view.findViewById(AppResources.IdRes.order_container);
            } else {
                holder = (OrderViewHolder) view.getTag();
            }
            
            {
                // Icons are fetched from ThemeManager on every bind rather than kept in the
                // holder.
                final Drawable icon1 = getUpdateIcon();
                holder.updateButton.setCompoundDrawablesWithIntrinsicBounds(null, icon1, null, null);
            }
            
            {
                final Drawable icon1 = getDeleteIcon();
                holder.deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, icon1, null, null);
            }
            
            if(holder.expandButton != null) {
                // A recycled row keeps its details visibility, so the icon follows it: minus when
                // the section is visible, plus otherwise. A new row always starts with plus.
                final Drawable icon1 = (!newHolder && holder.detailsView != null && holder.detailsView.getVisibility() == View.VISIBLE) ? getMinusIcon() : getPlusIcon();
                holder.expandButton.setCompoundDrawablesWithIntrinsicBounds(null, icon1, null, null);
            }
            
            
            {
                // Only new rows are collapsed here. A recycled row keeps the expanded state it
                // had, even when it is now bound to a different order.
                if (newHolder) {
                    if (holder.detailsView != null) {
                        holder.detailsView.setVisibility(View.GONE);
                    }
                }
            }
            
            holder.clearTexts();

            final ViewGroup container = holder.container;
            
        	holder.order = this.orders.get(position);
       		holder.position = position;

        	holder.clearTexts();
        	
        	try {
        		holder.bindOrder();
        	} catch (Throwable e) {
        		// a failed binding leaves the cleared texts
        	}

            // Update follows isOrderEditable and delete follows isOrderActive. Each disabled
            // button is also dimmed to half alpha, and an enabled one is set back to full alpha.
            boolean updateEnabled = TradeHelper.getInstance().isOrderEditable(holder.order);
            boolean deleteEnabled = TradeHelper.getInstance().isOrderActive(holder.order);
            holder.updateButton.setEnabled(updateEnabled);
            holder.deleteButton.setEnabled(deleteEnabled);
            
            if (updateEnabled) {
                holder.updateButton.setAlpha(1.0f);
            } else {
                holder.updateButton.setAlpha(0.5f);
            }

            if (deleteEnabled) {
                holder.deleteButton.setAlpha(1.0f);
            } else {
                holder.deleteButton.setAlpha(0.5f);
            }
            
            // The order and position go into keyed tags so the listeners read the current binding
            // from the clicked button at tap time. The view's own plain tag still holds the
            // holder.
            holder.updateButton.setTag(AppResources.IdRes.tag_order, holder.order);
            holder.updateButton.setTag(AppResources.IdRes.tag_position, Integer.valueOf(position));
            holder.deleteButton.setTag(AppResources.IdRes.tag_order, holder.order);
            holder.deleteButton.setTag(AppResources.IdRes.tag_position, Integer.valueOf(position));
            // Update taps send code 6 and delete taps send code 7, each with the tagged position
            // and order.
            holder.updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                	order_response_order order = (order_response_order)v.getTag(AppResources.IdRes.tag_order);
                	int position = ((Integer)v.getTag(AppResources.IdRes.tag_position)).intValue();
                	if (OrderHistoryAdapter.this.callback != null) {
                		callback.handleMessage(6, position, order);
                	}
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                	order_response_order order = (order_response_order)v.getTag(AppResources.IdRes.tag_order);
                	int position = ((Integer)v.getTag(AppResources.IdRes.tag_position)).intValue();
		            if (OrderHistoryAdapter.this.callback != null) {
		            	callback.handleMessage(7, position, order);
		            }
                }
            });

            // The expand listener captures this row's details view and container, which stay fixed
            // for the life of the row view.
            final View detailsView = holder.detailsView;
            if (holder.expandButton != null) {
                holder.expandButton.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public final void onClick(final View v) {
                    	
                    	final Button expandButton = (Button)v;
                    	
                        try {
                            // A new LayoutTransition with CHANGE_APPEARING is installed on the
                            // container at each tap to animate the change. If that fails, the
                            // error is only printed and the toggle below still happens.
                            final LayoutTransition transitioner = new LayoutTransition();
                            transitioner.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
                            container.setLayoutTransition(transitioner);
                        } catch (final Throwable e) {
                            e.printStackTrace();
                        }
                        
                        // Toggles the details between VISIBLE and GONE and swaps the icon to
                        // match. GONE takes the section out of the layout, so the row shrinks.
                        if (detailsView.getVisibility() == View.VISIBLE) {
                        	final Drawable icon = getPlusIcon();
                        	expandButton.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                            detailsView.setVisibility(View.GONE);
                        } else {
                        	final Drawable icon = getMinusIcon();
                        	expandButton.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                            detailsView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            
            
            // Row taps send code 5 with the position and order taken from the holder in the view
            // tag.
            if (this.enableCellEvent) {
	            view.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public final void onClick(final View v) {
	                    final OrderHistoryAdapter.OrderViewHolder viewHolder = (OrderViewHolder)v.getTag();
	                    if (OrderHistoryAdapter.this.callback != null) {
	                    	callback.handleMessage(5, viewHolder.position, viewHolder.order);
	                    }
	                }
	            });
            }
            
        }
        return view;
    }
    
    /**
     * Each icon getter looks up its named themed drawable from ThemeManager on every call. A
     * subclass can override them to supply different icons.
     */
    protected Drawable getUpdateIcon() {
    	final ThemeManager themeManager = ThemeManager.getInstance();
    	return themeManager.getThemedDrawable("cell_update");
    }
    
    protected Drawable getDeleteIcon() {
    	final ThemeManager themeManager = ThemeManager.getInstance();
    	return themeManager.getThemedDrawable("cell_delete");
    }
    
    protected Drawable getPlusIcon() {
    	final ThemeManager themeManager = ThemeManager.getInstance();
    	return themeManager.getThemedDrawable("plus");
    }
    
    protected Drawable getMinusIcon() {
    	final ThemeManager themeManager = ThemeManager.getInstance();
    	return themeManager.getThemedDrawable("minus");
    }
    
}
