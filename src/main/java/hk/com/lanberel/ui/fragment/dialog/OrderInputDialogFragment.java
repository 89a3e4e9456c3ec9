/*
 * Specialises the confirmation dialog for an order: entries come from the order's toKeyValueList
 * for the given type, and the title and its colour depend on the type and the B/S/W flag. An
 * accepted OK passes the collected key/value map to OrderInputOrderModel.handleOrderRetrun. Order
 * and type live both in fields and in the arguments bundle, so onCreate can restore them.
 * getTitle, called later from onCreateView, relies on both being set.
 */
package hk.com.lanberel.ui.fragment.dialog;

import android.content.Context;
import android.os.Bundle;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.xml.model.OrderInputOrderModel;

public final class OrderInputDialogFragment extends ConfirmationDialogFragment{
    private OrderInputOrderModel order = null;
    private String type;
    /**
     * Fills the fields directly for immediate use and also stores the order (as Serializable) and
     * the type in the arguments, the only copy a recreated instance has. The order must not be
     * null, since its entries are built here.
     */
    public static OrderInputDialogFragment newInstance(OrderInputOrderModel order, String xxx) {
        OrderInputDialogFragment f = new OrderInputDialogFragment();
        f.setStyle(STYLE_NO_TITLE, 0);
        f.setEntries(order.toKeyValueList(xxx));
        f.type = xxx;
        f.order = order;
        Bundle args = new Bundle();
        args.putSerializable("order", order);
        args.putString("type", xxx);
        f.setArguments(args);
        return f;   
    } 

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // A dialog the system recreates (e.g. on rotation) is built empty and takes order and type
        // back from the arguments; the first one keeps the entries newInstance built.
        if (order == null){
            order = (OrderInputOrderModel) getArguments().getSerializable("order");
            type = getArguments().getString("type");
            setEntries(order.toKeyValueList(type));
        }
    }
    @Override
    protected int getLayoutResId(){
        // Same title, list and buttons as the base dialog, in an order-specific layout.
        return AppResources.LayoutIds.dialog_order_confirmation;
    }
    
    @Override
    protected void onOkClicked(){
        // Passes the hidden-or-value map built from the entries; this runs before dismissal and
        // before any OnConfirmedListener.
        OrderInputOrderModel.handleOrderRetrun(getKeyValueDataAsHashMap());
    }
    

    @Override
    protected String getTitle(){
        Context context = ExtendedApplication.getAppContext();
        String result ="";
        
        if (type.equals("0")){
            if (order.bs_flag.equals("B")){
                result = context.getString(AppResources.StringIds.order_side_buy);
            }else if (order.bs_flag.equals("S")){
                result = context.getString(AppResources.StringIds.order_side_sell);
            }
            else if (order.bs_flag.equals("W")){
                result = context.getString(AppResources.StringIds.order_side_w);
            }
        }else if (type.equals("1")){
            if (order.bs_flag.equals("B")){
                result = String.format("%s - %s", context.getString(AppResources.StringIds.order_type_1_title), context.getString(AppResources.StringIds.order_side_buy));
            }else if (order.bs_flag.equals("S")){
                result = String.format("%s - %s", context.getString(AppResources.StringIds.order_type_1_title), context.getString(AppResources.StringIds.order_side_sell));
            }
            else if (order.bs_flag.equals("W")){
                result = String.format("%s - %s", context.getString(AppResources.StringIds.order_type_1_title), context.getString(AppResources.StringIds.order_side_w));
            }
        }else if (type.equals("2")){
            if (order.bs_flag.equals("B")){
                result = String.format("%s - %s", context.getString(AppResources.StringIds.order_type_2_title), context.getString(AppResources.StringIds.order_side_buy));
            }else if (order.bs_flag.equals("S")){
                result = String.format("%s - %s", context.getString(AppResources.StringIds.order_type_2_title), context.getString(AppResources.StringIds.order_side_sell));
            }
            else if (order.bs_flag.equals("W")){
                result = String.format("%s - %s", context.getString(AppResources.StringIds.order_type_2_title), context.getString(AppResources.StringIds.order_side_w));
            }
        }else if (type.equals("3")){
            if (order.bs_flag.equals("B")){
                result = String.format("%s - %s", context.getString(AppResources.StringIds.order_type_3_title), context.getString(AppResources.StringIds.order_side_buy));
            }else if (order.bs_flag.equals("S")){
                result = String.format("%s - %s", context.getString(AppResources.StringIds.order_type_3_title), context.getString(AppResources.StringIds.order_side_sell));
            }
            else if (order.bs_flag.equals("W")){
                result = String.format("%s - %s", context.getString(AppResources.StringIds.order_type_3_title), context.getString(AppResources.StringIds.order_side_w));
            }
        }
        return result;
    }
    
    @Override
    protected int getOkButtonResId(){
        // The countdown also uses this, so the order OK label is the one shown with the remaining
        // seconds.
        return AppResources.StringIds.order_ok;
    }
    
    @Override
    protected int getCancelButtonResId(){
        return AppResources.StringIds.order_cancel;
    }
    
    @Override 
    protected int getTitleColor(){
        Context ctx = ExtendedApplication.getAppContext();
        int color = ctx.getResources().getColor(AppResources.ColorIds.title_background);
        
        if (order!= null){
            if (order.bs_flag.equals("B")){
                color = ctx.getResources().getColor(AppResources.ColorIds.buy_title_background);
            }else if (order.bs_flag.equals("S")){
                color = ctx.getResources().getColor(AppResources.ColorIds.sell_title_background);
            }
        }
        
        return color;
    }
}
