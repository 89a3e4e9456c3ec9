/*
 * Shows a full-screen translucent dialog where the user types a client account search term and
 * picks one result. Each text change restarts a one-shot timer; when it fires, the field's current
 * text is sent as a managed-client-account request on the main thread. Replies reach onResponse2
 * through the TradeSessionManager second callback, replace tableData and rebuild the list through
 * setTableView. The status field (default, searching, results) drives the spinner and label in
 * updateStatusView. Tapping a row passes the matching tableData item to the ResultCallback and
 * dismisses; dismissal cancels the pending timer and clears the session manager's callback and UI
 * context.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.com.lanberel.res.CommonResources;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.id_value_response;
import hk.com.lanberel.xml.model.id_value_response_item;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class ClientAccountSearchDialog extends DialogFragment implements AdapterView.OnItemClickListener, ResponseListener {

    private static final int STATUS_DEFAULT   = 0;
    private static final int STATUS_SEARCHING = 1;
    private static final int STATUS_RESULTS   = 2;

    /**
     * Raw id_value_response_item objects from the last matching response; list positions index
     * straight into it because setTableView adds rows in the same order. Null when the last
     * response had no items.
     */
    private ArrayList    tableData;
    String               selectedExchange;
    /**
     * Set on each text change and again when the timer fires.
     */
    long                 lastInputTime;

    /**
     * At most one pending debounce timer; a new keystroke cancels and replaces it.
     */
    private Timer        autoCompleteTimer = null;
    ResultCallback       callback;
    EditText			 searchInput;
    View				 rootView;
    /**
     * One of the STATUS_ constants; read only by updateStatusView, so every change here must be
     * followed by a call to it.
     */
    int status;
    /**
     * Response type this dialog handles; replies of any other type are ignored in onResponse2, and
     * only this value makes setTableView fill the list.
     */
    private static String responseType = "managed_client_acc_enq_response";

    public final void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public final ResultCallback getCallback() {
        return callback;
    }

    public final ArrayList getTableDataResult() {
        return tableData;
    }

    public final void setTableDataResult(ArrayList arrayList) {
        this.tableData = arrayList;
    }

    public interface ResultCallback {
        public void onResultSelected(id_value_response_item item);
    }

    /**
     * Passes the exchange through the fragment arguments so onCreateDialog can read it back,
     * including after the fragment is recreated.
     */
    public static ClientAccountSearchDialog newInstance(String selectedExchangeString) {
        final ClientAccountSearchDialog dialog = new ClientAccountSearchDialog();
        final Bundle bundle = new Bundle();
        bundle.putString("selectedExchangeString", selectedExchangeString);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        this.rootView = getActivity().getLayoutInflater().inflate(CommonResources.LayoutIds.dialogLayoutId, null);

        final Bundle bundle = getArguments();
        // Defaults to an empty string, so selectedExchange is never null once the dialog is
        // created.
        selectedExchange = bundle.getString("selectedExchangeString", "");

        Drawable d = new ColorDrawable(0x00FFFFFF);
        d.setAlpha(130);
        dialog.getWindow().setBackgroundDrawable(d);

        dialog.getWindow().setContentView(rootView);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.TOP;
        // Touches outside the window do not close it; the dialog closes through the cancel button
        // or a row tap.
        dialog.setCanceledOnTouchOutside(false);

        EditText inputEditText = (EditText)rootView.findViewById(CommonResources.ViewIds.searchInputId);
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                if (callback == null) {
                    return;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // count is the number of characters inserted by this change, so typing "a" (count
                // 1) sets searching, while a deletion (count 0) sets default; the request is still
                // scheduled in both cases.
                if (count > 0) {
                    status = STATUS_SEARCHING;
                } else {
                    status = STATUS_DEFAULT;
                }

                lastInputTime = System.currentTimeMillis();

                updateStatusView();
                scheduleAutoComplete();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Must run before searchInput is used below, because setTableView is where searchInput is
        // assigned; the empty type makes it start with an empty list.
        setTableView("");

        // Registers this dialog to receive responses. Dismissing the dialog unregisters it.
        TradeSessionManager.getInstance().setSecondCallback(this);
        TradeSessionManager.getInstance().setUIContext((ExtendedActivity)getActivity());
        searchInput.setFocusableInTouchMode(true);
        updateStatusView();

        Button cancelButton = (Button)rootView.findViewById(CommonResources.ViewIds.cancelButtonId);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TradeSessionManager.getInstance().setSecondCallback(null);
                TradeSessionManager.getInstance().setUIContext(null);
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Builds a new adapter on each call and fills it from tableData only when the given type
     * equals this dialog's response type; any other value, such as the initial "", leaves the list
     * empty. The parameter shadows the static responseType field.
     */
    public void setTableView(String responseType) {
        ArrayList<CodeName> items = new ArrayList<CodeName>();

        CodeNameAdapter adapter = new CodeNameAdapter(getActivity(), items);

        searchInput = (EditText)rootView.findViewById(CommonResources.ViewIds.searchInputId);

        // Reapplied on every call because searchInput is looked up again here.
        AndroidUtils.setEditTextFilterDigitAndLetter(searchInput);

        ListView listView = (ListView)rootView.findViewById(CommonResources.ViewIds.resultListId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        if (responseType.equals(ClientAccountSearchDialog.responseType)) {
            for (int i = 0; tableData != null && i < tableData.size(); i++) {
                id_value_response_item item = (id_value_response_item)tableData.get(i);
                String id = item.id;
                String title = item.title;
                String value = item.value;
                adapter.add(new CodeName(id, title, value));
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setStatusId(int status) {
        this.status = status;
    }

    /**
     * Resets the views to the default look first, then overrides them for searching (spinner and
     * searching text) or results (results text only).
     */
    public void updateStatusView() {
        ProgressBar progressBar = (ProgressBar)rootView.findViewById(CommonResources.ViewIds.progressBarId);
        TextView statusTextView = (TextView) rootView.findViewById(CommonResources.ViewIds.statusTextId);
        statusTextView.setText(CommonResources.StringIds.statusDefaultId);
        progressBar.setVisibility(View.GONE);

        if (status == STATUS_SEARCHING) {
            progressBar.setVisibility(View.VISIBLE);
            statusTextView.setText(CommonResources.StringIds.statusSearchingId);
        } else if (status == STATUS_RESULTS) {
            statusTextView.setText(CommonResources.StringIds.statusResultsId);
        }
    }

    /**
     * Debounces input: the Handler is created on the calling thread, the text watcher's thread, so
     * the Timer's background task posts its work back there. Cancelling the previous timer means
     * only the last change within the waiting time sends a request; typing "a" then "b" inside
     * that window sends a single request for "ab".
     */
    public void scheduleAutoComplete() {
        final Handler handler = new Handler();
        if (autoCompleteTimer != null) {
            autoCompleteTimer.cancel();
            autoCompleteTimer.purge();
            autoCompleteTimer = null;
        }
        autoCompleteTimer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            selectedExchange.equals("");
                            lastInputTime = System.currentTimeMillis();
                            EditText inputEditText = (EditText)rootView.findViewById(CommonResources.ViewIds.searchInputId);
                            RequestMessageBuilder.getInstance();
                            // Sends whatever the field holds when the timer fires, not the text at
                            // scheduling time. Any exception here returns the status to default.
                            RequestMessageBuilder.requestManagedClientAccounts(inputEditText.getText().toString());
                        } catch (Exception ee) {
                            status = STATUS_DEFAULT;
                            updateStatusView();
                        }
                    }
                });
            }
        };
        // One-shot delay from AppSettings; no repeat period is given, so the task runs once.
        autoCompleteTimer.schedule(doAsynchronousTask, AppSettings.getInstance().getAutoCompleteWaitingTime());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is looked up by list position in tableData, which setTableView keeps aligned
        // with the rows.
        if (callback != null) {
            id_value_response_item item = (id_value_response_item)tableData.get(position);
            String itemId = item.id;
            String title = item.title;
            String value = item.value;
            new StringBuilder("tableDataResult : ").append(itemId).append(title).append(value);
            callback.onResultSelected(item);
        }

        // Dismisses even when no callback is set, so a tap always closes the dialog.
        dismiss();
    }

    @Override
    public void onResponse2(RequestPacket requestPacket, XMLApiResponseMessage message, int orderId) {
        new StringBuilder("SearchClientAccFragment : onClick messageReceviedForRequest : ").append(message);
        // Only non-null id_value_response messages of this dialog's type change state; everything
        // else passes through untouched.
        if (message != null) {
            new StringBuilder("response not nil1").append(message);
            if (message instanceof id_value_response) {
                id_value_response response = (id_value_response)message;
                if (response.type.equals(ClientAccountSearchDialog.responseType)) {
                    // A non-empty reply shows results; a null or empty item list clears tableData
                    // and returns to default, so the list is emptied rather than left showing
                    // stale rows.
                    if (response.items != null && response.items.size() > 0) {
                        tableData = response.items;
                        status = STATUS_RESULTS;
                        updateStatusView();
                        setTableView(response.type);
                    } else {
                        tableData = null;
                        status = STATUS_DEFAULT;
                        updateStatusView();
                        setTableView(response.type);
                    }

                }
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stopping the timer keeps a pending search from firing after the dialog is gone.
        if (autoCompleteTimer != null) {
            autoCompleteTimer.cancel();
            autoCompleteTimer = null;
        }
        TradeSessionManager.getInstance().setSecondCallback(null);
        TradeSessionManager.getInstance().setUIContext(null);
        super.onDismiss(dialog);
    }

    @Override
    public void onConnectionLost() {

    }
}
