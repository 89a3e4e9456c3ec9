/*
 * Runs a bank deposit form, built on DepositFragment, that can attach a receipt image taken with
 * the camera or picked from the gallery. The photo button opens a three-choice dialog.
 * onActivityResult turns the chosen image into a file path, and showImage decodes a downsampled
 * bitmap from it into receiptImageView and sets hasPhoto. submitDeposit reads the selected bank
 * entry from the session's bank master list and builds a text summary of the form. It then sends
 * either a cash-in-with-receipt request carrying the JPEG as hex, or a plain cash-in request.
 * resetForm clears the image and the flag.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.UiUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;

public final class BankDepositFragment extends DepositFragment {

	private Button photoButton;
	private ImageView receiptImageView;
	/**
	 * True only after showImage has put a decoded bitmap into receiptImageView; submitDeposit uses
	 * it to pick between the receipt and plain requests, and resetForm clears it.
	 */
	private boolean hasPhoto;

	/**
	 * These request codes (0 for camera, 1 for gallery) tell onActivityResult which kind of result
	 * has come back.
	 */
	int captureRequestCode = 0;
	int pickRequestCode = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(AppResources.LayoutIds.fragment_bank_deposit, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		new StringBuilder().append("onActivityCreated").append(
				getClass().getSimpleName());

		View view = getView();
		photoButton = (Button) view.findViewById(AppResources.IdRes.photo_button);
		receiptImageView = (ImageView) view
				.findViewById(AppResources.IdRes.receipt_image);
		// Starts each new view with no photo attached, so a recreated form never submits the
		// receipt request without an image.
		hasPhoto = false;

		if (photoButton != null) {

			photoButton.setOnClickListener(this);
		}

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		getArguments();
	}

	@Override
	public void onClick(View v) {
		// The superclass handles the shared form buttons first; after that, this method reacts
		// only to the photo button.
		super.onClick(v);

		if (v == photoButton) {
			final CharSequence[] items = { getString(AppResources.StringIds.take_photo),
					getString(AppResources.StringIds.choose_from_library),
					getString(AppResources.StringIds.cancel) };

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The dialog title is tinted with the dialog title colour across its whole length,
			// from 0 to the string's length.
			SpannableString ss2 = new SpannableString(
					getString(AppResources.StringIds.add_photo_title));
			ss2.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							AppResources.ColorIds.dialog_title_color)), 0,
					getString(AppResources.StringIds.add_photo_title).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			builder.setTitle(ss2);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// The choice is found by comparing the tapped label with the resource strings,
					// not by position, so the labels must stay distinct.
					if (items[item].equals(getString(AppResources.StringIds.take_photo))) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes to a fixed file in the app file directory, and each
						// capture overwrites it; onActivityResult rebuilds the same path, so both
						// names must match.
						File f = new File(UiUtils.getFileDirPathName(),
								"receipt_photo.jpg");
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(f));
						startActivityForResult(intent, captureRequestCode);
					} else if (items[item].equals(getString(AppResources.StringIds.choose_from_library))) {
						Intent intent = new Intent(
								Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setType("image/*");
						// The chooser wraps the pick intent, but the result still comes back under
						// pickRequestCode.
						startActivityForResult(
								Intent.createChooser(intent, "Select File"),
								pickRequestCode);
					} else if (items[item].equals(getString(AppResources.StringIds.cancel))) {
						dialog.dismiss();
					}
				}
			});
			builder.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, which leaves any photo already shown in place.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == pickRequestCode) {
				// Resolves the returned content URI to a file path through the media store DATA
				// column, because showImage decodes by path.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getActivity().getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);
				int columnIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				showImage(picturePath);
			} else if (requestCode == captureRequestCode) {
				// The camera's result intent is not read; the image is loaded from the file that
				// was named in EXTRA_OUTPUT.
				File f = new File(UiUtils.getFileDirPathName(),
						"receipt_photo.jpg");
				showImage(f.getPath());
			}
		}
	}

	private void showImage(String path) {

		int inSampleSize = 1;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		options.inSampleSize = inSampleSize;
		BitmapFactory.decodeFile(path, options);
		new StringBuilder()
				.append("imagesize decodeFile ").append(options.outWidth)
				.append(" ").append(options.outHeight);

		// adjust inSampleSize for res for uploading
		int divider = 1;

		// Doubles the divider until both scaled sides fall below the app limits. For example, with
		// limits of 1024 by 1024, a 4000x3000 image stops at divider 4, giving 1000x750.
		while ((options.outWidth / (divider) >= ExtendedApplication.imageMaxWidth || options.outHeight
				/ (divider) >= ExtendedApplication.imageMaxHeight)) {
			divider *= 2;
		}

		final BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inSampleSize = divider;
		options2.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(path, options2);
		// If the decode fails, the view and hasPhoto are left as they were.
		if (bmp == null) {
			return;
		}
		new StringBuilder()
				.append("imagesize decodeFile ").append(bmp.getWidth())
				.append(" ").append(bmp.getHeight()).append(" ")
				.append(divider);
		receiptImageView.setImageBitmap(bmp);
		hasPhoto = true;
	}

	@Override
	protected void submitDeposit() {
		// The bank account button's tag holds an index into the session's bank master list, and
		// that one entry supplies the account, currency and bank code.
		Integer di = (Integer) getBankaccSelectButton().getTag();
		TradeSessionManager.getInstance().getBankMaster().bank.get(di);

		final String bankAcc = TradeSessionManager.getInstance()
				.getBankMaster().bank.get(di).bank_acc;

		final String ccy = TradeSessionManager.getInstance().getBankMaster().bank
				.get(di).ccy;

		final String amount = getAmountEditText().getText().toString();

		StringBuffer depositDetails = new StringBuffer("");
		final String bankCode = TradeSessionManager.getInstance()
				.getBankMaster().bank.get(di).bank_code;
		// The bank code, currency and account are joined with colons; for example, code X,
		// currency HKD and account 123 give "X:HKD:123".
		final String bankInfo = String.format(Locale.ENGLISH, "%s:%s:%s",
				bankCode, ccy, bankAcc);

		// The details text has one "label : value" line per form field, each ending in CRLF.
		depositDetails.append(String.format("bankAcc        : %s \r\n",
				bankAcc));
		depositDetails.append(String.format("depositMethod        : %s \r\n",
				getDepositMethodButton().getText()));

		depositDetails
				.append(String.format("depositTime        : %s \r\n",
						getDepositTimeButton().getText()));

		depositDetails.append(String.format("chequeNo        : %s \r\n",
				getChequeNoEditText().getText()));
		depositDetails.append(String.format("remark        : %s \r\n",
				getRemarkEditText().getText()));

		if (hasPhoto) {
			try {
				// The uploaded image is the downsampled bitmap held by the view, compressed again
				// as JPEG at the app-wide quality.
				BitmapDrawable abmp = (BitmapDrawable) receiptImageView
						.getDrawable();
				Bitmap bmp = abmp.getBitmap();
				new StringBuilder()
						.append("imagesize before upload ")
						.append(bmp.getWidth()).append(" ")
						.append(bmp.getHeight());

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.JPEG,
						ExtendedApplication.imageQuality, stream);
				stream.flush();
				byte[] byteArray = stream.toByteArray();
				// The JPEG bytes are sent as uppercase hex, two characters per byte, and the
				// request's message number is kept in pendingMsgNum.
				pendingMsgNum = RequestMessageBuilder.getInstance()
						.requestCashInWithReceipt(ccy, amount,
								depositDetails.toString(), bankInfo,
								toHex(byteArray), "", "", "");

				stream.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}

		} else {
			// When the host package name matches this one value, the request carries an extra tag
			// and the selected depositMethodIndex; otherwise it carries an empty tag and 0.
			if (getActivity().getPackageName().toString()
					.equals("hk.com.lanberel.kimeng.trade")) {
				pendingMsgNum = RequestMessageBuilder.getInstance()
						.requestCashIn(ccy, amount,
								depositDetails.toString(), bankInfo, "kimeng", depositMethodIndex);
			} else {
				pendingMsgNum = RequestMessageBuilder.getInstance()
						.requestCashIn(ccy, amount,
								depositDetails.toString(), bankInfo, "", 0);
			}
			
		}
	}

	/**
	 * Masks each byte to 0–255, writes it as two hex digits with a leading zero when needed, then
	 * uppercases the result. For example, {0x0A, 0xFF} gives "0AFF", and an empty array gives "".
	 */
	private static String toHex(byte[] buf) {
		StringBuilder result = new StringBuilder();
		int i = 0;
		for (i = 0; i < buf.length; i++) {
			String tmp = Integer.toHexString(buf[i] & 0xFF);
			if (tmp.length() == 1) {
				result.append('0');
			}
			result.append(tmp);
		}
		return result.toString().toUpperCase();
	}

	@Override
	protected void resetForm() {
		super.resetForm();
		// Clearing the image together with the flag means the next submission without a new photo
		// uses the plain cash-in request.
		receiptImageView.setImageBitmap(null);
		hasPhoto = false;
	}
}
