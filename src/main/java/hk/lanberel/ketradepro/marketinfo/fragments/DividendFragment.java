/*
 * Shows a paged dividend list with a load-more row and a stock search box. The first page is
 * fetched by refreshMarketInfo, which replaces the list. Tapping the load-more row (view type 1)
 * fetches the following page and appends only entries whose stock code is not already listed. The
 * loading flag keeps one request in flight at a time: both paths return early while it is set and
 * clear it on success or failure. hasMore records whether the last page came back full, and it is
 * passed to the adapter with the items. A valid search sends a broadcast switching the centre tab
 * to CoInfo and, 100 ms later, a second broadcast that selects the Dividend tab for the typed
 * code.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import hk.lanberel.ketradepro.marketinfo.adapter.DividendAdapter;
import hk.lanberel.ketradepro.marketinfo.models.Dividend;
import hk.lanberel.ketradepro.marketinfo.models.Dividends;
import hk.lanberel.ketradepro.marketinfo.network.DividendsRequest;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.lanberel.ketradepro.marketinfo.util.InputValidator;

import java.util.ArrayList;
import java.util.Iterator;

public final class DividendFragment extends BaseFragment
{
    private DividendAdapter adapter;
    /**
     * True while a first-page or load-more request is pending; shared by both request paths.
     */
    boolean loading;
    /**
     * Whether the last fetched page was full, which tells the adapter to offer a load-more row.
     */
    boolean hasMore;
    Dividends dividends;
    /**
     * Last page successfully loaded; load-more asks for the page after it.
     */
    int pageNumber = 1;
    private int pageSize = 10;

    ArrayList<Dividend> dividendItems = new ArrayList<>();
    private ListView listView;
    private EditText searchBox;

    public static DividendFragment newInstance()
    {
        DividendFragment fragment = new DividendFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.dividendFragment, container, false);
    }

    @Override public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(AppResources.ViewIds.listView);
        // Built with the current hasMore, which is false before any data has loaded.
        adapter = new DividendAdapter(dividendItems, hasMore, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override public final void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l)
            {
                if (adapter.getItemViewType(i) == 1)
                {
                    /*
                     * When the user presses the load more cell, we will do a request to get
                     * additional data.
                     */
                    if ( ! loading)
                    {
                        loading = true;
                        // With pageNumber 1 this asks for page 2 with 10 items.
                        final DividendsRequest request = new DividendsRequest(pageNumber + 1, pageSize);
                        getSpiceManager().execute(request, new RequestListener<Dividends>()
                        {
                            @Override
                            public final void onRequestFailure(SpiceException spiceException)
                            {
                                loading = false;
                            }

                            @Override
                            public final void onRequestSuccess(Dividends dividends)
                            {
                                if (dividends != null && dividends.getList() != null)
                                {
                                    DividendFragment.this.dividends = dividends;
                                    // pageNumber only advances on success, so a failed load-more
                                    // retries the same page next time.
                                    pageNumber = request.getPageNumber();
                                    // Computed before duplicates are removed, so a page of 10 that
                                    // contains 3 already-listed codes still counts as full.
                                    hasMore = dividends.getList().size() >= request.getPageSize();
                                    /* Skip dividends that are already in the list */
                                    final Iterator<Dividend> iterator = dividends.getList().iterator();
                                    // For each incoming dividend, any stock code match with a
                                    // saved item removes it and jumps to the next incoming one;
                                    // matching is by stock code only.
                                    iterClients: while (iterator.hasNext())
                                    {
                                        final Dividend dividend = iterator.next();
                                        for (final Dividend savedDividend: dividendItems)
                                        {
                                            if (dividend.getStockCode().equals(savedDividend.getStockCode()))
                                            {
                                                iterator.remove();
                                                continue iterClients;
                                            }
                                        }
                                    }
                                    dividendItems.addAll(dividends.getList());
                                    reloadData();
                                }
                                // Cleared even when the response or its list is null, so the row
                                // can be tapped again.
                                loading = false;
                            }

                        });
                    }
                }
            }
        });
        searchBox = (EditText)view.findViewById(AppResources.ViewIds.searchEditText);
        AndroidUtils.setEditTextFilterDigitAndLetter(searchBox);
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public final void onFocusChange(final View view, final boolean hasFocus)
            {
                if (hasFocus)
                {
                    // Gaining focus wipes the previous search text.
                    searchBox.setText("");
                }
            }
        });
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public final boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent)
            {
                // Accepts the IME search action or an Enter key event; keyEvent is null for pure
                // IME actions, hence the check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode()== KeyEvent.KEYCODE_ENTER))
                {
                    AndroidUtils.hideKeyboard(searchBox);
                    final String searchText = searchBox.getText().toString();
                    if (InputValidator.isValid(searchText))
                    {
                        searchBox.clearFocus();
                        // First switches the centre tab to CoInfo, then posts the
                        // Dividend-tab-and-code broadcast after 100 ms, so it is sent after the
                        // switch.
                        AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra("CenterTabAction", "TabItemKey", MarketInfoEnums.NavPage.CoInfo));
                        final int delay = 100;
                        AndroidUtils.postToMainThreadDelayed(new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithSerializableAndString("CoInfoTabAction", "TabItemKey", MarketInfoEnums.FinancialTab.Dividend, "StockCodeKey", searchText));
                            }
                        }, delay);
                        // Consumes the action only for valid text; invalid text returns false
                        // after the keyboard has already been hidden.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override public final void onTabSelected() {
        super.onTabSelected();
        // Loads only when empty, so returning to the tab keeps the pages already appended.
        if (dividendItems.size() == 0) {
            refreshMarketInfo();
        }
    }

    @Override public final void refreshMarketInfo() {
        // Skipped while any request, including a load-more, is pending.
        if (!loading)
        {
            loading = true;
            // A refresh always restarts at page 1 and the success handler replaces the whole list.
            pageNumber = 1;
            final DividendsRequest request = new DividendsRequest(pageNumber, pageSize);
            getSpiceManager().execute(request, new RequestListener<Dividends>()
            {
                @Override
                public final void onRequestFailure(SpiceException spiceException)
                {
                    loading = false;
                }

                @Override
                public final void onRequestSuccess(Dividends dividends)
                {
                    if (dividends != null && dividends.getList() != null)
                    {
                        DividendFragment.this.dividends = dividends;
                        dividendItems.clear();
                        dividendItems.addAll(dividends.getList());
                        hasMore = dividends.getList().size() >= request.getPageSize();
                        reloadData();
                    }
                    loading = false;
                }

            });
        }
    }

    @Override public final void reloadData() {
        adapter.updateItems(dividendItems, hasMore);
    }
}
