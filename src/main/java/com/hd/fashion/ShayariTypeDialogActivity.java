/*
 * Shows the shayari categories in a dialog-styled window and routes a tap to the matching screen.
 * The list comes from the JSON stored under "meta_data", parsed with Gson into MetaDataCategory,
 * followed by two fixed entries: "-999" for favourites and "-888" for custom text. A tapped id
 * "-999" opens ShayariListActivity, "-888" opens CustomKeyboardActivity, a category whose
 * parent_id equals its id opens ShayariCategoryActivity, and any other opens ShayariListActivity.
 * Text returned by those screens is passed back to this screen's caller under "shayari_path", and
 * the screen closes.
 */
package com.hd.fashion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.android.objects.MetaDataCategory;
import com.android.objects.ShayariCategoryData;
import com.google.gson.Gson;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.adapters.ShayariCategoryAdapter;
import com.hd.fashion.analytics.AnalyticsTracker;
import com.hd.fashion.mehndi.designs.all.types.R;
import com.hd.fashion.typetoken.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShayariTypeDialogActivity extends AdActivity
{
    private String logTag = getClass().getSimpleName();
    private RecyclerView            recyclerView;
    private ShayariCategoryAdapter adapter;

    private String              metaDataJson;
    private Type                  metaType;
    private MetaDataCategory metaData;
    /**
     * Filled once by loadCategories in onCreate and given to the adapter by setUpCategoryList.
     */
    private ArrayList<ShayariCategoryData> categoryList = new ArrayList<>();

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_shayari_type );

        // A transparent background, full width and wrapped height make the activity look like a
        // dialog over the previous screen.
        getWindow().setBackgroundDrawableResource( android.R.color.transparent );
        getWindow().setLayout( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT );

        if( getSupportActionBar() != null )
        {
            getSupportActionBar().hide();
        }
        AnalyticsTracker.trackScreen(getHostActivity(), "Edit TextView");
        // The list must be filled before setUpCategoryList gives categoryList to the adapter.
        loadCategories();

        setUpCategoryList();

        if( AppUtils.isNetworkAvailable( getHostActivity() ) )
        {
            processDirectAdIfNeeded();
        }
    }

    /**
     * Binds categoryList to the adapter and installs the tap router, which reads the tapped
     * ShayariCategoryData from the view tag.
     */
    private void setUpCategoryList()
    {
        recyclerView = (RecyclerView) findViewById( R.id.list_category );
        recyclerView.setLayoutManager( new LinearLayoutManager( getHostActivity(), LinearLayoutManager.VERTICAL, false ) );

        adapter = new ShayariCategoryAdapter( getHostActivity() );
        recyclerView.setAdapter( adapter );

        adapter.setCategories( categoryList );
        adapter.setOnShayariCategoryClickListener( new ShayariCategoryAdapter.OnShayariCategoryClickListener()
        {
            @Override
            public void onItemClick( int position, View view )
            {
                ShayariCategoryData shayariCategoryData = (ShayariCategoryData) view.getTag();
                if( shayariCategoryData != null )
                {
                    Intent intent;
                    try
                    {
                        Logger.log( logTag, "shayariCategoryData.id:"+ shayariCategoryData.id);
                        // A switch on a String throws NullPointerException for a null id; the
                        // catch below logs it and the tap does nothing.
                        switch( shayariCategoryData.id )
                        {
                            case "-999":
                                intent = new Intent( getHostActivity(), ShayariListActivity.class );
                                intent.putExtra( "category_id", shayariCategoryData.id );
                                // Request code 319 is shared by every list and category screen, so
                                // onActivityResult handles their results the same way.
                                startActivityWithAd( getHostActivity(), intent, 319 );
                                break;

                            case "-888":
                                intent = new Intent( getHostActivity(), CustomKeyboardActivity.class );
                                startActivityWithAd( getHostActivity(), intent, 318 );
                                break;

                            default:
                                // A null parent_id makes the tap do nothing. Example: parent_id
                                // "5" with id "5" opens the category screen for parent "5";
                                // parent_id "5" with id "12" opens the list for category "12".
                                if( shayariCategoryData.parent_id != null )
                                {
                                    if( shayariCategoryData.parent_id.equalsIgnoreCase( shayariCategoryData.id ) )
                                    {
                                        intent = new Intent( getHostActivity(), ShayariCategoryActivity.class );
                                        intent.putExtra( "parent_id", shayariCategoryData.id );
                                        startActivityWithAd( getHostActivity(), intent, 319 );
                                    }
                                    else
                                    {
                                        // No parent_id extra is sent here, so ShayariListActivity
                                        // uses its default parent id.
                                        intent = new Intent( getHostActivity(), ShayariListActivity.class );
                                        intent.putExtra( "category_id", shayariCategoryData.id );
                                        startActivityWithAd( getHostActivity(), intent, 319 );
                                    }
                                }
                                break;
                        }
                    }
                    catch ( Exception e )
                    {
                        Logger.logException( e );
                    }
                }
            }
        } );
    }

    /**
     * When nothing is stored under "meta_data", neither the server categories nor the two fixed
     * entries are added, so the list stays empty.
     */
    private void loadCategories()
    {
        metaDataJson = AppUtils.getString( getHostActivity(), "meta_data", "" );
        if( metaDataJson != null && metaDataJson.length() > 0 )
        {
            Logger.log(logTag, "response:"+ metaDataJson);
            metaType = new TypeToken<MetaDataCategory>(){}.getType();
            metaData = new Gson().fromJson( metaDataJson, metaType );
            if( ( metaData != null ) && ( metaData.shayari_categoryDatas != null ) && !metaData.shayari_categoryDatas.isEmpty() )
            {
                Logger.log(logTag, "shayari_categoryDatas:"+ metaData.shayari_categoryDatas.size());
                // Server categories keep their stored order and come before the two fixed entries.
                categoryList.addAll( metaData.shayari_categoryDatas );
            }
            // Extra entries: favourites ("-999") and custom text ("-888")
            ShayariCategoryData shayariCategoryData = new ShayariCategoryData();
            shayariCategoryData.id = "-999";
            shayariCategoryData.name = getString( R.string.title_favourite_shayari );
            categoryList.add( shayariCategoryData );

            shayariCategoryData = new ShayariCategoryData();
            shayariCategoryData.id = "-888";
            shayariCategoryData.name = getString( R.string.title_add_text );
            categoryList.add( shayariCategoryData );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            permissionHelper.dismissAlert();
        }
        catch ( Exception e )
        {
            Logger.logException( e );
        }
        // A result from a list or category screen is forwarded only when it carries a non-empty
        // "shayari_path"; otherwise this screen stays open.
        if( requestCode == 319 )
        {
            if( (resultCode == Activity.RESULT_OK) && (data != null) && (data.getExtras() != null) && (data.getExtras().containsKey( "shayari_path" )) )
            {
                String filePath = data.getStringExtra( "shayari_path" );
                if( filePath != null && filePath.length() != 0 )
                {
                    try
                    {
                        Intent intentResult = new Intent();
                        intentResult.putExtra("shayari_path", filePath);
                        setResult(Activity.RESULT_OK, intentResult);
                        finish();
                    }
                    catch (Exception e)
                    {
                        Logger.logError(e);
                    }
                }
            }
        }
        else if( requestCode == 318 )
        {
            // The custom text screen returns "edit_text_path", which is forwarded under
            // "shayari_path" so the caller reads a single key.
            if( (resultCode == Activity.RESULT_OK) && (data != null) && (data.getExtras() != null) && (data.getExtras().containsKey( "edit_text_path" )) )
            {
                String filePath = data.getStringExtra( "edit_text_path" );
                if( filePath != null && filePath.length() != 0 )
                {
                    try
                    {
                        Intent intentResult = new Intent();
                        intentResult.putExtra("shayari_path", filePath);
                        setResult(Activity.RESULT_OK, intentResult);
                        finish();
                    }
                    catch (Exception e)
                    {
                        Logger.logError(e);
                    }
                }
            }
        }
    }

    /**
     * Clears the parsed data and detaches the adapter; errors are printed so super.onDestroy()
     * still runs.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            metaDataJson = null;
            metaType = null;
            metaData = null;
            categoryList.clear();
            adapter.clearCategories();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter( null );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
