/*
 * Shows a web page inside a WebView, with a bottom row of buttons. The page address arrives as an
 * intent extra under contentUrlExtraKey. onCreate loads the page and wires two buttons: a close
 * button that finishes the activity, and a switch button that hides one IPO button and shows the
 * other. It then gives each button a BorderDrawable in place of its plain colour background.
 */
package hk.com.lanberel.ui.activity;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentCallbacks;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.ui.BorderDrawable;
import hk.com.lanberel.ui.ExtendedActivity;

public class IPOAppActivity extends ExtendedActivity implements FragmentCallbacks.FragmentListener {
	/**
	 * The key is built from the application package name when the class loads, so it needs
	 * ExtendedApplication.getAppContext() to return a context by then.
	 */
	public static String contentUrlExtraKey = ExtendedApplication.getAppContext().getPackageName() + ".CONTENT_URL";

	@Override
	public int getLayoutResourceId() {
		return AppResources.LayoutIds.activity_ipo_app;
	}

	@Override
	public final void initViews() {

	}

	@Override
	public final boolean handleMessage(int what, int arg1, Object obj) {
		return false;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	try{
    		WebView webView  = (WebView)findViewById(AppResources.IdRes.ipo_webview);
    		// A plain WebViewClient keeps link navigation inside this WebView instead of handing
    		// it to an external browser.
    		webView.setWebViewClient(new WebViewClient());
    		
    		// No default is applied when the extra is missing. Any exception in this block is only
    		// printed, so the buttons below are still wired.
    		String url = getIntent().getStringExtra(contentUrlExtraKey);
    		UiUtils.initWebViewScale(webView,this);
    		webView.loadUrl(url);
    		
    		// For one package name the form button is shown from the start, which is the same swap
    		// the switch button makes when clicked.
    		if(getPackageName().equals("hk.com.lanberel.posang.trade")){
        		View btnIpogMyIpo = findViewById(AppResources.IdRes.ipo_my_ipo_button);
        		btnIpogMyIpo.setVisibility(View.GONE);
        		
        		View btnIpogAppForm = findViewById(AppResources.IdRes.ipo_app_form_button);
        		btnIpogAppForm.setVisibility(View.VISIBLE);	
        	}
    		
    	}catch(Exception e){
    		e.printStackTrace();
    	}
      
        Button button1 = (Button) findViewById(AppResources.IdRes.ipo_switch_button);
        Button button2 = (Button) findViewById(AppResources.IdRes.ipo_close_button);
        
        
        button2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					finish();
			}
		});
        
        button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View btnIpogMyIpo = findViewById(AppResources.IdRes.ipo_my_ipo_button);
				btnIpogMyIpo.setVisibility(View.GONE);
				
				View btnIpogAppForm = findViewById(AppResources.IdRes.ipo_app_form_button);
				btnIpogAppForm.setVisibility(View.VISIBLE);	
			}
		});
        
        
        // set button background
		{
			Drawable backgroundDrawable = button2.getBackground();
			// Only a plain colour background is replaced, keeping its colour; a background of any
			// other type stays as the layout set it.
			if (backgroundDrawable instanceof ColorDrawable)
			{
				int color = ((ColorDrawable) backgroundDrawable).getColor();
				BorderDrawable borderDrawable = new BorderDrawable();
				borderDrawable.setFillColor(color);
				borderDrawable.setEdges(true, false, false, true);
				button2.setBackgroundDrawable(borderDrawable);
			}
			
			backgroundDrawable = button1.getBackground();
			if (backgroundDrawable instanceof ColorDrawable)
			{
				int color = ((ColorDrawable) backgroundDrawable).getColor();
				BorderDrawable borderDrawable = new BorderDrawable();
				borderDrawable.setFillColor(color);
				borderDrawable.setEdges(true, false, false, false);
				button1.setBackgroundDrawable(borderDrawable);
			}
		}
    }
  
    @Override
    public void onResume() {
        super.onResume();
    }
	
    @Override
    public void onPause() {
        super.onPause();
    }
}
