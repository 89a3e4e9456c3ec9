/*
 * Shows one news item fetched by id. onCreate reads the id and a fallback title from the launching
 * Intent and sets up the WebView; refreshMarketInfo then asks the spice manager for the news, and
 * reloadData fills the views from the first result. A story ending in a document extension is not
 * rendered: the attachment button downloads it through DownloadAttachmentTask into a cache file
 * named from an MD5 of the story, then opens it in another app. The news field is set only by a
 * successful request and is read by reloadData, getCachedFilePath and onClick.
 */
package hk.lanberel.ketradepro.marketinfo.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.marketinfo.models.News;
import hk.lanberel.ketradepro.marketinfo.models.Newses;
import hk.lanberel.ketradepro.marketinfo.network.NewsesRequest;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseSpiceActivity;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.lanberel.ketradepro.marketinfo.util.FileUtils;
import hk.lanberel.ketradepro.marketinfo.util.FormatUtils;
import hk.lanberel.ketradepro.marketinfo.util.InputValidator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NewsDetailActivity extends BaseSpiceActivity implements View.OnClickListener {

	// ===========================================================
	// Fields
	// ===========================================================


	private ProgressDialog progressDialog;

	private TextView titleView;
	private View contentView;
	private WebView webView;
	private TextView attachmentButton;

	/**
	 * Null until the first successful request; while it is null, reloadData clears and hides the
	 * content.
	 */
	private News news;
	private String newsId;
	/**
	 * Fallback title from the Intent, shown when the fetched title fails
	 * InputValidator.isValidTitle.
	 */
	private String newsTitle;

	// ===========================================================
	// Getter & Setter Methods
	// ===========================================================


	protected int getLayoutId() {
		return AppResources.LayoutIds.newsDetail;
	}

	// ===========================================================
	// Overriding Methods
	// ===========================================================

	//region INHERITED METHODS

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(this.getLayoutId());

		this.titleView = (TextView) this.findViewById(AppResources.ViewIds.newsTitleId);
		this.contentView = this.findViewById(AppResources.ViewIds.contentViewId);
		this.webView = (WebView)this.findViewById(AppResources.ViewIds.webViewId);
		this.attachmentButton = (TextView)this.findViewById(AppResources.ViewIds.attachmentButtonId);
		this.attachmentButton.setOnClickListener(this);

		// A missing extra gives null here, and newsId is passed to the request without a check.
		this.newsId = this.getIntent().getStringExtra("newsID");
		this.newsTitle = this.getIntent().getStringExtra("newsTitle");

		this.contentView.setVisibility(View.INVISIBLE);


		// Pick the initial zoom level from the screen width
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		Display display = wm.getDefaultDisplay();
		display.getSize(size);

		int width = size.x;
		// Thresholds are in pixels and setInitialScale takes a percent: a 480-pixel-wide screen
		// fails the 650 and 520 tests, passes 450, and starts at 140 percent.
		if(width>650)
			webView.setInitialScale(190);
		else if(width>520)
			webView.setInitialScale(160);
		else if(width>450)
			webView.setInitialScale(140);
		else if(width>300)
			webView.setInitialScale(120);
		else
			webView.setInitialScale(100);



		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);

		webView.getSettings().setUseWideViewPort(false);

		webView.getSettings().setLoadWithOverviewMode(true);



		// getCachedFilePath does not use this directory; it builds and creates its own under the
		// external cache dir.
		FileUtils.ensureDirectory(FileUtils.getSDCardPath() +"/ayersmobile/temp/");

		this.refreshMarketInfo();
	}

	@Override
	public void refreshMarketInfo() {
		// Fetches the item for newsId. Failure is ignored, so the content stays as it was, which
		// is hidden on first load.
		NewsesRequest request = new NewsesRequest(this.newsId);
		this.getSpiceManager().execute(request, new RequestListener<Newses>() {
			@Override
			public void onRequestFailure(SpiceException e) {

			}

			@Override
			public void onRequestSuccess(Newses newses) {
				// Only the first element is used; a null or empty result leaves news unchanged and
				// skips the reload.
				if( (newses != null) && (newses.size() > 0)) {
					news = newses.get(0);
					reloadData();
				}
			}
		});
	}

	@Override
	public void reloadData() {

		// With no item, the title and page are blanked and the content hidden, and nothing else
		// runs.
		if(this.news == null) {
			this.titleView.setText("");
			this.webView.loadUrl("");

			this.contentView.setVisibility(View.INVISIBLE);
			return;
		}

		this.contentView.setVisibility(View.VISIBLE);
		// Prefers the fetched title and falls back to the Intent title; nullToEmpty covers a null
		// fallback.
		String title = (InputValidator.isValidTitle(this.news.getTitle()) ? this.news.getTitle() : this.newsTitle);
		this.titleView.setText(FormatUtils.nullToEmpty(title));

		// Stories ending in a document extension are shown as a downloadable attachment
		String storyLowerCase=this.news.getStory().toLowerCase();
		boolean flag;
		if(null!=news) {
			String theStory = this.news.getStory().toLowerCase();
			// The check runs on the lower-cased story, so a story ending in ".PDF" or ".Docx" also
			// counts as an attachment.
			flag =theStory.endsWith(".pdf")||theStory.endsWith(".doc")||theStory.endsWith(".xls")||theStory.endsWith(".ppt")||theStory.endsWith(".docx")||theStory.endsWith(".xlsx")||theStory.endsWith(".pptx");
		}else{
			flag=false;
		}


		// Attachments hide the WebView and show the button with a download or open label; other
		// stories hide the button and render in the WebView.
		if (flag){
			this.webView.setVisibility(View.INVISIBLE);
			this.updateAttachmentButton();
		} else {
			this.attachmentButton.setVisibility(View.INVISIBLE);
			this.webView.setVisibility(View.VISIBLE);
			// A story starting with "http" (so also "https") is loaded as a URL; anything else is
			// treated as HTML markup with an empty base URL.
			if(storyLowerCase.startsWith("http"))

				this.webView.loadUrl(this.news.getStory());
			else
				this.webView.loadDataWithBaseURL(	"",
						this.news.getStory(),
						"text/html",
						"UTF-8",
						"");

		}
	}

	//endregion

	// ===========================================================
	// Methods
	// ===========================================================


	private String getCachedFilePath() {
		String story = this.news.getStory().toLowerCase();
		String filePath = getExternalCacheDir()+FileUtils.getSDCardPath() +"/ayersmobile/temp/";
		if(!(new File(filePath)).exists())
			new File(filePath).mkdirs();

		filePath += FormatUtils.md5Hex(story) + story.substring(story.lastIndexOf("."));
		return filePath;
	}

	private void updateAttachmentButton() {
		String filePath = this.getCachedFilePath();

		// The button is shown either way; only its label depends on whether the file is already
		// cached.
		if(!FileUtils.fileExists(filePath)) {
			this.attachmentButton.setVisibility(View.VISIBLE);
			this.attachmentButton.setText( AppResources.StringIds.downloadAttachmentLabel );
		} else {
			this.attachmentButton.setVisibility( View.VISIBLE );
			this.attachmentButton.setText( AppResources.StringIds.openAttachmentLabel );
		}
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	@Override
	public void onClick(View v) {
		if(v == this.attachmentButton) {
			String filePath = this.getCachedFilePath();

			// The network check comes first, so with no network the toast appears even when the
			// file is already cached.
			if(!FileUtils.isNetworkAvailable()) {
				AndroidUtils.showToast(this.getString(AppResources.StringIds.noNetworkMessage));
			}else if(!FileUtils.fileExists(filePath)) {

				// The story string is the download URL, and the task writes to the same cache path
				// computed above.
				new DownloadAttachmentTask(this.news.getStory(), this.getCachedFilePath()).execute();

			} else {
				Intent intent = FileUtils.createOpenIntent(filePath);
				// NO_HISTORY keeps the viewer activity out of the back stack once the user leaves
				// it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				// Checking resolvability first stops startActivity from throwing
				// ActivityNotFoundException when no installed app handles the file type.
				if(AndroidUtils.isIntentResolvable(intent)) {
					this.startActivity(intent);
				} else {
					AndroidUtils.showToast( this.getString(AppResources.StringIds.noAppToOpenMessage) );
				}
			}
		}
	}

	/**
	 * Downloads one attachment off the UI thread behind a cancelable progress dialog. It then
	 * refreshes the button and either opens the file on success or shows a failure toast.
	 */
	private final class DownloadAttachmentTask extends AsyncTask<Void, Integer, Boolean> {

		private String url;
		private String filePath;

		public DownloadAttachmentTask(String url, String filePath) {
			this.url = url;
			this.filePath = filePath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created once and kept in the activity field, so later downloads reuse
			// it.
			if(NewsDetailActivity.this.progressDialog == null) {
				NewsDetailActivity.this.progressDialog = new ProgressDialog(NewsDetailActivity.this);
				NewsDetailActivity.this.progressDialog.setCancelable(true);
				NewsDetailActivity.this.progressDialog.setMessage(NewsDetailActivity.this.getString(AppResources.StringIds.downloadingMessage));
				NewsDetailActivity.this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog) {
						// cancel(true) interrupts the worker; a cancelled AsyncTask calls
						// onCancelled instead of onPostExecute, so neither the open step nor the
						// failure toast follows.
						cancel(true);
					}
				});
			}
			NewsDetailActivity.this.progressDialog.show();

		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			return this.downloadFile();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			NewsDetailActivity.this.progressDialog.dismiss();
			NewsDetailActivity.this.updateAttachmentButton();

			if(result) {
				Intent intent = FileUtils.createOpenIntent(this.filePath);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				if(AndroidUtils.isIntentResolvable(intent)) {
					NewsDetailActivity.this.startActivity(intent);
				} else {
					AndroidUtils.showToast( NewsDetailActivity.this.getString(AppResources.StringIds.noAppToOpenMessage) );
				}
			} else {
				AndroidUtils.showToast( NewsDetailActivity.this.getString(AppResources.StringIds.downloadFailedMessage) );
			}
		}

		/**
		 * Returns true only when the target file did not exist and the whole response body was
		 * copied into it; an existing file, a bad URL or an I/O error yields false.
		 */
		private Boolean downloadFile() {
			OutputStream outputStream = null;
			try {
				URL url = new URL(this.url);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				InputStream inputStream = urlConnection.getInputStream();

				File file = new File(this.filePath);
				if(!file.exists()){
					file.createNewFile();
					outputStream = new FileOutputStream(file);
					// Copies in 512-byte chunks. read returns -1 at end of stream, and len can be
					// under 512 on any read, so only len bytes are written.
					byte[] buffer = new byte[512];

					int len;
					while ((len = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, len);
					}
					outputStream.flush();
					outputStream.close();

					return true;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A copy broken off partway leaves a partial file, which would pass as cached.
				if(outputStream != null)
					new File(this.filePath).delete();
			} finally {
				try {
					outputStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			return false;
		}
	}
}
