package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.database.DatabaseHelper;
import com.hd.fashion.mehndi.designs.all.types.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The pickers' branches: no categories, an empty list, offline and a failed category request.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerRulesTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutCategoriesTheFlatListShowsAndAnEmptyListShowsTheNoMediaText() {
        AppUtils.putString(app, "meta_data", "{\"tattoosDatas\":[\"assets://border_00.png\"]}");
        TattoosActivity tattoos = PickersTest.start(TattoosActivity.class, new Intent(app, TattoosActivity.class));
        assertEquals(View.GONE, tattoos.findViewById(R.id.list_tattoos_category).getVisibility());
        assertEquals(Collections.singletonList("assets://border_00.png"), PickersTest.tags(tattoos.findViewById(R.id.list_tattoos)));
        assertEquals(View.GONE, tattoos.findViewById(R.id.imgNoMedia).getVisibility());

        StickerActivity stickers = PickersTest.start(StickerActivity.class, new Intent(app, StickerActivity.class));
        assertEquals(View.VISIBLE, stickers.findViewById(R.id.imgNoMedia).getVisibility());
    }

    @Test
    public void offlineACategoryNotStoredShowsTheConnectionAlert() throws Exception {
        AppUtils.putString(app, "meta_data", "{\"background_categoryDatas\":[{\"category_id\":\"nature\",\"category_name\":\"Nature\",\"dir_path\":\"backgrounds/\"}]}");
        SplashDataTest.goOffline();
        PickersTest.start(BackgroundActivity.class, new Intent(app, BackgroundActivity.class));
        assertTrue(TestSupport.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null;
        }, 10));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.msg_connection_not_available), message.getText().toString());
    }

    @Test
    public void twoStoredCategoriesTappedQuicklyShowOnlyTheSecond() throws Exception {
        AppUtils.putString(app, "meta_data", "{\"tattoos_categoryDatas\":["
                + "{\"category_id\":\"arabic\",\"category_name\":\"Arabic\"},{\"category_id\":\"floral\",\"category_name\":\"Floral\"}]}");
        new DatabaseHelper(app).saveDirectoryData("arabic", "arabic.png");
        new DatabaseHelper(app).saveDirectoryData("floral", "floral.png");
        TattoosActivity tattoos = PickersTest.start(TattoosActivity.class, new Intent(app, TattoosActivity.class));
        RecyclerView list = tattoos.findViewById(R.id.list_tattoos);
        assertTrue(PickersTest.count(list, 1));

        // Both database reads run before either category is shown.
        List<Runnable> reads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(reads::add);
        PickersTest.tap(tattoos.findViewById(R.id.list_tattoos_category), 0);
        PickersTest.tap(tattoos.findViewById(R.id.list_tattoos_category), 1);
        for (Runnable read : reads) read.run();
        TestSupport.idle(100);
        assertEquals(Collections.singletonList("floral.png"), PickersTest.tags(list));
    }

    @Test
    public void aFailedCategoryIsNotStoredOrShownWithTheImagesOfTheCategoryBefore() throws Exception {
        // The server answers a folder name with a NUL character by closing the connection.
        AppUtils.putString(app, "meta_data", "{\"tattoos_categoryDatas\":["
                + "{\"category_id\":\"arabic\",\"category_name\":\"Arabic\",\"dir_path\":\"tattoos/\"},"
                + "{\"category_id\":\"broken\\u0000\",\"category_name\":\"Broken\",\"dir_path\":\"tattoos/\"}]}");
        TattoosActivity tattoos = PickersTest.start(TattoosActivity.class, new Intent(app, TattoosActivity.class));
        RecyclerView list = tattoos.findViewById(R.id.list_tattoos);
        assertTrue(PickersTest.count(list, 2));

        PickersTest.tap(tattoos.findViewById(R.id.list_tattoos_category), 1);
        assertTrue(TestSupport.waitFor(() -> tattoos.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE, 30));
        TestSupport.idle(1000);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(Collections.emptyList(), new DatabaseHelper(app).getDirectoryImagePaths("broken\u0000"));
        assertEquals(Arrays.asList(PickersTest.BASE + "tattoos/arabic/arabic_1.png", PickersTest.BASE + "tattoos/arabic/arabic_2.png"),
                new DatabaseHelper(app).getDirectoryImagePaths("arabic"));
    }
}
