/*
 * Lists a company's dividends. A new stock code, or the tab being shown, starts a request whose
 * result replaces the contents of the single list that the adapter displays. A successful reply
 * also passes its stock to the parent CoInfoFragment. An empty code clears the list instead of
 * starting a request.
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
import hk.lanberel.ketradepro.marketinfo.adapter.DividendAdapter;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoDividends;
import hk.lanberel.ketradepro.marketinfo.models.Dividend;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoDividendsRequest;
import hk.lanberel.ketradepro.marketinfo.util.InputValidator;

import java.util.ArrayList;

/**
 * The dividend history of one company.
 */
public final class DividendListFragment extends BaseFragment implements CoInfoFragment.StockCodeListener {
    private String stockCode;
    /**
     * Final and handed to the adapter, so it is cleared and refilled in place and never replaced.
     */
    private final ArrayList<Dividend> dividends = new ArrayList<>();
    private DividendAdapter adapter;

    @Override
    public void setStockCode(String stockCode) {
        // The same non-null code as before skips the refetch; a null code, or any change, falls
        // through and refreshes.
        if (this.stockCode != null && stockCode != null && this.stockCode.equals(stockCode)) {
            return;
        }
        this.stockCode = stockCode;
        refreshMarketInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.dividendListFragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created only once the view exists, so a reloadData call before then finds it null and
        // skips the update.
        adapter = new DividendAdapter(dividends, false, true);
        ((ListView) view.findViewById(AppResources.ViewIds.listView)).setAdapter(adapter);
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        refreshMarketInfo();
    }

    @Override
    public void refreshMarketInfo() {
        if (InputValidator.isNotEmpty(stockCode)) {
            getSpiceManager().execute(new CoInfoDividendsRequest(stockCode), new RequestListener<CoInfoDividends>() {
                // On failure nothing changes, and the previous rows stay shown.
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                }

                @Override
                public void onRequestSuccess(CoInfoDividends result) {
                    // Cleared before the null check, so a null reply empties the list instead of
                    // keeping the old stock's rows.
                    dividends.clear();
                    if (result != null) {
                        dividends.addAll(result.getList());
                        if (getParentFragment() instanceof CoInfoFragment) {
                            ((CoInfoFragment) getParentFragment()).setStock(result.getStock());
                        }
                    }
                    reloadData();
                }
            });
        } else {
            // With no code, the old rows are dropped and the list is redrawn empty without a
            // request.
            dividends.clear();
            reloadData();
        }
    }

    @Override
    public void reloadData() {
        if (adapter != null) {
            adapter.updateItems(dividends, false);
        }
    }
}
