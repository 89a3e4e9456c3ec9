/*
 * Shows a confirmation dialog with a coloured title, a list of key/value entries and OK and cancel
 * buttons, where OK does nothing until a configured delay after construction has passed.
 * onCreateView builds the view from overridable hooks (layout, title, colour, button labels),
 * binds the entries through a KeyValueInputAdapter and starts a countdown that rewrites the OK
 * label with the seconds left. An accepted OK tap runs onOkClicked, dismisses, then notifies the
 * OnConfirmedListener, while cancel only dismisses. Subclasses supply entries with setEntries
 * before the view is built and read them back with getKeyValueDataAsHashMap.
 */
package hk.com.lanberel.ui.fragment.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.quote.AppSettings;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.MessageHandler;
import hk.com.lanberel.ui.adapter.KeyValueInputAdapter;
import hk.com.lanberel.xml.model.KeyValueInputListEntryModel;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfirmationDialogFragment extends DialogFragment implements MessageHandler{
    
    // these commons to all instances of-the-class
    private static long graceMillis = 500; 
    
    private Button okButton = null;
    private Button cancelButton = null;
    private long createdAt = 0;
    private OnConfirmedListener callback = null;

    public Button getOKButton() {
        return okButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public OnConfirmedListener getCallback() {
        return callback;
    }

    public void setCallback(OnConfirmedListener callback) {
        this.callback = callback;
    }

    protected ArrayList<KeyValueInputListEntryModel> entries =null;
    protected final void setEntries(ArrayList<KeyValueInputListEntryModel> entries) {
        this.entries = entries;
    }

    // convey to derived class
    protected KeyValueInputAdapter adapter= null;

    
    protected int getLayoutResId(){
        return AppResources.LayoutIds.dialog_confirmation;
    }
    
    /**
     * Protected, so only subclasses create instances; the clock for the OK delay starts here, not
     * when the dialog is shown.
     */
    protected ConfirmationDialogFragment(){
        createdAt = System.currentTimeMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Pins the dialog to the top of the screen, centred horizontally.
        WindowManager.LayoutParams layout = getDialog().getWindow().getAttributes();
        layout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        getDialog().getWindow().setAttributes(layout);
                 
        View dialog_view = inflater.inflate(getLayoutResId(), container, false);
        TextView titleView = (TextView)dialog_view.findViewById(AppResources.IdRes.title_text);
        ListView listView = (ListView)dialog_view.findViewById(AppResources.IdRes.list_view);
        
        okButton = (Button) dialog_view.findViewById(AppResources.IdRes.ok_button);
        cancelButton = (Button)dialog_view.findViewById(AppResources.IdRes.cancel_button);
        titleView.setBackgroundColor(getTitleColor());
        titleView.setText(getTitle());
        okButton.setText(getOkButtonResId());
        cancelButton.setText(getCancelButtonResId());
        
        if (listView != null){
            new StringBuilder("onActivityCreated __listView").append(this.getClass().getSimpleName());
            
            // A subclass may install its own adapter first; a plain one is created only when none
            // is set, and either way it receives the current entries.
            if (adapter == null){
                adapter= new KeyValueInputAdapter();
            }
            
            adapter.setDataObject(entries);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        
        if (cancelButton != null){
            cancelButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        
        if (okButton != null){
            okButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // A timeout of -1 counts as no wait. The check below reduces to now >
                    // createdAt + timeout + 1000 ms, so with a timeout of 3000 ms, taps before
                    // createdAt + 4000 ms do nothing.
                    long timeout = AppSettings.getInstance().getComfirmationTimeout();
                    if (timeout == -1) timeout = 0;
                    long threshold = timeout + graceMillis;
                    
                    // taps are ignored until the confirmation timeout has passed
                    if (System.currentTimeMillis() -500 - threshold > createdAt){
                        // The hook runs before dismissal and before the listener.
                        onOkClicked();
                        dismiss();
                        
                        if (callback != null){
                            callback.onConfirmed();
                        }
                    }
                }
            });
        }
        
        // Passing true leaves the plain OK label in place when no time remains, e.g. when the
        // timeout is -1.
        updateCountdown(true);
       return dialog_view;
    }
    
    /**
     * While time remains, writes the count into the OK label and posts a re-run with false through
     * postOnMainThread with a 1000 argument, so the last run also writes the final count. Any
     * exception is printed and swallowed, which ends the chain.
     */
    protected final void updateCountdown(boolean imediate){
        try{
            long remain = getRemainingSeconds();
            
            if (remain > 0) {
                setOkCountdownText(remain);
                ExtendedApplication.getInstance().postOnMainThread(1000, new Runnable() {
                        
                    @Override
                    public void run() {
                        getRemainingSeconds();
                        updateCountdown(false);
                    }
                });
            }else if (!imediate) {
                setOkCountdownText(remain);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    
    /**
     * The label becomes the OK string followed by the count in brackets, e.g. count 3 gives
     * label(3); getString throws if the fragment is detached, which is caught here.
     */
    private void setOkCountdownText(long count){
        try{
            String countDownText = String.format("%s(%d)", getString(getOkButtonResId()), count);
            
            okButton.setText(countDownText);
        }catch(Throwable e){
            e.printStackTrace();
        }
    }
    
    /**
     * Returns ceil((createdAt + timeout + 500 - now) / 1000). Example: timeout 3000 ms, 1000 ms
     * after creation leaves 2500 ms, reported as 3. A timeout of -1 returns 0 at once.
     */
    protected final long getRemainingSeconds(){
        long currentTime = System.currentTimeMillis();
        
        long timeout = AppSettings.getInstance().getComfirmationTimeout();
        if (timeout == -1) return 0;
        
        long delta = timeout + graceMillis;
        long expireAt = createdAt - (currentTime - delta);
        double result = ((double)expireAt) / 1000;
        
        long seconds = (long)Math.ceil(result);
        
        return seconds;
    }

    public interface OnConfirmedListener {
        public void onConfirmed();
    }

    @Override
    public final boolean handleMessage (int msg, int id, Object obj){
        boolean result = false;
        return result;
    }
    
    protected void onOkClicked(){
        
    }
    
    protected String getTitle(){
        return ExtendedApplication.getAppContext().getString(AppResources.StringIds.confirmation_title);
    }
    
    protected int getOkButtonResId(){
        return AppResources.StringIds.ok;
    }
    
    protected int getCancelButtonResId(){
        return AppResources.StringIds.cancel;
    }
    
    protected int getTitleColor(){
        return ExtendedApplication.getAppContext().getResources().getColor(AppResources.ColorIds.title_background);
    }
    
    /**
     * Text and input entries prefer hidden over value, hidden entries use value, and other types
     * are skipped. Since length() >= 0 holds for any string, any non-null string, even an empty
     * one, is taken. A null key or no value leaves the entry out, and a repeated key keeps the
     * later value.
     */
    public HashMap<String, String> getKeyValueDataAsHashMap(){
        HashMap<String, String> result = new HashMap<String, String>();
        
        for (int i = 0;  i < entries.size(); i ++ ){
            KeyValueInputListEntryModel entry = entries.get(i);
            String key = entry.key;
            String value = null;
            
            if (entry.type.equals("text")){
                if (entry.hidden != null && entry.hidden.length() >= 0){
                    value = entry.hidden;
                } else if (entry.value != null && entry.value.length() >= 0){
                    value = entry.value;
                }
            }else if (entry.type.equals("input")){
                if (entry.hidden != null && entry.hidden.length() >= 0){
                    value = entry.hidden;
                } else if (entry.value != null && entry.value.length() >= 0){
                    value = entry.value;
                }
            }else if (entry.type.equals("hidden")){
                if (entry.value != null && entry.value.length() >= 0){
                    value = entry.value;
                }
            }
            
            if (key != null && value != null){
                result.put(key, value);
            }
        }
        
        return result;
    }
   
}
