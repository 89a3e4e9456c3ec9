/*
 * Shows a date picker and, in mode 0, a 24-hour time picker, and on confirm hands the picked value
 * as a string to an OnDateSelectedListener before dismissing. newInstance creates it with no title
 * and mode 0, and the listener must be set before the confirm tap to receive anything.
 */
package hk.com.lanberel.ui.fragment.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import hk.com.lanberel.res.AppResources;

public final class DatePickerDialogFragment extends DialogFragment{
    /**
     * Mode 0 shows and reports date and time; mode 1 hides the time picker and reports only the
     * date.
     */
    private int mode = 0;
    // features: 1:dateonly
    
    OnDateSelectedListener callback = null;
    public final void setCallback(OnDateSelectedListener callback) {
        this.callback = callback;
    }
    
    public interface OnDateSelectedListener {
        public void onDateSelected(String date);
    }
    
    public static DatePickerDialogFragment newInstance() {
      DatePickerDialogFragment f = new DatePickerDialogFragment();
      f.setStyle(STYLE_NO_TITLE, 0);
      f.mode = 0;

      return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        final View dialog_view = inflater.inflate(AppResources.LayoutIds.dialog_date_picker, container, false);
        final DatePicker datePicker = (DatePicker) dialog_view.findViewById(AppResources.IdRes.date_picker);
        final TimePicker timePicker = (TimePicker) dialog_view.findViewById(AppResources.IdRes.time_picker);
        if (mode == 1) {
            timePicker.setVisibility(View.GONE);
        } else {
            timePicker.setIs24HourView(true);
        }
        
        final View okButton = dialog_view.findViewById(AppResources.IdRes.date_confirm_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // With no listener the tap just closes the dialog.
                if (callback == null) {
                    dismiss();
                    return;
                }
                
                String time_string = "";
                // DatePicker months are zero-based, hence the +1: month index 2 with day 7 ends in
                // -03-07. In mode 0 a space and HH:mm follow, e.g. hour 9, minute 5 as 09:05.
                String date = String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth()+1, datePicker.getDayOfMonth());
                
                if (mode == 0) {
                    time_string = String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                }
                
                if (callback != null){
                    if (mode == 0) {
                        callback.onDateSelected(date + " " + time_string);
                    } else if (mode == 1) {
                        callback.onDateSelected(date);
                    }
                    
                }
                
                dismiss();
            }
        });
        
       return dialog_view;
    }

}
