/*
 * Shows a disclaimer page in a WebView after login and decides where the user goes after
 * accepting. The content comes either from one URL loaded directly or from two URLs fetched with
 * HttpFetcher; loadContentHtml merges their bodies and shows the result on the main thread.
 * Accepting runs checkAndNavigate, which may first step through the 4A and 7 agreement pages,
 * tracked by agreed4A and agreed7. It then opens a forced password change screen or the post-login
 * activity. Declining ends the trade session and closes the screen, and the back key is ignored.
 */
package hk.com.lanberel.ui.activity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.quote.HttpFetcher;
import hk.com.lanberel.quote.ThemeManager;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.ui.view.AdsView;

import java.io.IOException;

public class DisclaimerActivity extends ExtendedActivity implements FragmentCallbacks.FragmentListener {
	
	/** Intent extra key; when true the bottom buttons are hidden */
	public static String bottomButtonHiddenKey = ExtendedApplication.getAppContext().getPackageName() + ".BOTTOM_BUTTON_HIDDEN";
	/**
	 * Default for the hide-buttons extra when the intent does not carry it.
	 */
	private static boolean bottomButtonHidden = false;
	
	/**
	 * Intent extra keys for the base URLs of the main and extra content, to which the language key
	 * is appended, and for the class name of the activity opened after acceptance.
	 */
	public static String contentUrlKey = ExtendedApplication.getAppContext().getPackageName() + ".CONTENT_URL";
	public static String contentUrlExtraKey = ExtendedApplication.getAppContext().getPackageName() + ".CONTENT_URL_EXTRA";
	public static String loginSuccessActivityClassKey = ExtendedApplication.getAppContext().getPackageName() + ".LOGIN_SUCCESS_ACTIVITY_CLASS";
	
	private WebView contentWebView;
	
	/**
	 * Record which agreement page is showing. At most one is true, because showAgreement4A and
	 * showAgreement7 each set one and clear the other; the next accept tap uses them to decide
	 * which agreement to confirm.
	 */
	private boolean agreed4A = false;
	private boolean agreed7 = false;
	/**
	 * Bodies of the two fetched pages and their merge, written from the fetch callbacks and read
	 * in loadContentHtml.
	 */
	private String contentHtml = null;
	private String extraHtml = null;
	private String combinedHtml = null;
	
	
	@Override
	public int getLayoutResourceId() {
		return AppResources.LayoutIds.disclaimer;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView headTV = (TextView) findViewById(AppResources.IdRes.headerTitle);
		
		Intent intent = getIntent();
		boolean bottomBtnHidden = intent.getBooleanExtra(DisclaimerActivity.bottomButtonHiddenKey, DisclaimerActivity.bottomButtonHidden);
		Button negativeButton = (Button) findViewById(AppResources.IdRes.declineButton);
		Button positiveButton = (Button) findViewById(AppResources.IdRes.acceptButton);
		View bottomButtonPanel = findViewById(AppResources.IdRes.bottomButtonPanel);
		// When hidden, the panel and both buttons are gone and no click listeners are set, so the
		// page can only be read.
		if (bottomBtnHidden) {
			bottomButtonPanel.setVisibility(View.GONE);
			negativeButton.setVisibility(View.GONE);
			positiveButton.setVisibility(View.GONE);
		} else {
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					// Declining ends the whole trade session, not just this screen.
					TradeSessionManager.getInstance().endSession();
					DisclaimerActivity.this.finish();
				}
			});
			
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					DisclaimerActivity.this.checkAndNavigate();
				}
			});
		}
		
		AdsView adsView = (AdsView) findViewById(AppResources.IdRes.adsView);
		// With banners disabled, the ad view is made invisible and given zero height so it takes
		// no space.
		if (!ExtendedApplication.getInstance().getBANNERENABLE())
		{
			adsView.setVisibility(View.INVISIBLE);
			adsView.getLayoutParams().height = 0;
		}
		
		try {
			contentWebView = (WebView) findViewById(AppResources.IdRes.contentWebView);
			contentWebView.setWebViewClient(new WebViewClient());
			String lang = AppLanguage.getInstance().getXMLMessageLanguageKey();
			// The language key from AppLanguage is appended directly to each base URL, with no
			// separator added.
			final String contentUrl = getIntent().getStringExtra(contentUrlKey) != null ? getIntent().getStringExtra(contentUrlKey) + lang : null;
			final String contentUrlExtra = getIntent().getStringExtra(contentUrlExtraKey) != null ? getIntent().getStringExtra(contentUrlExtraKey) + lang : null;
			// Both pages are fetched only when both extras are present. Otherwise the WebView
			// loads the main URL directly.
			if (contentUrl != null && contentUrlExtra != null) {
				// The two fetches may finish in either order. Each stores its body and calls
				// loadContentHtml, which merges only once both are stored.
				HttpFetcher.getInstance().enqueueGet(contentUrl, new Callback() {
				    @Override
				    public void onFailure(Call call, IOException ex) {
				    }

				    @Override
				    public void onResponse(Call call, Response response) throws IOException {
				        // A non-success reply closes the body and throws from the callback, so
				        // that page's HTML stays null. A failed call does nothing.
				        if (!response.isSuccessful()) {
				            response.body().close();
				            throw new IOException("Unexpected code " + response);
				        } else {
					    	try {
						    	// Bodies are decoded as UTF-8 whatever charset the response
						    	// declares.
						    	contentHtml = new String(response.body().bytes(), "UTF-8");
					    		loadContentHtml();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
				        }
				    }
				});
				HttpFetcher.getInstance().enqueueGet(contentUrlExtra, new Callback() {
				    @Override
				    public void onFailure(Call call, IOException ex) {
				    }

				    @Override
				    public void onResponse(Call call, Response response) throws IOException {
				        if (!response.isSuccessful()) {
				            response.body().close();
				            throw new IOException("Unexpected code " + response);
				        } else {
					    	try {
					    		extraHtml = new String(response.body().bytes(), "UTF-8");
					    		loadContentHtml();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
				        }
				    }
				});
			} else {
				contentWebView.loadUrl(contentUrl);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		UiUtils.setETNETWebviewSetting(contentWebView);
		
		// A plain-color button background is replaced by a BorderDrawable with the same fill. The
		// decline button gets edges (true, false, false, true) and the accept button gets (true,
		// false, false, false).
		Drawable btnBg = negativeButton.getBackground();
		if (btnBg instanceof ColorDrawable) {
			int c = ((ColorDrawable) btnBg).getColor();
			BorderDrawable d = new BorderDrawable();
			d.setFillColor(c);
			d.setEdges(true, false, false, true);
			negativeButton.setBackgroundDrawable(d);
		}
		
		btnBg = positiveButton.getBackground();
		if (btnBg instanceof ColorDrawable) {
			int c = ((ColorDrawable) btnBg).getColor();
			BorderDrawable d = new BorderDrawable();
			d.setFillColor(c);
			d.setEdges(true, false, false, false);
			positiveButton.setBackgroundDrawable(d);
		}
	}
	
	@Override
	public final boolean handleMessage(int delay, int what, Object message) {
		return false;
	}
	
	/** Shows the downloaded content, with the extra content inserted before the closing body tag once both are loaded. */
	public final synchronized void loadContentHtml() {
		// Until both pages have arrived, only the main page is shown, or null if only the extra
		// page is here. The merge replaces every "</body>" in the trimmed main page with the
		// trimmed extra page and then appends one "</body>"; for example, "<body>A</body>" with
		// "B" gives "<body>AB</body>".
		if (contentHtml != null && extraHtml != null) {
			combinedHtml = contentHtml.trim().replace("</body>", extraHtml.trim());
			combinedHtml += "</body>";
		}
		final String htmlToLoad = combinedHtml != null ? combinedHtml : (contentHtml != null ? contentHtml : null);

		// WebView calls must run on the main thread, and this method is called from the fetch
		// callbacks. Any error while loading is swallowed.
		ExtendedApplication.getInstance().postOnMainThread(100L, new Runnable() {
			@Override
			public final void run() {
				try {
					contentWebView.loadDataWithBaseURL(null, htmlToLoad, "text/html", "UTF-8", null);
				} catch (Throwable ex) {
				}
			}
		});
		
	}
	
	@Override
	public void initViews() {
		TextView headTV = (TextView) findViewById(AppResources.IdRes.headerTitle);
		// A plain-color header background is replaced by a BorderDrawable filled with
		// ThemeManager's main color rather than the existing color, with edges (true, true, false,
		// false).
		Drawable headBgD = headTV.getBackground();
		if (headBgD instanceof ColorDrawable) {
			int c = ((ColorDrawable) headBgD).getColor();
			BorderDrawable d = new BorderDrawable();
			d.setFillColor(ThemeManager.getInstance().getMainColor());
			d.setEdges(true, true, false, false);
			headTV.setBackgroundDrawable(d);
		}
	}
	
	final void checkAndNavigate() {
		// Acceptance moves on only when getShouldWaitForCMEInfo returns false. Otherwise the tap does
		// nothing.
		if (!TradeSessionManager.getInstance().getShouldWaitForCMEInfo()) {
			// Both default to false, so if reading the CME info fails, the agreement step is
			// skipped and navigation goes on.
			boolean shouldPromptForAcceptAgreement4A = false;
			boolean shouldPromptForAcceptAgreement7 = false;
			
			try {
				shouldPromptForAcceptAgreement4A = TradeSessionManager.getInstance().getUserCMEInfo().shouldPromptForAcceptAgreement4A();
				shouldPromptForAcceptAgreement7 = TradeSessionManager.getInstance().getUserCMEInfo().shouldPromptForAcceptAgreement7();
			} catch (Throwable ex) {
				new StringBuilder("didAgreeDisclaimer  - Exception: ").append(ex.toString());
			}
			
			// Traced with both prompts pending: the first tap shows 4A. The next tap sees
			// agreed4A, reports 4A, refreshes CME info and shows 7. The tap after that sees
			// agreed7, reports 7 and falls through to navigation. Accepting 4A always leads to
			// page 7, even when only 4A was prompted.
			if (shouldPromptForAcceptAgreement4A || shouldPromptForAcceptAgreement7) {
				if (this.agreed7) {
					RequestMessageBuilder.getInstance().requestCmeAgreementUpdate("7");
					RequestMessageBuilder.getInstance().requestCmeInfo();
				} else if (this.agreed4A) {
					RequestMessageBuilder.getInstance().requestCmeAgreementUpdate("4A");
					RequestMessageBuilder.getInstance().requestCmeInfo();
					this.showAgreement7();
					return;
				} else if (shouldPromptForAcceptAgreement4A && shouldPromptForAcceptAgreement7) {
					this.showAgreement4A();
					return;
				} else if (shouldPromptForAcceptAgreement4A) {
					this.showAgreement4A();
					return;
				} else if (shouldPromptForAcceptAgreement7) {
					this.showAgreement7();
					return;
				}
			}
			
			// If session init is not complete, nothing happens and the tap has to be repeated.
			if (TradeSessionManager.getInstance().isInitCompleted()) {
				String msg = null;
				// The password checks are skipped for this one package name.
				if (!getPackageName().equals("hk.com.lanberel.posang.trade")) {
					// A forced change opens the securities or the general change-password screen,
					// with back buttons shown and the drawer hidden, then returns without opening
					// the post-login screen. If reading the mode throws, the general screen is
					// used.
					if ("True".equals(TradeSessionManager.getInstance().getClientAuthResponse().force_change_pwd)) {
						try {
							if (TradeSessionManager.getInstance().getUserSetting().isSecuritiesMode()) {
								Intent intent = new Intent(this, SecChangePasswordActivity.class);
								intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
								intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
								intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
								startActivity(intent);
								
							} else {
								Intent intent = new Intent(this, ChangePasswordActivity.class);
								intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
								intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
								intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
								startActivity(intent);
							}
							
						} catch (Throwable ex) {
							Intent intent = new Intent(this, ChangePasswordActivity.class);
							intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
							intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
							intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
							startActivity(intent);
						}
						
						return;
					} else if ("True".equals(TradeSessionManager.getInstance().getClientAuthResponse().alert_change_pwd)) {
						// The alert only adds a message extra to the activity opened next; it does
						// not stop navigation.
						msg = getString(AppResources.StringIds.changePasswordAlert);
					}
				}
				// The target class name comes from the intent. If Class.forName fails, the error
				// is printed and nothing opens.
				String loginSuccessActivityClass = getIntent().getStringExtra(loginSuccessActivityClassKey);
				if (loginSuccessActivityClass != null) {
					try {
						Intent intent = new Intent(this, Class.forName(loginSuccessActivityClass));
						// NEW_TASK with CLEAR_TASK clears the existing task, so this screen and
						// the ones before it leave the back stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						if (msg != null)
							intent.putExtra(ExtendedActivity.messagePromptAction, msg);
						startActivity(intent);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					Intent intent = new Intent(this, AfterLoginMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					if (msg != null)
						intent.putExtra(ExtendedActivity.messagePromptAction, msg);
					startActivity(intent);
				}
			}
		}
	}
	
	private void showUrl(String url) {
		// Any error, including a null WebView, is swallowed.
		try {
			contentWebView.loadUrl(url);
		} catch (Throwable ex) {
		}
	}
	
	private void showAgreement4A() {
		// If the URL lookup throws, the flags and title stay as they were, so the next tap takes
		// the same branch again.
		try {
			this.showUrl(TradeSessionManager.getInstance().getUserSetting().getMobileCMEAgreement4AURL());
			this.agreed4A = true;
			this.agreed7 = false;
			TextView headTV = (TextView) findViewById(AppResources.IdRes.headerTitle);
			headTV.setText(this.getString(AppResources.StringIds.agreement4ATitle));
		} catch (Throwable ex) {
		}
	}
	
	private void showAgreement7() {
		try {
			this.showUrl(TradeSessionManager.getInstance().getUserSetting().getMobileCMEAgreement7URL());
			this.agreed4A = false;
			this.agreed7 = true;
			TextView headTV = (TextView) findViewById(AppResources.IdRes.headerTitle);
			headTV.setText(this.getString(AppResources.StringIds.agreement7Title));
		} catch (Throwable ex) {
		}
	}

	/**
	 * Back does nothing, so the screen is left only through the buttons or the navigation above.
	 */
	@Override
	public void onBackPressed() {
	}
}
