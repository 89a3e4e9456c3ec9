/*
 * Feeds a list view with one row per application record passed to setDataObject. getView inflates
 * a row, using a custom layout id if one above zero was set and the default cell otherwise, and
 * caches the row's widgets in an IpoViewHolder stored as the view's tag. It then fills the labels
 * with formatted amounts and tints the row by even or odd index. Taps on the row and on its cancel
 * button go to the single MessageHandler set by setCallback or setListActionInterface, with code 9
 * or 10 plus the row position and record.
 */
package hk.com.lanberel.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import hk.com.lanberel.AppUtil;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.MessageHandler;
import hk.com.lanberel.xml.model.client_ipo_enq_response_application;

import java.util.ArrayList;

public final class IpoApplicationAdapter extends BaseAdapter {
    
    
	static String TITLE_KEY = "Title";
	static String VALUE_KEY = "Value";
    
    /**
     * Rows to show, kept by reference. While null, getCount reports zero and getView returns a
     * null view.
     */
    private ArrayList<client_ipo_enq_response_application> applications = null;
    
    /**
     * Receives row and cancel taps. While it is null, both listeners do nothing.
     */
    private MessageHandler callback;
    
    /**
     * Zero or below means getView inflates the default cell layout; only a positive id is used as
     * given.
     */
    protected int cellLayoutResourceId = 0;
    
    /**
     * Caches a row's widgets so a recycled view skips the findViewById lookups. Also records the
     * bound record and position, which the row click listener reads back from the view tag at tap
     * time.
     */
    public static final class IpoViewHolder {
        public TextView productCodeLabel;
        public TextView nameLabel;
        public TextView amountLabel;
        public TextView loanAmountLabel;
        public TextView interestLabel;
        public TextView chargeLabel;
        public TextView qtyLabel;
        public TextView createTimeLabel;
        
        public Button cancelButton;
        
        public client_ipo_enq_response_application application;

        public int position = 0;
        
        /**
         * Blanks all eight labels so a recycled row shows no text from its previous record. The
         * cancel button's enabled state is not reset here; getView sets it later.
         */
        public final void clearTexts() {
            this.productCodeLabel.setText("");
            this.nameLabel.setText("");
            this.amountLabel.setText("");
            this.loanAmountLabel.setText("");
            this.interestLabel.setText("");
            this.chargeLabel.setText("");
            this.qtyLabel.setText("");
            this.createTimeLabel.setText("");
        }
    }

    public void setCallback(MessageHandler callback) {
    	this.callback = callback;
    }
    
    public void setCellLayoutResourceId(int cellLayoutResourceId) {
        this.cellLayoutResourceId = cellLayoutResourceId;
    }

    /**
     * Writes the same field as setCallback, so whichever of the two is called last decides who
     * gets the taps.
     */
    public void setListActionInterface(MessageHandler listActionInterface) {
    	this.callback = listActionInterface;
    }
    
    
    /**
     * Only stores the list. Nothing here calls notifyDataSetChanged, so a caller that swaps the
     * data has to refresh the list view itself.
     */
    public void setDataObject(ArrayList<client_ipo_enq_response_application> applications) {

        this.applications = applications;
    }
    
    @Override
    public int getCount() 
    { 
        return applications == null ? 0 : applications.size();
    }
    
    @Override
    public Object getItem(int position) 
    { 
        // Unlike getCount, this needs a non-null list and a position below its size.
        return applications.get(position);
    }
    
    @Override
    public long getItemId(int position) 
    { 
        return position;
    }
    
    
    @Override
    public View getView(final int holderPosition, View view, ViewGroup parent)
    {
        // A missing list or an out-of-range position yields a null view instead of an exception
        // from the list lookup.
        if (this.applications==null){
            view = null;
        }else
        if(holderPosition >= this.applications.size()){
            view = null;
        }else{
        	
        	final IpoViewHolder holder;
            // A null view means there is no row to recycle, so one is inflated and its widgets are
            // looked up once. Otherwise the holder saved in its tag is reused.
            if (view == null) {
            	if (this.cellLayoutResourceId > 0) {
                    view = hk.com.lanberel.quote.AppResources.getInstance().getLayoutInflater().inflate(this.cellLayoutResourceId,  parent, false);
            	} else {
                    view = hk.com.lanberel.quote.AppResources.getInstance().getLayoutInflater().inflate(AppResources.LayoutIds.cell_ipo_application,  parent, false);
            	}
                holder = new IpoViewHolder();
                view.setTag(holder);
                holder.productCodeLabel = (TextView) view.findViewById(AppResources.IdRes.product_code_label);
                holder.nameLabel = (TextView) view.findViewById(AppResources.IdRes.name_label);
                holder.amountLabel= (TextView) view.findViewById(AppResources.IdRes.amount_label);
                holder.loanAmountLabel= (TextView) view.findViewById(AppResources.IdRes.loan_amount_label);
                holder.interestLabel= (TextView) view.findViewById(AppResources.IdRes.interest_label);
                holder.chargeLabel= (TextView) view.findViewById(AppResources.IdRes.charge_label);
                holder.qtyLabel= (TextView) view.findViewById(AppResources.IdRes.qty_label);
                holder.createTimeLabel= (TextView) view.findViewById(AppResources.IdRes.create_time_label);
                holder.cancelButton= (Button)view.findViewById(AppResources.IdRes.cancel_button);
                holder.position = holderPosition;
            } else {
                holder = (IpoViewHolder) view.getTag();
            }
            client_ipo_enq_response_application application = this.applications.get(holderPosition);
            
            holder.application = application;
            // Reset on every bind because a recycled row may last have shown another index.
            holder.position = holderPosition;
            holder.clearTexts();
            
            // The cancel listener captures this copy, so it reports the position at bind time. The
            // record it sends is read from the button's tag when the tap happens.
            final int position = holder.position;
            holder.cancelButton.setTag(application);
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    client_ipo_enq_response_application application = (client_ipo_enq_response_application)v.getTag();
                	if (IpoApplicationAdapter.this.callback != null) {
                		IpoApplicationAdapter.this.callback.handleMessage(10, position, application);
                	}
                }
            });
            // This listener instead reads the holder from the view tag when tapped, so it sees
            // whichever record and position were bound most recently.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    final IpoApplicationAdapter.IpoViewHolder viewHolder = (IpoViewHolder)v.getTag();
                    final int position = viewHolder.position;
                	if (IpoApplicationAdapter.this.callback != null) {
                		IpoApplicationAdapter.this.callback.handleMessage(9, position, viewHolder.application);
                	}
                }
            });
            // An exception while formatting is printed, and the row keeps whatever labels were set
            // before the throw. The row tint below still runs.
            try{
        		holder.clearTexts();
        		
        		holder.productCodeLabel.setText(holder.application.product_code);
        		holder.nameLabel.setText(holder.application.name);
        		
        		final Context context = ExtendedApplication.getAppContext();
        		String amountValue = "";
        		// Each optional field becomes the localized label, a space, then the value passed
        		// through formatString3, but only when the field is present. A null field leaves
        		// its label blank.
        		if (holder.application.amount != null) {
        			amountValue = String.format("%s %s", 
        				context.getString(AppResources.StringIds.ipo_amount),
        				AppUtil.formatString3(holder.application.amount));
        		}
        		
        		String loanAmountValue = "";
        		if (holder.application.loan_amt != null) {
                	loanAmountValue = String.format("%s %s", 
                			context.getString(AppResources.StringIds.ipo_loan_amount), 
                			AppUtil.formatString3(holder.application.loan_amt));
        		}
        		
        		String interestValue = "";
        		if (holder.application.interest != null) {
                	interestValue = String.format("%s %s", 
                			context.getString(AppResources.StringIds.ipo_interest), 
                			AppUtil.formatString3(holder.application.interest));
        		}
        		
        		String chargeValue = "";
        		if(holder.application.charge != null) {
                    // shown charge is interest plus charge
                    String printAmount = String.format("%.2f", AppUtil.parseDoubleSafe(holder.application.interest) +AppUtil.parseDoubleSafe(holder.application.charge));
                    // Interest and charge both go through parseDoubleSafe before being added, and
                    // the sum is printed with two decimals. With a dot-decimal default locale,
                    // interest "12.5" and charge "3" give "15.50", which is then passed to
                    // formatString3.
                    chargeValue = String.format("%s %s", 
                			context.getString(AppResources.StringIds.ipo_total_charge), 
                			AppUtil.formatString3(printAmount));
        		}
        		
        		String qtyValue = "";
        		if(holder.application.qty != null) {
                    qtyValue = String.format("%s %s", 
                    		context.getString(AppResources.StringIds.ipo_qty), 
                    		AppUtil.formatString3(holder.application.qty));
        		}
        		
                // This is the only label built without a presence check. Because String.format
                // renders a null argument as "null", a null create_time is shown as that text
                // after the label.
                String createTimeValue = String.format("%s %s", context.getString(AppResources.StringIds.ipo_create_time),holder.application.create_time);

                holder.amountLabel.setText(amountValue);
                holder.loanAmountLabel.setText(loanAmountValue);
                holder.interestLabel.setText(interestValue);
                holder.chargeLabel.setText(chargeValue);
                holder.qtyLabel.setText(qtyValue);
                holder.createTimeLabel.setText(createTimeValue);
                
                
                
                //change alpha if disabled
                if("Y".equals(holder.application.web_cancel)) {
                	// Only the exact string "Y" in web_cancel enables the cancel button. Null or
                	// any other value disables it.
                	UiUtils.getInstance().setEnabledWithAlpha(holder.cancelButton, true);
                } else {
                	UiUtils.getInstance().setEnabledWithAlpha(holder.cancelButton, false);
                }
                
            } catch(Exception e) {
            	e.printStackTrace();
            }
        	
		    // Row colors alternate by index: positions 0, 2 and 4 use list_row_even, and 1, 3 and
		    // 5 use list_row_odd.
		    if (holderPosition %2 == 0)  {
		        view.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(AppResources.ColorIds.list_row_even));
		    } else {
		        view.setBackgroundColor(ExtendedApplication.getInstance().getApplicationContext().getResources().getColor(AppResources.ColorIds.list_row_odd));
		    }
        }
        
        return view;
    }
}
