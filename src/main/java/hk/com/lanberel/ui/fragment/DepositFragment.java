/*
 * Builds and submits a cash deposit form: selectors for bank account, client bank account,
 * currency, deposit method and time, plus amount, cheque number and remark fields.
 * onActivityCreated finds the views, attaches listeners and calls resetForm, which fills defaults
 * from the bank master, client bank account and currency lists held by TradeSessionManager. Send
 * trims and checks the amount, registers this fragment as the session callback and calls
 * submitDeposit, which keeps the returned message number in pendingMsgNum. onResponse2 resets the
 * form when a successful reply carries that number. Choosing a currency or ticking the fill-max
 * checkbox requests currency balances, whose reply fills the balance labels.
 */
package hk.com.lanberel.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.lanberel.ketradepro.marketinfo.util.InputValidator;
import hk.com.lanberel.AppUtil;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.FundIOListActivity;
import hk.com.lanberel.ui.fragment.dialog.DatePickerDialogFragment;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.cash_io_enq_response;
import hk.com.lanberel.xml.model.response;
import hk.com.lanberel.xml.model.show_ccy_enq_response;

import java.util.Locale;

/**
 * A fragment for entering and submitting a cash deposit request.
 */
public class DepositFragment extends ExtendedFragment implements
		View.OnClickListener, TextView.OnEditorActionListener, ResponseListener {

	/**
	 * The tag of this button holds the Integer index of the chosen entry in getBankAccOptions;
	 * submitDeposit reads it back.
	 */
	private Button bankAccSelectButton;
	private Button depositMethodButton;
	private Button depositTimeButton;
	private Button sendButton;
	private Button showHistoryButton;

	/**
	 * Its tag holds the index of the chosen client bank entry; resetForm sets it to 0.
	 */
	private Button clientBankAccSelectButton;
	/**
	 * The text of this button is the currency sent with each balance request.
	 */
	private Button clientCCYSelectButton;

	private EditText amountEditText;
	private EditText chequeNoEditText;
	private EditText remarkEditText;
	private TextView infoTextView;

	private CheckBox fillMaxCheckBox;
	/**
	 * The message number returned by requestCashIn; it is null until the first submission, and
	 * each later submission overwrites it, so only the latest request can trigger the success
	 * handling in onResponse2.
	 */
	protected String pendingMsgNum = null;
	/**
	 * The 1-based position of the chosen deposit method: the third entry gives 3. resetForm sets
	 * it back to 1.
	 */
	public int depositMethodIndex = 1;

	/**
	 * Set by the fill-max checkbox; while true, each currency balance reply copies the maximum
	 * withdrawal balance into the amount field.
	 */
	private  boolean fillMaxWithdrawal = false;

	/**
	 * These accessors return the views found in onActivityCreated, so they return null before it
	 * runs or when the layout has no such view.
	 */
	public Button getClientCCYSelectButton() {
		return this.clientCCYSelectButton;
	}

	public Button getClientBankAccSelectButton() {
		return this.clientBankAccSelectButton;
	}

	public Button getBankaccSelectButton() {
		return bankAccSelectButton;
	}

	public Button getDepositTimeButton() {
		return this.depositTimeButton;
	}

	public Button getDepositMethodButton() {
		return this.depositMethodButton;
	}

	public Button getSendButton() {
		return this.sendButton;
	}

	public Button getShowHistoryButton() {
		return this.showHistoryButton;
	}

	public EditText getAmountEditText() {
		return this.amountEditText;
	}

	public EditText getChequeNoEditText() {
		return this.chequeNoEditText;
	}

	public EditText getRemarkEditText() {
		return this.remarkEditText;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout containing the buttons
		return inflater.inflate(AppResources.LayoutIds.fragment_deposit, container, false);
	}

	/**
	 * Views are looked up here, once getView is available, and every lookup is null-checked before
	 * use, so the same code serves layouts that leave some views out.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity();
		
	    View rootView = getView();
	    
	    this.bankAccSelectButton = (Button) rootView.findViewById(AppResources.IdRes.bankacc_select_button);
	    this.depositMethodButton = (Button) rootView.findViewById(AppResources.IdRes.deposit_method_button);
	    this.depositTimeButton = (Button) rootView.findViewById(AppResources.IdRes.deposit_time_button);
	    this.sendButton = (Button) rootView.findViewById(AppResources.IdRes.send_button);
	    this.showHistoryButton = (Button) rootView.findViewById(AppResources.IdRes.show_history_button);

	    this.clientBankAccSelectButton = (Button) rootView.findViewById(AppResources.IdRes.client_bankacc_select_button);
	    this.clientCCYSelectButton = (Button) rootView.findViewById(AppResources.IdRes.client_ccy_select_button);

	    this.amountEditText= (EditText) rootView.findViewById(AppResources.IdRes.amount_edit_text);
	    this.chequeNoEditText = (EditText) rootView.findViewById(AppResources.IdRes.cheque_no_edit_text);
	    this.remarkEditText = (EditText) rootView.findViewById(AppResources.IdRes.remark_edit_text);

	    this.infoTextView  =  (TextView) rootView.findViewById(AppResources.IdRes.deposit_info_text);

	    this.fillMaxCheckBox = (CheckBox)rootView.findViewById(AppResources.IdRes.fill_max_check_box);
		// The info message is shown for one application package only; for every other package the
		// view is hidden.
		if (this.infoTextView!= null) {
			String pkgname = getActivity().getPackageName().toString();

			if (pkgname.equals("hk.com.lanberel.posang.trade")) {
				this.infoTextView.setVisibility(View.VISIBLE);
				this.infoTextView.setText(getResources().getString(AppResources.StringIds.deposit_info_message));
			} else {
				this.infoTextView.setVisibility(View.GONE);
			}
		}
		if( this.fillMaxCheckBox!= null) {
			this.fillMaxCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Ticking requests balances for the currency on the currency button; the
					// amount is filled later, when onResponse2 handles the reply. Unticking only
					// clears the flag and leaves the amount as it is.
					if (isChecked) {
						fillMaxWithdrawal = true;
						// the reply comes to this form, not to the tab shown first
						TradeSessionManager.getInstance().setCallback(DepositFragment.this);
						RequestMessageBuilder.getInstance().requestShowCurrency(
								clientCCYSelectButton.getText().toString());
						// show progress
						((ExtendedActivity)getActivity()).showProgress();
					} else {
						fillMaxWithdrawal = false;
					}
				}
			});
		}
	    // A listener is attached only to views that exist in this layout.
	    if (clientBankAccSelectButton != null) {
	    	clientBankAccSelectButton.setOnClickListener(this);
	    }
	    if (bankAccSelectButton != null) {
			bankAccSelectButton.setOnClickListener(this);
	    }
	    if (depositTimeButton != null) {
	    	depositTimeButton.setOnClickListener(this);
	    }
	    if (depositMethodButton != null) {
	    	depositMethodButton.setOnClickListener(this);
	    }
	    if (sendButton != null) {
			sendButton.setOnClickListener(this);
	    }
	    if (showHistoryButton != null) {
	    	showHistoryButton.setOnClickListener(this);
	    }
	    if (clientCCYSelectButton != null) {
				clientCCYSelectButton.setOnClickListener(this);
	    }
	    if (amountEditText != null) {
	    	amountEditText.setOnEditorActionListener(this);
	    }
	    if (chequeNoEditText != null) {
	    	chequeNoEditText.setOnEditorActionListener(this);
	    }
	    if (remarkEditText != null) {
	    	remarkEditText.setOnEditorActionListener(this);
	    }
		// The watcher keeps the amount trimmed and cut to two decimals while it is typed.
		if (amountEditText != null) {
			amountEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				// Calling setText inside afterTextChanged runs this watcher again. For " 5 " the
				// first pass writes "5"; the second pass finds the text unchanged and finds no
				// '.', so it stops.
				@Override
				public void afterTextChanged(Editable s) {
					try {
						String str = s.toString().trim();
						if( !amountEditText.getText().toString().equals(str)) {
							amountEditText.setText(str);
							// The cursor is moved to the end, since replacing the text moves it.
							amountEditText.setSelection(str.length());
						} else {
							int decimalPosition = str.indexOf('.');
							if (decimalPosition != -1) {
								String str0 = str.substring(decimalPosition + 1);
								// Reformatting happens only with more than two digits after the
								// first '.'. "12.345" is replaced by the
								// AppUtil.formatDecimal2Down result, while "12.34" or "12.3"
								// stay as typed. Input like "1.234.5" fails Double.parseDouble and
								// the catch leaves it unchanged.
								if (str0.length() > 2) {
									String str1 = AppUtil.formatDecimal2Down(Double.parseDouble(str));
									// The text is replaced only when the formatted value differs,
									// so the pass that runs after the replacement makes no further
									// change.
									if( !amountEditText.getText().toString().equals(str1)) {
										amountEditText.setText(str1);
										amountEditText.setSelection(str1.length());

									}
								}
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
		}
	    // Fills the defaults after the listeners are attached; clearing the amount runs the
	    // watcher, which finds nothing to change.
	    resetForm();
	}
	@Override
	public void onStart() {
		super.onStart();
		getArguments();
	}
	/**
	 * Sends session replies and the UI context to this fragment, so onResponse2 is called only
	 * while it is registered.
	 */
	@Override
	public final void notifyAllChildWillAppear() {
		getActivity();
		TradeSessionManager.getInstance().setCallback(this);
		TradeSessionManager.getInstance().setUIContext((ExtendedActivity)getActivity());
	}

	/**
	 * Clears both the callback and the context, so replies that arrive after hiding are not
	 * delivered here.
	 */
	@Override
	public final void notifyAllChildWillHidden() {
		TradeSessionManager.getInstance().setCallback(null);
		TradeSessionManager.getInstance().setUIContext((ExtendedActivity)null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void initViews() {

	}



	/**
	 * Handles two reply types: a generic response for a cash-in submission, and a currency balance
	 * reply.
	 */
	@Override
	public void onResponse2(RequestPacket q, XMLApiResponseMessage message, int resCode) {
		if ( message!= null && message instanceof response) {
			try {
				// A non-numeric status throws here, and the catch below ignores that reply.
				int status = Integer.parseInt(message.status);
				// Only status 0 together with a msgnum equal to pendingMsgNum counts as success;
				// any other response is ignored.
				if ((status == 0) && pendingMsgNum != null) {

					if ((message.msgnum != null) && (pendingMsgNum.equals(message.msgnum))) {
						String pkgname = getActivity().getPackageName().toString();

						// For this package the reset repeats resetForm but leaves
						// clientCCYSelectButton and depositMethodIndex as they are.
						if (pkgname.equals("hk.com.lanberel.jasia.trade")) {
							// reset the form but keep the selected currency.
							if (this.clientBankAccSelectButton != null) {
								this.clientBankAccSelectButton.setTag(Integer.valueOf(0));
								String[] clientBanks = getClientBankAccOptions();
								if (clientBanks.length > 0) {
									this.clientBankAccSelectButton.setText(clientBanks[0]);
								} else {
									this.clientBankAccSelectButton.setText("");
								}
							}
							if (this.bankAccSelectButton != null) {
								this.bankAccSelectButton.setTag(Integer.valueOf(0));
								String[] bankAccs = getBankAccOptions();
								if (bankAccs.length > 0) {
									this.bankAccSelectButton.setText(bankAccs[0]);
								} else {
									this.bankAccSelectButton.setText("");
								}
							}
							if (this.depositTimeButton != null) {
								this.depositTimeButton.setText(AndroidUtils.getDefaultYYYYMMDDHHMMTimeString());
							}
							if (this.depositMethodButton != null) {
								String[] clientBankMethods = getDepositMethodOptions();
								if (clientBankMethods.length > 0) {
									this.depositMethodButton.setText(clientBankMethods[0]);
								} else {
									this.depositMethodButton.setText("");
								}
							}

							if (this.amountEditText != null) {
								this.amountEditText.setText("");
							}
							if (this.chequeNoEditText != null) {
								this.chequeNoEditText.setText("");
							}
							if (this.remarkEditText != null) {
								this.remarkEditText.setText("");
							}
						} else {
							resetForm();
						}

						// The confirmation dialog appears after either kind of reset.
						UiUtils.getInstance().showMessageDialogById(getActivity(), AppResources.StringIds.deposit_request_sent);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else if (message != null && message instanceof show_ccy_enq_response) {
			show_ccy_enq_response res = (show_ccy_enq_response)message;
			TextView ledgerBalLabel = (TextView) getView().findViewById(AppResources.IdRes.ledger_bal_label);
			TextView withdrawalLabel = (TextView) getView().findViewById(AppResources.IdRes.max_withdrawal_label);

			if (res.max_withdrawal_bal != null) {
				String maxWithdrawal;
				// A negative balance is shown as zero: "-150.5" shows formatString2("0"), and with
				// fill-max set the amount becomes formatDecimal2Down(0).
				if( Double.parseDouble(res.max_withdrawal_bal.toString())<0) {
					maxWithdrawal = "0";
				} else {
					maxWithdrawal = res.max_withdrawal_bal;
				}
				withdrawalLabel.setText(AppUtil.formatString2(maxWithdrawal));
				if (fillMaxWithdrawal) {
					// ungrouped, as Send reads it back with parseDoubleSafe and sends it as typed
					this.amountEditText.setText(AppUtil.formatDecimal2Down(Double.parseDouble(maxWithdrawal)));
				}
			} else {
				withdrawalLabel.setText("---");
			}
			if (res.ledger_bal != null) {
				ledgerBalLabel.setText(AppUtil.formatString2(res.ledger_bal));
			} else {
				ledgerBalLabel.setText("---");
			}
			((ExtendedActivity)getActivity()).hideProgress();
		}
	}
	@Override
	public final void onConnectionLost() {

	}

	/**
	 * Reports every message as handled and does nothing with it.
	 */
	@Override
	public final boolean handleMessage(int what, int arg1, Object obj) {
		return true;
	}



	/**
	 * Picks the action by comparing the clicked view with each field. List dialogs open only when
	 * their option list is non-empty, so a selector with no options does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v == this.bankAccSelectButton) {
			final String[] options = getBankAccOptions();
			if (options.length>0) {
				UiUtils.getInstance().showListDialog(this.getActivity(), options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DepositFragment.this.bankAccSelectButton.setText(options[which]);
						//Save this index in button tag
						DepositFragment.this.bankAccSelectButton.setTag(which);
					}
				});
			}
		} else if (v == this.clientBankAccSelectButton) {
			final String[] options = getClientBankAccOptions();
			if (options.length>0) {
				UiUtils.getInstance().showListDialog(this.getActivity(), options,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DepositFragment.this.clientBankAccSelectButton.setText(options[which]);
						//Save this index in button tag
						DepositFragment.this.clientBankAccSelectButton.setTag(which);
					}
				});
			}
		} else if (v == this.clientCCYSelectButton) {
			// Choosing a currency also requests its balances. If the fill-max flag is still set,
			// the reply replaces the amount too.
			final String[] options = getClientCCYOptions();

			if (options.length>0) {
				UiUtils.getInstance().showListDialog(this.getActivity(), options,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DepositFragment.this.clientCCYSelectButton.setText(options[which]);
						//Save this index in button tag
						DepositFragment.this.clientCCYSelectButton.setTag(which);
						// The fragment registers itself before the request so that onResponse2
						// receives the reply and hides the progress indicator.
						TradeSessionManager.getInstance().setCallback(DepositFragment.this);
						RequestMessageBuilder.getInstance().requestShowCurrency(options[which]);

						// show progress
						((ExtendedActivity)getActivity()).showProgress();
					}
				});
			}
		} else if (v == this.depositTimeButton) {
			// The picked value replaces the default time that resetForm set; submitDeposit copies
			// this text into the remark.
			final DatePickerDialogFragment calendarDialog = DatePickerDialogFragment.newInstance();
			calendarDialog.setCallback(new DatePickerDialogFragment.OnDateSelectedListener() {
				@Override
				public void onDateSelected(String yyyymmdd) {
					depositTimeButton.setText(yyyymmdd);
				}
			});


			calendarDialog.show(getFragmentManager(), "dialog");


		} else if (v == this.depositMethodButton) {
			final String[] options = getDepositMethodOptions();
			if (options.length>0) {
				UiUtils.getInstance().showListDialog(this.getActivity(), options,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DepositFragment.this.depositMethodButton.setText(options[which]);
						// methods are numbered from 1
						DepositFragment.this.depositMethodIndex= 1+which;
					}
				});
			}
		} else if (v == this.sendButton) {

			// The amount is trimmed in place and then parsed with parseDoubleSafe. A value of zero
			// or below stops the submission with an error dialog. When the layout has no amount
			// field, checkOk stays true.
			boolean checkOk = true;

			// trim all fields.
			if (this.amountEditText != null) {
				this.amountEditText.setText(amountEditText.getText().toString().trim());
				double amount = AppUtil.parseDoubleSafe(amountEditText.getText().toString());
				if (amount<=0) {
					checkOk = false;
					UiUtils.getInstance().showMessageDialog(this.getActivity(),this.getString(AppResources.StringIds.err_msg_enter_amount));
				}
			}
			if (checkOk) {
				// The cheque number and remark are trimmed only after the amount has passed the
				// check.
				if (this.chequeNoEditText!= null) {
					this.chequeNoEditText.setText(this.chequeNoEditText.getText().toString().trim());
				}
				if ( this.remarkEditText!= null) {
					this.remarkEditText.setText(this.remarkEditText.getText().toString().trim());
				}
				((ExtendedActivity)getActivity()).showProgress();
				// The callback and UI context are set again before sending, so the reply reaches
				// onResponse2 even if another screen registered in the meantime.
				TradeSessionManager.getInstance().setCallback(this);

				TradeSessionManager.getInstance().setUIContext((ExtendedActivity)getActivity());
				try {
					// If submitDeposit throws, the progress indicator is hidden in the catch
					// below.
					submitDeposit();
				} catch (Throwable e) {
					e.printStackTrace();
					((ExtendedActivity)getActivity()).hideProgress();
				}
			}


		} else if (v == this.showHistoryButton) {
			openDepositHistory();
		}
	}

	/**
	 * Reacts to search, done or Enter on the three text fields: it hides the keyboard and returns
	 * true (event consumed) when InputValidator rejects the text. Valid text returns false, so the
	 * default action goes on; other views and actions also return false.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if ((actionId == EditorInfo.IME_ACTION_SEARCH ||
				actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				&& (v == this.amountEditText || v == this.chequeNoEditText || v == this.remarkEditText)) {
			AndroidUtils.hideKeyboard((EditText)v);
			return !InputValidator.isValid(v.getText().toString());
		}
		return false;
	}


	/**
	 * Unboxing the tag needs resetForm or a selection to have set it first. For bank_code "004",
	 * ccy "HKD" and account "123", bankAccStr becomes "004:HKD:123".
	 */
	protected void submitDeposit() {
			Integer tag = (Integer)this.bankAccSelectButton.getTag();
			String bankAccNum = "";
			StringBuffer remarkSB = new StringBuffer("");
			String bankAccStr = "";
			String bankCCY = "HKD";
			// The tag is the chosen display entry, the first one after a reset, and is used
			// directly as an index into the bank master list. Only with no bank listed are no bank
			// fields looked up: the account stays empty, bankAccStr stays empty and the currency
			// stays "HKD".
			if (tag < getBankAccOptions().length) {
				TradeSessionManager.getInstance().getBankMaster().bank.get(tag);
				bankAccNum= TradeSessionManager.getInstance().getBankMaster().bank.get(tag).bank_acc;
				bankCCY = TradeSessionManager.getInstance().getBankMaster().bank.get(tag).ccy;
				String bank_code = TradeSessionManager.getInstance().getBankMaster().bank.get(tag).bank_code;
				bankAccStr = String.format(Locale.ENGLISH,"%s:%s:%s", bank_code,bankCCY,bankAccNum );
			}
			// The amount is sent as text, exactly as it stands after Send trimmed it.
			String amount = this.amountEditText.getText().toString();

			// The remark has five lines, each a label, a colon and the value, ending in CRLF.
			remarkSB.append(String.format("bankAcc        : %s \r\n",bankAccNum));
			remarkSB.append(String.format("depositMethod        : %s \r\n",this.depositMethodButton.getText()));
			remarkSB.append(String.format("depositTime        : %s \r\n",this.depositTimeButton.getText()));
			remarkSB.append(String.format("chequeNo        : %s \r\n",this.chequeNoEditText.getText()));
			remarkSB.append(String.format("remark        : %s \r\n",this.remarkEditText.getText()));

			String pkgname = getActivity().getPackageName().toString();

			// For this package the request carries an extra label and the 1-based
			// depositMethodIndex. For every other package it carries an empty label and 0.
			if (pkgname.equals("hk.com.lanberel.kimeng.trade")) {
				// offer deposit method
				pendingMsgNum = RequestMessageBuilder.getInstance().requestCashIn(bankCCY,amount,remarkSB.toString(),bankAccStr,"kimeng",depositMethodIndex);
			} else {
				pendingMsgNum = RequestMessageBuilder.getInstance().requestCashIn(bankCCY,amount,remarkSB.toString(),bankAccStr,"", 0);
			}
	}

	/**
	 * Opens the fund in/out list filtered to deposits, with the back buttons shown and the drawer
	 * button hidden.
	 */
	protected void openDepositHistory() {
		Intent intent = new Intent(getActivity(),FundIOListActivity.class); //Always launch to FundIOListActivity

		intent.putExtra(ActionBarFragment.backButtonVisibleExtra,true);
		intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra,true);
		intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra,false);

		intent.putExtra(FundIOListFragment.fundIoTypeExtra,cash_io_enq_response.FundIOType.DEPOSIT);
		getActivity().startActivity(intent);
	}
	/**
	 * Each selector that exists gets tag 0 and the text of its first option, or empty text when
	 * its list is empty. The time gets the current default string, the method index goes back to
	 * 1, and the three text fields are cleared.
	 */
	protected void resetForm() {
		if (this.clientBankAccSelectButton != null) {
			this.clientBankAccSelectButton.setTag(Integer.valueOf(0));
			String[] clientBanks = getClientBankAccOptions();
			if (clientBanks.length > 0) {
				this.clientBankAccSelectButton.setText(clientBanks[0]);
			} else {
				this.clientBankAccSelectButton.setText("");
			}
		}
		if (this.bankAccSelectButton != null) {
			this.bankAccSelectButton.setTag(Integer.valueOf(0));
			String[] bankAccs = getBankAccOptions();
			if (bankAccs.length > 0) {
				this.bankAccSelectButton.setText(bankAccs[0]);
			} else {
				this.bankAccSelectButton.setText("");
			}
		}
		if (this.clientCCYSelectButton != null) {
			this.clientCCYSelectButton.setTag(Integer.valueOf(0));
			String[] clientCCYs = getClientCCYOptions();
			if (clientCCYs.length > 0) {
				this.clientCCYSelectButton.setText(clientCCYs[0]);
			} else {
				this.clientCCYSelectButton.setText("");
			}
		}

		if (this.depositTimeButton != null) {
			this.depositTimeButton.setText(AndroidUtils.getDefaultYYYYMMDDHHMMTimeString());
		}
		if(this.depositMethodButton != null) {
			this.depositMethodIndex = 1;
			String[] clientBankMethods = getDepositMethodOptions();
			if (clientBankMethods.length > 0) {
				this.depositMethodButton.setText(clientBankMethods[0]);
			} else {
				this.depositMethodButton.setText("");
			}
		}

		if(this.amountEditText != null) {
			this.amountEditText.setText("");
		}
		if(this.chequeNoEditText != null) {
			this.chequeNoEditText.setText("");
		}
		if(this.remarkEditText != null) {
			this.remarkEditText.setText("");
		}

	}

	/**
	 * The alternate package gets four method labels and all others get three. The position of each
	 * label, plus 1, is the depositMethodIndex sent for it.
	 */
	private String[] getDepositMethodOptions() {
		String pkgname = getActivity().getPackageName().toString();

		if (pkgname.equals("hk.com.lanberel.kimeng.trade")) {
			String[] methods = {
					getString(AppResources.StringIds.deposit_method_alt_first),
					getString(AppResources.StringIds.deposit_method_alt_second),
					getString(AppResources.StringIds.deposit_method_alt_third),
					getString(AppResources.StringIds.deposit_method_alt_fourth)};
			return methods;

		} else {
			String[] methods = {
					getString(AppResources.StringIds.deposit_method_first),
					getString(AppResources.StringIds.deposit_method_second),
					getString(AppResources.StringIds.deposit_method_third)};
			return methods;
		}
	}


	/**
	 * Any Throwable raised while fetching the list gives an empty array, so a missing bank master
	 * shows no options instead of failing the caller.
	 */
	private static String[] getBankAccOptions() {
		String[] bankLst = null;
		try {
			bankLst = TradeSessionManager.getInstance().getBankMaster().getBankMasterForDisplay();
		} catch (Throwable e) {
			bankLst = new String[0];
		}
		return bankLst;
	}

	/**
	 * Client bank account labels; on any Throwable the result is an empty array.
	 */
	private static String[] getClientBankAccOptions(){
		String[] clientbankLst = null;
		try {
			clientbankLst = TradeSessionManager.getInstance().getClientBankAccount().getClientBankAccForDisplay();
		} catch (Throwable e) {
			clientbankLst = new String[0];
		}
		return clientbankLst;
	}

	/**
	 * Currency labels for the currency selector; on any Throwable the result is an empty array.
	 */
	private static String[] getClientCCYOptions(){
		String[] clientCCYLst = null;
		try {
			clientCCYLst = TradeSessionManager.getInstance().getClientCCY().getCCYForDisplay();
		} catch (Throwable e) {
			clientCCYLst = new String[0];
		}
		return clientCCYLst;
	}
}
