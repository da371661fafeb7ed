/*
 * Shows a preview of an image file passed in by path and lets the user send it to another app,
 * either to one fixed target package or through a general chooser. onCreate needs the "image_uri"
 * extra and then sets up the loader and the views. The preview loads in the background, and one
 * progress dialog is shown and hidden by the loader callbacks, the share methods and
 * onActivityResult. Each share builds an ACTION_SEND intent with a FileProvider content URI and
 * starts it with request code requestCodeOne, so onActivityResult can tidy up when the user comes
 * back.
 */
package com.hd.fashion;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppShareHelper;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.hd.fashion.mehndi.designs.all.types.R;
import com.hd.fashion.helper.AlertHelper;
import com.hd.fashion.analytics.AnalyticsTracker;

import java.io.File;

public class ShareActivity extends AdActivity {
	/**
	 * Used as the tag for every Logger.log call in this activity.
	 */
	private String logTag = getClass().getSimpleName();
	ImageLoader imageLoader;
	private AlertHelper alertHelper = new AlertHelper();
	/**
	 * Created on first use and then reused for every later show and hide.
	 */
	private Dialog progressDialog;
	/**
	 * Set only from the "from_main" extra, and stays false when that extra is absent.
	 */
	private boolean fromMain = false;
	private ImageView shareImageView;
	/**
	 * Filesystem path of the image to preview and share, taken from the "image_uri" extra. Both
	 * share methods turn it into a content URI.
	 */
	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		Logger.log(logTag, "from_main:" + fromMain);
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("from_main")) {
			fromMain = getIntent().getExtras().getBoolean("from_main", false);
		}

		// Without "image_uri" there is nothing to show or share, so the activity finishes at once
		// and no views are bound.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
			imagePath = getIntent().getExtras().getString("image_uri");
			AnalyticsTracker.trackScreen(getHostActivity(), "Share");
			initImageLoader();
			initViews();
			// Ads are requested only when a network is available. The screen itself still opens
			// offline.
			if (AppUtils.isNetworkAvailable(getHostActivity())) {
				loadNativeOrBannerAd();
				processDirectAdIfNeeded();
			}
		} else {
			finish();
		}
	}

	// Obtains the shared image loader instance.
	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.reportException(e);
		}
	}

	// Binds the share buttons and loads the preview image.
	private void initViews() {
		shareImageView = (ImageView) findViewById(R.id.shareImageView);
		((ImageView) findViewById(R.id.img_share_done)).setOnClickListener(doneClickListener);
		((LinearLayout) findViewById(R.id.lay_share_facebook)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing needs a connection: without one an alert is shown and the click ends
				// here. If the check itself throws, the exception is reported and the share still
				// goes ahead.
				try {
					if (!AppUtils.isNetworkAvailable(getHostActivity())) {
						alertHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available),
								false);
						return;
					}
				} catch (Exception e) {
					Logger.reportException(e);
				}
				// The share goes ahead only when the target package is installed. Otherwise a
				// message asks the user to install it first.
				if (AppUtils.isAppInstalled(getHostActivity(), "com.facebook.katana")) {
					try {
						AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Share", "Facebook");
						// The dialog shown here is hidden again inside shareImageToPackage just
						// before the chooser starts, and again in onActivityResult.
						showProgressDialog(true);
						shareImageToPackage(getHostActivity(), imagePath, "com.facebook.katana");
					} catch (Exception e) {
						Logger.reportException(e);
					}
				} else {
					alertHelper.showMessage(getHostActivity(), getString(R.string.msg_install_application_first));
				}
			}
		});
		((LinearLayout) findViewById(R.id.lay_share_whatup)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (!AppUtils.isNetworkAvailable(getHostActivity())) {
						alertHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available),
								false);
						return;
					}
				} catch (Exception e) {
					Logger.reportException(e);
				}
				// Same flow as the first button, with a different target package.
				if (AppUtils.isAppInstalled(getHostActivity(), "com.whatsapp")) {
					try {
						AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Share", "Whatsup");
						showProgressDialog(true);
						shareImageToPackage(getHostActivity(), imagePath, "com.whatsapp");
					} catch (Exception e) {
						Logger.reportException(e);
					}
				} else {
					alertHelper.showMessage(getHostActivity(), getString(R.string.msg_install_application_first));
				}
			}
		});
		((LinearLayout) findViewById(R.id.lay_share_instagram)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (!AppUtils.isNetworkAvailable(getHostActivity())) {
						alertHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available),
								false);
						return;
					}
				} catch (Exception e) {
					Logger.reportException(e);
				}
				// Same flow as the first button, with a different target package.
				if (AppUtils.isAppInstalled(getHostActivity(), "com.instagram.android")) {
					try {
						AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Share", "Instagram");
						showProgressDialog(true);
						shareImageToPackage(getHostActivity(), imagePath, "com.instagram.android");
					} catch (Exception e) {
						Logger.reportException(e);
					}
				} else {
					alertHelper.showMessage(getHostActivity(), getString(R.string.msg_install_application_first));
				}
			}
		});
		((LinearLayout) findViewById(R.id.lay_share_other)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (!AppUtils.isNetworkAvailable(getHostActivity())) {
						alertHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available),
								false);
						return;
					}
				} catch (Exception e) {
					Logger.reportException(e);
				}
				// The analytics call is caught on its own, so a failure there cannot stop the
				// share below.
				try {
					AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Share", "All Share apps");
				} catch (Exception e) {
					Logger.reportException(e);
				}
				// There is no installed-package check here, because the general chooser lists
				// every app that accepts the intent.
				showProgressDialog(true);
				shareImage(getHostActivity(), imagePath);
			}
		});
		try {
			// The preview loads only if the file exists. A missing file leaves the image view
			// empty and raises no error.
			File f = new File(imagePath);
			if (f.exists()) {
				String filePath = "file:///" + f.getAbsolutePath();
				loadImage(filePath);
			}
		} catch (Exception e) {
			Logger.reportException(e);
		}

	}

	/**
	 * Done returns RESULT_OK with no data, while back returns the path.
	 */
	View.OnClickListener doneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShareActivity.this.setResult(Activity.RESULT_OK);
			ShareActivity.this.finish();

		}
	};

	@Override
	public void onBackPressed() {
		// Back returns RESULT_CANCELED along with the same path under "image_uri". The caller can
		// tell the two exits apart and still get the image back.
		Intent intent = new Intent();
		intent.putExtra("image_uri", imagePath);
		setResult(RESULT_CANCELED, intent);
		super.onBackPressed();
	}

	// Shows or hides the progress dialog.
	private void showProgressDialog(boolean progress) {
		try {
			if (progress) {
				try {
					// The dialog is built once, on the context from AppUtils.getDialogContext, and
					// kept for later calls. Because it is not cancelable, the back key cannot
					// dismiss it; it goes away only through showProgressDialog(false).
					if (progressDialog == null) {
						progressDialog = new Dialog(AppUtils.getDialogContext(getHostActivity()));
						progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						progressDialog.setContentView(R.layout.custom_dialog_progress);
						progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						progressDialog.setCancelable(false);
					}
					// The isShowing check makes repeated true calls harmless, for example a share
					// click followed by the loader starting.
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			} else {
				try {
					// Hiding before any dialog has been created does nothing.
					if (progressDialog != null) {
						progressDialog.cancel();
						progressDialog.hide();
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Loads the image in the background with the loader from initImageLoader, which must have run
	 * first because imageLoader is used directly. The dialog is shown when loading starts and
	 * hidden by whichever of the completed, failed or cancelled callbacks runs.
	 */
	private void loadImage(String image_url) {
		Logger.log(logTag, "file_path:" + image_url);
		imageLoader.loadImage(image_url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				Logger.log(logTag, "onLoadingStarted");
				showProgressDialog(true);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Logger.log(logTag, "onLoadingFailed");
				showProgressDialog(false);

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Logger.log(logTag, "Image Loaded");
				showProgressDialog(false);
				// Only the completed callback updates the preview, and showBitmap ignores a null
				// bitmap.
				showBitmap(loadedImage);

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				Logger.log(logTag, "onLoadingCancelled");
				showProgressDialog(false);
			}
		});
	}

	private void showBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			shareImageView.setImageBitmap(bitmap);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Coming back from any launched activity hides the progress dialog and any open alert,
			// so neither stays over the screen.
			showProgressDialog(false);
			alertHelper.dismissAlert();
		} catch (Exception e) {
			Logger.logException(e);
		}
		// requestCodeOne is the code both share methods pass to startActivityWithAd, so the
		// direct-ad check runs only after returning from a share.
		if (requestCode == AppConstants.requestCodeOne) {
			processDirectAdIfNeeded();
		}
	}

	/**
	 * Used by the general share button. It first copies the caption to the clipboard and shows a
	 * toast asking the user to paste it. It then sends an image ACTION_SEND through a chooser.
	 */
	public void shareImage(Activity mContext, String uriPath) {

		try {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(getString(R.string.message), AppShareHelper.buildDownloadMessage(mContext, mContext.getString(R.string.default_share_text)));
			clipboard.setPrimaryClip(clip);
			Toast.makeText(getApplicationContext(), "Caption copied to clipboard.\nPlease use Long Press to paste it when you share.", Toast.LENGTH_SHORT).show();
		} catch (Exception e1) {
			// If the clipboard step fails, the error is reported and sharing continues. The method
			// returns early only if reporting the error itself throws.
			try {
				Logger.reportException(e1);
			} catch (Exception e) {
				Logger.logException(e);
				return;
			}
		}
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			// FileProvider maps the file to a content URI under the authority "<package
			// name>.provider". That authority has to match a provider declared for the app;
			// otherwise getUriForFile throws, and the catch below logs it and nothing is shared.
			sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", new File(uriPath)));
			sendIntent.putExtra(Intent.EXTRA_TEXT, AppShareHelper.buildDownloadMessage(mContext, mContext.getString(R.string.default_share_text)));
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name));
			sendIntent.setType("image/*");
			// The read-grant flag lets the receiving app open the content URI.
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The dialog is hidden before the chooser starts, not after it returns.
			showProgressDialog(false);
			startActivityWithAd(getHostActivity(), Intent.createChooser(sendIntent, "Share image by..."), AppConstants.requestCodeOne);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Works like shareImage, except that the intent is aimed at packageName through
	 * AppUtils.setTargetPackage before it is wrapped in a chooser.
	 */
	public void shareImageToPackage(Activity mContext, String uriPath, String packageName) {
		try {
			// The caption goes to the clipboard only when packageName is non-null and is not the
			// one package named here (compared ignoring case). For that package, only EXTRA_TEXT
			// carries the caption.
			if (packageName != null && !packageName.equalsIgnoreCase("com.whatsapp")) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(getString(R.string.message),
						AppShareHelper.buildDownloadMessage(mContext, mContext.getString(R.string.default_share_text)));
				clipboard.setPrimaryClip(clip);
				Toast.makeText(getApplicationContext(), "Caption copied to clipboard.\nPlease use Long Press to paste it when you share.",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e1) {
			// Same rule as in shareImage: a clipboard failure is reported and the share continues,
			// unless reporting it throws.
			try {
				Logger.reportException(e1);
			} catch (Exception e) {
				Logger.reportException(e);
				return;
			}
		}
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			Uri sourceFileUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", new File(uriPath));
			sendIntent.putExtra(Intent.EXTRA_STREAM, sourceFileUri);
			sendIntent.putExtra(Intent.EXTRA_TEXT, AppShareHelper.buildDownloadMessage(mContext, mContext.getString(R.string.default_share_text)));
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name));
			sendIntent.setType("image/*");
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The target package is set on the inner intent before createChooser wraps it, so the
			// chooser is built from the targeted intent.
			AppUtils.setTargetPackage(mContext, sendIntent, packageName);
			showProgressDialog(false);
			startActivityWithAd(getHostActivity(), Intent.createChooser(sendIntent, "Share image by..."), AppConstants.requestCodeOne);
		} catch (Exception e) {
			Logger.reportException(e);
		}
	}
}
