/*
 * Shows market indexes as a stack of lists, one per region in the settings' index table, and fills
 * them from index-quote requests. onViewCreated builds the lists and three parallel arrays.
 * refreshMarketInfo runs on each onResume2 and sends one request per region. Each success swaps
 * that region's quotes, then reloadData pushes every region's quotes into its adapter.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.MarketRegion;
import hk.lanberel.ketradepro.marketinfo.adapter.QuoteAdapter;
import hk.lanberel.ketradepro.marketinfo.models.IndexesQuote;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.network.IndexesQuoteRequest;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The index table: one list per region of AppSettings' index table, each loaded with the region's
 * index codes and real-time flag.
 */
public class IndexesFragment extends BaseFragment {

    private final ArrayList<MarketRegion> regions = new ArrayList<>();
    private final ArrayList<ArrayList<Quote>> quotes = new ArrayList<>();
    private final ArrayList<QuoteAdapter> adapters = new ArrayList<>();

    public static IndexesFragment newInstance() {
        IndexesFragment fragment = new IndexesFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.indexesFragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup listContainer = (ViewGroup) view.findViewById(AppResources.ViewIds.indexesContainer);
        // Cleared first because the view can be created again for the same instance; without this
        // a second pass would append a second set of regions.
        regions.clear();
        quotes.clear();
        adapters.clear();
        for (MarketRegion region : AppSettings.getInstance().getIndexesTable()) {
            // The list handed to the adapter is the one kept in quotes; replies refill it in place
            // rather than replacing it.
            ArrayList<Quote> regionQuotes = new ArrayList<>();
            QuoteAdapter adapter = new QuoteAdapter(region, regionQuotes);
            ListView listView = new ListView(getActivity());
            listView.setAdapter(adapter);
            listContainer.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            regions.add(region);
            quotes.add(regionQuotes);
            adapters.add(adapter);
        }
    }

    @Override
    public void onResume2() {
        super.onResume2();
        refreshMarketInfo();
    }

    @Override
    public void refreshMarketInfo() {
        for (int i = 0; i < regions.size(); i++) {
            // Copied to a final local so the listener can still find this region's slot after the
            // loop has moved on.
            final int position = i;
            MarketRegion region = regions.get(i);
            String[] codes;
            boolean realTime;
            // Any region that is neither China nor Global, HK included, takes the HK codes and
            // real-time flag.
            if (region == MarketRegion.China) {
                codes = AppSettings.getInstance().getChinaIndexesCode();
                realTime = AppSettings.getInstance().isChinaIndexesRealTime();
            } else if (region == MarketRegion.Global) {
                codes = AppSettings.getInstance().getWorldIndexCode();
                realTime = AppSettings.getInstance().isWorldIndexesRealTime();
            } else {
                codes = AppSettings.getInstance().getHKIndexesCode();
                realTime = AppSettings.getInstance().isHKIndexesRealTime();
            }
            // A region whose settings give no code list sends no request and keeps whatever quotes
            // it already shows.
            if (codes == null) {
                continue;
            }
            IndexesQuoteRequest request = new IndexesQuoteRequest();
            request.setRequest(region, Arrays.asList(codes), realTime);
            // A failed request changes nothing, so the region keeps its last quotes; a null result
            // is ignored the same way.
            getSpiceManager().execute(request, new RequestListener<IndexesQuote>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                }

                @Override
                public void onRequestSuccess(IndexesQuote result) {
                    if (result != null) {
                        // Clear then addAll replaces the slot's contents, and reloadData then
                        // refreshes every adapter, not only this one.
                        quotes.get(position).clear();
                        quotes.get(position).addAll(result);
                        reloadData();
                    }
                }
            });
        }
    }

    @Override
    public void reloadData() {
        // Relies on adapters, regions and quotes having the same length, which onViewCreated
        // ensures by adding to all three together.
        for (int i = 0; i < adapters.size(); i++) {
            adapters.get(i).updateQuotes(regions.get(i), quotes.get(i));
        }
    }
}
