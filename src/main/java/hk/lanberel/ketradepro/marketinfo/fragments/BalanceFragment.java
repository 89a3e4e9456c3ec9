package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoBalance;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoBalances;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoGridSheetItem;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoBalancesRequest;
import hk.lanberel.ketradepro.marketinfo.util.DateUtils;
import hk.lanberel.ketradepro.marketinfo.util.InputValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Company balance sheet for the last two periods, with bank and non-bank row sets.
 */
public final class BalanceFragment extends FinancialSheetFragment implements CoInfoFragment.StockCodeListener {
    private String stockCode;
    private CoInfoBalances data;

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
        setHeaderText(getActivity().getString(AppResources.StringIds.balanceTitle));
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        refreshMarketInfo();
    }

    @Override
    public void refreshMarketInfo() {
        if (InputValidator.isNotEmpty(stockCode)) {
            getSpiceManager().execute(new CoInfoBalancesRequest(stockCode, getSelectedPeriod()), new RequestListener<CoInfoBalances>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                }

                @Override
                public void onRequestSuccess(CoInfoBalances result) {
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
        return new CoInfoGridSheetItem(getActivity().getString(label), first, second);
    }

    @Override
    public void reloadData() {
        String col1 = "", col2 = "";
        ArrayList<CoInfoGridSheetItem> tableData = new ArrayList<>();
        if (data != null && data.getList() != null && data.getList().size() >= 2) {
            List<CoInfoBalance> list = data.getList();
            CoInfoBalance a = list.get(0), b = list.get(1);
            col1 = DateUtils.format4(DateUtils.parse(a.getDate(), "yyyyMMdd"), "yyyy/MM");
            col2 = DateUtils.format4(DateUtils.parse(b.getDate(), "yyyyMMdd"), "yyyy/MM");
            if (data.isBank()) {
                tableData.add(row(AppResources.StringIds.cashOnHand, a.cashOnHand, b.cashOnHand));
                tableData.add(row(AppResources.StringIds.liquidFunds, a.liquidFunds, b.liquidFunds));
                tableData.add(row(AppResources.StringIds.loans, a.loans, b.loans));
                tableData.add(row(AppResources.StringIds.deposits, a.deposits, b.deposits));
                tableData.add(row(AppResources.StringIds.totalAssets, a.totalAssets, b.totalAssets));
                tableData.add(row(AppResources.StringIds.otherLiabilities, a.otherLiabilities, b.otherLiabilities));
                tableData.add(row(AppResources.StringIds.equity, a.equity, b.equity));
            } else {
                tableData.add(row(AppResources.StringIds.fixedAssets, a.fixedAssets, b.fixedAssets));
                tableData.add(row(AppResources.StringIds.currentAssets, a.currentAssets, b.currentAssets));
                tableData.add(row(AppResources.StringIds.totalAssets, a.totalAssets, b.totalAssets));
                tableData.add(row(AppResources.StringIds.currentLiabilities, a.currentLiabilities, b.currentLiabilities));
                tableData.add(row(AppResources.StringIds.longTermDebt, a.longTermDebt, b.longTermDebt));
                tableData.add(row(AppResources.StringIds.equity, a.equity, b.equity));
            }
            tableData.add(new CoInfoGridSheetItem(getActivity().getString(AppResources.StringIds.currency), a.getCurrency(), b.getCurrency()));
            tableData.add(new CoInfoGridSheetItem(getActivity().getString(AppResources.StringIds.unit), a.getUnit(), b.getUnit()));
        }
        setGridData(col1, col2, tableData);
    }
}
