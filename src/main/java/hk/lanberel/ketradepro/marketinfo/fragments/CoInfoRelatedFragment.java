/*
 * Shows a three-column list of related data for one stock code. The data is fetched through the
 * spice manager whenever the code changes or the tab is selected. relatedType chooses both the
 * request variant and, for values 3 and 4, the header texts set in onViewCreated, so it has to be
 * set before the view is created for the headers to match. Each response is folded, three entries
 * at a time from two arrays, into CoInfoRelatedItem rows in relatedItems, which back the adapter.
 * The stock carried by the response is then handed to a parent CoInfoFragment. An invalid code
 * clears the list instead of sending a request.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.marketinfo.adapter.CoInfoRelatedAdapter;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoRelatedItem;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoRelates;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoRelatesRequest;
import hk.lanberel.ketradepro.marketinfo.util.InputValidator;

import java.util.ArrayList;

public final class CoInfoRelatedFragment extends BaseFragment implements CoInfoFragment.StockCodeListener
{
    private CoInfoRelatedAdapter adapter;
    private ListView listView;
    private TextView firstLabel;
    private TextView secondLabel;
    private TextView thirdLabel;
    /**
     * Passed into every CoInfoRelatesRequest and used to pick header texts; only 3 and 4 have
     * headers assigned here, so any other value leaves the layout's own header text.
     */
    private int relatedType;
    /**
     * Rows the adapter is built from; emptied and rebuilt on every accepted response or invalid
     * code.
     */
    private ArrayList<CoInfoRelatedItem> relatedItems = new ArrayList<>();
    private CoInfoRelates relates;
    private String stockCode;

    public final int getRelatedType()
    {
        return this.relatedType;
    }
    public final void setRelatedType(final int relatedType)
    {
        this.relatedType = relatedType;
    }

    public static CoInfoRelatedFragment newInstance() {
        CoInfoRelatedFragment fragment = new CoInfoRelatedFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.coInfoRelatedFragment, container, false);
    }

    @Override public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view lookups
        firstLabel = (TextView) view.findViewById(AppResources.ViewIds.firstHeader);
        secondLabel = (TextView) view.findViewById(AppResources.ViewIds.secondHeader);
        thirdLabel = (TextView) view.findViewById(AppResources.ViewIds.thirdHeader);
        firstLabel.setTextColor(getResources().getColor(AppResources.ColorIds.labelText));
        // Only the first header gets the label colour; the second and third keep the layout's
        // colour.
        if (relatedType == 3)
        {
            firstLabel.setText(AppResources.StringIds.relatedType3FirstHeader);
            secondLabel.setText(AppResources.StringIds.relatedType3SecondHeader);
            thirdLabel.setText(AppResources.StringIds.relatedType3ThirdHeader);
        }
        else if (relatedType == 4)
        {
            firstLabel.setText(AppResources.StringIds.relatedType4FirstHeader);
            secondLabel.setText(AppResources.StringIds.relatedType4SecondHeader);
            thirdLabel.setText(AppResources.StringIds.relatedType4ThirdHeader);
        }
        listView = (ListView) view.findViewById(AppResources.ViewIds.listView);
        adapter = new CoInfoRelatedAdapter(relatedItems);
        listView.setAdapter(adapter);
    }

    /*
     * Reloads the related data whenever the stock code changes.
     */
    @Override public final void setStockCode(String stockCode) {
        // A request is triggered when the codes differ or when either side is null, so passing
        // null twice still runs refreshMarketInfo, whose invalid-code branch then clears the list.
        if (this.stockCode == null || stockCode == null || !this.stockCode.equals(stockCode)) {
            this.stockCode = stockCode;
            refreshMarketInfo();
        }
    }

    @Override public final void onTabSelected() {
        super.onTabSelected();
        refreshMarketInfo();
    }

    @Override public final void refreshMarketInfo() {
        if (InputValidator.isValid(stockCode)) {
            CoInfoRelatesRequest request = new CoInfoRelatesRequest(relatedType, stockCode);
            // Snapshot of the code this request was made for, compared when the response arrives.
            final String requestedCode = stockCode;
            getSpiceManager().execute(request, new RequestListener<CoInfoRelates>() {
                @Override
                public final void onRequestFailure(SpiceException spiceException) {

                }

                @Override
                public final void onRequestSuccess(CoInfoRelates coInfoRelates) {
                    // Drops stale responses: if the code moved from "A" to "B" before A's response
                    // arrived, A's data is ignored and B's request fills the list.
                    if (!requestedCode.equals(stockCode)) {
                        return;
                    }
                    relates = coInfoRelates;
                    relatedItems.clear();
                    // Steps i by 3 while i is below either array's size, so the row count is the
                    // larger size divided by 3, rounded up; with arr0 of 7 and arr1 of 3, i takes
                    // 0, 3, 6 and three rows are built. Indices i+1 and i+2 are requested even
                    // when they pass an array's size.
                    for (int i = 0; i < relates.arr0.size() || i < relates.arr1.size(); i = i + 3) {
                        CoInfoRelatedItem item = new CoInfoRelatedItem(
                                relates.getLeft(i),
                                relates.getLeft(i+1),
                                relates.getLeft(i+2),
                                relates.getRight(i),
                                relates.getRight(i+1),
                                relates.getRight(i+2));
                        relatedItems.add(item);
                    }
                    reloadData();
                    final CoInfoRelatedFragment coInfoRelatedFragment = CoInfoRelatedFragment.this;
                    final Stock stock = coInfoRelates.getStock();
                    // The stock is only pushed upward when this fragment sits inside a
                    // CoInfoFragment.
                    if (coInfoRelatedFragment.getParentFragment() instanceof CoInfoFragment) {
                        ((CoInfoFragment) coInfoRelatedFragment.getParentFragment()).setStock(stock);
                    }
                }
            });
        } else {
            // With no valid code the previous result is dropped so stale rows are not shown.
            relates = null;
            relatedItems.clear();
            reloadData();
        }
    }

    /**
     * adapter is only assigned in onViewCreated, so this must run after the view has been created.
     */
    @Override public final void reloadData() {
        adapter.setItems2(relatedItems);
    }
}
