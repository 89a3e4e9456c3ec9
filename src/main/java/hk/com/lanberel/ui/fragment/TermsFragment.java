/*
 * Shows the terms screen of the login flow, with navigation and response handling left to
 * LoginFragment. Two terms paragraphs are joined into one TextView. In each paragraph the
 * disclaimer-link text is made clickable and opens the mobile disclaimer.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.quote.UiUtils;

public final class TermsFragment extends LoginFragment implements ResponseListener {
    TextView termsText = null;

    public TermsFragment() {

    }

    public TermsFragment(String nextActivityClassName, String mktChoice) {
        super(nextActivityClassName, mktChoice);
    }


    @Override
    public void initViews() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(AppResources.LayoutIds.fragment_terms, container, false);

        try {
            // If the lookup fails, termsText stays null and all the link setup below is skipped.
            termsText = (TextView) v.findViewById(AppResources.IdRes.terms_text);
        } catch (Throwable e) {

        }
        if (termsText != null) {
            // There is one ClickableSpan instance for each paragraph, and each one is attached to
            // its own SpannableString.
            ClickableSpan cs = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    UiUtils.showMobileDisclaimer(widget.getContext());
                }

            };

            ClickableSpan cs2 = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    UiUtils.showMobileDisclaimer(widget.getContext());
                }

            };

            String checkString = getResources().getString(AppResources.StringIds.disclaimer_link);

            SpannableString ss1 = new SpannableString(getResources().getString(AppResources.StringIds.terms_first));
            // The span covers exactly the first place where the disclaimer-link text appears
            // inside each paragraph.
            int fsi = getResources().getString(AppResources.StringIds.terms_first).indexOf(checkString);
            ss1.setSpan(cs, fsi, fsi + checkString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString ss2 = new SpannableString(getResources().getString(AppResources.StringIds.terms_second));
            int sci = getResources().getString(AppResources.StringIds.terms_second).indexOf(checkString);
            ss2.setSpan(cs2, sci, sci + checkString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // concat joins the two spanned paragraphs with a space and keeps their spans.
            termsText.setText(TextUtils.concat(ss1, " ", ss2));
            // Without LinkMovementMethod, taps on the ClickableSpans would not reach their
            // onClick.
            termsText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        return v;
    }

    @Override
    protected void goToNextScreen() {
        super.goToNextScreen();
    }
}
