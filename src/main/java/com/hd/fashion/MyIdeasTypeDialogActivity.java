/*
 * Shows a dialog-style list of top-level idea categories parsed from the JSON stored under
 * "meta_data", which is loaded in onCreate before the adapter is built. A tap routes on the
 * category's is_parent_id flag: flagged categories open MyIdeasActivity directly with their id as
 * both category and parent, and others open MyIdeasCategoryActivity to list their children. A crop
 * and image path returned by either screen under requestCodeThree is passed on to this screen's
 * caller, and the screen then closes.
 */
package com.hd.fashion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.android.objects.IdeasCategoryData;
import com.android.objects.MetaDataCategory;
import com.google.gson.Gson;
import com.hd.fashion.adapters.IdeasCategoryAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.hd.fashion.mehndi.designs.all.types.R;
import com.hd.fashion.typetoken.TypeToken;
import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyIdeasTypeDialogActivity extends AdActivity {

	private String className = this.getClass().getSimpleName();
	private RecyclerView typeListView;
	private IdeasCategoryAdapter adapter;
	private MetaDataCategory metaData;
	private String metaDataJson;
	private Type metaType;

	private ArrayList<IdeasCategoryData> categories = new ArrayList<IdeasCategoryData>();
	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ideas_type);

		// A transparent background, full width and content height leave only the list's own layout
		// visible over the previous window.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		if (this.getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		// Must run before setUpCategoryList, which hands the filled list to the adapter
		// immediately.
		loadCategories();
		// Must run before setUpCategoryList, which passes imageLoader to the adapter.
		initImageLoader();
		setUpCategoryList();

		if (AppUtils.isNetworkAvailable(getHostActivity())) {
			processDirectAdIfNeeded();
		}
	}

	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	// Sets up the category list and its click handling
	private void setUpCategoryList() {
		typeListView = (RecyclerView) findViewById(R.id.list_my_ideas_category);
		typeListView.setLayoutManager(new LinearLayoutManager(getHostActivity(),
				LinearLayoutManager.VERTICAL, false));
		adapter = new IdeasCategoryAdapter(getHostActivity(), imageLoader);
		typeListView.setAdapter(adapter);
		// The list is handed over once, and nothing here re-sends it after later changes.
		adapter.setCategories(categories);
		adapter.setOnCategoryClickListener(new IdeasCategoryAdapter.OnCategoryClickListener() {
			@Override
			public void onItemClick(int position, View view) {
				IdeasCategoryData category = (IdeasCategoryData) view.getTag();
				if (category != null) {
					// A flagged category skips the subcategory screen, and its own id is used as
					// the parent MyIdeasActivity receives.
					if (category.is_parent_id) {
						Intent intent = new Intent(getHostActivity(),
								MyIdeasActivity.class);
						intent.putExtra("category_id", category.category_id);
						intent.putExtra("parent_id", category.category_id);
						startActivityWithAd(getHostActivity(), intent,
								AppConstants.requestCodeThree);
					} else {
						Intent intent = new Intent(getHostActivity(),
								MyIdeasCategoryActivity.class);
						// The chosen id becomes the parent whose children MyIdeasCategoryActivity
						// lists.
						intent.putExtra("parent_id", category.category_id);
						startActivityWithAd(getHostActivity(), intent,
								AppConstants.requestCodeThree);
					}
				}
			}
		});
	}

	// Reads the idea categories from the stored meta data
	private void loadCategories() {
		categories.clear();
		// With nothing stored the default is "", so no parsing happens and the list stays empty.
		metaDataJson = AppUtils.getString(getHostActivity(), "meta_data", "");
		if (metaDataJson != null && metaDataJson.length() > 0) {
			Logger.debug(className,
					"response:" + metaDataJson);
			metaType = new TypeToken<MetaDataCategory>() {
			}.getType();
			metaData = new Gson().fromJson(metaDataJson,
					metaType);
			// A null or empty ideas_categoryDatas leaves categories empty, so the dialog shows no
			// rows.
			if (metaData != null
					&& metaData.ideas_categoryDatas != null
					&& !metaData.ideas_categoryDatas.isEmpty()) {
				Logger.debug(className,
						"ideas_categoryDatas:" + metaData.ideas_categoryDatas.size());
				categories.addAll(metaData.ideas_categoryDatas);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// Any alert is closed for every returning result, whatever its code.
			permissionHelper.dismissAlert();
		} catch (Exception e) {
			Logger.logException(e);
		}

		// Only a requestCodeThree result with both paths non-empty is relayed to the caller, after
		// which the dialog finishes.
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
			metaDataJson = null;
			metaType = null;
			metaData = null;
			// Both this list and the adapter's entries are cleared before the adapter is detached
			// from the list view.
			categories.clear();
			adapter.clearCategories();
			typeListView.removeAllViewsInLayout();
			typeListView.setAdapter(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
