/*
 * Places an industry spinner over a child MarketTableStockFragment and passes the chosen
 * industry's code down to that child. selectedIndustry starts as a blank Industry whose code goes
 * to the child in onViewCreated, before any list has loaded. refreshMarketInfo requests the
 * industry list to refill the spinner and, in the same call, refreshes the child without waiting
 * for that response. reloadData selects the first industry when the current code is empty.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.marketinfo.models.Industries;
import hk.lanberel.ketradepro.marketinfo.models.Industry;
import hk.lanberel.ketradepro.marketinfo.network.IndustriesRequest;

public final class IndustryFilterFragment extends BaseFragment {

    private MarketTableStockFragment stockFragment;
    private Spinner industrySpinner;
    private ArrayAdapter<Industry> industryAdapter;
    /**
     * Blank placeholder until the user picks an entry or reloadData picks the first one.
     */
    private Industry selectedIndustry = new Industry();

    protected View rootView = null;

    public static IndustryFilterFragment newInstance() {
        IndustryFilterFragment fragment = new IndustryFilterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.industryFilterFragment, container, false);
    }

    @Override public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view lookups
        industrySpinner = (Spinner) view.findViewById(AppResources.ViewIds.industrySpinner);
        industryAdapter = new ArrayAdapter<Industry>(getActivity(), AppResources.LayoutIds.industrySpinnerItem);
        industrySpinner.setAdapter(industryAdapter);
        industrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The spinner's first child is the shown selection; its background is cleared, and
                // any failure, such as no child or a child that is not a TextView, is ignored.
                try {
                    ((TextView)parent.getChildAt(0)).setBackgroundColor(Color.TRANSPARENT);
                } catch (Exception e) {
                    // Do nothing
                }
                selectedIndustry = industryAdapter.getItem(pos);
                stockFragment.setIndustryCode(selectedIndustry.getCode());
            }

            @Override public final void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Looked up from the child fragment manager by id; the selection listener and
        // refreshMarketInfo both depend on it being found.
        stockFragment = (MarketTableStockFragment) getChildFragmentManager()
                .findFragmentById(AppResources.ViewIds.marketTableStockFragment);
        stockFragment.setIndustryCode(selectedIndustry.getCode());
    }

    @Override public final void onTabSelected() {
        super.onTabSelected();
        refreshMarketInfo();
    }

    @Override public final void refreshMarketInfo() {
        IndustriesRequest request = new IndustriesRequest();
        getSpiceManager().execute(request, new RequestListener<Industries>() {
            @Override
            public final void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public final void onRequestSuccess(Industries industries) {
                // A failed request or a null list leaves the spinner's current entries in place.
                if (industries.getIndustries() != null) {
                    industryAdapter.clear();
                    industryAdapter.addAll(industries.getIndustries());
                    industryAdapter.notifyDataSetChanged();
                }
            }
        });
        // Runs as soon as the industries request is queued, not after it completes, using whatever
        // code the child already holds.
        stockFragment.refreshMarketInfo();
    }

    @Override public final void reloadData() {
        // Needs getCode to be non-null; with an empty code and a non-empty list, entry 0 becomes
        // the selection and the spinner is moved to it.
        if (selectedIndustry.getCode().length() == 0 && industryAdapter.getCount() > 0) {
            selectedIndustry = industryAdapter.getItem(0);
            industrySpinner.setSelection(0);
        }
    }
}
