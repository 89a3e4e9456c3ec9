/*
 * Builds a company's balance-sheet tab. It requests the sheet for the stock code and the selected
 * period, then lays the first two periods of the reply out as a two-column grid. Banks get seven
 * figure rows (cash, liquid funds, loans, deposits, total assets, other liabilities, equity) and
 * others get six. Both row sets end with currency and unit rows.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoBalance;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoBalances;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoGridSheetItem;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoBalancesRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Company balance sheet for the last two periods, with bank and non-bank row sets.
 */
public final class BalanceFragment extends CoInfoSheetFragment<CoInfoBalances> {
    public BalanceFragment() {
        // 0 is the digits value handed to each figure row's grid item.
        super(AppResources.StringIds.balanceTitle, 0);
    }

    @Override
    protected CoInfoBalancesRequest request(String stockCode) {
        return new CoInfoBalancesRequest(stockCode, getSelectedPeriod());
    }

    @Override
    public void reloadData() {
        String col1 = "", col2 = "";
        ArrayList<CoInfoGridSheetItem> tableData = new ArrayList<>();
        // With no reply yet, or fewer than two periods, both titles stay empty and the grid gets
        // no rows.
        if (data != null && data.getList() != null && data.getList().size() >= 2) {
            List<CoInfoBalance> list = data.getList();
            // Index 0 fills the first column and index 1 the second, so the order of the reply
            // decides which period appears on the left.
            CoInfoBalance a = list.get(0), b = list.get(1);
            col1 = column(a.getDate());
            col2 = column(b.getDate());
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
            // Currency and unit are text, so they bypass row and its digits formatting.
            tableData.add(new CoInfoGridSheetItem(getActivity().getString(AppResources.StringIds.currency), a.getCurrency(), b.getCurrency()));
            tableData.add(new CoInfoGridSheetItem(getActivity().getString(AppResources.StringIds.unit), a.getUnit(), b.getUnit()));
        }
        // Runs in every case, so rows left from a previous stock are replaced, or cleared.
        setGridData(col1, col2, tableData);
    }
}
