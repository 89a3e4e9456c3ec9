/*
 * Shows a bitmap in a titleless dialog with OK and cancel buttons; cancel only dismisses, while OK
 * dismisses and then tells the OnConfirmListener, if one is set.
 */
package hk.com.lanberel.ui.fragment.dialog;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import hk.com.lanberel.res.AppResources;

public final class ImageDialogFragment extends DialogFragment{
    private int mode = 0;
    private Bitmap bitmap;
    
    /**
     * Called only from the OK button, after dismissal has been requested.
     */
    public interface OnConfirmListener {
        public void onConfirm();
    }
    
    OnConfirmListener callback = null;
    public final void setCallback(OnConfirmListener callback) {
        this.callback = callback;
    }
    
    /**
     * The bitmap is kept in a field, not in the arguments, and is put into the image view when the
     * view is created.
     */
    public static ImageDialogFragment newInstance(Bitmap bitmap) {
      ImageDialogFragment f = new ImageDialogFragment();
      f.setStyle(STYLE_NO_TITLE, 0);
      f.bitmap = bitmap;
      

      return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        final View dialog_view = inflater.inflate(AppResources.LayoutIds.dialog_image, container, false);
        ((ImageView)dialog_view.findViewById(AppResources.IdRes.image_view)).setImageBitmap(bitmap);
        
        final View cancelButton = dialog_view.findViewById(AppResources.IdRes.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                dismiss();
            }
        });
        
        final View okButton = dialog_view.findViewById(AppResources.IdRes.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // Dismisses before notifying, so the listener runs with the dialog already
                // closing; with no listener, OK acts like cancel.
                dismiss();
                
                if (callback != null){
                  callback.onConfirm();
                }
            }
        });
        
       return dialog_view;
    }

}
