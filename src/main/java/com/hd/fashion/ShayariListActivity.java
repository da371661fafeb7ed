/*
 * Shows the shayari texts of one category and lets the user share, copy, favourite or pick one,
 * returning its plain text to the caller. onCreate reads the intent extras, wires the adapter's
 * click handler and starts LoadShayariTask, which reads favourites or stored items from
 * DatabaseHelper off the main thread. If a normal category has nothing stored, fetchShayari posts
 * to the server and ShayariResponseHandler keeps the body in jsonResponse. Its onFinish starts
 * ParseShayariTask, which parses the body with Gson, stores each item and refills shayariList.
 * Both tasks end in refreshList, which hands the shared shayariList to the adapter and toggles the
 * empty view.
 */
package com.hd.fashion;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.ShayariData;
import com.android.objects.ShayariDataList;
import com.google.gson.Gson;
import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppShareHelper;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.adapters.ShayariAdapter;
import com.hd.fashion.analytics.AnalyticsTracker;
import com.hd.fashion.api.ApiUrls;
import com.hd.fashion.database.DatabaseHelper;
import cz.msebera.android.httpclient.Header;
import com.hd.fashion.mehndi.designs.all.types.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.hd.fashion.typetoken.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Extends AdActivity, which supplies getHostActivity, permissionHelper, startActivityWithAd,
 * loadBannerAd and processDirectAdIfNeeded used below.
 */
public class ShayariListActivity extends AdActivity
{
    private String logTag = getClass().getSimpleName();
    private RecyclerView            recyclerView;
    private ShayariAdapter         adapter;
    private TextView                emptyView;

    /**
     * Falls back to "17" when the caller sends no parent_id; it is passed with categoryId to every
     * database read and save of normal items.
     */
    private String parentId;
    /**
     * The value "-999" selects stored favourites instead of a server category; any other value is
     * sent to the server and used as the database key.
     */
    private String      categoryId;
    /**
     * Used from the UI thread on favourite toggles and from the background threads of both tasks.
     */
    private DatabaseHelper dbHelper = new DatabaseHelper( getHostActivity() );
    /**
     * One list is shared by the tasks, the click handler and the adapter: LoadShayariTask appends
     * to it, ParseShayariTask clears and refills it, and refreshList passes this same reference to
     * the adapter.
     */
    private ArrayList<ShayariData> shayariList = new ArrayList<>();

    /**
     * Kept so a later fetch can cancel requests still running for this activity before starting a
     * new client.
     */
    private AsyncHttpClient        dataRequest;
    private Type                responseType;
    private ShayariDataList shayariDataList;
    /**
     * Written by onSuccess and read by ParseShayariTask; it stays null when the request fails, so
     * parsing then does nothing.
     */
    private String               jsonResponse;
    /**
     * Created on the first show request and reused for later shows.
     */
    private Dialog              progressDialog;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_shayari_list );

        if( getSupportActionBar() != null )
        {
            getSupportActionBar().hide();
        }

        // Every getExtras() call is guarded, so a launch with no extras takes the default
        // branches.
        if( getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey( "parent_id" ) )
        {
            parentId = getIntent().getExtras().getString("parent_id");
        }
        else
        {
            parentId = "17";
        }

        if( getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey( "category_id" ) )
        {
            categoryId = getIntent().getExtras().getString("category_id");
        }
        else
        {
            // finish() only queues closing, so the rest of onCreate still runs with categoryId
            // null; the later "-999" checks test for null before comparing.
            finish();
        }
        Logger.log(logTag, "parent_id:"+parentId);
        Logger.log(logTag, "category_id:"+categoryId);
        AnalyticsTracker.trackScreen( getHostActivity(), "Shayari List" );

        // Besides showing the no-data message, this view converts an item's HTML title to plain
        // text in the edit and select click paths.
        emptyView = (TextView) findViewById( R.id.imgNoMedia );
        emptyView.setVisibility( View.GONE );

        recyclerView = (RecyclerView) findViewById( R.id.list_shayari );
        recyclerView.setLayoutManager( new LinearLayoutManager( getHostActivity(), LinearLayoutManager.VERTICAL, false ) );

        adapter = new ShayariAdapter( getHostActivity() );
        recyclerView.setAdapter( adapter );
        // Each clickable child carries its ShayariData as the view tag, and the action is chosen
        // by the clicked view's id; a missing tag makes the click do nothing.
        adapter.setOnShayariClickListener( new ShayariAdapter.OnShayariClickListener()
        {
            @Override
            public void onItemClick( int position, View view )
            {
                ShayariData  shayariData = (ShayariData) view.getTag();
                if( shayariData != null )
                {
                    if( view.getId() == R.id.img_share )
                    {
                        copyAndShare( shayariData );
                    }
                    else if( view.getId() == R.id.img_share_whatup )
                    {
                        // Targeted sharing is tried only when that package is installed; otherwise
                        // the user gets a message and nothing is shared.
                        if( AppUtils.isAppInstalled( getHostActivity(), "com.whatsapp" ) )
                        {
                            shareToWhatsApp( shayariData );
                        }
                        else
                        {
                            permissionHelper.showMessage( getHostActivity(), getString( R.string.msg_install_application_first ) );
                        }
                    }
                    else if( view.getId() == R.id.img_edit_shayari )
                    {
                        try
                        {
                            // From API 24 Html.fromHtml takes a mode flag; older devices use the
                            // one-argument form.
                            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
                            {
                                emptyView.setText( Html.fromHtml( shayariData.title, Html.FROM_HTML_MODE_LEGACY ) );
                            }
                            else
                            {
                                emptyView.setText( Html.fromHtml( shayariData.title ) );
                            }
                            // The HTML is stripped by reading back the TextView's text, so the
                            // caller gets plain text under "shayari_path";
                            // ShayariTypeDialogActivity forwards this key to its own caller.
                            Intent intentResult = new Intent();
                            intentResult.putExtra("shayari_path", emptyView.getText().toString() );
                            setResult( Activity.RESULT_OK, intentResult );
                            finish();
                        }
                        catch ( Exception e )
                        {
                            Logger.logException( e );
                        }
                    }
                    else if( view.getId() == R.id.img_favourite )
                    {
                        // The database, not the in-memory flag, decides the current state, so a
                        // favourite saved elsewhere still toggles correctly.
                        if( dbHelper.isShayariFavouriteExists( shayariData ) )
                        {
                            shayariData.is_favourite = false;
                            dbHelper.deleteShayariFavouriteData( shayariData );
                        }
                        else
                        {
                            shayariData.is_favourite = true;
                            dbHelper.saveShayariFavouriteData( shayariData );
                        }
                        // Writes the item back at the adapter's position and re-renders so the row
                        // shows the new flag; in the favourites list a removed item stays visible
                        // until the screen is reloaded.
                        shayariList.set( position, shayariData );
                        refreshList();
                    }
                    else if(view.getId() == R.id.img_copy_to_clipboard) {
                        try
                        {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies the raw title, HTML markup included, unlike the edit and
                            // select paths, which convert it to plain text first.
                            ClipData clip = ClipData.newPlainText("text", shayariData.title);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getApplicationContext(), "Text copied to clipboard.\nPlease use Long Press to paste it any where you want.", Toast.LENGTH_SHORT).show();
                        } catch (Exception e)
                        {
                            Logger.logError(e);
                        }
                    }
                    else if( view.getId() == R.id.lay_my_shayari )
                    {
                        // Same result path as the edit button: the item's plain text is returned
                        // under "shayari_path" and the screen closes.
                        try
                        {
                            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
                            {
                                emptyView.setText( Html.fromHtml( shayariData.title, Html.FROM_HTML_MODE_LEGACY ) );
                            }
                            else
                            {
                                emptyView.setText( Html.fromHtml( shayariData.title ) );
                            }
                            Intent intentResult = new Intent();
                            intentResult.putExtra("shayari_path", emptyView.getText().toString() );
                            setResult( Activity.RESULT_OK, intentResult );
                            finish();
                        }
                        catch ( Exception e )
                        {
                            Logger.logException( e );
                        }
                    }
                }
            }
        });

        // Ads are requested only when a network is available; the list loads either way.
        if( AppUtils.isNetworkAvailable( getHostActivity() ) )
        {
            loadBannerAd();
            processDirectAdIfNeeded();
        }

        // Emptied before LoadShayariTask, because that task appends with addAll rather than
        // replacing.
        shayariList.clear();
        // "-999" is the favourites category
        if( categoryId != null && categoryId.equalsIgnoreCase( "-999" ) )
        {
            // Only the message is set here; refreshList decides whether the view is shown.
            emptyView.setText( getString( R.string.no_favourite_data ) );
        }
        else
        {
            emptyView.setText( getString( R.string.no_data_found ) );
        }
        new LoadShayariTask().execute();
    }

    /**
     * Runs on the UI thread: it shows the empty view for a null or empty list, hides it otherwise,
     * then gives the adapter shayariList; any exception is logged and the screen stays as it was.
     */
    private void refreshList()
    {
        try
        {
            if( (shayariList != null) && ( shayariList.size() > 0 ) )
            {
                if( emptyView.getVisibility() == View.VISIBLE )
                {
                    emptyView.setVisibility( View.GONE );
                }
            }
            else
            {
                if( emptyView.getVisibility() == View.GONE )
                {
                    emptyView.setVisibility( View.VISIBLE );
                }
            }
            adapter.setShayaris( shayariList );
        }
        catch ( Exception e )
        {
            Logger.logException( e );
        }
    }

    /**
     * Offline it only shows an alert, and nothing is copied. Online it copies the title, then
     * opens an untargeted share chooser with the title followed by " From:" and the app link.
     */
    public void copyAndShare(ShayariData data) {
        if (!AppUtils.isNetworkAvailable(getHostActivity()))
        {
            permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
        else
        {
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", data.title);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), "Text Copied \nPlease use Long Press to Paste it any where you want.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Logger.logError(e);
            }
            // A null package leaves the intent untargeted, so the chooser lists every app that
            // accepts plain text.
            shareText(data.title + " From:\n" + AppShareHelper.appShortLink, null);
        }
    }

    /**
     * Offline shows the same alert; online shares the title plus link with the package name
     * checked in the click handler, so only that app receives it.
     */
    public void shareToWhatsApp(ShayariData data)
    {
        if( !AppUtils.isNetworkAvailable( getHostActivity() ) )
        {
            permissionHelper.showAlert( getHostActivity(), getString( R.string.title_connection ), getString( R.string.msg_connection_not_available ), false );
        }
        else
        {
            shareText(data.title + "\n From : " + AppShareHelper.appShortLink, "com.whatsapp");
        }
    }

    /**
     * Builds an ACTION_SEND plain-text intent with the app name as subject. A null or empty
     * packageName leaves it untargeted. The chooser is started with requestCodeOne so
     * onActivityResult can react when it returns.
     */
    public void shareText( String shareText, String packageName )
    {
        try
        {
            Intent shareIntent = new Intent( android.content.Intent.ACTION_SEND );
            shareIntent.setType( "text/plain" );
            shareIntent.putExtra( android.content.Intent.EXTRA_SUBJECT, getString( R.string.app_name ) );
            shareIntent.putExtra( android.content.Intent.EXTRA_TEXT, shareText);
            if( packageName != null && packageName.length() != 0 )
            {
                AppUtils.setTargetPackage(getHostActivity(), shareIntent, packageName);
            }
            startActivityWithAd( getHostActivity(), Intent.createChooser(shareIntent, "Share On..."), AppConstants.requestCodeOne);
        }
        catch ( Exception e )
        {
            Logger.logException( e );
        }
    }

    /**
     * true shows the dialog, creating it only once; false cancels and hides it if it exists.
     * Errors in either branch are only logged, so a dialog failure never stops loading.
     */
    private void showProgressDialog( boolean isLoading )
    {
        if( isLoading )
        {
            try
            {
                if( progressDialog == null )
                {
                    progressDialog = new Dialog( AppUtils.getDialogContext( getHostActivity() ));
                    progressDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
                    progressDialog.setContentView( R.layout.custom_dialog_progress );
                    progressDialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
                    // Not cancelable, so the user cannot dismiss it while loading; only a later
                    // call with false or onActivityResult closes it.
                    progressDialog.setCancelable( false );
                }

                // Several steps in one load ask to show it, such as the request start and
                // ParseShayariTask.onPreExecute, so it is shown only when not already visible.
                if( !progressDialog.isShowing() )
                {
                    progressDialog.show();
                }
            }
            catch ( Exception e )
            {
                try
                {
                    Logger.logException( e );
                }
                catch ( Exception e1 )
                {
                    Logger.logException( e1 );
                }
            }
        }
        else
        {
            try
            {
                if( progressDialog != null )
                {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
            catch ( Exception e )
            {
                try
                {
                    Logger.logException( e );
                }
                catch ( Exception e1 )
                {
                    Logger.logException( e1 );
                }
            }
        }
    }

    /**
     * Offline shows an alert and sends nothing. Otherwise it builds the request parameters for
     * categoryId and replaces any earlier client with a new configured one before posting to the
     * shayari URL.
     */
    private void fetchShayari()
    {
        if( AppUtils.isNetworkAvailable( getHostActivity() ) )
        {
            try
            {
                RequestParams requestParams = ApiUrls.buildShayariParams( getHostActivity(), categoryId );
                if( dataRequest != null )
                {
                    // Cancelling first keeps an older request's response from writing jsonResponse
                    // after the new one starts.
                    dataRequest.cancelRequests( getHostActivity(), true );
                }
                dataRequest = new AsyncHttpClient();
                AppUtils.configureClient( getHostActivity(), dataRequest, true );
                dataRequest.post( getHostActivity(), ApiUrls.getShayariUrl( getHostActivity() ), requestParams, new ShayariResponseHandler() );
            }
            catch ( Exception e )
            {
                Logger.logException( e );
            }
        }
        else
        {
            permissionHelper.showAlert( getHostActivity(), getString( R.string.title_connection ), getString( R.string.msg_connection_not_available ), false );
        }
    }

    /**
     * Any returning activity closes the progress dialog and open alert; only the share chooser's
     * request code starts the ad check.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        try
        {
            showProgressDialog( false );
            permissionHelper.dismissAlert();
        }
        catch ( Exception e )
        {
            Logger.logException( e );
        }
        if ( requestCode == AppConstants.requestCodeOne )
        {
            processDirectAdIfNeeded();
        }
    }

    /**
     * Drops parsed data and detaches the adapter; errors are printed so super.onDestroy() still
     * runs.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            jsonResponse = null;
            responseType = null;
            shayariDataList = null;
            adapter.clearShayaris();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter( null );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Requests the progress dialog when the request starts and hands the response body over for
     * parsing through the shared jsonResponse field.
     */
    private class ShayariResponseHandler extends AsyncHttpResponseHandler
    {
        @Override
        public void onStart()
        {
            super.onStart();
            showProgressDialog( true );
        }

        @Override
        public void onSuccess( int statusCode, Header[] headers, byte[] responseBody )
        {
            try
            {
                // Only decodes and keeps the body; parsing waits for onFinish so it happens on a
                // background thread.
                jsonResponse = new String( responseBody, "UTF-8" );
                if( jsonResponse.length() > 0 )
                {
                    Logger.log( logTag, "ShayariResponceHandler response:"+ jsonResponse);
                }
            }
            catch ( Exception e )
            {
                Logger.logException( e );
            }
        }

        @Override
        public void onFinish()
        {
            // The async client calls onFinish after both success and failure, so ParseShayariTask
            // always runs. After a failure jsonResponse is still null, and the task only closes
            // the dialog and refreshes, showing the empty view.
            super.onFinish();
            Logger.log( logTag, "onFinish:Call" );
            new ParseShayariTask().execute();
        }

        @Override
        public void onFailure( int statusCode, Header[] headers, byte[] responseBody, Throwable error )
        {
            try
            {
                // Closes the dialog early; ParseShayariTask will show and close it again.
                Logger.log( logTag, "error:"+error.getMessage() );
                showProgressDialog( false );
            }
            catch ( Exception e )
            {
                Logger.logException( e );
            }
        }
    }

    /**
     * Parses jsonResponse in the background and stores the items; onPostExecute then refreshes the
     * list on the UI thread.
     */
    private class ParseShayariTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            Logger.log( logTag, "onPreExecute:Call" );
            showProgressDialog( true );
        }

        @Override
        protected Void doInBackground( Void... voids )
        {
            try
            {
                if( jsonResponse != null && jsonResponse.length() > 0 )
                {
                    responseType = new TypeToken<ShayariDataList>(){}.getType();
                    shayariDataList = new Gson().fromJson( jsonResponse, responseType );
                    // Only a body with statuscode 1 changes the list; any other code, or a parse
                    // exception caught below, leaves shayariList as it was.
                    if( ( shayariDataList != null ) && ( shayariDataList.statuscode == 1 ) )
                    {
                        if( ( shayariDataList.shayariDatas != null ) && !shayariDataList.shayariDatas.isEmpty() )
                        {
                            // Cleared only when the payload has items, so an empty server list
                            // keeps the current contents.
                            shayariList.clear();
                            for( int i = 0; i < shayariDataList.shayariDatas.size(); i++ )
                            {
                                // Each item is saved under the current category and parent, so the
                                // next visit finds it through LoadShayariTask without a network
                                // call; its favourite flag is then read back from the database.
                                dbHelper.saveShayariData( shayariDataList.shayariDatas.get( i ), categoryId, parentId );
                                shayariDataList.shayariDatas.get( i ).is_favourite = dbHelper.isShayariFavouriteExists( shayariDataList.shayariDatas.get( i ) );
                                shayariList.add( shayariDataList.shayariDatas.get( i ) );
                            }
                        }
                    }
                }
            }
            catch ( Exception e )
            {
                Logger.logException( e );
            }
            return null;
        }

        @Override
        protected void onPostExecute( Void aVoid )
        {
            super.onPostExecute( aVoid );
            Logger.log(logTag, "onPostExecute:Call");
            showProgressDialog( false );
            refreshList();
        }
    }

    /**
     * First step of every load: reads the local database in the background, then decides in
     * onPostExecute whether the server must be asked.
     */
    private class LoadShayariTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showProgressDialog( true );
        }

        @Override
        protected Void doInBackground( Void... voids )
        {
            try
            {
                if( (categoryId != null) && (categoryId.equalsIgnoreCase( "-999" ) ) )
                {
                    // Favourites come only from the database; their is_favourite flags are not
                    // recomputed here.
                    shayariList.addAll( dbHelper.getShayariFavouriteData() );
                }
                else
                {
                    shayariList.addAll( dbHelper.getShayariData( categoryId, parentId ) );
                    Logger.log(logTag, "shayariDatas:"+ shayariList.size());
                    if( shayariList.size() > 0 )
                    {
                        // Each stored item is checked against the favourites table so the rows
                        // show the right flag.
                        for( int i = 0; i < shayariList.size(); i++ )
                        {
                            shayariList.get( i ).is_favourite = dbHelper.isShayariFavouriteExists( shayariList.get( i ) );
                        }
                    }
                }
            }
            catch ( Exception e )
            {
                Logger.logException( e );
            }
            return null;
        }

        @Override
        protected void onPostExecute( Void aVoid )
        {
            super.onPostExecute( aVoid );
            showProgressDialog( false );
            try
            {
                // Favourites never trigger a server fetch; an empty favourites list simply shows
                // the no_favourite_data message.
                if( (categoryId != null) && ( categoryId.equalsIgnoreCase( "-999" ) ) )
                {
                    refreshList();
                }
                else if( shayariList.size() > 0 )
                {
                    refreshList();
                }
                else
                {
                    // Nothing stored locally yet, fetch from the server
                    fetchShayari();
                }
            }
            catch ( Exception e )
            {
                Logger.logException( e );
            }
        }
    }
}
