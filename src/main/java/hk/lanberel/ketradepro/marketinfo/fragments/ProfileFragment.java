/*
 * Shows a company profile for the stock code set by the parent CoInfoFragment as one block of
 * colored text. setStockCode and onFragmentShown both call refreshMarketInfo, which sends a
 * CoProfileRequest through the spice manager. On success the profile is stored, reloadData
 * rebuilds the text, and the profile's Stock is passed up to the parent's setStock; a failure or
 * an empty code clears the text instead. appendSection adds each labelled line using the palette's
 * title and highlight colors.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.marketinfo.ColorPalette;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoProfile;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.network.CoProfileRequest;
import hk.lanberel.ketradepro.marketinfo.util.DateUtils;
import hk.lanberel.ketradepro.marketinfo.util.FormatUtils;
import hk.lanberel.ketradepro.marketinfo.util.InputValidator;

public final class ProfileFragment extends BaseFragment implements CoInfoFragment.StockCodeListener {

    /**
     * Last code applied; null until the parent first calls setStockCode.
     */
    private String stockCode;
    /**
     * Last fetched profile; null makes reloadData show empty text.
     */
    private CoInfoProfile profile;
    private TextView profileView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(AppResources.LayoutIds.profileFragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        profileView = (TextView) view.findViewById(AppResources.ViewIds.profileText);
    }

    @Override
    public void setStockCode(String stockCode) {
        boolean _cond;
        // Uses the same change rule as the parent: a null on either side counts as a change, and
        // an equal code returns early without a request.
        _cond = this.stockCode == null || stockCode == null || !this.stockCode.equals(stockCode);
        if (!_cond) {
            return;
        }
        this.stockCode = stockCode;
        refreshMarketInfo();
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        // Refetches every time the tab is shown, even if the code has not changed.
        refreshMarketInfo();
    }

    @Override
    public void refreshMarketInfo() {
        new StringBuilder("reloadData textView :").append("refreshMarketInfo").append(profile);
        boolean _cond;
        _cond = InputValidator.isNotEmpty(stockCode);

        if (_cond) {
            // The request runs through the spice manager, and its result arrives later in one of
            // the two listener callbacks.
            CoProfileRequest request = new CoProfileRequest(stockCode);
            getSpiceManager().execute(request, new RequestListener<CoInfoProfile>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // On failure the profile is cleared so the previous stock's text is not left
                    // on screen.
                    profile = null;
                    reloadData();
                }

                @Override
                public void onRequestSuccess(CoInfoProfile result) {
                    profile = result;
                    new StringBuilder("reloadData textView :").append("coInfoProfile").append(profile);
                    new StringBuilder("reloadData textView :").append("coInfoProfile").append(profile);
                    reloadData();
                    // The text is rebuilt before the parent is handed the Stock for its header.
                    Stock stock = profile.getStock();
                    // setStock is called only when this fragment sits inside a CoInfoFragment.
                    if (getParentFragment() instanceof CoInfoFragment) {
                        ((CoInfoFragment) getParentFragment()).setStock(stock);
                    }
                }
            });
        } else {
            profile = null;
            reloadData();
        }
    }

    @Override
    public void reloadData() {
        new StringBuilder("reloadData textView : ").append(profile);

        new StringBuilder("reloadData textView 1 :").append(profile);
        // A null profile blanks the text view.
        if (profile == null) {
            profileView.setText("");
        } else {
            new StringBuilder("reloadData textView : ").append(profile);
            new StringBuilder("reloadData textView : 3 ").append(profile);
            // Shares issued is parsed to a double and formatted with zero fraction digits.
            String shareIssuedText = FormatUtils.formatWithMaxDigits(FormatUtils.parseDoubleOrZero(profile.getShareIssued()), 0);
            SpannableStringBuilder builder = new SpannableStringBuilder();

            // Converts the profile date from the yyyyMMdd pattern to yyyy/MM/dd.
            String text = DateUtils.format4(DateUtils.parse(profile.getDate(), "yyyyMMdd"), "yyyy/MM/dd");

            builder = appendSection(builder, getActivity().getString(AppResources.StringIds.chairman), profile.getChaireman(), false);
            builder = appendSection(builder, getActivity().getString(AppResources.StringIds.sharesIssued), shareIssuedText, false);
            builder = appendSection(builder, getActivity().getString(AppResources.StringIds.industry), profile.getIndustry(), false);
            builder = appendSection(builder, getActivity().getString(AppResources.StringIds.profileDate), text, false);
            // Only the company profile section passes true, so its long text starts on a new line
            // under its title.
            builder = appendSection(builder, getActivity().getString(AppResources.StringIds.companyProfile), profile.getProfile(), true);
            profileView.setText(builder);
            new StringBuilder("reloadData textView : ").append(profile);
            new StringBuilder("reloadData textView : 2 ").append(profile);
        }
    }

    private SpannableStringBuilder appendSection(SpannableStringBuilder builder, String title, String content, boolean newline) {
        // Null titles and contents become empty strings so the section is still appended.
        title = title == null ? "" : title;
        new StringBuilder("reloadData textView : ").append(profile);
        new StringBuilder("reloadData textView : ").append(profile);
        if (content == null) {
            new StringBuilder("reloadData textView : ").append(profile);
            new StringBuilder("reloadData textView : 4 ").append(profile);
            content = "";
            new StringBuilder("reloadData textView : ").append(profile);
            new StringBuilder("reloadData textView : 4 ").append(profile);
        }

        // A title "T" becomes "T:  " inline or "T:" plus a newline, and content "C" becomes "C\n",
        // so every section ends with a line break.
        title = newline ? title + ":\n" : title + ":  ";
        content = content + "\n";
        FormatUtils.appendColored(builder, title, ColorPalette.getInstance().titleColor);
        FormatUtils.appendColored(builder, content, ColorPalette.getInstance().highlightColor);
        return builder;
    }
}
