/*
 * Shows a paged news list, either for one stock code (Company) or for a category such as Latest,
 * and opens a story when a row is tapped. refreshMarketInfo loads page one and replaces newsItems;
 * tapping the adapter's load-more row (view type 1) fetches the next page and appends only stories
 * whose ids are new. The loading flag lets at most one request run, and refreshes or load-more
 * taps made meanwhile are dropped. hasMore records whether the last page came back full and is
 * handed with newsItems to the adapter in reloadData. Entering a stock code and pressing search
 * reformats it and reloads after a short delay; onShown broadcasts a disclaimer and loads if the
 * list is empty.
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
import hk.lanberel.ketradepro.WrapperHolder;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.NewsCategory;
import hk.lanberel.ketradepro.marketinfo.adapter.NewsListAdapter;
import hk.lanberel.ketradepro.marketinfo.models.News;
import hk.lanberel.ketradepro.marketinfo.models.Newses;
import hk.lanberel.ketradepro.marketinfo.network.NewsListRequest;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.lanberel.ketradepro.marketinfo.util.InputValidator;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public final class NewsListFragment extends BaseFragment {
    private String          stockCode;
    /**
     * Passed with the stock code in company queries; reset to 1 whenever a new code is set.
     */
    private int             companyPage;

    ArrayList<News>         newsItems      = new ArrayList<News>();
    /**
     * Last page successfully loaded; load-more asks for the page after it.
     */
    int                     pageNumber     = 1;
    /**
     * True while a request is in flight; cleared on both success and failure.
     */
    boolean                 loading        = false;
    /**
     * True when the last page was full, which tells the adapter to show the load-more row.
     */
    boolean                 hasMore        = false;

    private NewsListAdapter newsAdapter;
    private ListView        newsListView;
    private EditText        stockCodeInput;

    /**
     * Page size, also the threshold for hasMore: a page of 20 items means more may follow, 13
     * means the end.
     */
    private int             pageSize       = 20;

    private NewsCategory    listType;

    private Date            latestDate;

    public final NewsCategory getListType() {
        return listType;
    }

    public final void setListType(NewsCategory value) {
        listType = value;
    }

    /**
     * Before the view exists newsListView is null, so this only stores the code and type; onShown
     * loads later if the list is still empty.
     */
    public final void setQueryCompanyNews(String code) {
        listType = NewsCategory.Company;
        stockCode = code;
        companyPage = 1;
        if (newsListView != null) {
            stockCodeInput.setText(code);
            stockCodeInput.clearFocus();
            refreshMarketInfo();
        }
    }

    public static NewsListFragment newInstance() {
        NewsListFragment fragment = new NewsListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutIds.newsListLayoutId, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The company label is decided once, when the view is created; changing listType
        // afterwards does not hide or show it.
        if (listType == NewsCategory.Company) {
            view.findViewById(AppResources.ViewIds.companyLabelId).setVisibility(View.VISIBLE);
        }

        newsListView = (ListView) view.findViewById(AppResources.ViewIds.newsListId);
        // The adapter is given the newsItems list itself; later changes reach it through
        // reloadData.
        newsAdapter = new NewsListAdapter(newsItems, hasMore);
        newsListView.setAdapter(newsAdapter);
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (newsAdapter.getItemViewType(position) == 1) {
                    if (!loading) {
                        final NewsListRequest request = new NewsListRequest();
                        // Asks for pageNumber + 1, but pageNumber only advances on success, so
                        // after a failure the next tap asks for the same page again.
                        request.setRequest(pageNumber + 1, pageSize);
                        if (listType == NewsCategory.Company) {
                            // With no stock code there is nothing to query: the current list is
                            // redrawn and loading is never set.
                            if (InputValidator.isBlank(stockCode)) {
                                reloadData();
                                return;
                            }
                            request.setQueryCompanyNews(stockCode, companyPage);
                        } else {
                            request.setQueryLatestNews(listType, latestDate);
                        }

                        loading = true;
                        getSpiceManager().execute(request, new RequestListener<Newses>() {
                            @Override
                            public void onRequestSuccess(Newses newses) {
                                if (newses != null) {
                                    pageNumber = request.getPageNumber();
                                    // Measured before duplicates are removed, so a full page still
                                    // counts as having more even if some of its items are dropped
                                    // below.
                                    hasMore = newses.size() >= request.getPageSize();
                                    // skip items that are already in the list
                                    Iterator<News> iterator = newses.iterator();
                                    // Removes each fetched story whose id matches one already
                                    // listed, so stories that moved between pages are not shown
                                    // twice.
                                    while (iterator.hasNext()) {
                                        News newsItem1 = iterator.next();
                                        for (News newsItem2 : newsItems) {
                                            if (newsItem1.getId().equals(newsItem2.getId())) {
                                                iterator.remove();
                                                break;
                                            }
                                        }
                                    }
                                    newsItems.addAll(newses);
                                    reloadData();
                                }
                                // Cleared even when the result is null, so a null page does not
                                // block later requests.
                                loading = false;
                            }

                            @Override
                            public void onRequestFailure(SpiceException spiceException) {
                                loading = false;
                            }
                        });
                    }
                } else {
                    News topic = newsAdapter.getNewsItem(position);
                    WrapperHolder.getWrapperInstance().openNewsFragment(NewsListFragment.this, topic);
                }
            }
        });

        stockCodeInput = (EditText) view.findViewById(AppResources.ViewIds.stockCodeInputId);
        AndroidUtils.setEditTextFilterDigitAndLetter(stockCodeInput);

        stockCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus empties the field, so each new entry starts blank; the search
                    // handler clears focus after showing the formatted code.
                    stockCodeInput.setText("");
                }
            }
        });

        stockCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, final int actionId, final KeyEvent event) {
                boolean actionHandled = false;
                // Handles both the keyboard's search action and a hardware Enter key; other
                // actions return false and are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    AndroidUtils.hideKeyboard(stockCodeInput);

                    // reload the news of the entered stock after a short delay
                    final String keyword = stockCodeInput.getText().toString();
                    AndroidUtils.postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            companyPage = 1;
                            stockCode = AppSettings.formatStockCode(keyword);
                            new StringBuilder("1 news_stockCode : ").append(stockCode);
                            stockCodeInput.setText(stockCode);
                            stockCodeInput.clearFocus();
                            refreshMarketInfo();
                        }
                    }, 500);
                    actionHandled = true;
                }
                return actionHandled;
            }
        });
    }

    @Override
    public void onShown() {
        super.onShown();
        try {
            // Company and Latest lists show the news disclaimer; any other category shows the
            // general one.
            if (listType == NewsCategory.Company || listType == NewsCategory.Latest) {
                AndroidUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra("AYUpdateDisclaimerAction", "AYUpdateDisclaimerActionKey", getString(AppResources.StringIds.newsDisclaimerId)));
                    }
                }, 100);
            } else {
                AndroidUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.createIntentWithExtra("AYUpdateDisclaimerAction", "AYUpdateDisclaimerActionKey", getString(AppResources.StringIds.generalDisclaimerId)));
                    }
                }, 100);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Loads only when nothing is shown yet; returning to a filled list keeps its items.
        if (newsItems.size() == 0) {
            refreshMarketInfo();
        }
    }

    @Override
    public void onHidden() {
        super.onHidden();
    }

    @Override
    public void refreshMarketInfo() {
        // Dropped entirely, not queued, if a request is already running; a code entered during a
        // load-more is stored but not fetched.
        if (!loading) {
            pageNumber = 1;
            final NewsListRequest request = new NewsListRequest();
            request.setRequest(pageNumber, pageSize);
            if (listType == NewsCategory.Company) {
                if (InputValidator.isBlank(stockCode)) {
                    reloadData();
                    return;
                }

                request.setQueryCompanyNews(stockCode, companyPage);
            } else {
                request.setQueryLatestNews(listType, latestDate);
            }

            loading = true;
            getSpiceManager().execute(request, new RequestListener<Newses>() {
                @Override
                public void onRequestSuccess(Newses newses) {
                    if (newses != null) {
                        // Replaces the whole list with page one; hasMore follows the same
                        // full-page rule as load-more.
                        newsItems.clear();
                        newsItems.addAll(newses);
                        hasMore = newses.size() >= request.getPageSize();
                        reloadData();
                    }
                    loading = false;
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    loading = false;
                }
            });
        }
    }

    @Override
    public void reloadData() {
        // Pushes the current list and hasMore to the adapter; called after every change to either.
        newsAdapter.setData(newsItems, hasMore);
    }
}
