/*
 * Covers the ideas screens on the data the app loads. MyIdeasTypeDialogActivity lists the
 * categories stored under meta_data; a parent category opens MyIdeasActivity directly, and any
 * other opens MyIdeasCategoryActivity with its subcategories. MyIdeasActivity loads ideas a page
 * at a time, stores them and their total count through DatabaseHelper, and opens a full-image
 * dialog with download, share, set-as, buy and edit actions. click taps a view inside a
 * RecyclerView row and returns what that started, and ideas starts MyIdeasActivity and waits for a
 * given row count. Edit results travel back up through each screen's result.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.android.objects.ImageData;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.database.DatabaseHelper;
import com.hd.fashion.mehndi.designs.all.types.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;



@RunWith(RobolectricTestRunner.class)
public class IdeasTest {

    /**
     * Bridal has is_parent_id true and Arabic has false, and the first test shows that this flag
     * decides which screen each one opens.
     */
    private static final String META = "{\"ideas_category\":["
            + "{\"category_id\":\"1\",\"category_name\":\"Bridal\",\"is_parent_id\":true},"
            + "{\"category_id\":\"2\",\"category_name\":\"Arabic\",\"is_parent_id\":false}]}";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void pictures() {
        // Grants storage so that downloads can be written.
        TestSupport.grantStorage(RuntimeEnvironment.getApplication());
    }

    static RecyclerView.Adapter<?> adapter(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter();
    }

    /** Clicks the view viewId in the row and returns the intent the screen started. */
    static Intent click(Activity activity, int listId, int row, int viewId) {
        // Idling first lets the list lay out, so the row's view holder exists.
        TestSupport.idle(100);
        RecyclerView list = activity.findViewById(listId);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(viewId).performClick();
        TestSupport.idle(100);
        // Idles before reading, so the click's work is done; null if the click started nothing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next;
    }

    private MyIdeasActivity ideas(Intent intent, final int count) throws Exception {
        final MyIdeasActivity activity = Robolectric.buildActivity(MyIdeasActivity.class, intent).setup().get();
        // Passes only once the adapter holds exactly count rows.
        assertTrue(TestSupport.waitFor(() -> adapter(activity, R.id.list_my_ideas).getItemCount() == count, 10));
        return activity;
    }

    @Test
    public void categoriesLeadToStoredIdeas() throws Exception {
        AppUtils.putString(context, "meta_data", META);
        MyIdeasTypeDialogActivity type = Robolectric.buildActivity(MyIdeasTypeDialogActivity.class).setup().get();
        assertEquals(2, adapter(type, R.id.list_my_ideas_category).getItemCount());
        Intent bridal = click(type, R.id.list_my_ideas_category, 0, R.id.txt_ideas_category);
        assertEquals(MyIdeasActivity.class.getName(), bridal.getComponent().getClassName());
        // A parent category opens the ideas list with its own category_id as parent_id.
        assertEquals("1", bridal.getStringExtra("parent_id"));
        Intent arabic = click(type, R.id.list_my_ideas_category, 1, R.id.txt_ideas_category);
        assertEquals(MyIdeasCategoryActivity.class.getName(), arabic.getComponent().getClassName());

        final MyIdeasCategoryActivity category = Robolectric.buildActivity(MyIdeasCategoryActivity.class, arabic).setup().get();
        // Subcategories load asynchronously, and the two that load are also written to the
        // database under parent 2.
        assertTrue(TestSupport.waitFor(() -> adapter(category, R.id.list_ideas_category).getItemCount() == 2, 10));
        assertEquals(2, new DatabaseHelper(context).getIdeasCategoryData("2").size());
        Intent hand = click(category, R.id.list_ideas_category, 0, R.id.txt_ideas_category);
        // The first subcategory has id 21, with Arabic's id 2 as its parent.
        assertEquals("21", hand.getStringExtra("category_id"));
        assertEquals("2", hand.getStringExtra("parent_id"));

        MyIdeasActivity list = ideas(hand, 3);
        assertEquals(3, new DatabaseHelper(context).getIdeasImageData("21", "2").size());
        // All three ideas of 21 fit on the first page, so loading more is turned off.
        assertFalse(list.isLoadMoreEnabled());

        // An edit result is handed up towards the home screen.
        Intent edited = new Intent().putExtra("image_path", "u").putExtra("crop_path", "u");
        // receiveResult delivers the edit result to the category screen's onActivityResult as
        // though the ideas list had returned it.
        shadowOf(category).receiveResult(hand, Activity.RESULT_OK, edited);
        assertEquals("u", shadowOf(category).getResultIntent().getStringExtra("crop_path"));
        assertTrue(category.isFinishing());
    }

    /** Without extras (the home button's start) the stored category pages six at a time and stops at total_count. */
    @Test
    public void pagesSixAtATimeUntilTotalThenReadsBack() throws Exception {
        AppUtils.putString(context, "category_id", "1");
        // With no extras, the category comes from the stored category_id 1, and the first page
        // holds six.
        MyIdeasActivity first = ideas(new Intent(context, MyIdeasActivity.class), 6);
        TestSupport.idle(100);
        ((RecyclerView) first.findViewById(R.id.list_my_ideas)).scrollToPosition(5);
        // Scrolling to row 5, the last one loaded, fetches the next page, which adds one item and
        // reaches the total of 7.
        assertTrue(TestSupport.waitFor(() -> adapter(first, R.id.list_my_ideas).getItemCount() == 7, 10));
        TestSupport.idle(100);
        assertFalse(first.isLoadMoreEnabled());
        assertEquals(7, new DatabaseHelper(context).getIdeasImageData("1", "1").size());
        assertEquals(7, new DatabaseHelper(context).getIdeasCategoryTotalCount("1", "1"));

        // A new screen reads all seven back from the database and, already at the total, keeps
        // loading more off.
        MyIdeasActivity again = ideas(new Intent(context, MyIdeasActivity.class), 7);
        TestSupport.idle(100);
        assertFalse(again.isLoadMoreEnabled());
    }

    @Test
    public void failedPageAddsNothing() throws Exception {
        Intent intent = new Intent(context, MyIdeasActivity.class).putExtra("category_id", "1").putExtra("parent_id", "1");
        final MyIdeasActivity activity = ideas(intent, 6);
        // Replacing the private categoryId makes the next page request fail.
        ReflectionHelpers.setField(activity, "categoryId", "404");
        activity.loadNextPage();
        // waitFor returns false when the count never changes within its wait, which is what this
        // asserts.
        assertFalse(TestSupport.waitFor(() -> adapter(activity, R.id.list_my_ideas).getItemCount() != 6, 3));
    }

    @Test
    public void fullImageDialogActions() throws Exception {
        Intent intent = new Intent(context, MyIdeasActivity.class).putExtra("category_id", "21").putExtra("parent_id", "2");
        MyIdeasActivity activity = ideas(intent, 3);
        RecyclerView list = activity.findViewById(R.id.list_my_ideas);
        // The row's tag is the ImageData behind it, used later to check the saved paths.
        ImageData photo = (ImageData) list.findViewHolderForAdapterPosition(0).itemView.getTag();
        click(activity, R.id.list_my_ideas, 0, R.id.lay_my_ideas);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final ImageView image = dialog.findViewById(R.id.dialog_image);
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        assertTrue(TestSupport.waitFor(() -> image.getDrawable() != null, 10));

        // Download into the album's folder.
        dialog.findViewById(R.id.img_download).performClick();
        // Saving runs in the background, so the test waits on isImageSaved.
        assertTrue(TestSupport.waitFor(() -> AppUtils.isImageSaved(context, photo), 10));
        assertEquals(AppUtils.getSavedImagePath(photo), AppUtils.getSavedImagePaths().get(0));

        // The saved copy is shared offline, through the file provider.
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Taking the network away shows that sharing uses the saved copy.
        shadowOf(network).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.img_share).performClick();
        // Sharing is started for result as a wrapper, and the actual send intent is carried in its
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The authority is the package name plus .provider, so the stream is handed out by the
        // app's own file provider.
        assertEquals(context.getPackageName() + ".provider", stream.getAuthority());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing a package with this name lets the dedicated share button target it by
        // setPackage.
        shadowOf(context.getPackageManager()).installPackage(whatsapp);
        dialog.findViewById(R.id.img_share_whatup).performClick();
        send = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());

        // The network is restored before set-as, and its intent is read after an idle.
        shadowOf(network).setActiveNetworkInfo(online);
        dialog.findViewById(R.id.img_setimageas).performClick();
        TestSupport.idle(100);
        Intent setAs = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());

        // Once saved, the same button deletes after a confirmation.
        dialog.findViewById(R.id.img_download).performClick();
        // The confirmation dialog is taken from the private deleteDialog field and accepted with
        // its positive button.
        AlertDialog confirm = (AlertDialog) ReflectionHelpers.getField(activity, "deleteDialog");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        assertFalse(AppUtils.isImageSaved(context, photo));

        dialog.findViewById(R.id.img_buy).performClick();
        Intent buy = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), buy.getComponent().getClassName());
        // Buy opens the in-app WebViewActivity on a search-by-image address.
        assertTrue(buy.getStringExtra("web_url").startsWith("https://www.google.com/searchbyimage?"));

        dialog.findViewById(R.id.img_edit_image).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Edit returns the idea's local copy, named by its hash under images/ideas, as both
        // image_path and crop_path, then finishes.
        assertTrue(result.getStringExtra("image_path").endsWith("images/ideas/" + photo.hash + ".png"));
        assertEquals(result.getStringExtra("image_path"), result.getStringExtra("crop_path"));
        assertTrue(activity.isFinishing());
    }
}
