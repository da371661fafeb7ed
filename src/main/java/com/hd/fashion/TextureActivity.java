/*
 * Shows a two-column grid of textures and returns the tapped one to the caller as the
 * "texture_path" extra. loadTextures builds the list once in onCreate. A bundled asset comes
 * first, followed by textureDatas from the "meta_data" JSON read through AppUtils. Back and the
 * cancel icon both return RESULT_CANCELED.
 */
package com.hd.fashion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.objects.MetaDataCategory;
import com.google.gson.Gson;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.adapters.BackgroundAdapter;
import com.hd.fashion.typetoken.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.hd.fashion.mehndi.designs.all.types.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TextureActivity extends AdActivity {

    private String logTag = "TextureActivity";
    private RecyclerView textureList;
    private BackgroundAdapter textureAdapter;
    /**
     * JSON read from preferences, used only inside loadTextures.
     */
    private String responseJson;
    private MetaDataCategory metaData;
    private Type metaType;
    /**
     * Paths shown in the grid, with the built-in asset at index 0.
     */
    private ArrayList<String> textures = new ArrayList<>();
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_texture);
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }

        // Must run before BackgroundAdapter is constructed, because imageLoader is passed in as its
        // image loader.
        initImageLoader();
        loadTextures();

        textureList =(RecyclerView) findViewById(R.id.list_texture);
        textureList.setLayoutManager(new GridLayoutManager(getHostActivity(), 2));
        textureAdapter = new BackgroundAdapter(imageLoader);
        textureList.setAdapter(textureAdapter);
        // The adapter receives the list filled by loadTextures() above, so the items are
        // already present when the adapter is attached.
        textureAdapter.setPaths(textures);
        textureList.setHasFixedSize(true);
        textureAdapter.setListener(new BackgroundAdapter.BackgroundClickListener() {

            @Override
            public void onItemClick(int pos, View view) {
                // The cell tag holds the path; a null or empty tag is ignored.
                String path = (String) view.getTag();
                if (path!=null && path.length()!= 0) {
                    Logger.log(logTag, "texture_path::" + path);
                    Intent intent = new Intent();
                    intent.putExtra("texture_path", path);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.img_cancel);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            loadBannerAd();
            processDirectAdIfNeeded();
        }

    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_CANCELED with no intent, so the caller gets no texture_path.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * On an exception imageLoader stays null and the adapter is built with null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Rebuilds textures. With no stored meta data or no textureDatas, the grid still holds the
     * single asset entry. For example, meta data with three textures gives four items.
     */
    private void loadTextures() {
        textures.clear();
        // Added before any meta data, so it is the first cell.
        textures.add("assets://border_00.png");

        responseJson = AppUtils.getString(getHostActivity(), "meta_data", "");
        if (responseJson != null && responseJson.length() > 0) {
            Logger.log(logTag, "loadTexture response:" + responseJson);
            metaType = new TypeToken<MetaDataCategory>() {}.getType();
            metaData = new Gson().fromJson(responseJson, metaType);
            if (metaData != null && metaData.textureDatas != null && !metaData.textureDatas.isEmpty()) {
                Logger.log(logTag, "textureArrayList:" + metaData.textureDatas.size());
                textures.addAll(metaData.textureDatas);
            }

        }

    }

    @Override
    public void onDestroy() {
        // Clears state and detaches the adapter; exceptions are printed so super.onDestroy still
        // runs.
        try {
            responseJson = null;
            metaType = null;
            metaData = null;
            textures.clear();
            textureAdapter.clear();
            textureList.removeAllViewsInLayout();
            textureList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
