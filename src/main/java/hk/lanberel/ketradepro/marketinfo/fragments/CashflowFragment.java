/*
 * Builds a company's per-share tab. It requests figures for the stock code and the selected period
 * and lays the first two periods out as a grid of profit, growth, per-share, payout, P/E, yield
 * and NAV rows, followed by a currency row.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoCashflow;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoCashflows;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoGridSheetItem;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoCashflowsRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Company per-share figures and ratios for the last two periods.
 */
public final class CashflowFragment extends CoInfoSheetFragment<CoInfoCashflows> {
    public CashflowFragment() {
        // Passes 3 as the digits value of every figure row, where the balance sheet passes 0.
        super(AppResources.StringIds.cashflowTitle, 3);
    }

    @Override
    protected CoInfoCashflowsRequest request(String stockCode) {
        return new CoInfoCashflowsRequest(stockCode, getSelectedPeriod());
    }

    @Override
    public void reloadData() {
        String col1 = "", col2 = "";
        ArrayList<CoInfoGridSheetItem> tableData = new ArrayList<>();
        // Without a reply holding at least two periods, the grid is set with empty titles and no
        // rows.
        if (data != null && data.getList() != null && data.getList().size() >= 2) {
            List<CoInfoCashflow> list = data.getList();
            CoInfoCashflow a = list.get(0), b = list.get(1);
            col1 = column(a.getDate());
            col2 = column(b.getDate());
            tableData.add(row(AppResources.StringIds.netProfit, a.netProfit, b.netProfit));
            tableData.add(row(AppResources.StringIds.netProfitGrowth, a.netProfitGrowth, b.netProfitGrowth));
            tableData.add(row(AppResources.StringIds.earningsPerShare, a.earningsPerShare, b.earningsPerShare));
            tableData.add(row(AppResources.StringIds.epsGrowth, a.epsGrowth, b.epsGrowth));
            tableData.add(row(AppResources.StringIds.dividendPerShare, a.dividendPerShare, b.dividendPerShare));
            tableData.add(row(AppResources.StringIds.dividendPayout, a.dividendPayout, b.dividendPayout));
            tableData.add(row(AppResources.StringIds.peRatio, a.peRatio, b.peRatio));
            // The yield field feeds the dividend-yield row, and the nav field feeds the
            // NAV-per-share row below it.
            tableData.add(row(AppResources.StringIds.dividendYield, a.yield, b.yield));
            tableData.add(row(AppResources.StringIds.navPerShare, a.nav, b.nav));
            // Currency goes in as text for both columns, so it skips the digits formatting of row.
            tableData.add(new CoInfoGridSheetItem(getActivity().getString(AppResources.StringIds.currency), a.getCurrency(), b.getCurrency()));
        }
        setGridData(col1, col2, tableData);
    }
}
