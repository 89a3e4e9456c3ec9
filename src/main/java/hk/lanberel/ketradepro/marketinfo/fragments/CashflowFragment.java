package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoCashflow;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoCashflows;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoGridSheetItem;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoCashflowsRequest;
import hk.lanberel.ketradepro.marketinfo.util.DateUtils;
import hk.lanberel.ketradepro.marketinfo.util.InputValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Company per-share figures and ratios for the last two periods.
 */
public final class CashflowFragment extends FinancialSheetFragment implements CoInfoFragment.StockCodeListener {
    private String stockCode;
    private CoInfoCashflows data;

    @Override
    public void setStockCode(String stockCode) {
        if (this.stockCode != null && stockCode != null && this.stockCode.equals(stockCode)) {
            return;
        }
        this.stockCode = stockCode;
        refreshMarketInfo();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeaderText(getActivity().getString(AppResources.StringIds.cashflowTitle));
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        refreshMarketInfo();
    }

    @Override
    public void refreshMarketInfo() {
        if (InputValidator.isNotEmpty(stockCode)) {
            getSpiceManager().execute(new CoInfoCashflowsRequest(stockCode, getSelectedPeriod()), new RequestListener<CoInfoCashflows>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                }

                @Override
                public void onRequestSuccess(CoInfoCashflows result) {
                    data = result;
                    reloadData();
                    if (getParentFragment() instanceof CoInfoFragment) {
                        ((CoInfoFragment) getParentFragment()).setStock(result.getStock());
                    }
                }
            });
        } else {
            data = null;
            reloadData();
        }
    }

    private CoInfoGridSheetItem row(int label, double first, double second) {
        return new CoInfoGridSheetItem(getActivity().getString(label), first, second, 3);
    }

    @Override
    public void reloadData() {
        String col1 = "", col2 = "";
        ArrayList<CoInfoGridSheetItem> tableData = new ArrayList<>();
        if (data != null && data.getList() != null && data.getList().size() >= 2) {
            List<CoInfoCashflow> list = data.getList();
            CoInfoCashflow a = list.get(0), b = list.get(1);
            col1 = DateUtils.format4(DateUtils.parse(a.getDate(), "yyyyMMdd"), "yyyy/MM");
            col2 = DateUtils.format4(DateUtils.parse(b.getDate(), "yyyyMMdd"), "yyyy/MM");
            tableData.add(row(AppResources.StringIds.netProfit, a.netProfit, b.netProfit));
            tableData.add(row(AppResources.StringIds.netProfitGrowth, a.netProfitGrowth, b.netProfitGrowth));
            tableData.add(row(AppResources.StringIds.earningsPerShare, a.earningsPerShare, b.earningsPerShare));
            tableData.add(row(AppResources.StringIds.epsGrowth, a.epsGrowth, b.epsGrowth));
            tableData.add(row(AppResources.StringIds.dividendPerShare, a.dividendPerShare, b.dividendPerShare));
            tableData.add(row(AppResources.StringIds.dividendPayout, a.dividendPayout, b.dividendPayout));
            tableData.add(row(AppResources.StringIds.peRatio, a.peRatio, b.peRatio));
            tableData.add(row(AppResources.StringIds.dividendYield, a.yield, b.yield));
            tableData.add(row(AppResources.StringIds.navPerShare, a.nav, b.nav));
            tableData.add(new CoInfoGridSheetItem(getActivity().getString(AppResources.StringIds.currency), a.getCurrency(), b.getCurrency()));
        }
        setGridData(col1, col2, tableData);
    }
}
