/*
 * Caches content in a local SQLite database managed by SQLiteOpenHelper: ideas categories and
 * their images, shayari categories, stories and favourites, and image paths grouped by a directory
 * category. Save methods first run a private existence query, which opens and closes the database
 * on its own. They then open it again to insert a new row or update the stored one. Readers build
 * a filtered query from escaped literals and copy each cursor row into a fresh data object.
 * Categories and favourites are keyed by id alone, while images and stories are keyed by id,
 * category and parent, so each listing must be read back with the same category and parent it was
 * saved under. Most failures are caught and logged, leaving the caller an empty or partial list,
 * false or zero; clearAllData lets them propagate.
 */
package com.hd.fashion.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.objects.IdeasCategoryData;
import com.android.objects.ImageData;
import com.android.objects.ShayariCategoryData;
import com.android.objects.ShayariData;
import com.google.gson.Gson;
import com.hd.fashion.ads.Logger;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Log tag for every Logger call in this class, taken from the runtime class, so a subclass
     * would log under its own simple name.
     */
    private String tag = getClass().getSimpleName();

    // Database Version
    private static final int DATABASE_VERSION = 4;
    // Database Name
    private static final String DATABASE_NAME = "Creative_Photo_Maker";
    // Table Names
    private static final String TABLE_IDEAS_CATEGORY = "Ideas_Category";
    private static final String TABLE_IDEAS_IMAGES = "Ideas_Images";

    private static final String TABLE_SHAYARI_CATEGORY = "Shayari_Category";
    private static final String TABLE_SHAYARI_WALLS = "Shayari_Walls";
    private static final String TABLE_SHAYARI_FAVOURITE = "Shayari_Favourite";
    private static final String TABLE_DIRECTORY_WALLS = "Directory_Walls";
    // Ideas Category
    private static final String IDEAS_CATEGORY_ID = "category_id";
    private static final String IDEAS_CATEGORY_SLUG = "category_slug";
    private static final String IDEAS_CATEGORY_NAME = "category_name";
    private static final String IDEAS_PARENT_ID = "parent_id";
    private static final String IDEAS_TOTAL_COUNT = "total_count";
    // Ideas Images
    private static final String IDEAS_IMAGES_ID = "id";
    private static final String IDEAS_IMAGES_NAME = "name";
    private static final String IDEAS_IMAGES_HASH = "hash";
    /**
     * Same column name as IDEAS_CATEGORY_ID, but in the images table it holds the category an
     * image was saved under and is part of that table's key.
     */
    private static final String IDEAS_IMAGES_IDEASCATEGORY_ID = "category_id";
    private static final String IDEAS_IMAGES_IDEAS_PARENT_ID = "parent_id";
    private static final String IDEAS_IMAGES_WIDTH = "width";
    private static final String IDEAS_IMAGES_HEIGHT = "height";
    // Shayari Category
    private static final String SHAYARI_CATEGORY_ID = "id";
    private static final String SHAYARI_CATEGORY_NAME = "name";
    private static final String SHAYARI_PARENT_ID = "parent_id";
    // Shayari Walls
    private static final String SHAYARI_STORY_ID = "story_id";
    private static final String SHAYARI_TITLE = "title";
    private static final String SHAYARI_IMAGE = "image";
    private static final String SHAYARI_SHORT_DESCRIPTION = "short_description";
    private static final String SHAYARI_DESCRIPTION = "description";
    private static final String SHAYARI_CATEGORY_ID_KEY = "category_id";
    private static final String SHAYARI_PARENT_ID_KEY = "parent_id";
    // Directory Key
    private static final String DIRECTORY_CATEGORY_ID_KEY = "category_id";
    private static final String DIRECTORY_IMAGE_PATH = "image_path";


    /**
     * Only records the name and version; the file is opened, and created or upgraded through
     * onCreate or onUpgrade, on the first getWritableDatabase or getReadableDatabase call, and the
     * null factory gives the default cursor.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id is not read by any method here, and nothing in the schema stops a
        // category and path pair from repeating, so saveDirectoryData's lookup is what keeps the
        // pairs unique.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DIRECTORY_WALLS + "(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DIRECTORY_CATEGORY_ID_KEY + " TEXT,"
                + DIRECTORY_IMAGE_PATH + " TEXT" + ")");

        // Keyed by category id alone, so there is one row per id whatever its parent; total_count
        // is kept as text and parsed back to an int by getIdeasCategoryTotalCount.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_IDEAS_CATEGORY + "(" + IDEAS_CATEGORY_ID + " INTEGER PRIMARY KEY,"
                + IDEAS_CATEGORY_SLUG + " TEXT,"
                + IDEAS_CATEGORY_NAME + " TEXT,"
                + IDEAS_TOTAL_COUNT + " TEXT,"
                + IDEAS_PARENT_ID + " TEXT" + ")");

        // An image is keyed by its id with its category and parent, as saving and lookup match
        // it, so the same image can be stored under several categories.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_IDEAS_IMAGES + "(" + IDEAS_IMAGES_ID + " INTEGER,"
                + IDEAS_IMAGES_NAME + " TEXT,"
                + IDEAS_IMAGES_HASH + " TEXT,"
                + IDEAS_IMAGES_IDEASCATEGORY_ID + " TEXT,"
                + IDEAS_IMAGES_IDEAS_PARENT_ID + " TEXT,"
                + IDEAS_IMAGES_WIDTH + " TEXT,"
                + IDEAS_IMAGES_HEIGHT + " TEXT,"
                + "PRIMARY KEY(" + IDEAS_IMAGES_ID + "," + IDEAS_IMAGES_IDEASCATEGORY_ID + "," + IDEAS_IMAGES_IDEAS_PARENT_ID + ")" + ")");

        // Keyed by id alone, so saveShayariCategoryData overwrites the parent of an id that is
        // already stored instead of adding a second row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SHAYARI_CATEGORY + "(" + SHAYARI_CATEGORY_ID + " INTEGER PRIMARY KEY,"
                + SHAYARI_CATEGORY_NAME + " TEXT,"
                + SHAYARI_PARENT_ID + " TEXT" + ")");

        // The parent column is declared with SHAYARI_PARENT_ID, but inserts write it through
        // SHAYARI_PARENT_ID_KEY. Both hold "parent_id", so the two constants must keep the same
        // value. A story is keyed with its category and parent, as saving and lookup match it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SHAYARI_WALLS + "(" + SHAYARI_STORY_ID + " INTEGER,"
                + SHAYARI_CATEGORY_ID_KEY + " TEXT,"
                + SHAYARI_PARENT_ID + " TEXT,"
                + SHAYARI_TITLE + " TEXT,"
                + SHAYARI_IMAGE + " TEXT,"
                + SHAYARI_SHORT_DESCRIPTION + " TEXT,"
                + SHAYARI_DESCRIPTION + " TEXT,"
                + "shayari_category" + " TEXT,"
                + "PRIMARY KEY(" + SHAYARI_STORY_ID + "," + SHAYARI_CATEGORY_ID_KEY + "," + SHAYARI_PARENT_ID + ")" + ")");

        // Favourites are keyed by story id alone, so a story marked from any category gets a
        // single favourite row; this table is not emptied by clearAllData, so favourites outlive a
        // cache clear.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SHAYARI_FAVOURITE + "(" + SHAYARI_STORY_ID + " INTEGER PRIMARY KEY,"
                + SHAYARI_TITLE + " TEXT,"
                + SHAYARI_IMAGE + " TEXT,"
                + SHAYARI_SHORT_DESCRIPTION + " TEXT,"
                + SHAYARI_DESCRIPTION + " TEXT,"
                + "shayari_category" + " TEXT" + ")");

    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.log(tag, "onUpgrade:oldVersion:" + oldVersion);
        Logger.log(tag, "onUpgrade:newVersion:" + newVersion);
        // Versions 1 to 3 are migrated. From 1, every table is dropped and rebuilt, so all
        // cached rows and favourites are lost. From 2, the directory table is rebuilt, and from 2
        // and 3 the ideas images and shayari stories, which were keyed by their id alone; the other
        // tables keep their rows. A new DATABASE_VERSION needs its own branch here.
        if (oldVersion == 1) {
            // Drop older table if existed
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_IDEAS_CATEGORY);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_IDEAS_IMAGES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHAYARI_FAVOURITE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHAYARI_CATEGORY);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHAYARI_WALLS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DIRECTORY_WALLS);
            // Create tables again
            onCreate(db);
        } else if (oldVersion == 2) {
            // From version 2 the directory table is only dropped here; 2 also matches the next
            // block, whose onCreate call builds it again.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DIRECTORY_WALLS);
        }
        if (oldVersion == 2 || oldVersion == 3) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_IDEAS_IMAGES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHAYARI_WALLS);
            // Creates again, with onCreate's statements, only the tables dropped above.
            onCreate(db);
        }
    }

    // Shayari Favourite Operations................................................
    public boolean isShayariFavouriteExists(ShayariData shayariData) {
        // Returns true when the favourites table has a row whose story id equals the escaped
        // literal. sqlEscapeString wraps the value in single quotes and doubles any inner quote,
        // and SQLite converts a numeric text such as '12' to match the integer key 12. An error
        // inside the try is logged and reads as false, which makes saveShayariFavouriteData
        // attempt an insert. The database is closed before returning, so the caller opens it
        // afresh.
        boolean isShayariFavouriteDataExists = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String selectQuery = "SELECT " + SHAYARI_STORY_ID + "  FROM " + TABLE_SHAYARI_FAVOURITE + " where " + SHAYARI_STORY_ID + "=" + DatabaseUtils.sqlEscapeString(shayariData.story_id);
            Logger.log(tag, "isShayariFavouriteDataExists:" + selectQuery);
            Cursor c = db.rawQuery(selectQuery, null);
            if (c != null && c.getCount() > 0) {
                Logger.log(tag, "isShayariFavouriteDataExists Count:" + c.getCount());
                isShayariFavouriteDataExists = true;
            }
            c.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        db.close();
        return isShayariFavouriteDataExists;
    }

    /**
     * Upsert of one favourite keyed by story id: an unknown id inserts every field, while a known
     * id rewrites title, image and both descriptions. For example, saving story "12" twice leaves
     * one row holding the text from the second call. The whole object is logged as JSON before the
     * check runs.
     */
    public void saveShayariFavouriteData(ShayariData shayariData) {
        Gson gson = new Gson();
        Logger.log(tag, "saveShayariFavouriteData::" + gson.toJson(shayariData, ShayariData.class));
        boolean isdataExists = isShayariFavouriteExists(shayariData);
        if (!isdataExists) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(SHAYARI_STORY_ID, shayariData.story_id);
                values.put(SHAYARI_TITLE, shayariData.title);
                values.put(SHAYARI_IMAGE, shayariData.image);
                values.put(SHAYARI_SHORT_DESCRIPTION, shayariData.short_description);
                values.put(SHAYARI_DESCRIPTION, shayariData.description);
                // SQLiteDatabase.insert reports a failed write, such as a key clash, as -1 instead
                // of throwing, so only this log shows the failure.
                long status = db.insert(TABLE_SHAYARI_FAVOURITE, null, values);
                if (status != -1) {
                    Logger.log(tag, "saveShayariFavouriteData inserted");
                } else {
                    Logger.log(tag, "saveShayariFavouriteData failed to insert");
                }
                db.close();
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(SHAYARI_TITLE, shayariData.title);
                cv.put(SHAYARI_IMAGE, shayariData.image);
                cv.put(SHAYARI_SHORT_DESCRIPTION, shayariData.short_description);
                cv.put(SHAYARI_DESCRIPTION, shayariData.description);
                // The key is not in cv, so an update cannot move a row to another story id; 0
                // means no row matched when the update ran.
                int updated = db.update(TABLE_SHAYARI_FAVOURITE, cv, SHAYARI_STORY_ID + " = ?", new String[]{String.valueOf(shayariData.story_id)});
                if (updated != 0) {
                    Logger.log(tag, "saveShayariFavouriteData updated");
                } else {
                    Logger.log(tag, "saveShayariFavouriteData failed to update");
                }
                db.close();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Deletes the favourite row with this story id; an id with no stored row deletes nothing and
     * raises no error.
     */
    public void deleteShayariFavouriteData(ShayariData shayariData) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.delete(TABLE_SHAYARI_FAVOURITE,
                    SHAYARI_STORY_ID + " = ?",
                    new String[]{String.valueOf(shayariData.story_id)});

            db.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Reads every favourite with no filter and no ORDER BY, so the list comes back in whatever
     * order SQLite returns. Each item is flagged as a favourite. If a step fails, the rows read
     * before the failure are still returned.
     */
    public ArrayList<ShayariData> getShayariFavouriteData() {
        ArrayList<ShayariData> shayariData = new ArrayList<ShayariData>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_SHAYARI_FAVOURITE;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ShayariData favourite = new ShayariData();
                    // Columns are looked up by name, so their declared order in onCreate does not
                    // matter; story_id comes back as a string even though the column is an INTEGER
                    // key.
                    favourite.story_id = cursor.getString(cursor.getColumnIndex(SHAYARI_STORY_ID));
                    favourite.title = cursor.getString(cursor.getColumnIndex(SHAYARI_TITLE));
                    favourite.image = cursor.getString(cursor.getColumnIndex(SHAYARI_IMAGE));
                    favourite.short_description = cursor.getString(cursor.getColumnIndex(SHAYARI_SHORT_DESCRIPTION));
                    favourite.description = cursor.getString(cursor.getColumnIndex(SHAYARI_DESCRIPTION));
                    favourite.is_favourite = true;
                    // Adding to list
                    shayariData.add(favourite);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return shayariData;
    }

    // Shayari Category Operations................................................
    private boolean isShayariCategoryExists(ShayariCategoryData shayariCategoryData) {
        // Looks up by category id only, so the parent passed to saveShayariCategoryData plays no
        // part, and an id stored under any parent counts as existing.
        boolean isShayariCategoryDataExists = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String selectQuery = "SELECT " + SHAYARI_CATEGORY_ID + "  FROM " + TABLE_SHAYARI_CATEGORY + " where " + SHAYARI_CATEGORY_ID + "=" + DatabaseUtils.sqlEscapeString(shayariCategoryData.id);
            Logger.log(tag, "isShayariCategoryDataExists:" + selectQuery);
            Cursor c = db.rawQuery(selectQuery, null);
            if (c != null && c.getCount() > 0) {
                Logger.log(tag, "isShayariCategoryDataExists Count:" + c.getCount());
                isShayariCategoryDataExists = true;
            }
            c.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        db.close();
        return isShayariCategoryDataExists;
    }

    /**
     * Upsert keyed by category id. For example, saving id "7" under parent "1" and then under
     * parent "2" leaves one row with parent "2", so getShayariCategoryData("1") stops listing it.
     */
    public void saveShayariCategoryData(ShayariCategoryData shayariCategoryData, String shayariParentId) {
        Gson gson = new Gson();
        Logger.log(tag, "saveShayariCategoryData::" + gson.toJson(shayariCategoryData, ShayariCategoryData.class));
        boolean isdataExists = isShayariCategoryExists(shayariCategoryData);
        if (!isdataExists) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(SHAYARI_CATEGORY_ID, shayariCategoryData.id);
                values.put(SHAYARI_CATEGORY_NAME, shayariCategoryData.name);
                values.put(SHAYARI_PARENT_ID, shayariParentId);
                long status = db.insert(TABLE_SHAYARI_CATEGORY, null, values);
                if (status != -1) {
                    Logger.log(tag, "saveShayariCategoryData inserted");
                } else {
                    Logger.log(tag, "saveShayariCategoryData failed to insert");
                }
                db.close();
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(SHAYARI_CATEGORY_NAME, shayariCategoryData.name);
                cv.put(SHAYARI_PARENT_ID, shayariParentId);
                int updated = db.update(TABLE_SHAYARI_CATEGORY, cv, SHAYARI_CATEGORY_ID + " = ?", new String[]{String.valueOf(shayariCategoryData.id)});
                if (updated != 0) {
                    Logger.log(tag, "saveShyariCategoryData updated");
                } else {
                    Logger.log(tag, "saveShyariCategoryData failed to update");
                }
                db.close();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Lists categories whose parent equals the escaped id, ordered by name with SQLite's default
     * binary collation, so names starting with a capital sort before those in lower case; no match
     * gives an empty list.
     */
    public ArrayList<ShayariCategoryData> getShayariCategoryData(String shayariParentId) {
        ArrayList<ShayariCategoryData> shayariCategoryData = new ArrayList<ShayariCategoryData>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_SHAYARI_CATEGORY + " where " + SHAYARI_PARENT_ID + "=" + DatabaseUtils.sqlEscapeString(shayariParentId) + " ORDER BY " + SHAYARI_CATEGORY_NAME + " ASC";
            SQLiteDatabase db = this.getWritableDatabase();
            // The values are inlined as escaped literals and the query has no ? placeholders, so
            // the empty argument array binds nothing.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ShayariCategoryData category = new ShayariCategoryData();
                    category.id = cursor.getString(cursor.getColumnIndex(SHAYARI_CATEGORY_ID));
                    category.name = cursor.getString(cursor.getColumnIndex(SHAYARI_CATEGORY_NAME));
                    category.parent_id = cursor.getString(cursor.getColumnIndex(SHAYARI_PARENT_ID));
                    // Adding to list
                    shayariCategoryData.add(category);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return shayariCategoryData;
    }

    // Shayari Item Operations................................................
    private boolean isShayariDataExists(ShayariData shayariData, String shayariCategoryId, String shayariParentId) {
        // Matches all three parts of the stories key, the same columns the update in
        // saveShayariData filters on, so the check and the write agree on which row is meant.
        boolean isDataExists = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String selectQuery = "SELECT " + SHAYARI_STORY_ID + "  FROM " + TABLE_SHAYARI_WALLS + " where " +
                    SHAYARI_STORY_ID + " = " + DatabaseUtils.sqlEscapeString(shayariData.story_id) +
                    " AND " + SHAYARI_CATEGORY_ID_KEY + " = " + DatabaseUtils.sqlEscapeString(shayariCategoryId) +
                    " AND " + SHAYARI_PARENT_ID + " = " + DatabaseUtils.sqlEscapeString(shayariParentId);
            Logger.log(tag, "isShayariDataExists:" + selectQuery);
            Cursor c = db.rawQuery(selectQuery, new String[]{});
            if (c != null && c.getCount() > 0) {
                Logger.log(tag, "isShayariDataExists Count:" + c.getCount());
                isDataExists = true;
            }
            c.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        db.close();
        return isDataExists;
    }

    /**
     * Upsert of a story under one category and parent. For example, story "12" saved under
     * categories "3" and "4" of parent "1" gives two rows, each read back only with its own pair.
     * Saving it again under "3" rewrites just the title, image and descriptions of that one row.
     */
    public void saveShayariData(ShayariData shayariData, String shayariCategoryId, String shayariParentId) {
        Gson gson = new Gson();
        Logger.log(tag, "saveShayariData::" + gson.toJson(shayariData, ShayariData.class));
        boolean isdataExists = isShayariDataExists(shayariData, shayariCategoryId, shayariParentId);
        if (!isdataExists) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(SHAYARI_STORY_ID, shayariData.story_id);
                values.put(SHAYARI_TITLE, shayariData.title);
                values.put(SHAYARI_IMAGE, shayariData.image);
                values.put(SHAYARI_SHORT_DESCRIPTION, shayariData.short_description);
                values.put(SHAYARI_DESCRIPTION, shayariData.description);
                values.put(SHAYARI_CATEGORY_ID_KEY, shayariCategoryId);
                values.put(SHAYARI_PARENT_ID_KEY, shayariParentId);
                long status = db.insert(TABLE_SHAYARI_WALLS, null, values);
                if (status != -1) {
                    Logger.log(tag, "saveShayariData inserted");
                } else {
                    Logger.log(tag, "saveShayariData failed to insert");
                }
                db.close();
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(SHAYARI_TITLE, shayariData.title);
                cv.put(SHAYARI_IMAGE, shayariData.image);
                cv.put(SHAYARI_SHORT_DESCRIPTION, shayariData.short_description);
                cv.put(SHAYARI_DESCRIPTION, shayariData.description);
                int updated = db.update(TABLE_SHAYARI_WALLS, cv,
                        SHAYARI_STORY_ID + " = ? AND  " + SHAYARI_CATEGORY_ID_KEY + " = ? AND " + SHAYARI_PARENT_ID + " = ?",
                        new String[]{String.valueOf(shayariData.story_id), shayariCategoryId, shayariParentId});
                if (updated != 0) {
                    Logger.log(tag, "saveShayariData updated");
                } else {
                    Logger.log(tag, "saveShayariData failed to update");
                }
                db.close();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Lists stories for one category and parent, ordered by title ascending. Each returned item
     * has is_favourite set to true here, as in getShayariFavouriteData, and no other table is
     * read.
     */
    public ArrayList<ShayariData> getShayariData(String shayariCategoryId, String shayariParentId) {
        ArrayList<ShayariData> shayariDataArrayList = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_SHAYARI_WALLS +
                    " where " + SHAYARI_PARENT_ID + "=" + DatabaseUtils.sqlEscapeString(shayariParentId) +
                    " AND " + SHAYARI_CATEGORY_ID_KEY + " = " + DatabaseUtils.sqlEscapeString(shayariCategoryId) +
                    " ORDER BY " + SHAYARI_TITLE + " ASC";
            Logger.log(tag, "selectQuery:" + selectQuery);
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            Logger.log(tag, "cursor:" + cursor.getCount());
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ShayariData shayariData = new ShayariData();
                    shayariData.story_id = cursor.getString(cursor.getColumnIndex(SHAYARI_STORY_ID));
                    shayariData.title = cursor.getString(cursor.getColumnIndex(SHAYARI_TITLE));
                    shayariData.image = cursor.getString(cursor.getColumnIndex(SHAYARI_IMAGE));
                    shayariData.short_description = cursor.getString(cursor.getColumnIndex(SHAYARI_SHORT_DESCRIPTION));
                    shayariData.description = cursor.getString(cursor.getColumnIndex(SHAYARI_DESCRIPTION));
                    shayariData.is_favourite = true;
                    // Adding to list
                    shayariDataArrayList.add(shayariData);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        Logger.log(tag, "shayariDataArrayList:" + shayariDataArrayList.size());
        return shayariDataArrayList;
    }

    // Ideas category operations................................................
    public int updateIdeasCategoryTotalCount(String ideasCategoryId, String ideasParentId, String ideasCategoryTotalCount) {
        // Stores a category's count for one category and parent. It first updates the row matching
        // both values; when none matches, it inserts a row with id, parent and count. It returns 1
        // for a written row and 0 otherwise. Because the id alone is the table key, an id already
        // stored under another parent makes that insert fail: with "5" stored under "1", a call
        // for "5" under "2" returns 0 and the count is not kept.
        int updateCount = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(IDEAS_TOTAL_COUNT, ideasCategoryTotalCount);
            updateCount = db.update(TABLE_IDEAS_CATEGORY, cv, IDEAS_CATEGORY_ID + " = ? AND " + IDEAS_PARENT_ID + " = ?", new String[]{ideasCategoryId, ideasParentId});
            if (updateCount != 0) {
                Logger.log(tag, "updateIdeasCategoryDataTotalCount updated");
            } else {
                // A category opened without its sub-category list (no stored row) keeps its count in a new row.
                cv.put(IDEAS_CATEGORY_ID, ideasCategoryId);
                cv.put(IDEAS_PARENT_ID, ideasParentId);
                updateCount = db.insert(TABLE_IDEAS_CATEGORY, null, cv) != -1 ? 1 : 0;
                Logger.log(tag, "updateIdeasCategoryDataTotalCount failed to update");
            }
            db.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return updateCount;
    }

    /**
     * Reads the stored count for a category and parent as an int. A missing row, a null count or
     * an empty string all give 0. Text that is not a whole number makes parseInt throw, which is
     * logged and also leaves 0. For example, a stored "42" returns 42 and a stored "4x" returns 0.
     */
    public int getIdeasCategoryTotalCount(String ideasCategoryId, String ideasCategoryParentId) {
        int totalCount = 0;
        try {
            String selectQuery = "SELECT " + IDEAS_TOTAL_COUNT + "  FROM " + TABLE_IDEAS_CATEGORY +
                    " where " + IDEAS_CATEGORY_ID + "=" + DatabaseUtils.sqlEscapeString(ideasCategoryId) +
                    " AND " + IDEAS_PARENT_ID + " = " + DatabaseUtils.sqlEscapeString(ideasCategoryParentId);
            Logger.log(tag, "selectQuery:" + selectQuery);
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            String temp = "";
            Logger.log(tag, "cursor:" + cursor.getCount());
            // As the id is the table key, at most one row can match; if more did, the loop would
            // keep the value of the last one.
            if (cursor.moveToFirst()) {
                do {
                    temp = cursor.getString(cursor.getColumnIndex(IDEAS_TOTAL_COUNT));
                    Logger.log(tag, "total_count:" + temp);
                } while (cursor.moveToNext());
            }
            if (temp != null && temp.length() != 0) {
                totalCount = Integer.parseInt(temp);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        Logger.log(tag, "count:" + totalCount);
        return totalCount;
    }

    private boolean isIdeasCategoryDataExists(IdeasCategoryData ideasCategoryData) {
        // Looks up by category id only, so a category stored under any parent counts as existing
        // and is then updated rather than inserted.
        boolean isIdeasCategoryDataExists = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String selectQuery = "SELECT " + IDEAS_CATEGORY_ID + "  FROM " + TABLE_IDEAS_CATEGORY + " where " + IDEAS_CATEGORY_ID + "=" + DatabaseUtils.sqlEscapeString(ideasCategoryData.category_id);
            Logger.log(tag, "isIdeasCategoryDataExists:" + selectQuery);
            Cursor c = db.rawQuery(selectQuery, null);
            if (c != null && c.getCount() > 0) {
                Logger.log(tag, "isIdeasCategoryDataExists Count:" + c.getCount());
                isIdeasCategoryDataExists = true;
            }
            c.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        db.close();
        return isIdeasCategoryDataExists;
    }

    /**
     * Upsert keyed by category id that never touches total_count. A count saved by
     * updateIdeasCategoryTotalCount therefore survives a later save, and a newly inserted row has
     * a null count, which getIdeasCategoryTotalCount reads as 0. An existing id takes the new
     * parent and moves to that parent's listing.
     */
    public void saveIdeasCategoryData(IdeasCategoryData ideasCategoryData, String ideasParentId) {
        Gson gson = new Gson();
        Logger.log(tag, "saveIdeasCategoryData::" + gson.toJson(ideasCategoryData, IdeasCategoryData.class));
        boolean isdataExists = isIdeasCategoryDataExists(ideasCategoryData);
        if (!isdataExists) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(IDEAS_CATEGORY_ID, ideasCategoryData.category_id);
                values.put(IDEAS_CATEGORY_SLUG, ideasCategoryData.category_slug);
                values.put(IDEAS_CATEGORY_NAME, ideasCategoryData.category_name);
                values.put(IDEAS_PARENT_ID, ideasParentId);
                long status = db.insert(TABLE_IDEAS_CATEGORY, null, values);
                if (status != -1) {
                    Logger.log(tag, "saveIdeasCategoryData inserted");
                } else {
                    Logger.log(tag, "saveIdeasCategoryData failed to insert");
                }
                db.close();
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(IDEAS_CATEGORY_SLUG, ideasCategoryData.category_slug);
                cv.put(IDEAS_CATEGORY_NAME, ideasCategoryData.category_name);
                cv.put(IDEAS_PARENT_ID, ideasParentId);
                int updated = db.update(TABLE_IDEAS_CATEGORY, cv, IDEAS_CATEGORY_ID + " = ?", new String[]{String.valueOf(ideasCategoryData.category_id)});
                if (updated != 0) {
                    Logger.log(tag, "saveIdeasCategoryData updated");
                } else {
                    Logger.log(tag, "saveIdeasCategoryData failed to update");
                }
                db.close();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Lists categories for one parent by name ascending. Rows created only through
     * updateIdeasCategoryTotalCount have a null name, and SQLite sorts nulls first. Only id, slug
     * and name are copied into each object; the count and parent are not copied.
     */
    public ArrayList<IdeasCategoryData> getIdeasCategoryData(String ideasParentId) {
        ArrayList<IdeasCategoryData> ideasCategoryDataArrayList = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_IDEAS_CATEGORY +
                    " where " + IDEAS_PARENT_ID + "=" + DatabaseUtils.sqlEscapeString(ideasParentId) +
                    " ORDER BY " + IDEAS_CATEGORY_NAME + " ASC";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    IdeasCategoryData ideasCategoryData = new IdeasCategoryData();
                    ideasCategoryData.category_id = cursor.getString(cursor.getColumnIndex(IDEAS_CATEGORY_ID));
                    ideasCategoryData.category_slug = cursor.getString(cursor.getColumnIndex(IDEAS_CATEGORY_SLUG));
                    ideasCategoryData.category_name = cursor.getString(cursor.getColumnIndex(IDEAS_CATEGORY_NAME));
                    // Adding to list
                    ideasCategoryDataArrayList.add(ideasCategoryData);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return ideasCategoryDataArrayList;
    }
    //Ideas Images................................................

    private boolean isIdeasImageDataExists(ImageData imageData, String categoryId, String parentId) {
        // Matches id, category and parent, the same three columns as the table key and as the
        // update filter in saveIdeasImageData.
        boolean isImageDataExists = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String selectQuery = "SELECT " + IDEAS_IMAGES_ID + "  FROM " + TABLE_IDEAS_IMAGES +
                    " where " + IDEAS_IMAGES_ID + " = " + DatabaseUtils.sqlEscapeString(imageData.id) +
                    " AND " + IDEAS_IMAGES_IDEASCATEGORY_ID + " = " + DatabaseUtils.sqlEscapeString(categoryId) +
                    " AND " + IDEAS_IMAGES_IDEAS_PARENT_ID + " = " + DatabaseUtils.sqlEscapeString(parentId);
            Logger.log(tag, "isImageDataExists:" + selectQuery);
            Cursor c = db.rawQuery(selectQuery, new String[]{});
            if (c != null && c.getCount() > 0) {
                Logger.log(tag, "isImageDataExists Count:" + c.getCount());
                isImageDataExists = true;
            }
            c.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        db.close();
        return isImageDataExists;
    }

    /**
     * Upsert of one image under a category and parent, so the same image id under another category
     * gets its own row. An existing row has its name, hash, width and height rewritten and its
     * keys left untouched. Unlike the other savers, nothing is logged before the check.
     */
    public void saveIdeasImageData(ImageData imageData, String ideasCategoryId, String ideasParentId) {
        boolean isdataExists = isIdeasImageDataExists(imageData, ideasCategoryId, ideasParentId);
        if (!isdataExists) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(IDEAS_IMAGES_ID, imageData.id);
                values.put(IDEAS_IMAGES_NAME, imageData.name);
                values.put(IDEAS_IMAGES_HASH, imageData.hash);
                values.put(IDEAS_IMAGES_WIDTH, imageData.width);
                values.put(IDEAS_IMAGES_HEIGHT, imageData.height);
                values.put(IDEAS_IMAGES_IDEASCATEGORY_ID, ideasCategoryId);
                values.put(IDEAS_IMAGES_IDEAS_PARENT_ID, ideasParentId);
                long status = db.insert(TABLE_IDEAS_IMAGES, null, values);
                if (status != -1) {
                    Logger.log(tag, "saveImageData inserted");
                } else {
                    Logger.log(tag, "saveImageData failed to insert");
                }
                db.close();
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put(IDEAS_IMAGES_NAME, imageData.name);
                cv.put(IDEAS_IMAGES_HASH, imageData.hash);
                cv.put(IDEAS_IMAGES_WIDTH, imageData.width);
                cv.put(IDEAS_IMAGES_HEIGHT, imageData.height);
                int updated = db.update(TABLE_IDEAS_IMAGES, cv,
                        IDEAS_IMAGES_ID + " = ? AND  " + IDEAS_IMAGES_IDEASCATEGORY_ID + " = ? AND " + IDEAS_IMAGES_IDEAS_PARENT_ID + " = ?",
                        new String[]{String.valueOf(imageData.id), ideasCategoryId, ideasParentId});
                if (updated != 0) {
                    Logger.log(tag, "saveImageData updated");
                } else {
                    Logger.log(tag, "saveImageData failed to update");
                }
                db.close();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Returns the images for one category and parent ordered by name as text; width and height
     * come back as the strings they were stored as.
     */
    public ArrayList<ImageData> getIdeasImageData(String categoryId, String parentId) {
        ArrayList<ImageData> imageDataArrayList = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_IDEAS_IMAGES +
                    " where " + IDEAS_IMAGES_IDEAS_PARENT_ID + "=" + DatabaseUtils.sqlEscapeString(parentId) +
                    " AND " + IDEAS_IMAGES_IDEASCATEGORY_ID + " = " + DatabaseUtils.sqlEscapeString(categoryId) +
                    " ORDER BY " + IDEAS_IMAGES_NAME + " ASC";
            Logger.log(tag, "selectQuery:" + selectQuery);
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    ImageData imageData = new ImageData();
                    imageData.id = cursor.getString(cursor.getColumnIndex(IDEAS_IMAGES_ID));
                    imageData.name = cursor.getString(cursor.getColumnIndex(IDEAS_IMAGES_NAME));
                    imageData.hash = cursor.getString(cursor.getColumnIndex(IDEAS_IMAGES_HASH));
                    imageData.width = cursor.getString(cursor.getColumnIndex(IDEAS_IMAGES_WIDTH));
                    imageData.height = cursor.getString(cursor.getColumnIndex(IDEAS_IMAGES_HEIGHT));
                    // Adding to list
                    imageDataArrayList.add(imageData);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return imageDataArrayList;
    }

    /*Delete all data*/
    public void clearAllData() {
        // Empties five cache tables but leaves the favourites and every table's schema in place.
        // There is no try block here, so a failure reaches the caller, unlike most other methods
        // in this class.
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(TABLE_IDEAS_CATEGORY, null, null); //delete all rows
        db.delete(TABLE_IDEAS_IMAGES, null, null);//delete all rows
        db.delete(TABLE_SHAYARI_CATEGORY, null, null);//delete all rows
        db.delete(TABLE_SHAYARI_WALLS, null, null);//delete all rows
        db.delete(TABLE_DIRECTORY_WALLS, null, null);//delete all rows
        db.close(); //close database
    }

    //Directory............................................
    private boolean isDirectoryDataExists(String directoryCategoryID, String directoryImagePath) {
        // Matches on both category and path, so a path stored under another category does not
        // count and is saved again for this one.
        boolean isDataExists = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_DIRECTORY_WALLS +
                    " where " + DIRECTORY_CATEGORY_ID_KEY + "=" + DatabaseUtils.sqlEscapeString(directoryCategoryID) +
                    " AND " + DIRECTORY_IMAGE_PATH + " = " + DatabaseUtils.sqlEscapeString(directoryImagePath);
            Logger.log(tag, "isDirectoryDataExists:" + selectQuery);
            Cursor c = db.rawQuery(selectQuery, null);
            if (c != null && c.getCount() > 0) {
                Logger.log(tag, "isDirectoryDataExists Count:" + c.getCount());
                isDataExists = true;
            }
            c.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        db.close();
        return isDataExists;
    }

    /**
     * Inserts a category and path pair only when that exact pair is absent; a pair already present
     * is left as is, since it has no other columns to refresh. For example, saving ("3", "/a.jpg")
     * twice leaves one row, while ("4", "/a.jpg") adds a second.
     */
    public void saveDirectoryData(String directoryCategoryID, String directoryPath) {
        Logger.log(tag, "category_id::" + directoryCategoryID);
        Logger.log(tag, "image_path::" + directoryPath);
        boolean isdataExists = isDirectoryDataExists(directoryCategoryID, directoryPath);
        try {
            if (!isdataExists) {

                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(DIRECTORY_CATEGORY_ID_KEY, directoryCategoryID);
                values.put(DIRECTORY_IMAGE_PATH, directoryPath);
                long status = db.insert(TABLE_DIRECTORY_WALLS, null, values);
                if (status != -1) {
                    Logger.log(tag, "saveDirectoryData inserted");
                } else {
                    Logger.log(tag, "saveDirectoryData failed to insert");
                }
                db.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns the image paths saved for one category, skipping null or empty ones, in whatever
     * order SQLite returns, since the query has no ORDER BY; an unknown category gives an empty
     * list.
     */
    public ArrayList<String> getDirectoryImagePaths(String directoryCategoryId) {
        ArrayList<String> directoryDataArrayList = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_DIRECTORY_WALLS +
                    " where " + DIRECTORY_CATEGORY_ID_KEY + "=" + DatabaseUtils.sqlEscapeString(directoryCategoryId);
            Logger.log(tag, "selectQuery:" + selectQuery);
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            Logger.log(tag, "cursor:" + cursor.getCount());
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String imagePath = cursor.getString(cursor.getColumnIndex(DIRECTORY_IMAGE_PATH));
                    if (imagePath != null && imagePath.length() != 0) {
                        // Adding to list
                        directoryDataArrayList.add(imagePath);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        Logger.log(tag, "directoryDataArrayList:" + directoryDataArrayList.size());
        return directoryDataArrayList;
    }
}
