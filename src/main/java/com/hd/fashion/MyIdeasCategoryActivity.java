/*
 * Lists the idea subcategories under one parent id, taken from the "parent_id" extra or else from
 * AppShareHelper's stored category. A background task first reads cached categories from the
 * database. If none are stored, a POST request is sent, and its handler's onFinish starts a second
 * task that parses the shared responseText, caches each category under the parent and refills the
 * same ideasCategories list. showCategories then passes that list to the adapter and toggles the
 * empty view. Tapping a category opens MyIdeasActivity, and a crop and image path returned from it
 * is forwarded to this screen's caller.
 */
package com.hd.fashion;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.objects.IdeasCategoryData;
import com.android.objects.IdeasCategoryDataList;
import com.google.gson.Gson;
import com.hd.fashion.adapters.IdeasCategoryAdapter;
import com.hd.fashion.analytics.AnalyticsTracker;
import com.hd.fashion.api.ApiUrls;
import com.hd.fashion.database.DatabaseHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.hd.fashion.mehndi.designs.all.types.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.hd.fashion.typetoken.TypeToken;
import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppShareHelper;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyIdeasCategoryActivity extends AdActivity {

	/**
	 * Tag for every debug log line written by this screen and its inner classes.
	 */
	private String className = this.getClass().getSimpleName();
	/**
	 * Category cache keyed by parent id: LoadCategoriesTask reads it and ParseCategoriesTask
	 * writes to it.
	 */
	private DatabaseHelper ideasStore = new DatabaseHelper(getHostActivity());
	private com.android.progressview.ProgressView progressView;
	/**
	 * Keeps the last client so a new request or onDestroy can cancel its pending calls.
	 */
	private AsyncHttpClient request = null;
	private TextView noMediaView;
	private RecyclerView ideasListView;
	private IdeasCategoryAdapter adapter;
	/**
	 * Raw body of the last successful response, written in IdeasResponseHandler.onSuccess and read
	 * by ParseCategoriesTask; it stays null until a request succeeds.
	 */
	private String responseText;
	private Type responseType;
	private IdeasCategoryDataList categoryList;
	/**
	 * The single list that both tasks fill and showCategories hands to the adapter.
	 */
	private ArrayList<IdeasCategoryData> ideasCategories = new ArrayList<IdeasCategoryData>();
	/**
	 * Parent whose children are listed; it is sent with the request, used as the database key and
	 * passed on to MyIdeasActivity.
	 */
	private String parentId;
	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ideas_category);

		if (this.getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		// An explicit "parent_id" extra takes precedence over the stored category id.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("parent_id")) {
			parentId = getIntent().getExtras().getString("parent_id");
		} else {
			parentId = AppShareHelper.getCategoryId(getHostActivity());
		}
		AnalyticsTracker.trackScreen(getHostActivity(), "Ideas Category");

		initImageLoader();
		noMediaView = (TextView) findViewById(R.id.imgNoMedia);
		noMediaView.setVisibility(View.GONE);

		ideasListView = (RecyclerView) findViewById(R.id.list_ideas_category);
		ideasListView.setLayoutManager(new LinearLayoutManager(getHostActivity(),
				LinearLayoutManager.VERTICAL, false));

		// imageLoader was assigned by initImageLoader just above; if ImageLoader.getInstance()
		// threw, the adapter receives null.
		adapter = new IdeasCategoryAdapter(getHostActivity(), imageLoader);
		ideasListView.setAdapter(adapter);
		ideasListView.setHasFixedSize(true);
		adapter.setOnCategoryClickListener(new IdeasCategoryAdapter.OnCategoryClickListener() {
			@Override
			public void onItemClick(int position, View view) {
				// Each item view must carry its IdeasCategoryData as its tag; a view without a tag
				// ignores the tap.
				IdeasCategoryData category = (IdeasCategoryData) view.getTag();
				if (category != null) {
					// When offline, the tap only shows an alert and MyIdeasActivity is not opened.
					if (!AppUtils.isNetworkAvailable(getHostActivity())) {
						permissionHelper.showAlert(getHostActivity(),
								getString(R.string.title_connection),
								getString(R.string.msg_connection_not_available),
								false);
					} else {
						try {
							Intent intent = new Intent(getHostActivity(),
									MyIdeasActivity.class);
							intent.putExtra("category_id", category.category_id);
							intent.putExtra("parent_id", parentId);
							// onActivityResult matches requestCodeThree to pick up the crop result
							// coming back from MyIdeasActivity.
							startActivityWithAd(getHostActivity(), intent,
									AppConstants.requestCodeThree);

						} catch (Exception e) {
							Logger.logException(e);
						}
					}
				}
			}
		});

		if (AppUtils.isNetworkAvailable(getHostActivity())) {
			loadBannerAd();
			processDirectAdIfNeeded();
		}

		// Load cached categories first; the network is queried only when none are stored
		try {
			// The list is emptied before the task appends cached rows, so a load never adds to
			// stale entries.
			ideasCategories.clear();
			new LoadCategoriesTask().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	// Shows (true) or hides (false) the progress view
	private void showProgressView(boolean need) {
		if (need) {
			try {
				// The dialog is created once and then reused by the tasks and the response
				// handler.
				if (progressView == null) {
					progressView = new com.android.progressview.ProgressView(getHostActivity());
				}
				progressView.setCancelable(true);
				progressView.run();
			} catch (Exception e) {
				Logger.logException(e);
			}
		} else {
			try {
				if (progressView != null)
					progressView.dismiss();
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	// Requests the categories of the current parent from the server
	private void requestCategories() {
		if (AppUtils.isNetworkAvailable(getHostActivity())) {
			try {
				RequestParams params = ApiUrls.getIdeasCategoryParams(getHostActivity(),
						parentId);

				// Cancelling the previous client first keeps an older response from overwriting
				// responseText after a newer request starts.
				if (request != null) {
					request.cancelRequests(getHostActivity(), true);
				}

				request = new AsyncHttpClient();
				AppUtils.configureClient(getHostActivity(), request, true);
				request.post(getHostActivity(), ApiUrls.getIdeasCategoryUrl(
						getHostActivity()), params, new IdeasResponseHandler());
			} catch (Exception e) {
				Logger.logException(e);
			}
		} else {
			permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection),
					getString(R.string.msg_connection_not_available), false);
		}
	}

	private class IdeasResponseHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
			showProgressView(true);
		}

		@Override
		public void onSuccess(int statusCode,
				Header[] headers, byte[] responseBody) {
			try {
				// The body is decoded as UTF-8; an empty body leaves responseText as "", which
				// ParseCategoriesTask skips.
				responseText = new String(responseBody, "UTF-8");
				if (responseText.length() > 0) {
					Logger.debug(className,
							"IdeasResponceHandler response:" + responseText);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			new ParseCategoriesTask().execute();
		}

		@Override
		public void onFailure(int statusCode,
				Header[] headers, byte[] responseBody,
				Throwable error) {
			try {
				Logger.debug(className, "error:" + error.getMessage());
				showProgressView(false);
			} catch (Exception e) {
				Logger.logException(e);
			}

		}
	}

	private class LoadCategoriesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressView(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// Runs off the UI thread and appends to the list cleared in onCreate; a database
				// error leaves it empty, which leads to a network request.
				ideasCategories.addAll(ideasStore.getIdeasCategoryData(parentId));

			} catch (Exception e) {
				Logger.logException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			showProgressView(false);
			// For example, three cached rows are shown at once with no request, while zero rows
			// trigger requestCategories.
			if (ideasCategories.size() > 0) {
				showCategories();
			} else {
				requestCategories();
			}
		}
	}

	private class ParseCategoriesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressView(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (responseText != null && responseText.length() > 0) {
					Logger.debug(className,
							"response:" + responseText);
					responseType = new TypeToken<IdeasCategoryDataList>() {
					}.getType();
					categoryList = new Gson().fromJson(responseText,
							responseType);
					// Only statuscode 1 with a non-empty list replaces the categories; any other
					// reply leaves the list as it was.
					if (categoryList != null
							&& categoryList.statuscode == 1
							&& categoryList.ideasCategoryDatas != null
							&& !categoryList.ideasCategoryDatas.isEmpty()) {
						ideasCategories.clear();
						// Each category is saved and then added, so the cache and the list hold
						// the same items in server order.
						for (int i = 0; i < categoryList.ideasCategoryDatas.size(); i++) {
							// Cache each received category under the current parent
							ideasStore.saveIdeasCategoryData(categoryList.ideasCategoryDatas.get(i),
									parentId);
							ideasCategories
									.add(categoryList.ideasCategoryDatas.get(i));
						}
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			showProgressView(false);
			showCategories();
		}
	}

	// Shows the categories, or the empty view when there are none
	private void showCategories() {
		// The adapter receives the list even when it is empty, which clears any rows shown before.
		if (ideasCategories != null && ideasCategories.size() > 0) {
			if (noMediaView.getVisibility() == View.VISIBLE) {
				noMediaView.setVisibility(View.GONE);
			}
		} else {
			if (noMediaView.getVisibility() == View.GONE) {
				noMediaView.setVisibility(View.VISIBLE);
			}
		}
		// The adapter copies the list.
		adapter.setCategories(ideasCategories);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// The progress view and any open alert are closed for every returning result, whatever
			// its code.
			showProgressView(false);
			permissionHelper.dismissAlert();
		} catch (Exception e) {
			Logger.logException(e);
		}

		// Only a requestCodeThree result with both extras present and non-empty is relayed; the
		// same two paths are returned to this screen's caller and the screen finishes, so the
		// result passes back up the chain of screens.
		if (requestCode == AppConstants.requestCodeThree
				&& resultCode == Activity.RESULT_OK && data != null
				&& data.getExtras() != null
				&& data.getExtras().containsKey("crop_path")
				&& data.getExtras().containsKey("image_path")) {

			String cropPath = data.getStringExtra("crop_path");
			String imagePath = data.getStringExtra("image_path");

			if (cropPath != null && cropPath.length() != 0) {
				if (imagePath != null && imagePath.length() != 0) {
					Logger.debug(className, "crop_path::" + cropPath);
					Logger.debug(className, "image_path::" + imagePath);
					try {
						Intent intent = new Intent();
						intent.putExtra("image_path", imagePath);
						intent.putExtra("crop_path", cropPath);
						setResult(Activity.RESULT_OK, intent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		try {
			// The pending request and the progress dialog end with the screen.
			if (request != null) request.cancelRequests(getHostActivity(), true);
			showProgressView(false);

			responseText = null;
			responseType = null;
			categoryList = null;

			// The adapter holds its own copy, so both are cleared before the adapter is detached.
			ideasCategories.clear();
			adapter.clearCategories();
			ideasListView.removeAllViewsInLayout();
			ideasListView.setAdapter(null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
