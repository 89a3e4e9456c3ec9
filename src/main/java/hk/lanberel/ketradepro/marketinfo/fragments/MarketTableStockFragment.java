/*
 * Shows one market ranking table, either a list of stock quotes or a list of A/H share pairs, and
 * keeps it filled through network requests run by the spice manager. The setters switch the mode:
 * industryCode chooses between a ranking request, a paged industry request or a local clear, and
 * the "load more" row fetches the next industry page. A single loading flag lets only one request
 * run at a time, and each callback clears it. Every success stores its rows in quotes or ahShares
 * and then calls reloadData, which sets the status line and pushes the rows to the adapter for the
 * current mode. onViewCreated must run before reloadData, because it finds statusText and creates
 * the adapter.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Iterator;

import hk.lanberel.ketradepro.AppResources.LayoutIds;
import hk.lanberel.ketradepro.AppResources.StringIds;
import hk.lanberel.ketradepro.AppResources.ViewIds;
import hk.lanberel.ketradepro.WrapperHolder;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.ColorPalette;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import hk.lanberel.ketradepro.marketinfo.adapter.AHStockAdapter;
import hk.lanberel.ketradepro.marketinfo.adapter.QuoteListAdapter;
import hk.lanberel.ketradepro.marketinfo.models.AHShares;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.models.StocksQuote;
import hk.lanberel.ketradepro.marketinfo.network.AHSharesRequest;
import hk.lanberel.ketradepro.marketinfo.network.StocksQuoteRequest;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;

public class MarketTableStockFragment extends BaseFragment {

    private View headerLayout;
    private TextView statusText;

    private ListView listView;

    /**
     * Decides which adapter and which request are used; it is null until setStockType or
     * setIndustryCode assigns it.
     */
    private MarketInfoEnums.RankingList stockType;
    /**
     * null means a plain ranking request, an empty string means clear the list without a request,
     * and any other value means a paged industry request.
     */
    private String industryCode;

    protected final StocksQuote getQuotes() {
        return quotes;
    }

    protected final AHShares getAhShares() {

        return ahShares;
    }

    /**
     * Appended to the status text when the license type is 2; it is set only on a successful
     * response.
     */
    String lastUpdated = "";
    /**
     * Set just before a request is sent and cleared in both callbacks; while it is true, refreshes
     * and "load more" taps are ignored, not queued.
     */
    boolean loading;
    StocksQuote quotes = new StocksQuote();
    /**
     * Passed to the quote adapter; it is true when the last industry page came back full.
     */
    boolean hasMoreQuotes;
    /**
     * The last industry page that loaded, counted from 1; refreshMarketInfo resets it to 1 and the
     * "load more" path moves it up.
     */
    int pageNumber = 1;
    private int pageSize = 20;

    /**
     * The AH success callback replaces the whole object, which is why refreshAdapter hands it to
     * the adapter again on each reload.
     */
    private AHShares ahShares = new AHShares();

    private QuoteListAdapter stockAdapter;
    private AHStockAdapter ahAdapter;

    public MarketInfoEnums.RankingList getStockType() {
        return stockType;
    }

    /**
     * Does nothing when the type is unchanged. Clearing industryCode makes the next refresh use
     * the ranking request for the new type. The adapter is swapped only once the list view exists;
     * before that, onViewCreated installs it.
     */
    public void setStockType(MarketInfoEnums.RankingList stockType) {
        if (this.stockType != stockType) {
            this.stockType = stockType;

            this.industryCode = null;
            updateHeaderLabels();
            if (this.listView != null) {
                updateHeaderLabels();
                updateAdapter();
            }
        }

    }

    public String getIndustryCode() {
        return industryCode;
    }

    /**
     * Forces Industry mode, but refreshes only when the code really changes (TextUtils.equals
     * accepts nulls), so calling this twice with the same code sends one request. The old rows
     * stay visible until the new response arrives.
     */
    public void setIndustryCode(String code) {
        if (this.stockType != MarketInfoEnums.RankingList.Industry) {
            this.stockType = MarketInfoEnums.RankingList.Industry;
            if (this.listView != null) {
                updateAdapter();
            }
        }

        if (!TextUtils.equals(this.industryCode, code)) {
            this.industryCode = code;
            this.refreshMarketInfo();
        }
        updateHeaderLabels();
    }

    /**
     * The argument bundle is empty, so the caller must set the type afterwards through
     * setStockType or setIndustryCode.
     */
    public static MarketTableStockFragment newInstance() {
        MarketTableStockFragment fragment = new MarketTableStockFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds each adapter once, on first need, from the current lists; later data reaches it
     * through refreshAdapter. listView must already be set.
     */
    private void updateAdapter() {
        if (stockType == MarketInfoEnums.RankingList.AHShares) {
            if (ahAdapter == null) {
                ahAdapter = new AHStockAdapter(ahShares);
            }
            listView.setAdapter(ahAdapter);
        } else {
            if (stockAdapter == null) {
                stockAdapter = new QuoteListAdapter(stockType, quotes, hasMoreQuotes);
            }
            listView.setAdapter(stockAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(LayoutIds.market_table_stock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusText = (TextView) view.findViewById(ViewIds.status_text);
        listView = (ListView) view.findViewById(ViewIds.stock_list);

        updateAdapter();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // Item view type 1 is the "load more" row
                if (stockType == MarketInfoEnums.RankingList.AHShares) {
                    if (ahAdapter.getItemViewType(position) != 1) {
                        return;
                    }
                } else if (stockAdapter.getItemViewType(position) != 1) {
                    return;
                }

                // Only the industry path pages, since only setIndustryCode leaves industryCode
                // non-null. A tap while a request is in flight, or while the wrapper reports it is
                // checking entitlement or disconnected, is dropped.
                if (stockType != MarketInfoEnums.RankingList.AHShares&&!loading && industryCode != null
                        && !WrapperHolder.getWrapperInstance().isEntitlementCheckingOrDisconnected()) {
                    loading = true;
                    StocksQuoteRequest request = new StocksQuoteRequest();
                    request.setRequest(industryCode, AppSettings.getInstance()
                            .getLicenseType());

                    // Asks for the page after the last one loaded; for example, after page 1 this
                    // requests page 2 with 20 rows.
                    request.setRequest(pageNumber + 1, pageSize);
                    MarketTableStockFragment.this.getSpiceManager().execute(request, new RequestListener<StocksQuote>() {
                        @Override
                        public final void onRequestSuccess(StocksQuote newQuotes) {

                            if (newQuotes != null) {
                                // pageNumber moves up only on a non-null success, so a failed
                                // request is retried with the same page on the next tap.
                                pageNumber = request.getPageNumber();
                                int pageSize = request.getPageSize();

                                // Judged on the raw response size before duplicates are removed,
                                // so a full page of 20 that holds 3 known codes still adds 17 rows
                                // and keeps hasMoreQuotes true.
                                hasMoreQuotes = (newQuotes.size() >= pageSize);

                                // Skip quotes that are already in the list
                                for (Iterator<Quote> i = newQuotes.iterator(); i
                                        .hasNext();) {
                                    Quote newQuote = i.next();

                                    // Each new quote is compared with every row already held,
                                    // using the stock code; a match drops the new copy and the
                                    // existing row stays in place.
                                    for (Quote quote : quotes) {

                                        if (newQuote.getStock().getCode()
                                                .equals(quote.getStock().getCode())) {
                                            i.remove();
                                            break;
                                        }
                                    }

                                }

                                quotes.addAll(newQuotes);

                                lastUpdated = AndroidUtils
                                        .getDefaultYYYYMMDDHHMMSSTimeString();

                                reloadData();
                            }
                            // Cleared even when the response is null, so a null page does not
                            // block later taps.
                            loading = false;
                        }

                        @Override
                        public final void onRequestFailure(SpiceException spiceException) {
                            loading = false;
                        }
                    });

                }
            }
        });

        updateHeaderLabels();
    }

    /**
     * Does nothing before the view exists. Each call first puts every column back to its default
     * label and visibility and then applies the AH or Industry overrides, so switching back to
     * another type restores the normal header.
     */
    private void updateHeaderLabels() {
        View view = getView();
        if (view != null) {
            headerLayout = view.findViewById(ViewIds.header_layout);
            TextView colLabel1 = (TextView) view
                    .findViewById(ViewIds.header_label_1);
            TextView colLabel2 = (TextView) view
                    .findViewById(ViewIds.header_label_2);
            TextView colLabel3 = (TextView) view
                    .findViewById(ViewIds.header_label_3);
            TextView colLabel4 = (TextView) view
                    .findViewById(ViewIds.header_label_4);
            TextView colLabel5 = (TextView) view
                    .findViewById(ViewIds.header_label_5);
            TextView colLabel6 = (TextView) view
                    .findViewById(ViewIds.header_label_6);
            TextView colLabel7 = (TextView) view
                    .findViewById(ViewIds.header_label_7);
            view.findViewById(ViewIds.header_extra_column).setBackground(null);
            view.findViewById(ViewIds.header_extra_column).setVisibility(View.VISIBLE);
            colLabel2.setVisibility(View.VISIBLE);

            int titleColor = ColorPalette.getInstance().titleColor;
            int bgColor = ColorPalette.getInstance().backgroundColor;

            colLabel1.setTextColor(bgColor);
            colLabel2.setTextColor(bgColor);
            colLabel3.setTextColor(bgColor);

            colLabel4.setTextColor(bgColor);
            colLabel5.setTextColor(bgColor);
            colLabel6.setTextColor(bgColor);
            colLabel7.setTextColor(bgColor);

            colLabel1.setText(StringIds.header_col1_title);
            colLabel2.setText(StringIds.header_col2_title);
            colLabel3.setText(StringIds.header_col3_title);
            colLabel4.setText(StringIds.header_col4_title);

            colLabel5.setText(StringIds.header_col5_title);
            colLabel6.setText(StringIds.header_col6_title);

            view.findViewById(ViewIds.header_optional_column).setVisibility(View.GONE);
            colLabel7.setVisibility(View.VISIBLE);
            colLabel7.setText(StringIds.header_col7_title);
            // AH rows have no second column: column 1 takes the column-2 title, column 2 is
            // hidden, and the extra column is removed.
            if (stockType == MarketInfoEnums.RankingList.AHShares) {

                colLabel1.setText(StringIds.header_col2_title);
                colLabel2.setVisibility(View.GONE);
                colLabel3.setText(StringIds.ah_header_col3_title);

                colLabel4.setText(StringIds.ah_header_col4_title);

                view.findViewById(ViewIds.header_extra_column).setVisibility(View.GONE);
            } else if (stockType == MarketInfoEnums.RankingList.Industry) {
                colLabel2.setVisibility(View.GONE);
                colLabel1.setText(StringIds.industry_header_col1_title);
                colLabel3.setText(StringIds.industry_header_col3_title);
            }
        }
    }

    /**
     * When the license type is 2, nothing is refreshed here. Otherwise ranking mode (no industry
     * code) reloads on every resume, while industry mode reloads only when its list is empty.
     */
    @Override
    public void onResume2() {
        super.onResume2();
        if (AppSettings.getInstance().getLicenseType() != 2) {

            if (industryCode == null || quotes.size() == 0) {
                this.refreshMarketInfo();
            }
        }

    }

    @Override
    public void refreshMarketInfo() {
        // The three branches share the loading flag; a call made while any request is running
        // returns without doing anything.
        if (!loading) {
            if (this.stockType == MarketInfoEnums.RankingList.AHShares) {
                if (!WrapperHolder.getWrapperInstance().isEntitlementCheckingOrDisconnected()) {
                    loading = true;
                    getSpiceManager().execute(new AHSharesRequest(AppSettings.getInstance().getLicenseType()), new RequestListener<AHShares>() {
                        @Override
                        public final void onRequestSuccess(AHShares ahShares) {
                            if (ahShares != null) {
                                MarketTableStockFragment.this.ahShares = ahShares;

                                if (MarketTableStockFragment.this.ahShares.size() > 0) {
                                new StringBuilder("registerRealtimeSreamingQuote onRequestSuccess AHShares : ").append(MarketTableStockFragment.this.ahShares.get(0).getaCode());
                                new StringBuilder("registerRealtimeSreamingQuote onRequestSuccess AHShares : ").append(MarketTableStockFragment.this.ahShares.get(0).gethCode());
                                new StringBuilder("registerRealtimeSreamingQuote onRequestSuccess AHShares : ").append(MarketTableStockFragment.this.ahShares.get(0).hNominal);
                                new StringBuilder("registerRealtimeSreamingQuote onRequestSuccess AHShares : ").append(MarketTableStockFragment.this.ahShares.get(0).aNominal);
                                }



                                lastUpdated = AndroidUtils
                                        .getDefaultYYYYMMDDHHMMSSTimeString();
                                reloadData();
                            }
                            loading = false;
                        }

                        @Override
                        public final void onRequestFailure(SpiceException spiceException) {
                            loading = false;
                        }
                    });
                }
            } else {
                if (industryCode != null) {
                    // An empty code empties the list and redraws it locally, and no request is
                    // sent.
                    if (this.industryCode.length() == 0) {
                        hasMoreQuotes = false;
                        quotes.clear();

                        reloadData();
                    } else {
                        if (!WrapperHolder.getWrapperInstance().isEntitlementCheckingOrDisconnected()) {
                            loading = true;
                            // A fresh industry load always starts again from page 1 and replaces
                            // the whole list, not appends to it.
                            pageNumber = 1;
                            final StocksQuoteRequest request = new StocksQuoteRequest();
                            request.setRequest(industryCode, AppSettings.getInstance()
                                    .getLicenseType());
                            request.setRequest(pageNumber, pageSize);
                            getSpiceManager().execute(request, new RequestListener<StocksQuote>() {
                                @Override
                                public final void onRequestSuccess(StocksQuote quoteList) {

                                    if (quoteList != null) {

                                        // Sets the state the next "load more" tap relies on: a
                                        // full page means another page may exist.
                                        hasMoreQuotes = (quoteList.size() >= request.getPageSize());

                                        quotes.clear();
                                        quotes.addAll(quoteList);

                                        lastUpdated = AndroidUtils
                                                .getDefaultYYYYMMDDHHMMSSTimeString();
                                        reloadData();
                                    }
                                    loading = false;
                                }

                                @Override
                                public final void onRequestFailure(SpiceException spiceException) {
                                    loading = false;
                                }
                            });


                        }
                    }
                } else {
                    // The ranking request is not paged, so hasMoreQuotes and pageNumber are left
                    // as they are.
                    if (!WrapperHolder.getWrapperInstance().isEntitlementCheckingOrDisconnected()) {
                        loading = true;
                        StocksQuoteRequest request = new StocksQuoteRequest();
                        request.setRequest(this.stockType, AppSettings.getInstance().getLicenseType());

                        MarketTableStockFragment.this.getSpiceManager().execute(request, new RequestListener<StocksQuote>() {
                            @Override
                            public final void onRequestSuccess(StocksQuote quotes) {
                                if (quotes != null) {
                                    MarketTableStockFragment.this.quotes.clear();
                                    MarketTableStockFragment.this.quotes.addAll(quotes);

                                    MarketTableStockFragment.this.lastUpdated = AndroidUtils.getDefaultYYYYMMDDHHMMSSTimeString();
                                    reloadData();
                                }
                                loading = false;
                            }

                            @Override
                            public final void onRequestFailure(SpiceException spiceException) {
                                loading = false;
                            }
                        });


                    }
                }
            }
        }
    }

    @Override
    public void reloadData() {
        new StringBuilder("LicenseTypeRealtimeSnapshot Market Table ").append(AppSettings.getInstance().getLicenseType());
        if (AppSettings.getInstance().getLicenseType() == 1) {
            statusText.setText(String.format("%s", getString(StringIds.status_snapshot)));
            statusText.setVisibility(View.VISIBLE);
        }


        else if (AppSettings.getInstance().getLicenseType() == 2) {


            if (isResponseQuoteFromRealtimeSnapshotToDelay()) {
                statusText.setText(getString(StringIds.status_delayed));
                statusText.setVisibility(View.VISIBLE);
            } else {
                statusText.setText(String.format("%s %s", getString(StringIds.status_snapshot), lastUpdated));

                statusText.setVisibility(View.VISIBLE);
            }


        } else if (AppSettings.getInstance().getLicenseType() == 0) {
            statusText.setText(getString(StringIds.status_delayed));
            statusText.setVisibility(View.VISIBLE);
        }

        refreshAdapter();

    }

    /**
     * Relies on updateAdapter having already created the adapter for the current mode.
     */
    protected final void refreshAdapter() {
        if (MarketTableStockFragment.this.stockType == MarketInfoEnums.RankingList.AHShares) {
            ahAdapter.setItems2(ahShares);
        } else {
            stockAdapter.setData(stockType, quotes, hasMoreQuotes);
        }
    }

    /**
     * Looks only at the response of the first row in the current mode's list. If reading it
     * throws, for example because the list is empty, the result is false.
     */
    public boolean isResponseQuoteFromRealtimeSnapshotToDelay() {
        try {
            if (MarketTableStockFragment.this.stockType == MarketInfoEnums.RankingList.AHShares) {
                return isNotOkResponse(ahShares.get(0).response);
            } else {
                return isNotOkResponse(quotes.get(0).response);
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * null, "", "OK" and "OK1" count as normal; any other value, such as "ERR", returns true.
     */
    private static boolean isNotOkResponse(String response) {
        return !(response == null
                || response.equals("")
                || response.equals("OK")
                || response.equals("OK1"));
    }
}
