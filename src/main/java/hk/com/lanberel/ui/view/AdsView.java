/*
 * Shows a banner image chosen by the current app language and opens a matching link when tapped.
 * Each constructor runs setupBanner and then attaches press feedback. setupBanner starts from a
 * bundled drawable for language 1, 2 or 3 and, when useMobileSettingBanner is on, replaces it with
 * an image file from external storage if loadBanner can decode one. The click listener picks its
 * URL the same way, preferring a non-empty mobile-setting URL, and opens it with an ACTION_VIEW
 * intent from the current activity.
 */
package hk.com.lanberel.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.quote.SettingManager;
import hk.com.lanberel.quote.UiUtils;

import java.io.File;
import java.io.FileInputStream;

/**
 * <p>
 * <b>Description:</b> show ads image
 * </p>
 * 
 */

public class AdsView extends ImageView {

	public AdsView(Context context) {
		super(context);
		setupBanner();
		// The touch listener returns false, so the click listener set in setupBanner still
		// receives taps.
		PressFeedback.attach(this);
	}

	public AdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupBanner();
		PressFeedback.attach(this);
	}

	public AdsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupBanner();
		PressFeedback.attach(this);
	}
	
	/**
	 * Returns null when the folder from UiUtils.getFileDirPathName() is missing, when neither
	 * image file exists, or when decoding fails. The folder check and the image path are built
	 * separately; the image path starts from the external storage root.
	 */
	private static Bitmap loadBanner(String bannerName) {
		Bitmap bitmap = null; 
		String path=UiUtils.getFileDirPathName();
		Boolean isFoldExist;
		File f2 = new File(path);
		if (f2.exists()) {
			isFoldExist = true;
		} else {
			isFoldExist = false;
		}
		if (isFoldExist) {

			File	mediaImage = new File(Environment.getExternalStorageDirectory() .toString()+ "/ayersmobile/temp/banner/"+ bannerName +".jpg");
			// A .jpg file is preferred, and the .png name is only tried when no .jpg exists.
			if (!mediaImage.exists()) {
				mediaImage = new File(Environment.getExternalStorageDirectory().toString()+ "/ayersmobile/temp/banner/"+ bannerName +".png");
			}

			if (mediaImage.exists()) {

				File imgFile = new File(mediaImage.getAbsolutePath());

				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					FileInputStream in = new FileInputStream(imgFile);
					try {
						// decodeStream returns null for data it cannot decode, so a corrupt file
						// gives the same result as a missing one.
						bitmap=BitmapFactory.decodeStream(in, null, opts);
					} finally {
						// Closed in finally so the file handle is released even when decoding
						// throws.
						in.close();
					}
				}catch (Exception e) {
					e.printStackTrace();

				}

			}			
		} 
		
		return bitmap;
	}

	private void setupBanner() {
		setScaleType(ExtendedApplication.getInstance().getUrlbannerType());
		Bitmap mBitmap = null;
		// INVISIBLE keeps the banner's layout space; the image is still loaded and the click
		// listener still registered.
		if(!ExtendedApplication.getInstance().getBANNERENABLE()){
			setVisibility(View.INVISIBLE);
		}
		try { 
			// language codes: 1 default banner, 2 traditional Chinese, 3 simplified Chinese
			if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
				// The bundled drawable is the fallback; it is replaced only when a downloaded file
				// decodes to a bitmap.
				mBitmap = BitmapFactory.decodeResource(getResources(), AppResources.DrawableRes.bannerEn);
				if (ExtendedApplication.useMobileSettingBanner) {
					if(loadBanner("banner") != null) {
						mBitmap = loadBanner("banner");
					}
				}
			} else if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
				mBitmap = BitmapFactory.decodeResource(getResources(), AppResources.DrawableRes.bannerTc);
				if (ExtendedApplication.useMobileSettingBanner) {
					if(loadBanner("banner_tc") != null) {
						mBitmap = loadBanner("banner_tc");
					}
				}	
			} else if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
				mBitmap = BitmapFactory.decodeResource(getResources(), AppResources.DrawableRes.bannerSc);
				if (ExtendedApplication.useMobileSettingBanner) {
					if(loadBanner("banner_sc") != null) {
						mBitmap = loadBanner("banner_sc");
					}
				}	
			}

			// For a language code other than 1, 2 or 3, mBitmap stays null and the image is
			// cleared.
			this.setImageBitmap(mBitmap);

		} catch (Throwable t) {
		}
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The URL is chosen at tap time, so a language change after construction changes
				// the link but not the image.
				String urlStr = null;
				if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
					urlStr = ExtendedApplication.getInstance().getUrlbannerlink();
					if (ExtendedApplication.useMobileSettingBanner) {
						if(SettingManager.getInstance().getMobileSetting().bannerUrl != null && !SettingManager.getInstance().getMobileSetting().bannerUrl.equals("")) {
							urlStr = SettingManager.getInstance().getMobileSetting().bannerUrl;
						}
					}
				} else if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
					urlStr = ExtendedApplication.getInstance().getUrlbannerlink_tc();
					if (ExtendedApplication.useMobileSettingBanner) {
						if(SettingManager.getInstance().getMobileSetting().bannerUrlTc != null && !SettingManager.getInstance().getMobileSetting().bannerUrlTc.equals("")) {
							urlStr = SettingManager.getInstance().getMobileSetting().bannerUrlTc;
						}
					}	
				} else if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
					urlStr = ExtendedApplication.getInstance().getUrlbannerlink_sc();
					if (ExtendedApplication.useMobileSettingBanner) {
						if(SettingManager.getInstance().getMobileSetting().bannerUrlSc != null && !SettingManager.getInstance().getMobileSetting().bannerUrlSc.equals("")) {
							urlStr = SettingManager.getInstance().getMobileSetting().bannerUrlSc;
						}
					}	
				}
				// A null or empty URL makes the tap do nothing.
				if(urlStr!=null && !urlStr.equals("")){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri;
					uri = Uri.parse(urlStr);
					intent.setData(uri);
					ExtendedApplication.getCurrentActivity().startActivity(intent);
				}
			}
		});
	}

}
