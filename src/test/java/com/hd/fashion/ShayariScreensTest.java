/*
 * Drives the shayari type dialog, the category screen and the list screen, and checks what they
 * show, start, store and return. The dialog reads its categories from the "meta_data" preference,
 * which one test copies from the stub server's app_data.json. The category and list screens fetch
 * rows and save them through DatabaseHelper, and the tests read those rows back; rows saved
 * straight to the database also appear on the screens. Helpers build a screen with up to two
 * string extras, lay a RecyclerView out so a row's view exists, and pop the next
 * started-for-result intent.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.objects.ImageData;
import com.android.objects.ShayariCategoryData;
import com.android.objects.ShayariData;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.database.DatabaseHelper;
import com.hd.fashion.mehndi.designs.all.types.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The shayari dialog, its sub-category and list screens, against the stub content server's data. */
@RunWith(RobolectricTestRunner.class)
public class ShayariScreensTest {

    /**
     * The raw text keeps its "<br>"; the edit action returns it with a newline instead, while
     * favourites, clipboard and share texts carry it unchanged.
     */
    private static final String FIRST = "Your name on my palm,<br>your colour in my heart.";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Opened on the same application context the screens use, so rows they save are visible to
     * these assertions.
     */
    private final DatabaseHelper database = new DatabaseHelper(context);

    @Test
    public void typeDialogListsMetaDataCategoriesAndOpensEach() throws Exception {
        // The path is relative to the test's working directory; only the "meta_data" string from
        // the JSON file is stored as the preference.
        AppUtils.putString(context, "meta_data", new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/server/data/app_data.json")), "UTF-8")).getString("meta_data"));
        ShayariTypeDialogActivity dialog = Robolectric.buildActivity(ShayariTypeDialogActivity.class).setup().get();
        RecyclerView list = dialog.findViewById(R.id.list_category);
        // Three rows come from the meta data and the fourth is the add-text entry; in this data
        // "Love" is first.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Love", ((TextView) row(list, 0)).getText().toString());
        assertEquals(context.getString(R.string.title_add_text), ((TextView) row(list, 3)).getText().toString());

        row(list, 0).performClick();
        // Row 0 opens the category screen with parent id 17, while rows 1 and 2 open the list
        // directly, row 2 with category id -999, the same id that lists favourites further down.
        assertStarted(dialog, ShayariCategoryActivity.class, 319, "parent_id", "17");
        row(list, 1).performClick();
        assertStarted(dialog, ShayariListActivity.class, 319, "category_id", "30");
        row(list, 2).performClick();
        assertStarted(dialog, ShayariListActivity.class, 319, "category_id", "-999");
        row(list, 3).performClick();
        // The editor is started with its own request code and no "editor_text_arg", so the
        // expected value is null.
        Intent editor = assertStarted(dialog, CustomKeyboardActivity.class, 318, "editor_text_arg", null);

        // The editor's "edit_text_path" result comes back from the dialog as "shayari_path", with
        // RESULT_OK, and the dialog finishes.
        shadowOf(dialog).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("edit_text_path", "My own words"));
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals("My own words", shadowOf(dialog).getResultIntent().getStringExtra("shayari_path"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void categoryScreenFetchesStoresAndHandsTheChosenShayariBack() throws Exception {
        ShayariCategoryActivity screen = start(ShayariCategoryActivity.class, "parent_id", "17", null, null);
        final RecyclerView list = screen.findViewById(R.id.list_category);
        // The two server categories appear in the list and are also saved under parent id 17.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2, 10));
        assertEquals(2, database.getShayariCategoryData("17").size());

        row(list, 0).performClick();
        // Opening the first category passes its own id, 18, as "category_id" and keeps 17 as
        // "parent_id".
        Intent opened = assertStarted(screen, ShayariListActivity.class, 319, "category_id", "18");
        assertEquals("17", opened.getStringExtra("parent_id"));
        // The list screen's chosen text is passed straight through as this screen's result.
        shadowOf(screen).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra("shayari_path", "chosen"));
        assertEquals("chosen", shadowOf(screen).getResultIntent().getStringExtra("shayari_path"));
    }

    @Test
    public void storedRowsAreListedWithoutTheServer() throws Exception {
        ShayariCategoryData category = new ShayariCategoryData();
        category.id = "56";
        category.name = "Stored";
        category.parent_id = "55";
        // Both rows are saved directly, one category under parent 55 and one shayari under
        // category 56, so what the screens show here comes from the database.
        database.saveShayariCategoryData(category, "55");
        database.saveShayariData(shayari("5601", "Kept here"), "56", "55");

        ShayariCategoryActivity categories = start(ShayariCategoryActivity.class, "parent_id", "55", null, null);
        RecyclerView categoryList = categories.findViewById(R.id.list_category);
        assertTrue(TestSupport.waitFor(() -> categoryList.getAdapter().getItemCount() == 1, 10));
        assertEquals("Stored", ((TextView) row(categoryList, 0)).getText().toString());

        ShayariListActivity shayaris = start(ShayariListActivity.class, "category_id", "56", "parent_id", "55");
        RecyclerView list = shayaris.findViewById(R.id.list_shayari);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1, 10));
        assertEquals("Kept here", ((TextView) row(list, 0).findViewById(R.id.txt_shayari)).getText().toString());
    }

    /** The ideas' stored images follow the same rule. */
    @Test
    public void aStoryOrIdeaListedUnderTwoCategoriesIsStoredUnderBoth() {
        // The same story id 1801 and idea id 101 are saved under categories 18 and 19 with parent
        // 17; each category still returns one row, so a later save for another category does not
        // replace the first.
        ShayariData story = new ShayariData();
        story.story_id = "1801";
        ImageData idea = new ImageData();
        idea.id = "101";
        String[] categories = {"18", "19"};
        for (String category : categories) {
            database.saveShayariData(story, category, "17");
            database.saveIdeasImageData(idea, category, "17");
        }
        for (String category : categories) {
            assertEquals(1, database.getShayariData(category, "17").size());
            assertEquals(1, database.getIdeasImageData(category, "17").size());
        }
    }

    @Test
    public void listFetchesStoresAndReturnsAShayariAsPlainText() throws Exception {
        ShayariListActivity screen = start(ShayariListActivity.class, "category_id", "18", "parent_id", "17");
        RecyclerView list = screen.findViewById(R.id.list_shayari);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2, 10));
        assertEquals(2, database.getShayariData("18", "17").size());

        // The edit button finishes with RESULT_OK and turns the stored "<br>" into a newline,
        // giving plain text.
        row(list, 0).findViewById(R.id.img_edit_shayari).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Your name on my palm,\nyour colour in my heart.",
                shadowOf(screen).getResultIntent().getStringExtra("shayari_path"));
    }

    @Test
    public void favouriteOnAndOffIsKeptAndListedUnderFavourites() throws Exception {
        ShayariListActivity screen = start(ShayariListActivity.class, "category_id", "18", "parent_id", "17");
        RecyclerView list = screen.findViewById(R.id.list_shayari);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2, 10));
        // One click stores the first row as a favourite with its raw title.
        row(list, 0).findViewById(R.id.img_favourite).performClick();
        assertEquals(1, database.getShayariFavouriteData().size());
        assertEquals(FIRST, database.getShayariFavouriteData().get(0).title);

        // A list opened with category id -999 and no parent shows the favourites; clicking the
        // heart there removes the row, and the favourite lookup for id 1801 with that title then
        // reports false.
        ShayariListActivity favourites = start(ShayariListActivity.class, "category_id", "-999", null, null);
        RecyclerView favouriteList = favourites.findViewById(R.id.list_shayari);
        assertTrue(TestSupport.waitFor(() -> favouriteList.getAdapter().getItemCount() == 1, 10));
        row(favouriteList, 0).findViewById(R.id.img_favourite).performClick();
        assertTrue(database.getShayariFavouriteData().isEmpty());
        assertFalse(database.isShayariFavouriteExists(shayari("1801", FIRST)));
    }

    @Test
    public void copyShareAndWhatsAppCarryTheShayari() throws Exception {
        ShayariListActivity screen = start(ShayariListActivity.class, "category_id", "18", "parent_id", "17");
        RecyclerView list = screen.findViewById(R.id.list_shayari);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2, 10));
        ShadowActivity shadow = shadowOf(screen);

        row(list, 0).findViewById(R.id.img_copy_to_clipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard receives the raw stored text, "<br>" included.
        assertEquals(FIRST, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(list, 0).findViewById(R.id.img_share).performClick();
        // The share button starts a chooser; its EXTRA_INTENT is a send intent whose text begins
        // with the shayari followed by " From:\n".
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(FIRST + " From:\n"));

        row(list, 0).findViewById(R.id.img_share_whatup).performClick();
        // Without the messaging app's package registered, nothing is started and the install-first
        // toast appears.
        assertEquals(null, shadow.getNextStartedActivity());
        assertEquals(context.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(context.getPackageManager()).installPackage(whatsApp);
        row(list, 0).findViewById(R.id.img_share_whatup).performClick();
        send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        // Once the package is registered, the send intent targets it, and the text uses a
        // different separator, "\n From : ".
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(FIRST + "\n From : "));
    }

    @Test
    public void emptyListsShowTheirMessage() throws Exception {
        // Category 404 yields no rows, so imgNoMedia becomes visible with the no-data text; an
        // empty favourites list shows the no-favourites text instead.
        ShayariListActivity unknown = start(ShayariListActivity.class, "category_id", "404", "parent_id", "17");
        TextView empty = unknown.findViewById(R.id.imgNoMedia);
        assertTrue(TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE, 10));
        assertEquals(context.getString(R.string.no_data_found), empty.getText().toString());

        ShayariListActivity favourites = start(ShayariListActivity.class, "category_id", "-999", null, null);
        TextView none = favourites.findViewById(R.id.imgNoMedia);
        assertTrue(TestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE, 10));
        assertEquals(context.getString(R.string.no_favourite_data), none.getText().toString());
    }

    private static <T extends Activity> T start(Class<T> type, String key, String value, String key2, String value2) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value);
        // The second extra is added only when key2 is non-null; value2 itself may be null.
        if (key2 != null) {
            intent.putExtra(key2, value2);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // Idling first lets pending adapter updates run, and the fixed 480 by 2000 layout creates
        // view holders for the rows. Without a layout, findViewHolderForAdapterPosition would
        // return null and the itemView access would throw.
        TestSupport.idle(10);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent assertStarted(Activity from, Class<?> type, int request, String key, String value) {
        // Each call consumes one recorded intent; a null value asserts that the extra is absent.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        assertEquals(value, started.intent.getStringExtra(key));
        return started.intent;
    }

    private static ShayariData shayari(String id, String title) {
        ShayariData data = new ShayariData();
        data.story_id = id;
        data.title = title;
        return data;
    }
}
