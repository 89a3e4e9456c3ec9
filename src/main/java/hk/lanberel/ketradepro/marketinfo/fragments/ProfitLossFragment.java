/*
 * Fills FinancialSheetFragment's table with profit-and-loss figures for the current stock code and
 * the selected period. A code change through setStockCode, showing the tab, or a period change
 * from the base spinner calls refreshMarketInfo, which sends a CoInfoPLsRequest. The result is
 * stored in data, drawn by reloadData, and its Stock is reported to the parent CoInfoFragment.
 * reloadData places the first two report entries side by side, choosing a bank row set or a
 * general row set according to isBank.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoGridSheetItem;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoPL;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoPLs;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoPLsRequest;
import hk.lanberel.ketradepro.marketinfo.util.DateUtils;
import hk.lanberel.ketradepro.marketinfo.util.InputValidator;

import java.util.ArrayList;
import java.util.List;

public final class ProfitLossFragment extends FinancialSheetFragment implements CoInfoFragment.StockCodeListener {

    private String stockCode;
    private CoInfoPLs data;

    @Override
    public void setStockCode(String stockCode) {
        boolean _cond;
        // Uses the same change rule as CoInfoFragment: a null on either side counts as a change,
        // and an equal code returns early without a request.
        _cond = this.stockCode == null || stockCode == null || !this.stockCode.equals(stockCode);
        if (!_cond) {
            return;
        }
        this.stockCode = stockCode;
        refreshMarketInfo();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header is set after the base class has bound its views, because setHeaderText writes
        // to headerView.
        setHeaderText(getActivity().getString(AppResources.StringIds.profitLossTitle));
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        refreshMarketInfo();
    }

    @Override
    public void refreshMarketInfo() {
        boolean _cond;
        _cond = InputValidator.isNotEmpty(stockCode);
        if (_cond) {
            // The request uses the period currently chosen in the base spinner, so a spinner
            // change refetches for the new period.
            CoInfoPLsRequest request = new CoInfoPLsRequest(stockCode, getSelectedPeriod());
            getSpiceManager().execute(request, new RequestListener<CoInfoPLs>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // On failure the data is cleared, so the table empties instead of showing
                    // figures for an earlier code or period.
                    data = null;
                    reloadData();
                }

                @Override
                public void onRequestSuccess(CoInfoPLs result) {
                    data = result;
                    // The table is redrawn before the parent is handed the Stock for its header.
                    reloadData();
                    Stock stock = result.getStock();
                    if (getParentFragment() instanceof CoInfoFragment) {
                        ((CoInfoFragment) getParentFragment()).setStock(stock);
                    }
                }
            });
        } else {
            data = null;
            reloadData();
        }
    }

    @Override
    public void reloadData() {
        if (data == null) {
            // With no data both column titles are blank and the table has no rows.
            setGridData("", "", new ArrayList<CoInfoGridSheetItem>());
        } else {
            String col1 = "", col2 = "";
            List<CoInfoPL> list;
            ArrayList<CoInfoGridSheetItem> tableData = new ArrayList<>();
            // Each row needs two entries; with fewer than two the titles stay empty and an empty
            // table is set.
            if (data.getList() != null && data.getList().size() >= 2) {
                list = data.getList();
                // Column titles come from the entry dates, converted from yyyyMMdd to yyyy/MM;
                // entry 0 fills the first column and entry 1 the second.
                col1 = DateUtils.format4(DateUtils.parse(list.get(0).getDate(), "yyyyMMdd"), "yyyy/MM");
                col2 = DateUtils.format4(DateUtils.parse(list.get(1).getDate(), "yyyyMMdd"), "yyyy/MM");
                // Banks get six rows built on interest income; all other companies get seven, with
                // turnover and the two growth rates.
                if (data.isBank()) {
                    tableData.add(new CoInfoGridSheetItem(getActivity().getString(AppResources.StringIds.netInterestIncome), list.get(0).netInterestIncome, list.get(1).netInterestIncome));
                    tableData.add(new CoInfoGridSheetItem(getActivity().getString(AppResources.StringIds.otherOperatingIncome), list.get(0).otherOperatingIncome, list.get(1).otherOperatingIncome));
                    tableData.add(new CoInfoGridSheetItem(getActivity().getString(AppResources.StringIds.operatingProfit), list.get(0).operatingProfit, list.get(1).operatingProfit));
                    tableData.add(new CoInfoGridSheetItem(getActivity().getString(AppResources.StringIds.netProfit), list.get(0).netProfit, list.get(1).netProfit));
                    tableData.add(new CoInfoGridSheetItem(getActivity().getString(AppResources.StringIds.currency), list.get(0).getCurrency(), list.get(1).getCurrency()));
                    tableData.add(new CoInfoGridSheetItem(getActivity().getString(AppResources.StringIds.unit), list.get(0).getUnit(), list.get(1).getUnit()));
                } else {
                    tableData.add(new CoInfoGridSheetItem(getActivity().getString(AppResources.StringIds.turnover), list.get(0).turnover, list.get(1).turnover));
                    tableData.add(new CoInfoGridSheetItem(getActivity().getString(AppResources.StringIds.operatingProfit), list.get(0).operatingProfit, list.get(1).operatingProfit));
                    tableData.add(new CoInfoGridSheetItem(getActivity().getString(AppResources.StringIds.netProfit), list.get(0).netProfit, list.get(1).netProfit));
                    tableData.add(new CoInfoGridSheetItem(getActivity().getString(AppResources.StringIds.turnoverGrowth), list.get(0).turnoverGrowth, list.get(1).turnoverGrowth));
                    tableData.add(new CoInfoGridSheetItem(getActivity().getString(AppResources.StringIds.netProfitGrowth), list.get(0).netProfitGrowth, list.get(1).netProfitGrowth));
                    tableData.add(new CoInfoGridSheetItem(getActivity().getString(AppResources.StringIds.currency), list.get(0).getCurrency(), list.get(1).getCurrency()));
                    tableData.add(new CoInfoGridSheetItem(getActivity().getString(AppResources.StringIds.unit), list.get(0).getUnit(), list.get(1).getUnit()));
                }
            }
            // Reached whether or not rows were built, so the titles and table always reflect the
            // current data.
            setGridData(col1, col2, tableData);
        }
    }
}
