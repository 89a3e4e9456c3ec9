/*
 * A button that opens a client account search dialog and shows the chosen account's title. Clicks
 * do nothing until setFm supplies a FragmentManager. When the dialog reports a result, its id,
 * title and value are copied into a static ClientAccount shared by every instance, and the title
 * becomes the button text. Both constructors attach press feedback and make the button its own
 * click listener.
 */
package hk.com.lanberel.ui.view;

import android.app.FragmentManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import hk.lanberel.ketradepro.marketinfo.fragments.ClientAccountSearchDialog;
import hk.com.lanberel.xml.model.id_value_response_item;

/**
 * <p>
 * <b>Description:</b> Button that creates pressed effect and can show client account search dialog. 
 * </p>
 * 
 */
public class PressedClientAccEffectButton extends Button implements View.OnClickListener, ClientAccountSearchDialog.ResultCallback {
	/**
	 * Static, so there is one selection for all buttons; the most recent selection overwrites it.
	 */
	private static ClientAccount account = new ClientAccount();
	
	static public final class ClientAccount {
		String id, title, value;

		public final String getClient_acc_id() {
			return id;
		}

		public final void setClient_acc_id(String client_acc_id) {
			this.id = client_acc_id;
		}

		public final String getClient_acc_title() {
			return title;
		}

		public final void setClient_acc_title(String client_acc_title) {
			this.title = client_acc_title;
		}

		public final String getClient_acc_value() {
			return value;
		}

		public final void setClient_acc_value(String client_acc_value) {
			this.value = client_acc_value;
		}

	}
	
	public PressedClientAccEffectButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		PressFeedback.attach(this);		
		// The button handles its own clicks; any later setOnClickListener call would replace this.
		super.setOnClickListener(this);
	}
	
	public PressedClientAccEffectButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		PressFeedback.attach(this);		
		super.setOnClickListener(this);
	}

	private FragmentManager fm;

	public FragmentManager getFm() {
		return fm;
	}

	public void setFm(FragmentManager fm) {
		this.fm = fm;
	}

	@Override
	public void onClick(View v) {
		if (fm != null) {
			// Opened with an empty argument, and this button is set as the callback right after
			// showing it.
			final ClientAccountSearchDialog dialog = ClientAccountSearchDialog.newInstance("");
			dialog.show(fm, "target");
			dialog.setCallback(this);
		}
	}

	@Override
	public final void onResultSelected(id_value_response_item result) {
		// Exceptions, such as a null result, are printed and the stored account stays unchanged.
		try {
			String id = result.id;
			String title = result.title;
			String value = result.value;
			// A result without an id is ignored; a null title shows as empty text.
			if (id != null) {
				account.setClient_acc_id(id);
				account.setClient_acc_title(title);
				account.setClient_acc_value(value);
				this.setText(account.getClient_acc_title());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
