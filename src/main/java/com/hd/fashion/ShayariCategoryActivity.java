/*
 * Lists the categories under one parent id, read first from the local database and fetched from
 * the server only when none are stored. onCreate starts LocalLoadTask; if it finds nothing,
 * requestCategories posts to the server. ServerResponseHandler keeps the decoded body in the
 * response field, and its onFinish starts ServerParseTask, which parses the body, stores each
 * category and refills the shared list before showCategories passes that list to the adapter.
 * Tapping a category opens ShayariListActivity with request code 319, and a path returned from it
 * is passed back to this activity's caller.
 */
package com.hd.fashion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.objects.ShayariCategoryData;
import com.android.objects.ShayariCategoryDataList;
import com.google.gson.Gson;
import com.hd.fashion.adapters.ShayariCategoryAdapter;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.typetoken.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import com.hd.fashion.mehndi.designs.all.types.R;
import com.hd.fashion.database.DatabaseHelper;
import com.hd.fashion.api.ApiUrls;
import com.hd.fashion.analytics.AnalyticsTracker;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShayariCategoryActivity extends AdActivity
{
	private String logTag = getClass().getSimpleName();
	/**
	 * Id of the parent whose categories are shown. It comes from the "parent_id" extra and serves
	 * as both the database key and the server parameter.
	 */
	private String parentId;
	private Dialog progressDialog;
	private AsyncHttpClient serverRequest;
	/**
	 * Raw server body, written by ServerResponseHandler.onSuccess and read later by
	 * ServerParseTask. It stays null until a request succeeds.
	 */
	private String response;
	private Type responseType;
	private ShayariCategoryDataList categoryList;
	private DatabaseHelper dataStore = new DatabaseHelper(getHostActivity());

	/**
	 * One list shared by both background tasks and showCategories; the adapter receives this same
	 * list object.
	 */
	private ArrayList<ShayariCategoryData> categories = new ArrayList<ShayariCategoryData>();
	private RecyclerView recyclerView;
	private ShayariCategoryAdapter adapter;
	/**
	 * Text shown only when there are no categories to list.
	 */
	private TextView noMediaText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shayari_category);
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().hide();
		}
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("parent_id"))
		{
			parentId = getIntent().getExtras().getString("parent_id");
		}
		else
		{
			finish();
		}
		AnalyticsTracker.trackScreen(getHostActivity(), "Shayari Category");
		noMediaText = (TextView) findViewById(R.id.imgNoMedia);
		noMediaText.setVisibility(View.GONE);
		recyclerView = (RecyclerView) findViewById(R.id.list_category);
		recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false));
		adapter = new ShayariCategoryAdapter(getHostActivity());
		recyclerView.setAdapter(adapter);
		adapter.setOnShayariCategoryClickListener(new ShayariCategoryAdapter.OnShayariCategoryClickListener() {
			@Override
			public void onItemClick(int position, View v)
			{
				// Each row's ShayariCategoryData is read from the clicked view's tag, and a row
				// without one does nothing.
				ShayariCategoryData data = (ShayariCategoryData) v.getTag();
				if (data != null)
				{
					if (!AppUtils.isNetworkAvailable(getHostActivity()))
					{
						permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
						return;
					}
					try
					{
						Intent intent = new Intent(getHostActivity(), ShayariListActivity.class);
						intent.putExtra("category_id", data.id);
						intent.putExtra("parent_id", parentId);
						// Request code 319 is checked again in onActivityResult to pass the chosen
						// path on.
						startActivityWithAd(getHostActivity(), intent, 319);
					}
					catch (Exception e)
					{
						Logger.logException(e);
					}
				}

			}
		});
		if (AppUtils.isNetworkAvailable(getHostActivity()))
		{
			loadBannerAd();
			processDirectAdIfNeeded();
		}
		try
		{
			// The list is emptied before the local load, so afterwards it holds only rows read for
			// this parentId.
			categories.clear();
			new LocalLoadTask().execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the stored categories for parentId off the main thread. The progress dialog is shown
	 * from onPreExecute until onPostExecute.
	 */
	private class LocalLoadTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				categories.addAll(dataStore.getShayariCategoryData(parentId));
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgressDialog(true);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			showProgressDialog(false);
			// An empty local result, such as on the first visit to a parent, sends a server
			// request instead of showing the empty view.
			if (categories.size() > 0)
			{
				showCategories();
			}
			else
			{
				requestCategories();
			}
		}
	}

	// Shows or hides the progress dialog.
	private void showProgressDialog(boolean progress)
	{
		try
		{
			if (progress)
			{
				try
				{
					if (progressDialog == null)
					{
						progressDialog = new Dialog(AppUtils.getDialogContext(getHostActivity()));
						progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						progressDialog.setContentView(R.layout.custom_dialog_progress);
						progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						progressDialog.setCancelable(false);
					}
					if (!progressDialog.isShowing())
					{
						progressDialog.show();
					}
				}
				catch (Exception e)
				{
					Logger.logException(e);
				}
			}
			else
			{
				try
				{
					if (progressDialog != null)
					{
						progressDialog.cancel();
						progressDialog.hide();
					}
				}
				catch (Exception e)
				{
					Logger.logException(e);
				}
			}
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	// Requests the categories from the server.
	private void requestCategories()
	{
		// When offline, no request is made and an alert is shown; the list stays as it is.
		if (AppUtils.isNetworkAvailable(getHostActivity()))
		{
			try
			{
				RequestParams params = ApiUrls.buildCategoryParams(getHostActivity(), parentId);
				// Any earlier request still running is cancelled before a new client replaces it,
				// so only the newest request writes into response.
				if (serverRequest != null)
				{
					serverRequest.cancelRequests(getHostActivity(), true);
				}
				serverRequest = new AsyncHttpClient();
				AppUtils.configureClient(getHostActivity(), serverRequest, true);
				serverRequest.post(getHostActivity(), ApiUrls.getCategoryUrl(getHostActivity()), params, new ServerResponseHandler());
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
		}
		else
		{
			permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
		}
	}

	/**
	 * The callbacks run in this order: onStart, then onSuccess or onFailure, then onFinish.
	 * Parsing is started from onFinish so that it follows either outcome.
	 */
	private class ServerResponseHandler extends AsyncHttpResponseHandler
	{
		@Override
		public void onStart()
		{
			super.onStart();
			showProgressDialog(true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
		{
			try
			{
				// The body is decoded as UTF-8. The dialog shown in onStart stays up here and is
				// hidden when ServerParseTask finishes.
				response = new String(responseBody, "UTF-8");
				if (response.length() > 0)
				{
					Logger.log(logTag, "ShayariResponceHandler response:" + response);
				}
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
		}

		@Override
		public void onFinish()
		{
			super.onFinish();
			// This also runs after a failure. If response is still null because no request has
			// succeeded, the parse task skips parsing and showCategories shows the empty view.
			new ServerParseTask().execute();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
		{
			try
			{
				Logger.log(logTag, "error:" + error.getMessage());
				// ServerParseTask, started from onFinish, shows the dialog again in onPreExecute
				// and hides it in onPostExecute.
				showProgressDialog(false);
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
		}
	}

	/**
	 * Parses response on a background thread. Categories are replaced only when the JSON has
	 * statuscode 1 and a non-empty list; in every other case the current list is kept and shown.
	 */
	private class ServerParseTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				if (response != null && response.length() > 0)
				{
					Logger.log(logTag, "response:" + response);
					// The TypeToken gives Gson the target type, ShayariCategoryDataList, to build
					// from the JSON.
					responseType = new TypeToken<ShayariCategoryDataList>() {
					}.getType();
					categoryList = new Gson().fromJson(response, responseType);
					if (categoryList != null && categoryList.statuscode == 1 && categoryList.shayariCategoryDatas != null
							&& !categoryList.shayariCategoryDatas.isEmpty())
					{
						categories.clear();
						// Each parsed category is saved under parentId, so the next LocalLoadTask
						// finds it, and is added to the list in server order. For example, a
						// response with 3 categories gives 3 saves and a list of size 3.
						for (int i = 0; i < categoryList.shayariCategoryDatas.size(); i++)
						{
							dataStore.saveShayariCategoryData(categoryList.shayariCategoryDatas.get(i), parentId);
							categories.add(categoryList.shayariCategoryDatas.get(i));
						}
					}
				}
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgressDialog(true);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			showProgressDialog(false);
			showCategories();

		}
	}

	// Shows the empty view or hands the categories to the adapter.
	private void showCategories()
	{
		// The empty text is hidden when the list has items and shown when it is empty. The
		// visibility checks skip calls that would change nothing.
		if (categories != null && categories.size() > 0)
		{
			if (noMediaText.getVisibility() == View.VISIBLE)
			{
				noMediaText.setVisibility(View.GONE);
			}
		}
		else if (noMediaText.getVisibility() == View.GONE)
		{
			noMediaText.setVisibility(View.VISIBLE);
		}
		// The adapter receives the list even when it is empty, so it always matches the current
		// contents.
		adapter.setCategories(categories);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			showProgressDialog(false);
			permissionHelper.dismissAlert();
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
		// 319 is the code used to open ShayariListActivity. Only an OK result with a non-empty
		// "shayari_path" is passed on, and this activity then finishes with that same path.
		if (requestCode == 319)
		{
			if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path"))
			{
				String path = data.getStringExtra("shayari_path");
				if (path != null && path.length() != 0)
				{
					try
					{
						Intent intent = new Intent();
						intent.putExtra("shayari_path", path);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
					catch (Exception e)
					{
						Logger.reportException(e);
					}
				}
			}
		}
	}

	@Override
	public void onDestroy()
	{
		// Shared state and the adapter are cleared before super.onDestroy. The try block stops an
		// exception here from skipping that call.
		try
		{
			response = null;
			responseType = null;
			categoryList = null;
			categories.clear();
			adapter.clearCategories();
			recyclerView.removeAllViewsInLayout();
			recyclerView.setAdapter(null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
