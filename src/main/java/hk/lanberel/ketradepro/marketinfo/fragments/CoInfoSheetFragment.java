package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.marketinfo.models.CoInfoGridSheetItem;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.util.DateUtils;
import hk.lanberel.ketradepro.marketinfo.util.InputValidator;

/**
 * A company sheet tab of CoInfoFragment for the last two periods (balance sheet, cash flow): fetched
 * for the stock code and the selected period whenever the code changes or the tab is shown, kept in
 * data (null without a code) and shown by reloadData.
 */
public abstract class CoInfoSheetFragment<T extends Stock> extends FinancialSheetFragment implements CoInfoFragment.StockCodeListener {
    private final int titleId, digits;
    private String stockCode;
    protected T data;

    CoInfoSheetFragment(int titleId, int digits) {
        this.titleId = titleId;
        this.digits = digits;
    }

    /** The request for the sheet of the code in the selected period. */
    protected abstract SpiceRequest<T> request(String stockCode);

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
        setHeaderText(getActivity().getString(titleId));
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        refreshMarketInfo();
    }

    @Override
    public void refreshMarketInfo() {
        if (InputValidator.isNotEmpty(stockCode)) {
            getSpiceManager().execute(request(stockCode), new RequestListener<T>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                }

                @Override
                public void onRequestSuccess(T result) {
                    data = result;
                    reloadData();
                    if (getParentFragment() instanceof CoInfoFragment) {
                        ((CoInfoFragment) getParentFragment()).setStock(result);
                    }
                }
            });
        } else {
            data = null;
            reloadData();
        }
    }

    /** A row of the label with the two periods' values. */
    protected final CoInfoGridSheetItem row(int label, double first, double second) {
        return new CoInfoGridSheetItem(getActivity().getString(label), first, second, digits);
    }

    /** A period's yyyyMMdd date as the column title yyyy/MM. */
    protected static String column(String date) {
        return DateUtils.format4(DateUtils.parse(date, "yyyyMMdd"), "yyyy/MM");
    }
}
