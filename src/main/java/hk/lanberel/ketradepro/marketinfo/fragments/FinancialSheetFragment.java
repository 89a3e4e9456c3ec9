/*
 * Base screen for two-column financial tables, with a period spinner offering full year or half
 * year, a header, two column titles and a list backed by CoInfoGridAdapter. Picking a spinner
 * entry stores the matching ReportPeriod and calls refreshMarketInfo. Subclasses then fetch data
 * for getSelectedPeriod and push it in through setHeaderText and setGridData, both of which need
 * onViewCreated to have bound the views first.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.ReportPeriod;
import hk.lanberel.ketradepro.marketinfo.adapter.CoInfoGridAdapter;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoGridSheetItem;

import java.util.ArrayList;
import java.util.List;

public class FinancialSheetFragment extends BaseFragment {
    private Spinner periodSpinner;
    private TextView headerView, titleTwo, titleThree;
    private ListView gridList;

    private ArrayList<CoInfoGridSheetItem> gridItems = new ArrayList<>();
    private CoInfoGridAdapter gridAdapter;

    /**
     * Order must match itemArray in onViewCreated, because spinner position 0 maps to FullYear and
     * position 1 to HalfYear.
     */
    private ReportPeriod [] reportPeriods = new ReportPeriod[] {ReportPeriod.FullYear, ReportPeriod.HalfYear};
    private ReportPeriod selectedPeriod = ReportPeriod.FullYear;

    protected final ReportPeriod getSelectedPeriod() {
        return this.selectedPeriod;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(AppResources.LayoutIds.financialSheetFragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        periodSpinner = (Spinner) view.findViewById(AppResources.ViewIds.periodSpinner);
        headerView = (TextView) view.findViewById(AppResources.ViewIds.sheetHeader);
        titleTwo = (TextView) view.findViewById(AppResources.ViewIds.columnOneTitle);
        titleThree = (TextView) view.findViewById(AppResources.ViewIds.columnTwoTitle);
        gridList = (ListView) view.findViewById(AppResources.ViewIds.sheetList);
        // The adapter is built over gridItems, which setGridData refills in place rather than
        // replacing.
        gridAdapter = new CoInfoGridAdapter(gridItems);
        gridList.setAdapter(gridAdapter);
        String[] itemArray = new String[] {
                getActivity().getString(AppResources.StringIds.periodFullYear),
                getActivity().getString(AppResources.StringIds.periodHalfYear)
        };
        ArrayAdapter adapter = new ArrayAdapter<>(getActivity(),
                AppResources.LayoutIds.spinnerItem,
                itemArray);
        periodSpinner.setAdapter(adapter);
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Makes the selected entry's background transparent; any failure here is swallowed
                // so the period change below still takes place.
                try {
                    TextView textView = (TextView) parent.getChildAt(0);
                    textView.setBackgroundColor(Color.TRANSPARENT);
                } catch (Exception e) {

                }
                // The spinner position indexes reportPeriods, so choosing position 1 sets HalfYear
                // and then triggers a refetch.
                selectedPeriod = reportPeriods[position];
                refreshMarketInfo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Starts on the first entry, FullYear, the same as the field's initial value.
        periodSpinner.setSelection(0);
    }

    protected final void setHeaderText(String headerText) {
        headerView.setText(headerText);
    }

    protected final void setGridData(String titleTwoText, String titleThreeText, List<CoInfoGridSheetItem> data) {
        titleTwo.setText(titleTwoText);
        titleThree.setText(titleThreeText);
        // Clearing before adding replaces the rows completely, so an empty data list empties the
        // table.
        gridItems.clear();
        gridItems.addAll(data);
        gridAdapter.setItems2(gridItems);
    }
}
