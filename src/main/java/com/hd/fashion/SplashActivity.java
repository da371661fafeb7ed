/*
 * Runs the app's start screen: it wires the main buttons, applies settings sent by the server,
 * manages ads, and routes the user into the image editing flows. onCreate posts startupRunnable,
 * which sets up the ad SDKs and starts TokenFetchTask. That task either reuses the stored response
 * or calls requestAppData, whose UpdateAppCallback stores the response in preferences and calls
 * parseResponseData. parseResponseData copies flags and ad ids into preferences, fills the
 * more-apps list, may prompt for an update, and calls saveMetaData before the rewarded video is
 * loaded. Image flows go through the picker, crop screen, body gallery or ideas screen under
 * request codes handled in onActivityResult, and all of them end in openMainActivity.
 */
package com.hd.fashion;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.MetaDataCategory;
import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.hd.fashion.adapters.MoreAppsAdapter;
import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppShareHelper;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.BackPressHelper;
import com.hd.fashion.ads.CrashHandler;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.ads.UriPathResolver;
import com.hd.fashion.analytics.AnalyticsTracker;
import com.hd.fashion.api.ApiUrls;
import com.hd.fashion.database.DatabaseHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.hd.fashion.mehndi.designs.all.types.R;
import com.hd.fashion.typetoken.TypeToken;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * The home screen of the application.
 * 
 * <p>
 * It shows the main menu, loads the application configuration from the server
 * and handles the rewarded video ad.
 */
public class SplashActivity extends AdActivity {
	
	/**
	 * These image buttons share clickListener, which tells them apart by reference identity. A new
	 * button needs both a setOnClickListener call in onCreate and its own branch in that listener.
	 */
	private ImageView letsStartView,myWorkView, myIdeasView,videoAdsView;
	private ImageView rateView, shareView, feedbackView, menuView,moreAppsIcon;
	
	/**
	 * Horizontal list of other apps, filled by parseResponseData after it drops the running
	 * package and any installed app.
	 */
	private RecyclerView moreAppsList;
	
	private MoreAppsAdapter moreAppsAdapter;
	
	/**
	 * The image picked from the gallery.
	 */
	File selectedImageFile;
	
	/**
	 * Taken from ImageLoader.getInstance in initImageLoader and handed to MoreAppsAdapter, so
	 * initImageLoader must run before the adapter is built in onCreate.
	 */
	ImageLoader imageLoader;
	
	private String logTag = "SplashActivity";
	
	/**
	 * The progress dialog shown while the application data is loading.
	 */
	private Dialog progressDialog;
	
	/**
	 * The currently shown alert dialog.
	 */
	private AlertDialog alertDialog;
	
	/**
	 * Scratch holder shared by parseResponseData, which puts the stored server response here, and
	 * saveMetaData, which overwrites it with the meta data string. Its value therefore depends on
	 * which of them ran last, and onDestroy sets it to null.
	 */
	private String responseJson;
	
	/**
	 * Like metaDataCategory and responseApp below, this holds only the latest parse result. Every
	 * use parses again from preferences, so nothing reads these values across calls.
	 */
	private Type responseType;
	
	private MetaDataCategory metaDataCategory;
	
	private ResponseApp responseApp;
	
	/**
	 * The client of the running application data request.
	 */
	private AsyncHttpClient appDataRequest;
	
	/**
	 * Every tap first removes a pending startupRunnable and closes the progress dialog, the helper
	 * alert and the tracked alert dialog, so no earlier dialog stays over the new screen. A tap
	 * before the 500 ms startup delay has elapsed therefore stops that run. A failure in any
	 * closing step is logged and the dispatch below still happens.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			handler.removeCallbacks(startupRunnable);
			try {
				showProgress(false);
				permissionHelper.dismissAlert();
				dismissDialog();
			} catch (Exception e) {
				Logger.logException(e);
			}
			if ( v == letsStartView) {
				openBodyGalleryOrPicker();
			} else if ( v == myWorkView) {
				openMyAlbum();
			} else if ( v == myIdeasView) {
				openMyIdeas();
			} else if ( v == rateView) {
				rateApp();
			} else if (v == shareView) {
				shareApp();
			} else if ( v == feedbackView) {
				sendFeedback();
			} else if ( v == menuView) {
				showOverflowMenu(v);
			}else if ( v == videoAdsView) {
				showWatchVideoDialog();
			}
		}

	};

	/**
	 * Shows the rate-us dialog on the first run or after every third visit.
	 */
	Runnable rateUsRunnable = new Runnable() {
		@Override
		public void run() {
			// The preference "rateus_count" holds the state. -1 means the user chose to rate and
			// the dialog never returns. The default -99 means it was never shown, and any other
			// value counts visits since the last showing. Example: after a showing resets it to 0,
			// scheduleRateUsCheck raises it to 1, 2 and 3, and only the run that reads 3 shows the
			// dialog again.
			if(AppUtils.getInt(getHostActivity(), "rateus_count", -99) != -1){
				if (AppUtils.getInt(getHostActivity(), "rateus_count", -99) == -99) {
					showRateUsDialog();
				} else if (AppUtils.getInt(getHostActivity(), "rateus_count", -99) >= 3) {
					showRateUsDialog();
				}
			}
		}
	};

	/**
	 * Startup sequence, posted from onCreate, from onActivityResult for request 212, and as the
	 * token retry in TokenFetchTask. It first removes its own queued copies so that only one run
	 * is pending.
	 */
	Runnable startupRunnable = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(startupRunnable);
			if (AppUtils.isNetworkAvailable(getHostActivity())) {
				// Ad SDK setup happens only on the first pass. The retry after a missing token
				// runs with tokenRefreshed already true and goes straight to the token fetch.
				if(!tokenRefreshed){
					
					// The stored "add_data" value defaults to 2 and must be 1 to 4 for the Mobile
					// Ads SDK to be initialized. Any other value written by parseResponseData
					// skips the initialization.
					if(AppUtils.getInt(getHostActivity(), "add_data", 2) == 2
							|| AppUtils.getInt(getHostActivity(), "add_data", 2) == 3
							|| AppUtils.getInt(getHostActivity(), "add_data", 2) == 1
							|| AppUtils.getInt(getHostActivity(), "add_data", 2) == 4){
						// The id is read from preferences, where parseResponseData writes either
						// the server value or a default. An empty string sent by the server
						// therefore turns initialization off.
						if(AppUtils.getString(getHostActivity(), "google_app_id", "YOUR_ADMOB_APP_ID").length() != 0){
							// initializing ads
							MobileAds.initialize(getHostActivity(), AppUtils.getString(getHostActivity(), "google_app_id", "YOUR_ADMOB_APP_ID"));
						}
					}
					
					loadStartAppInterstitialForHost();
				}
				// Online, the token fetch leads either to requestAppData or to the stored
				// response. Offline, the stored response is applied directly, and only when
				// nothing is stored does the user see the connection alert.
				new TokenFetchTask().execute();	
			} else if(AppUtils.getString(getHostActivity(), "last_responce_data", "").length() != 0){
				// Show previous data
				parseResponseData();
			} else {
				permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
			}
		}
	};

	/**
	 * Set on a background thread in TokenFetchTask.doInBackground when a token arrives, and by
	 * onPostExecute before its single retry. It gates ad setup in startupRunnable and decides in
	 * UpdateAppCallback whether the response time is saved.
	 */
	boolean tokenRefreshed = false;

	/**
	 * Rebuilt by every parseResponseData run and handed to moreAppsAdapter; onDestroy clears it.
	 */
	private ArrayList<MoreAppData> moreAppList = new ArrayList<>();

	/**
	 * Sends the app data POST with the parameters from ApiUrls and hands the result to
	 * UpdateAppCallback, which stores and applies it. The token passed in only decides whether a
	 * successful response records its time. Each call replaces the client of any earlier request
	 * after cancelling that request.
	 */
	public void requestAppData(String fcmToken) {
		if (AppUtils.isNetworkAvailable(getHostActivity())) {
			try {
				RequestParams params = ApiUrls.getAppDataParams(getHostActivity());
				
				// Cancel any pending server requests.
				if (appDataRequest != null) {
					appDataRequest.cancelRequests(getHostActivity(), true);
				}
				
				// Instantiate the Server Request.
				appDataRequest = new AsyncHttpClient();
				
				AppUtils.configureClient(getHostActivity(), appDataRequest, false);
				
				// Send the request
				appDataRequest.post(getHostActivity(), ApiUrls.getAppDataUrl(getHostActivity()), params, new UpdateAppCallback(fcmToken));
			} catch (Exception e) {
				Logger.logException(e);
			}
		} else 	if (AppUtils.getString(getHostActivity(), "last_responce_data", "").length() == 0) {
			// The alert appears only when offline with no stored response. Offline with a stored
			// response, the method returns without doing anything.
			permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The StartApp SDK is started before the layout is set, with its own splash turned
			// off. A failure during setup is logged and the screen still builds.
			StartAppSDK.init(getHostActivity(), "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", false);
			StartAppAd.disableSplash();
		} catch (Exception ex) {
			Logger.logError(getHostActivity(), "StartAppSDK SplashActivity Init", ex);
		}
		setContentView(R.layout.activity_splash);
		if(getSupportActionBar() != null){
        	getSupportActionBar().hide();
        }
		
		try{
			DisplayMetrics displaymetrics =  new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// Example: a 1080 by 1920 display at 480 dpi is stored as " (1080 X 1920 Dpi-480)",
			// including the leading space and brackets.
			String str_screen_information = " ("+displaymetrics.widthPixels+" X "+displaymetrics.heightPixels +" Dpi-"+displaymetrics.densityDpi+")";
			AppUtils.putString(getHostActivity(), "screen_information", str_screen_information);
		}catch (Exception e) {
			Logger.logException(e);
		}
		
		// Installed here, so uncaught exceptions on any thread from this point on go to
		// CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getHostActivity()));
		AnalyticsTracker.init(getHostActivity());
		
		handleNotificationIntent();
		
		// Report the installed stores once
		if(!AppUtils.getBoolean(getHostActivity(), "nine_apps", false)){
			// The flag is written before the checks, so the store report runs only on the first
			// launch after install.
			AppUtils.putBoolean(getHostActivity(), "nine_apps", true);
			if(isIndiaAppInstalled()){
				AnalyticsTracker.trackStore(getHostActivity(), "9 Apps");
			}
			if(isPlayStoreInstalled()){
				AnalyticsTracker.trackStore(getHostActivity(), "Play Store");
			}
		}
		
		// Runs before any data request, so data older than the limit is dropped before this launch
		// fetches new data.
		clearExpiredCache();
		
		
		initImageLoader();
		
		letsStartView = (ImageView) findViewById(R.id.img_lets_start);
		myWorkView = (ImageView) findViewById(R.id.img_my_work);
		myIdeasView = (ImageView) findViewById(R.id.img_my_ideas);
		rateView = (ImageView) findViewById(R.id.img_rate);
		shareView = (ImageView) findViewById(R.id.img_share);
		feedbackView = (ImageView) findViewById(R.id.img_feedback);
		menuView = (ImageView) findViewById(R.id.img_menu);
		videoAdsView = (ImageView) findViewById(R.id.img_video_ads);
		
		letsStartView.setOnClickListener(clickListener);
		myWorkView.setOnClickListener(clickListener);
		myIdeasView.setOnClickListener(clickListener);
		rateView.setOnClickListener(clickListener);
		shareView.setOnClickListener(clickListener);
		feedbackView.setOnClickListener(clickListener);
		videoAdsView.setOnClickListener(clickListener);
		menuView.setOnClickListener(clickListener);
		
		moreAppsIcon = (ImageView)findViewById(R.id.img_more_apps);
		// Hidden until parseResponseData finds at least one app to offer.
		moreAppsIcon.setVisibility(View.GONE);
		moreAppsList = (RecyclerView) findViewById(R.id.list_more_apps);
		moreAppsList.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL,false));
		moreAppsAdapter = new MoreAppsAdapter(imageLoader);
		moreAppsList.setAdapter(moreAppsAdapter);
        // The adapter keeps each row's MoreAppData in the view tag, and a null tag is ignored. An
        // installed app is opened directly; any other app leads to its store page. Both need a
        // connection.
        moreAppsAdapter.setOnMoreAppClickListener(new MoreAppsAdapter.OnMoreAppClickListener() {
			@Override
			public void onItemClick(int position, View v) {
				MoreAppData pkg = (MoreAppData) v.getTag();
				if(pkg != null){
					if(!AppUtils.isNetworkAvailable(getHostActivity())){
						permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
					}else {
						try{
							AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Splash", pkg.package_name);
							if(!AppUtils.isAppInstalled(getHostActivity(), pkg.package_name)){
								AppShareHelper.openPlayStore(getHostActivity(), pkg.package_name);
							}else {
								AppShareHelper.openApp(getHostActivity(), pkg.package_name);
							}
						}catch (Exception e) {
							Logger.logException(e);
						}
					}
				}
			}
		});
		// The first startup run waits 500 ms after layout. Removing any queued copy first keeps
		// only one run pending.
		handler.removeCallbacks(startupRunnable);
		handler.postDelayed(startupRunnable, 500);
	}

	/**
	 * Writes "notification_open" only when the launch intent carries extras: 1 when "notify_open"
	 * is among them, 0 otherwise. With no extras, the stored value stays as it was.
	 */
	private void handleNotificationIntent() {
		if(getIntent() != null && getIntent().getExtras() != null){
			if(getIntent().hasExtra("notify_open")){
				AppUtils.putInt(getHostActivity(), "notification_open", 1);
			} else {
				AppUtils.putInt(getHostActivity(), "notification_open", 0);
			}
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, which turns the result to
	 * false. Any other outcome counts as installed.
	 */
	private boolean isIndiaAppInstalled(){
        boolean app_installed = true;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.mobile.indiapp", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        Logger.debug("checkPlayServices","app_installed:"+app_installed);
        return app_installed ;
    }

	/**
	 * Same check as isIndiaAppInstalled, for the platform store package "com.android.vending".
	 */
	private boolean isPlayStoreInstalled(){
        boolean app_installed = true;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        Logger.debug("checkPlayServices","app_installed:"+app_installed);
        return app_installed ;
    }

	private void initImageLoader(){
		try{
			imageLoader = ImageLoader.getInstance();
		}catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * Builds the overflow menu by hand with MenuBuilder and MenuPopupHelper so that item icons are
	 * forced visible, with the popup anchored to the tapped view. The callback returns true for
	 * the four handled item ids and false for any other. The store and share items need a
	 * connection; clearing the cache and the notification setting work offline.
	 */
	private void showOverflowMenu(View v) {
		try{
			final MenuBuilder mMenu = new MenuBuilder(this);
			new MenuInflater(this).inflate(R.menu.menu_main, mMenu);
			MenuPopupHelper optionsMenu = new MenuPopupHelper(this, mMenu, v);
			optionsMenu.setForceShowIcon(true);
			
			mMenu.setCallback(new MenuBuilder.Callback() {
				@Override
				public void onMenuModeChange(MenuBuilder arg0) {
				}
				@Override
				public boolean onMenuItemSelected(MenuBuilder arg0, MenuItem item) {
					int id = item.getItemId();
					if (id == R.id.more_from_us) {
			        	//Open Google Play Store More App.
						try{
							if(!AppUtils.isNetworkAvailable(getHostActivity())){
								permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
							}else {
								AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Splash", getString(R.string.btn_more_apps));
								AppShareHelper.openMoreApps(getHostActivity());
							}
						}catch (Exception e) {
							Logger.logException(e);
						}
			        	return true;
			        } else if (id == R.id.tell_a_friend_btn) {
			        	//Open Share App with Friends.
						try{
							if(!AppUtils.isNetworkAvailable(getHostActivity())){
								permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
							}else {
								AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Splash", getString(R.string.btn_tell_a_friend));
								AppShareHelper.shareApp(getHostActivity());
							}
						}catch (Exception e) {
							Logger.logException(e);
						}
			        	return true;
			        } else if (id == R.id.tvClearCache) {
						// Clear the cached data.
			        	try{
							AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Splash", getString(R.string.title_clear_cache));
							clearCache();
						}catch (Exception e) {
							Logger.logException(e);
						}
			        	return true;
			        }else if (id == R.id.tvSettingNotification) {
						// Notification frequency setting.
			        	try{
							AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Splash", getString(R.string.title_notification));
							showNotificationDialog();
						}catch (Exception e) {
							Logger.logException(e);
						}
			        	return true;
			        }
					return false;
				}
			});
			
			optionsMenu.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The list preselects index 1 while "send_push" is true, which is its default, and index 0
	 * when it is false. Choosing index 0 turns pushes off and any other index turns them on. The
	 * new setting is then passed to AppUtils.updatePushSetting, and the dialog closes.
	 */
	private void showNotificationDialog(){
		try{
			dismissDialog();
			int selected_notification_option = 1;
			if(!AppUtils.getBoolean(getHostActivity(), "send_push", true)){
				selected_notification_option = 0;
			}
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(AppUtils.getDialogContext(getHostActivity()));
	        
	        alertBuilder.setTitle(R.string.title_freq_notification);
	        alertBuilder.setCancelable(true);
	        alertBuilder.setSingleChoiceItems(R.array.freq_notification, selected_notification_option, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	if(which == 0){
	            		AppUtils.putBoolean(getHostActivity(), "send_push", false);
	            	} else {
	            		AppUtils.putBoolean(getHostActivity(), "send_push", true);
	            	}
	            	AppUtils.updatePushSetting(true,getHostActivity());
	            	dismissDialog();
	            }
	        });
	
	        alertDialog = alertBuilder.create();
	        alertDialog.show();
		}catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * Clears the cached images and data.
	 */
	public void clearCache(){
		try{
			// Today's date is stored as "last_user_update" only when the loader exists. This
			// restarts from today the expiry count that clearExpiredCache uses. The confirmation
			// message shows in either case.
			ImageLoader imageLoader = ImageLoader.getInstance();
			if(imageLoader != null){
				imageLoader.clearMemoryCache();
				imageLoader.clearDiskCache();
				imageLoader.clearDiscCache();
				
				AppUtils.putString(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
			}
			permissionHelper.showMessage(getHostActivity(), getString(R.string.message_cache_cleared));
		}catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * Opens the body gallery when body parts are available, otherwise the image picker.
	 */
	public void openBodyGalleryOrPicker(){
		// Storage permission comes first. Request code Nine makes onRequestPermissionsResult call
		// this method again once the permission is granted.
		if(!hasStoragePermissions()){
			requestStoragePermissions(AppConstants.requestCodeNine);
		} else {
			// The body gallery needs stored meta data, a connection, a non-null "body_parts" key
			// and a non-empty parsed list. If any of these is missing, the image picker opens
			// instead, while a parse error is only logged and opens neither.
			if(AppUtils.getString(getHostActivity(), "meta_data","").length() != 0){
				if(AppUtils.isNetworkAvailable(getHostActivity())){
					String meta_data = AppUtils.getString(getHostActivity(), "meta_data","");
					Logger.debug(logTag,"meta_data:"+meta_data);
		            JSONObject json;
		            try { 
		                json = new JSONObject(meta_data);
						if(!json.isNull("body_parts")) {
		                	Type type = new TypeToken<MetaDataCategory>() {
		                    }.getType();
		        			MetaDataCategory	metaDataCategory = new Gson().fromJson(meta_data, type);
		        			if(metaDataCategory != null && metaDataCategory.bodyPartsDatas != null
		        					&& !metaDataCategory.bodyPartsDatas.isEmpty()) {
							    Intent in = new Intent(getHostActivity(),BodyGalleryActivity.class);
							    // Request code 314 brings the chosen body part back to
							    // onActivityResult.
							    startActivityWithAd(getHostActivity(), in, 314);
		        			} else {
		        				openImagePicker();
		        			}
		                } else{
		                	openImagePicker();
			    		}
		            } catch (Exception e) {
			        	Logger.logError(e);
		            }
				} else {
					openImagePicker();
				}
			} else {
				openImagePicker();
			}
		}
	}
	
	/**
	 * Opens the album of saved works.
	 */
	public void openMyAlbum(){
		// Request code Six retries this method after permission is granted. The album reports back
		// under requestCodeTwo, which onActivityResult treats like a return from the editor.
		if(!hasStoragePermissions()){
			requestStoragePermissions(AppConstants.requestCodeSix);
		} else {
			try {
			    Intent i = new Intent(getHostActivity(), MyAlbumActivity.class);
			    startActivityWithAd(getHostActivity(), i, AppConstants.requestCodeTwo);
			} catch (Exception e) {
            	Logger.logError(e);
			}
		}
	}
	
	/**
	 * Opens the ideas screen, with a category chooser when categories are available.
	 */
	public void openMyIdeas(){
		if(!hasStoragePermissions()){
			requestStoragePermissions(AppConstants.requestCodeSeven);
		} else {
			try {
				// A missing or empty "ideas_category", or any parse error, falls back to
				// MyIdeasActivity. Both targets report back under requestCodeThree, which is
				// handled like a crop result.
				if(AppUtils.getString(getHostActivity(), "meta_data","").length() != 0){
					String meta_data = AppUtils.getString(getHostActivity(), "meta_data","");
					Logger.debug(logTag,"meta_data:"+meta_data);
		            JSONObject json;
		            try { 
		                json = new JSONObject(meta_data);
						if(!json.isNull("ideas_category")) {
		                	Type type = new TypeToken<MetaDataCategory>() {
		                    }.getType();
		        			MetaDataCategory	metaDataCategory = new Gson().fromJson(meta_data, type);
		        			if(metaDataCategory != null && metaDataCategory.ideas_categoryDatas != null
		        					&& !metaDataCategory.ideas_categoryDatas.isEmpty()) {
		        				Intent in = new Intent(getHostActivity(),MyIdeasTypeDialogActivity.class);
							    startActivityWithAd(getHostActivity(), in, AppConstants.requestCodeThree);
		        			} else {
		        				Intent in = new Intent(getHostActivity(),MyIdeasActivity.class);
							    startActivityWithAd(getHostActivity(), in, AppConstants.requestCodeThree);
						    }
		                } else{
		                	Intent in = new Intent(getHostActivity(),MyIdeasActivity.class);
						    startActivityWithAd(getHostActivity(), in, AppConstants.requestCodeThree);
			    		}
		            } catch (Exception e) {
		            	Logger.logError(e);
		        		Intent in = new Intent(getHostActivity(),MyIdeasActivity.class);
					    startActivityWithAd(getHostActivity(), in, AppConstants.requestCodeThree);
		            }
				} else {
					Intent in = new Intent(getHostActivity(),MyIdeasActivity.class);
				    startActivityWithAd(getHostActivity(), in, AppConstants.requestCodeThree);
				}
			} catch (Exception e) {
            	Logger.logError(e);
			}
		}
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each code repeats the action that asked for the permission; if the permission is still
        // missing, nothing happens. Code Five depends on pendingPaths, which openMainActivity
        // stores just before its request.
        if(requestCode == AppConstants.requestCodeSix){
    		if (hasStoragePermissions()) {
    			openMyAlbum();
    		}
    	} else if(requestCode == AppConstants.requestCodeSeven){
    		if (hasStoragePermissions()) {
    			openMyIdeas();
    		}
    	} else if(requestCode == AppConstants.requestCodeNine){
    		if (hasStoragePermissions()) {
    			openBodyGalleryOrPicker();
    		}
    	} else if(requestCode == AppConstants.requestCodeFive){
    		if (hasStoragePermissions()) {
    			openMainActivity(pendingPaths[0], pendingPaths[1]);
    		}
    	}
    }
	
	/**
	 * Clears the stored data when it is older than the configured number of days.
	 */
	public void clearExpiredCache(){
		// The default "01-01-2016" makes a first launch old enough to clear. Both dates are kept
		// as dd-MM-yyyy and converted to yyyy-MM-dd before AppUtils.getDaysDifference compares
		// them.
		String last_update = AppUtils.getString(getApplicationContext(), "last_user_update", "01-01-2016");
		String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
		int day_different = AppUtils.getDaysDifference(AppUtils.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
		Logger.debug(logTag, "last_update:"+last_update);
		Logger.debug(logTag, "current_update:"+current_update);
		Logger.debug(logTag, "day_different:"+day_different);
		
		// With the default limit of 7 days, a difference of 8 clears the data while 7 does not.
		// The limit comes from "clear_data_count", which saveMetaData writes when the meta data
		// supplies a non-zero value. The date is reset only when the loader exists, as in
		// clearCache.
		if(day_different > AppUtils.getInt(getHostActivity(), "clear_data_count", 7)){
			try{
				 DatabaseHelper databaseHelper = new DatabaseHelper(getHostActivity());
				 databaseHelper.clearAllData();
				 
				 ImageLoader imageLoader = ImageLoader.getInstance();
				 if(imageLoader != null){
					 imageLoader.clearMemoryCache();
					 imageLoader.clearDiskCache();
					 imageLoader.clearDiscCache();
					 AppUtils.putString(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
				 }
			}catch (Exception e) {
				Logger.logException(e);
			}
		}
	}
	
    /**
     * The progress dialog shown here stays up while the picker is open, until onActivityResult
     * hides it. The picked image comes back under request code 333.
     */
    public void openImagePicker() {
	    try {
			showProgress(true);
	    	Intent intent = new Intent();
	        intent.setType("image/*");
	        intent.setAction(Intent.ACTION_GET_CONTENT);
	        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	        startActivityForResult(intent, 333);
	    } catch (Exception e) {
        	Logger.logError(e);
	    }
    }
    
    
	public void startCropActivity(){
		// The crop screen gets the absolute file path in the "image_uri" extra and answers under
		// request code 218. A null or vanished file shows a message instead.
		if(selectedImageFile != null && selectedImageFile.exists()){
			String filePath = selectedImageFile.getAbsolutePath();
			Logger.debug(logTag,"file_path::"+ filePath);
			Intent in = new Intent(getHostActivity(),CropActivity.class);
	        in.putExtra("image_uri", filePath);
		    startActivityWithAd(getHostActivity(), in, 218);
		} else {
			permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
		}
	}
	
	/**
	 * Holds the image path at index 0 and the crop path at index 1 while the storage permission
	 * request from openMainActivity is pending.
	 */
	private String[] pendingPaths;

	/**
	 * Every image flow ends here. MainActivity gets both paths, and its return under request code
	 * 9824 starts the rate-us check and the rewarded video load.
	 */
	private void openMainActivity(String image_path, String crop_path){
		if(!hasStoragePermissions()){
			pendingPaths = new String[]{image_path, crop_path};
			requestStoragePermissions(AppConstants.requestCodeFive);
		} else {
			try {
				Intent in = new Intent(getHostActivity(),MainActivity.class);
				in.putExtra("image_path", image_path);
				in.putExtra("crop_path", crop_path);
				startActivityWithAd(getHostActivity(), in, 9824);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Runs for every result, including cancelled ones, so the progress dialog from
    	// openImagePicker never stays up.
    	try {
    		showProgress(false);
			permissionHelper.dismissAlert();
		} catch (Exception e) {
			Logger.logException(e);
		}
    	
        // Returning from the editor or the album is when rate-us and the rewarded video are
        // checked, and both need a connection. The video is loaded only when none is loaded yet;
        // with the feature off or no id, the video button is hidden.
        if (requestCode == 9824 || requestCode == AppConstants.requestCodeTwo){
        	if(AppUtils.isNetworkAvailable(getHostActivity())){
				scheduleRateUsCheck();
				if(AppUtils.getBoolean(getHostActivity(), "check_google_rewarded_video_ad",false) 
						&& AppUtils.getString(getHostActivity(), "google_reward_video_id", "YOUR_ADMOB_REWARDED_VIDEO_ID").length() != 0) {
					// Load the video ads.
					if(!isRewardedVideoLoaded()) {
						loadRewardedVideo();
					}
				} else {
					videoAdsView.setVisibility(View.GONE);
				}
			}
	    } else if(requestCode == 212){
			// Request 212 restarts the startup sequence after one second, replacing any queued
			// run.
			handler.removeCallbacks(startupRunnable);
			handler.postDelayed(startupRunnable, 1000);
	    } else if(requestCode == 333 && resultCode == RESULT_OK){
			// The path is resolved from the returned URI. If it fails, selectedImageFile stays
			// empty and startCropActivity shows the error message.
			selectedImageFile = null;
			Uri tmp_fileUri = null;
			String selectedImagePath = null;
			if (data != null && data.getData() != null) {
				tmp_fileUri = data.getData();
				Logger.debug(logTag, "tmp_fileUri : "+ tmp_fileUri.getPath());
		        // UriPathResolver turns the returned content URI into a file path. A null or empty
		        // path leaves selectedImageFile null.
		        selectedImagePath = UriPathResolver.getPath(getHostActivity(), tmp_fileUri);
		        if(selectedImagePath != null && selectedImagePath.length() != 0){
		        	Logger.debug(logTag, "selectedImagePath : "+ selectedImagePath);
		        	selectedImageFile = new File(selectedImagePath);
		        	Logger.debug(logTag, "fileUri : "+ selectedImageFile.getAbsolutePath());
		        }
			}
			// This runs even when no data came back, so the error message is shown.
			startCropActivity();
	    } else if (requestCode == 218 && resultCode == RESULT_OK) {
			// The crop result must carry both "crop_path" and "image_path" as non-empty strings;
			// otherwise nothing happens.
			if (data != null && data.getExtras() != null) {
				if(data.getExtras().containsKey("crop_path") 
						&& data.getExtras().containsKey("image_path")) {
					String crop_path = data.getStringExtra("crop_path");
					String image_path = data.getStringExtra("image_path");
					if(crop_path != null && crop_path.length() != 0 &&
							image_path != null && image_path.length() != 0){
						Logger.debug(logTag, "crop_path::"+ crop_path);
						Logger.debug(logTag, "image_path::"+ image_path);
						try {
							openMainActivity(image_path, crop_path);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} 
			}
	    } else if (requestCode == AppConstants.requestCodeThree && resultCode == RESULT_OK) {
			// The ideas screen returns the same pair of paths as the crop screen, under the same
			// rules.
			if (data != null && data.getExtras() != null) {
				if(data.getExtras().containsKey("crop_path") 
						&& data.getExtras().containsKey("image_path")) {
					String crop_path = data.getStringExtra("crop_path");
					String image_path = data.getStringExtra("image_path");
					if(crop_path != null && crop_path.length() != 0 &&
							image_path != null && image_path.length() != 0){
						Logger.debug(logTag, "crop_path::"+ crop_path);
						Logger.debug(logTag, "image_path::"+ image_path);
						try {
							openMainActivity(image_path, crop_path);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} 
			}
	    } else if (requestCode == 314 && resultCode == RESULT_OK) {
			// The body gallery returns either a single "body_parts_path", used as both the image
			// and the crop path, or the crop and image pair. When both are present, the single
			// path is used.
			if (data != null && data.getExtras() != null) {
				if(data.getExtras().containsKey("body_parts_path")) {
					String body_parts_path = data.getStringExtra("body_parts_path");
					if(body_parts_path != null && body_parts_path.length() != 0){
						Logger.debug(logTag, "body_parts_path::"+ body_parts_path);
						openMainActivity(body_parts_path, body_parts_path);
					}
				} else if(data.getExtras().containsKey("crop_path") 
						&& data.getExtras().containsKey("image_path")) {
					String crop_path = data.getStringExtra("crop_path");
					String image_path = data.getStringExtra("image_path");
					if(crop_path != null && crop_path.length() != 0 &&
							image_path != null && image_path.length() != 0){
						Logger.debug(logTag, "crop_path::"+ crop_path);
						Logger.debug(logTag, "image_path::"+ image_path);
						try {
							openMainActivity(image_path, crop_path);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} 
			}
	    }
    }
    
    /**
     * A value of -1 (rated) is left alone. For -99 (never shown), no count is kept and the
     * runnable shows the dialog right away. Any other value goes up by one before the check. The
     * check runs one second later and replaces any pending one.
     */
    public void scheduleRateUsCheck() {
    	try{
	        if(AppUtils.getInt(getHostActivity(), "rateus_count", -99) != -1) {
	        	//first time
	        	if(AppUtils.getInt(getHostActivity(), "rateus_count", -99) != -99){
		        	//increase offset
		        	int offset = AppUtils.getInt(getHostActivity(), "rateus_count",0);
					offset ++;
					
					//set it back
					AppUtils.putInt(getHostActivity(), "rateus_count", offset);
	        	}
				// Check for the rate-us dialog
				handler.removeCallbacks(rateUsRunnable);
				handler.postDelayed(rateUsRunnable,1000);
	        }
        } catch (Exception e) {
        	Logger.logException(e);
		}
    }
    
    /**
     * Resets the counter to 0 as soon as the dialog opens, so the next showing needs three more
     * visits. Only the positive button stores -1. The negative button, cancel and dismiss all
     * reset it to 0.
     */
    public void showRateUsDialog() {
		try{
			dismissDialog();
			
			//set remind me later to 0 - once dialog shows
			AppUtils.putInt(getHostActivity(), "rateus_count", 0);
			String title = String.format(getString(R.string.title_rate_us),getString(R.string.app_name));
			String description = String.format(getString(R.string.msg_rate_us_desc),getString(R.string.app_name));
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(AppUtils.getDialogContext(getHostActivity()));
	        
	        // Setting Dialog Title
	        alertBuilder.setTitle(title);
	        alertBuilder.setMessage(description);
	        // Not cancelable, so the user has to pick one of the two buttons.
	        alertBuilder.setCancelable(false);
	        
	        // Setting Positive "Rate Us" Button
	        alertBuilder.setPositiveButton(R.string.btn_rate_us,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	        				try{
	        					// Closing the dialog
							    if(dialog != null){
							    	dialog.dismiss();
							    }
			        			AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Dashboard", getString(R.string.btn_rate_us) +" Dialog");
			        			//set pref not to show the rate dialog again
			                	AppUtils.putInt(getHostActivity(), "rateus_count", -1);
			                	AppShareHelper.rateApp(getHostActivity());
	        				}catch (Exception e) {
	        					Logger.logException(e);
	        				} 
	                    }
	                });
	        
	        // Setting Negative "Remind me later" Button
	        alertBuilder.setNegativeButton(R.string.btn_remind_later, 
	        		new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which) {
	        				try{
	        					// Closing the dialog
								if(dialog != null){
									dialog.dismiss();
								}
			        			//set remind me later to 0
			                	AppUtils.putInt(getHostActivity(), "rateus_count", 0);
			                	
	        				}catch (Exception e) {
	        					Logger.logException(e);
	        				} 
	        			}
	        		});
	        alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
	            @Override
	            public void onDismiss(DialogInterface dialog) {
	            	// Dismiss also fires after the positive button, so the -1 check keeps the
	            	// choice to rate from being undone.
	            	if(AppUtils.getInt(getHostActivity(), "rateus_count", 0) != -1){
	            		AppUtils.putInt(getHostActivity(), "rateus_count", 0);
	                }
	            }
	        }); 
	        alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	            	if(AppUtils.getInt(getHostActivity(), "rateus_count", 0) != -1){
	            		AppUtils.putInt(getHostActivity(), "rateus_count", 0);
	                }
	            }
	        }); 
	        // Showing Alert Message
	        alertDialog = alertBuilder.create();
	        alertDialog.show();
	        // The buttons are coloured after show(), when getButton can return them.
	        Button bpositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	        bpositive.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.bg_theme_system));
	        Button bnegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
	        bnegative.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_light_gray));
		} catch (Exception e) {
        	Logger.logError(e);
        }
    }
    
    /**
     * Shows or hides the progress dialog.
     */
    private void showProgress(boolean flag){
		// A single Dialog is created on first use and kept; a repeated show request calls show
		// only when the dialog is not already showing. Hiding cancels and hides the dialog but
		// keeps the object for reuse.
		try{
			if(flag){
				if(progressDialog == null) {
			        progressDialog = new Dialog(AppUtils.getDialogContext(getHostActivity()));
			        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        progressDialog.setContentView(R.layout.custom_dialog_progress);
			        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			        progressDialog.setCancelable(false);
	        		Window window = progressDialog.getWindow();
	    			if(window != null){
	    				TextView message_view = (TextView) window.findViewById(R.id.txt_message);
	    				message_view.setText(getString(R.string.initializing_data));
	    			}
			    }
		        if(!progressDialog.isShowing()){
		        	progressDialog.show();
		        }
			} else {
		        if(progressDialog != null) {
		        	progressDialog.cancel();
		        	progressDialog.hide();
		  	    }
			}
		} catch (Exception e) {
        	Logger.logException(e);
        }
    }
    
	/**
	 * Handles the response of the application data request.
	 */
	private class UpdateAppCallback extends AsyncHttpResponseHandler {
		/**
		 * The token passed to requestAppData. It is used only to decide whether the response time
		 * is saved.
		 */
		private String refreshToken = "";
		
		UpdateAppCallback(String token){
			this.refreshToken = token;
		}

		@Override
		public void onStart() {
			super.onStart();
			// The blocking progress dialog appears only when no response is stored, so later
			// launches load in the background.
			if(AppUtils.getString(getHostActivity(), "last_responce_data", "").length() == 0) {
				showProgress(true);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				String response_data_in = new String(response, "UTF-8");
				// A response is stored and applied only if it parses with statuscode 1. An empty
				// body falls back to the stored response, and any other status changes nothing.
				if(response_data_in.length() > 0) {
					Logger.debug(logTag,"UpdateAppData response:"+ response_data_in);
					Type type = new TypeToken<ResponseApp>() {}.getType();
					ResponseApp  responseApp = new Gson().fromJson(response_data_in, type);
					if(responseApp != null && responseApp.statuscode == 1) {
						// "last_responce_update_date" gets the current time only when a token was
						// obtained and passed in. TokenFetchTask compares against this time to
						// skip a new request within the hour.
						if(tokenRefreshed && refreshToken != null && refreshToken.length() != 0) {
							Log.e(logTag, "UpdateAppData try complete isrefreshedToken:"+tokenRefreshed);
							AppUtils.putString(getApplicationContext(),"last_responce_update_date", ""+System.currentTimeMillis());
						} else {
							Log.e(logTag, "UpdateAppData not isrefreshedToken:"+tokenRefreshed);
						}
						// The response is stored before parseResponseData runs because that method
						// reads it back from preferences rather than taking it as an argument.
						AppUtils.putString(getHostActivity(), "last_responce_data", response_data_in);
						parseResponseData();
					}
				} else if(AppUtils.getString(getHostActivity(), "last_responce_data", "").length() != 0){
					parseResponseData();
				}
			}catch (Exception e) {
				Logger.logException(e);
			} 
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Runs after both success and failure, so the dialog from onStart is always closed.
			showProgress(false);
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
			// Fall back to the stored response, if any.
			Logger.debug(logTag,"error:"+ e.getMessage());
			showProgress(false);
			if(AppUtils.getString(getHostActivity(), "last_responce_data", "").length() != 0){
				parseResponseData();
			}
		}
	}
	
	
	/**
	 * Applies the stored server response to the preferences and the screen.
	 */
	public void parseResponseData(){
		// Used only as the loop index over moreAppDatas.
		int counter = 0;
		responseJson = AppUtils.getString(getHostActivity(), "last_responce_data", "");
  	    Logger.debug(logTag,"parseResponceAppData response:"+ responseJson);
        try {
        	if(responseJson.length() > 0){
    			responseType = new TypeToken<ResponseApp>() {
            }.getType();
        	responseApp = new Gson().fromJson(responseJson, responseType);
    		if(responseApp != null && responseApp.statuscode == 1){
    			// Each integer flag from the server is stored as a boolean: 1 gives true, and any
    			// other value gives false.
    			if(responseApp.rotate_data == 1){
					AppUtils.putBoolean(getHostActivity(), "rotate_data", true);
    			} else {
					AppUtils.putBoolean(getHostActivity(), "rotate_data", false);
    			}
    			if(responseApp.show_progress == 1){
					AppUtils.putBoolean(getHostActivity(), "show_progress", true);
    			} else {
					AppUtils.putBoolean(getHostActivity(), "show_progress", false);
    			}
    			if(responseApp.direct_add == 1){
					AppUtils.putBoolean(getHostActivity(), "direct_add", true);
    			} else {
					AppUtils.putBoolean(getHostActivity(), "direct_add", false);
    			}
    			if(responseApp.direct_add_progress == 1){
					AppUtils.putBoolean(getHostActivity(), "direct_add_progress", true);
    			} else {
					AppUtils.putBoolean(getHostActivity(), "direct_add_progress", false);
				}
				if(responseApp.set_cancelable == 1){
					AppUtils.putBoolean(getHostActivity(), "set_cancelable", true);
    			} else {
					AppUtils.putBoolean(getHostActivity(), "set_cancelable", false);
				}
				// Stored as the raw integer. startupRunnable initializes Mobile Ads only for the
				// values 1 to 4, and saveMetaData maps them to "previous_load_add_data".
				AppUtils.putInt(getHostActivity(), "add_data", responseApp.add_data);
    			
    			AppUtils.putInt(getHostActivity(), "photo_ideas", responseApp.photo_ideas);
    			
    			// A null token, category or meta data keeps the value already stored, unlike the
    			// ad ids below.
    			if(responseApp.token != null){
					AppUtils.putString(getHostActivity(), "token", responseApp.token);
    			}
    			
    			// Each ad id falls back to a built-in default when the server sends null, so a
    			// missing id replaces the stored one instead of keeping it.
    			if(responseApp.google_app_id != null){
					AppUtils.putString(getHostActivity(), "google_app_id", responseApp.google_app_id);
    			} else {
					AppUtils.putString(getHostActivity(), "google_app_id", "YOUR_ADMOB_APP_ID");
    			}
    			
    			if(responseApp.google_banner_id != null){
					AppUtils.putString(getHostActivity(), "google_banner_id", responseApp.google_banner_id);
    			} else {
					AppUtils.putString(getHostActivity(), "google_banner_id", "YOUR_ADMOB_BANNER_ID");
    			}
    			
    			if(responseApp.google_interstitial_id != null){
					AppUtils.putString(getHostActivity(), "google_interstitial_id", responseApp.google_interstitial_id);
    			} else {
					AppUtils.putString(getHostActivity(), "google_interstitial_id", "YOUR_ADMOB_INTERSTITIAL_ID");
    			}
    			
    			if(responseApp.google_reward_video_id != null){
					AppUtils.putString(getHostActivity(), "google_reward_video_id", responseApp.google_reward_video_id);
    			} else {
					AppUtils.putString(getHostActivity(), "google_reward_video_id", "YOUR_ADMOB_REWARDED_VIDEO_ID");
    			}
    			
    			if(responseApp.facebook_banner_id != null){
					AppUtils.putString(getHostActivity(), "facebook_banner_id", responseApp.facebook_banner_id);
    			} else {
					AppUtils.putString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_ID");
    			}
    			
    			if(responseApp.facebook_interstitial_id != null){
					AppUtils.putString(getHostActivity(), "facebook_interstitial_id", responseApp.facebook_interstitial_id);
    			} else {
					AppUtils.putString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_ID");
    			}
				if(responseApp.facebook_native_id != null){
					AppUtils.putString(getHostActivity(), "facebook_native_id", responseApp.facebook_native_id);
				} else {
					AppUtils.putString(getHostActivity(), "facebook_native_id", "YOUR_FACEBOOK_NATIVE_ID");
				}
    			AppUtils.putInt(getHostActivity(), "interstitial_position", responseApp.interstitial_position);
    			AppUtils.putInt(getHostActivity(), "direct_position", responseApp.direct_position);
    			AppUtils.putInt(getHostActivity(), "rotate_position", responseApp.rotate_position);
    			
            	if(responseApp.category_id != null){
					AppUtils.putString(getHostActivity(), "category_id", responseApp.category_id);
    			}
            	if(responseApp.meta_data != null){
					AppUtils.putString(getHostActivity(), "meta_data", responseApp.meta_data);
    			}
    			
	            Logger.debug(logTag,"PHOTO_IDEAS:"+ AppUtils.getInt(getHostActivity(), "photo_ideas", 0));
                // The ideas button shows for any non-zero "photo_ideas" value.
                if(AppUtils.getInt(getHostActivity(), "photo_ideas", 0) != 0) {
					myIdeasView.setVisibility(View.VISIBLE);
                } else {
					myIdeasView.setVisibility(View.GONE);
                }
    		}

			// The list is rebuilt from scratch even when the status is not 1, so entries from an
			// earlier run never remain.
			moreAppList.clear();
			if(responseApp != null && responseApp.statuscode == 1 && responseApp.moreAppDatas != null && !responseApp.moreAppDatas.isEmpty()){
    		    final String currentPackageName = getHostActivity().getPackageName();
       			for (counter = 0; counter < responseApp.moreAppDatas.size(); counter++){
    				// An app is offered only if it is neither this app nor already installed.
    				// Example: from entries for this app, one installed app and two others, only
    				// the two others are added.
    				if((!currentPackageName.equals(responseApp.moreAppDatas.get(counter).package_name))
    						&& (!AppUtils.isAppInstalled(getHostActivity(), responseApp.moreAppDatas.get(counter).package_name))){
						moreAppList.add(responseApp.moreAppDatas.get(counter));
    				}
    			}
    		}
			if(moreAppList.size() > 0){
    	        Logger.debug(logTag,"moreAppDatas:"+moreAppList.size());
    	        Collections.shuffle(moreAppList);
    	        Collections.shuffle(moreAppList);
    			moreAppsAdapter.setApps(moreAppList);
				moreAppsIcon.setVisibility(View.VISIBLE);
			} else {
    			// The adapter still gets the empty list, so it drops rows from an earlier run.
    			moreAppsAdapter.setApps(moreAppList);
				moreAppsIcon.setVisibility(View.GONE);
			}
    		if(responseApp != null && responseApp.statuscode == 1){
				// An update prompt appears for update_app 1 or 2 when the server's version code is
				// higher than the installed one. The pending rate-us and startup runnables are
				// removed first, so neither runs on top of it.
				if((responseApp.update_app == 1 || responseApp.update_app == 2) && 
						responseApp.current_version_code > AppUtils.getVersionCode(getHostActivity())){
					// Update Application with Popup.
					handler.removeCallbacks(rateUsRunnable);
					handler.removeCallbacks(startupRunnable);
					permissionHelper.showUpdateDialog(getHostActivity(), responseApp.update_app, responseApp.update_url);
				}
    		}	
	     }
	     // saveMetaData runs before the rewarded video check because it rewrites
	     // "check_google_rewarded_video_ad" from the meta data. It runs even when no response is
	     // stored.
	     saveMetaData();
	     
	     if(AppUtils.isNetworkAvailable(getHostActivity())){
	    	 loadStartAppRewardedForHost();
	    	 if(AppUtils.getBoolean(getHostActivity(), "check_google_rewarded_video_ad",false) 
						&& AppUtils.getString(getHostActivity(), "google_reward_video_id", "YOUR_ADMOB_REWARDED_VIDEO_ID").length() != 0) {
					// Load the video ads.
					loadRewardedVideo();
				} else {
					videoAdsView.setVisibility(View.GONE);
				}
	     }
     } catch (Exception e) {
          Logger.logException(e);
     }
	}
	
	/**
	 * Resets the ad counters and stores the ad settings found in the meta data.
	 */
	private void saveMetaData(){
		// Every call resets the error counters, intervals and flags to zero or false before the
		// meta data is read. A key missing from the meta data therefore leaves the reset value
		// rather than an older one.
		AppUtils.putInt(getHostActivity(), "direct_ad_error_count",0);
		AppUtils.putInt(getHostActivity(), "direct_ad_facebook_error_count",0);
		AppUtils.putInt(getHostActivity(), "direct_ad_google_error_count",0);
		// "add_data" 1 or 4 sets "previous_load_add_data" to false, and 2 or 3 sets it to true;
		// any other value leaves it unchanged.
		if(AppUtils.getInt(getHostActivity(), "add_data", 2) == 1
				|| AppUtils.getInt(getHostActivity(), "add_data", 2) == 4){
			AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", false);
		} else if((AppUtils.getInt(getHostActivity(), "add_data", 2) == 2
				|| AppUtils.getInt(getHostActivity(), "add_data", 2) == 3)){
			AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", true);
		}
		
		AppUtils.putLong(getHostActivity(), "impressions_interval",0L);
		
		AppUtils.putLong(getHostActivity(), "rewarded_video_ad_impressions_interval",0L);
		AppUtils.putLong(getHostActivity(), "rewarded_video_ad_impressions_interval_temp",0L);
		
		AppUtils.putBoolean(getHostActivity(), "check_google_rewarded_video_ad",false);
		AppUtils.putBoolean(getHostActivity(), "check_previous_load_add_data",false);
		responseJson = AppUtils.getString(getHostActivity(), "meta_data", "");
		  if(responseJson != null && responseJson.length() > 0){
			   Logger.debug(logTag,"response:"+responseJson);
	            JSONObject json;
	            try {
	                json = new JSONObject(responseJson);
	                // Each key is first checked with json.isNull, then the whole string is parsed
	                // with Gson into MetaDataCategory to read the field. A zero value counts as
	                // not set.
	                if (!json.isNull("impressions_interval")) {
	                	responseType = new TypeToken<MetaDataCategory>() {}.getType();
	        			metaDataCategory = new Gson().fromJson(responseJson, responseType);
	        			if(metaDataCategory != null && metaDataCategory.impressions_interval != 0) {
	    					Logger.debug(logTag,"impressions_interval:"+ metaDataCategory.impressions_interval);
	    					AppUtils.putLong(getHostActivity(), "impressions_interval",metaDataCategory.impressions_interval);
	        			}
	        		} 
	                if (!json.isNull("rewarded_video_ad_impressions_interval")) {
	                	responseType = new TypeToken<MetaDataCategory>() {}.getType();
	        			metaDataCategory = new Gson().fromJson(responseJson, responseType);
	        			if(metaDataCategory != null && metaDataCategory.rewarded_video_ad_impressions_interval != 0) {
	    					Logger.debug(logTag,"rewarded_video_ad_impressions_interval:"+ metaDataCategory.rewarded_video_ad_impressions_interval);
	    					AppUtils.putLong(getHostActivity(), "rewarded_video_ad_impressions_interval",metaDataCategory.rewarded_video_ad_impressions_interval);
	        			}
	        		} 
	                if (!json.isNull("check_google_rewarded_video_ad")) {
	                	responseType = new TypeToken<MetaDataCategory>() {}.getType();
	        			metaDataCategory = new Gson().fromJson(responseJson, responseType);
	        			// Only the value 1 enables the rewarded video; 0 or any other value stores
	        			// false.
	        			if(metaDataCategory != null && metaDataCategory.check_google_rewarded_video_ad != 0) {
		   		     		if(metaDataCategory.check_google_rewarded_video_ad == 1){
				   		     	AppUtils.putBoolean(getHostActivity(), "check_google_rewarded_video_ad",true);
				   			} else {
				   				AppUtils.putBoolean(getHostActivity(), "check_google_rewarded_video_ad",false);
				   			}
	        			} else {
    						AppUtils.putBoolean(getHostActivity(), "check_google_rewarded_video_ad",false);
	        			}
	        		} 
	                // A present but zero "direct_ad_error_count" stores a limit of 5. An absent
	                // key leaves "max_ad_error_count" unchanged.
	                if (!json.isNull("direct_ad_error_count")) {
	                	responseType = new TypeToken<MetaDataCategory>() {}.getType();
	        			metaDataCategory = new Gson().fromJson(responseJson, responseType);
	        			if(metaDataCategory != null && metaDataCategory.direct_ad_error_count != 0) {
   		     				AppUtils.putInt(getHostActivity(), "max_ad_error_count",metaDataCategory.direct_ad_error_count);
	   				} else {
	   		     			AppUtils.putInt(getHostActivity(), "max_ad_error_count",5);
	   				}
	        		} 
	                if (!json.isNull("check_previous_load_add_data")) {
	                	responseType = new TypeToken<MetaDataCategory>() {}.getType();
	        			metaDataCategory = new Gson().fromJson(responseJson, responseType);
	        			if(metaDataCategory != null && metaDataCategory.check_previous_load_add_data != 0) {
	   			     		if(metaDataCategory.check_previous_load_add_data == 1){
	   				   		    AppUtils.putBoolean(getHostActivity(), "check_previous_load_add_data",true);
	   				    	} else {
	   				    		AppUtils.putBoolean(getHostActivity(), "check_previous_load_add_data",false);
	   				    	}
	   			     	} else {
    		     			AppUtils.putBoolean(getHostActivity(), "check_previous_load_add_data",false);
	   			     	}
	        		} 
	                // A zero or absent "clear_data_count" keeps the stored limit, which
	                // clearExpiredCache reads with a default of 7 days.
	                if (!json.isNull("clear_data_count")) {
	                	responseType = new TypeToken<MetaDataCategory>() {}.getType();
	        			metaDataCategory = new Gson().fromJson(responseJson, responseType);
	        			if(metaDataCategory != null && metaDataCategory.clear_data_count != 0) {
	        				Logger.debug(logTag,"clear_data_count:"+metaDataCategory.clear_data_count);
	    					AppUtils.putInt(getHostActivity(), "clear_data_count",metaDataCategory.clear_data_count);
	        			}
	        		} 
	            } catch (JSONException e) {
	                // Only JSON parsing errors are caught here; other exceptions reach the catch
	                // in parseResponseData.
	                e.printStackTrace();
	            }
		  }
	}
	
	/**
	 * Dismisses and cancels the tracked alert dialog and forgets it. Each new dialog starts with
	 * this call, so alertDialog holds at most one dialog.
	 */
	private void dismissDialog(){
		try{
			if(alertDialog != null){
                if(alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog.cancel();
                alertDialog = null;
            }
		}catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * Exits only when back is pressed twice within three seconds.
	 */
	@Override
	public void onBackPressed() {
		if(BackPressHelper.isPressedAgain()) {
			setResult(RESULT_OK);
			super.onBackPressed();
		}else {
			BackPressHelper.markPressed(3000L);
			Toast.makeText(getHostActivity(), getString(R.string.exit_msg),Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * rateApp, shareApp and sendFeedback follow the same pattern: offline they show the connection
	 * alert, online they log an analytics event and then run the action.
	 */
	public void rateApp(){
		try{
			if(!AppUtils.isNetworkAvailable(getHostActivity())){
				permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
			}else {
				AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Splash", getString(R.string.btn_rate_us));
				AppShareHelper.rateApp(getHostActivity());
			}
			
		}catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	public void shareApp(){
		try{
			if(!AppUtils.isNetworkAvailable(getHostActivity())){
				permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
			}else {
				AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Splash", getString(R.string.btn_share_app));
				AppShareHelper.shareApp(getHostActivity());
			}
		}catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * Opens an e-mail to the support address, preferring the Gmail app.
	 */
	public void sendFeedback(){
		try {
			if(!AppUtils.isNetworkAvailable(getHostActivity())){
				permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
			}else {
				AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Splash", getString(R.string.btn_feedback));
				String type = "text/plain";
				// Example result: "Feedback for " plus the developer name, a space, the app name,
				// " downloaded from " and "Google Play Store".
				String subject = "Feedback for "+AppShareHelper.developerName+" ";
				subject = subject+getString(R.string.app_name);
				subject = subject+" downloaded from ";
				subject = subject+"Google Play Store";
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType(type);
				emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[] { getString(R.string.support_address) });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,subject);
				List<ResolveInfo> matches = getPackageManager().queryIntentActivities(emailIntent, 0);
				ResolveInfo best = null;
				// The loop keeps the last matching activity, one whose package ends in ".gm" or
				// whose name contains "gmail". With no match, the intent is left for the system to
				// resolve.
				for(final ResolveInfo info : matches)
				if (info.activityInfo.packageName.endsWith(".gm") ||
						info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
				if (best != null)
					emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
				// Request code 108 has no branch in onActivityResult, so the return only hides the
				// progress dialog and the alert.
				startActivityForResult(emailIntent,108);
			}
		} catch (Exception e) {
        	Logger.logException(e);
		}
	}
	
	@Override
	public void onDestroy() {
		// Runnables and the pending data request are removed before teardown so none of them runs
		// against a destroyed activity.
		try{
			if (appDataRequest != null) appDataRequest.cancelRequests(getHostActivity(), true);
			handler.removeCallbacks(rateUsRunnable);
			handler.removeCallbacks(startupRunnable);
			showProgress(false);
			permissionHelper.dismissAlert();
			dismissDialog();
			if(rewardedVideoAd != null) {
				rewardedVideoAd.destroy(this);
			}
        } catch (Exception e) {
        	Logger.logException(e);
        }
		try{
	    	// Nullify Mem variables
			responseJson = null;
			responseType = null;
			metaDataCategory = null;
    		responseApp = null;
    		moreAppList.clear();
    		moreAppsAdapter.clearApps();
    		moreAppsList.removeAllViewsInLayout();
    		moreAppsList.setAdapter(null);
        } catch (Exception e) {
     		e.printStackTrace();
		}
		super.onDestroy();
    }
	
	/**
	 * Fetches the Firebase token and then loads the application data.
	 */
	private class TokenFetchTask extends AsyncTask<String, Integer, String> {
		/**
		 * Runs off the main thread. For a non-empty token it stores the token under
		 * AppConstants.fcmTokenPrefKey, sets tokenRefreshed and returns the token; otherwise it
		 * returns null.
		 */
		@Override
		protected String doInBackground(String... params) {
			String token = null;
			try {
				token = FirebaseInstanceId.getInstance().getToken();
				if(token != null && token.length() != 0) {
					Logger.debug(logTag, "Refreshed token: " + token);
					AppUtils.putString(getApplicationContext(), AppConstants.fcmTokenPrefKey, token);
					tokenRefreshed = true;
					return token;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String token) {
			super.onPostExecute(token);
			if(token != null){
				if(!token.isEmpty()){
					Logger.debug(logTag, "RegID: " + token);
				}else {
					Logger.debug(logTag, "RegID not find.");
				}
			}else {
				Logger.debug(logTag, "RegID not find.");
			}
			
			// Retry once when no token was found
			if(!tokenRefreshed){
				Log.e(logTag, "RegID not find.");
				// Setting the flag before reposting limits the retry to one. On the second pass,
				// onPostExecute goes on to the request whatever the token result.
				tokenRefreshed = true;
				handler.removeCallbacks(startupRunnable);
				handler.postDelayed(startupRunnable,2000);
				// The request waits for the retry.
				return;
			}else {
				Log.e(logTag, "RegID try complete find.");
			}
			
			// Reuse the stored response when it is less than an hour old
			String last_user_update =  AppUtils.getString(getHostActivity(), "last_responce_update_date", "0");
			String current_update = ""+System.currentTimeMillis();
			// Example: a response saved 30 minutes ago gives 1,800,000 and reuses the stored data.
			// The default "0" timestamp gives a large difference, and a zero or negative
			// difference also sends a new request.
			long hour_different = AppUtils.getTimeDifference(last_user_update, current_update);
			Logger.debug(logTag, "last_update:"+last_user_update);
			Logger.debug(logTag, "current_update:"+current_update);
			Logger.debug(logTag, "hour_different:"+hour_different);
			if((hour_different < 3600000) && hour_different > 0){
				if(AppUtils.getString(getHostActivity(), "last_responce_data", "").length() != 0) {
					// Show previous data
					parseResponseData();
				} else {
					// Inside the hour but with nothing stored, the request is still made with
					// whatever token is stored, which may be empty.
					requestAppData(AppUtils.getString(getHostActivity(), AppConstants.fcmTokenPrefKey, ""));
				}
			}else {
				requestAppData(AppUtils.getString(getHostActivity(), AppConstants.fcmTokenPrefKey, ""));
			}
			
		}
	}
	
	/** 
	 * Offers to watch a rewarded video ad.
	 */
	public void showWatchVideoDialog(){
		try{
			dismissDialog();
			// The shown time is the base interval plus the extra time earned by rewards. Example:
			// an interval of 600,000 ms with no reward yet shows 10 minutes; TimeUnit rounds down,
			// so 90,000 ms shows 1.
			long minutes = TimeUnit.MILLISECONDS.toMinutes(AppUtils.getLong(getHostActivity(), "rewarded_video_ad_impressions_interval_temp", 0L)+AppUtils.getLong(getHostActivity(), "rewarded_video_ad_impressions_interval", 0L));
			// The minutes are inserted as text into the string resource, and the result is
			// rendered with Html.fromHtml, so the resource may contain markup.
			String message = String.format(getString(R.string.msg_view_video_desc),""+minutes);
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(AppUtils.getDialogContext(getHostActivity()));
	        // Setting Dialog Message
	        alertBuilder.setMessage(Html.fromHtml(message));
	        alertBuilder.setCancelable(true);        
	        // Setting Watch Button
	        alertBuilder.setPositiveButton(R.string.btn_watch_now,
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	        			try{
		                	if(dialog != null){
		                		dialog.dismiss();
		                    }
							// If no ad is loaded yet, the tap starts a load instead, and the video
							// button appears only once the ad has loaded.
							if(isRewardedVideoLoaded()) {
					    		rewardedVideoAd.show();
					    	} else {
					    		loadRewardedVideo();
					    	}
	        			} catch (Exception e) {
	        				Logger.logException(e);
	        			}
	                }
	        });
	        
	        // Setting Cancel Button
	        alertBuilder.setNegativeButton(R.string.btn_cancel,
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	try{
		                	if(dialog != null){
		                		dialog.dismiss();
		                    }
	                	} catch (Exception e) {
	        				Logger.logException(e);
	        			}
	                }
	        });
	        // Showing Alert Message
	        alertDialog = alertBuilder.create();
	        alertDialog.show();
	        Button bpositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	        bpositive.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.bg_theme_system));
	        Button bnegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
	        bnegative.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_light_gray));
		} catch (Exception e) {
        	Logger.logError(e);
        }
	}
	
	/** Called when leaving the activity */
	@Override
	public void onPause() {
		// The rewarded ad follows the activity's pause and resume so that it does not keep running
		// in the background.
		super.onPause();
		if(rewardedVideoAd != null) {
			rewardedVideoAd.pause(this);
		}
	}

	/** Called when returning to the activity */
	@Override
	protected void onResume() {
		super.onResume();
		if(rewardedVideoAd != null) {
			rewardedVideoAd.resume(this);
		}
	}
	
	private RewardedVideoAd rewardedVideoAd;
	/**
	 * Fetches the Mobile Ads rewarded video instance for this activity and attaches a new listener
	 * each time, replacing the previous one. It starts a load only when no ad is loaded; otherwise
	 * it shows the button at once.
	 */
	public void loadRewardedVideo(){
		// The video button stays hidden until an ad has loaded.
		videoAdsView.setVisibility(View.INVISIBLE);
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			@Override
			public void onRewardedVideoAdLoaded() {
				Logger.debug(logTag,"onRewardedVideoAdLoaded");
				AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "onRewardedVideoAdLoaded");
				videoAdsView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onRewardedVideoAdOpened() {
				Logger.debug(logTag,"onRewardedVideoAdOpened");
				AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "onRewardedVideoAdOpened");
			}
			@Override
			public void onRewardedVideoStarted() {
				Logger.debug(logTag,"onRewardedVideoStarted");
				AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "onRewardedVideoStarted");
			}
			@Override
			public void onRewardedVideoAdClosed() {
				Logger.debug(logTag,"onRewardedVideoAdClosed");
				AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "onRewardedVideoAdClosed");
		        // After closing, the ad is destroyed and the field set to null.
		        // isRewardedVideoLoaded then returns false, and the next return from the editor or
		        // album loads a fresh ad.
		        videoAdsView.setVisibility(View.INVISIBLE);
		        if(rewardedVideoAd != null) {
		        	rewardedVideoAd.destroy(getHostActivity());
		        	rewardedVideoAd = null;
    	        }
			}
			@Override
			public void onRewarded(RewardItem reward) {
				Logger.debug(logTag," onRewardedVideo! getType: "+reward.getType()+" getAmount: "+reward.getAmount());
				AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "onRewarded");
				// Extend the ad-free interval by one more period
				long rewarded_video_ad_impressions_interval_temp = AppUtils.getLong(getHostActivity(), "rewarded_video_ad_impressions_interval_temp", 0L)+AppUtils.getLong(getHostActivity(), "rewarded_video_ad_impressions_interval", 0L);
				// Example: with an interval of 600,000 ms, the first reward raises the extra time
				// from 0 to 600,000, so the next offer shows 20 minutes. saveMetaData resets the
				// extra time to 0 whenever a response is applied.
				AppUtils.putLong(getHostActivity(), "rewarded_video_ad_impressions_interval_temp", rewarded_video_ad_impressions_interval_temp);
				AppUtils.putLong(getHostActivity(), "rewarded_video_ad_previous_load_add_timemills", System.currentTimeMillis());
			}
			@Override
			public void onRewardedVideoAdLeftApplication() {
				Logger.debug(logTag,"onRewardedVideoAdLeftApplication");
				AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "onRewardedVideoAdLeftApplication");
			}
			@Override
			public void onRewardedVideoAdFailedToLoad(int i) {
				Logger.debug(logTag,"onRewardedVideoAdFailedToLoad");
				AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "onRewardedVideoAdFailedToLoad");
			}
		});
		
		if(!rewardedVideoAd.isLoaded()) {
			// Every request adds the four test device ids from AppShareHelper.
			rewardedVideoAd.loadAd(AppUtils.getString(getHostActivity(), "google_reward_video_id", "YOUR_ADMOB_REWARDED_VIDEO_ID"),
					new AdRequest.Builder()
					.addTestDevice(AppShareHelper.firstTestDeviceId)
					.addTestDevice(AppShareHelper.secondTestDeviceId)
					.addTestDevice(AppShareHelper.thirdTestDeviceId)
					.addTestDevice(AppShareHelper.fourthTestDeviceId)
					.build());
		} else {
			videoAdsView.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean isRewardedVideoLoaded(){
		// Checks for null first because onRewardedVideoAdClosed clears the field.
		return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
	}
	
}
