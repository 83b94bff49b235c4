/*
 * Defines the SQLite schema for categories, videos, the links between them and the viewing
 * history, and opens that database through one shared SQLiteOpenHelper instance. Table names,
 * column names and the column lists used in SELECTs are public constants so DBManager can build
 * its queries from them. onCreate builds all four tables on a fresh install. onUpgrade keeps
 * existing data only on the step from version 17 to 18; any other step drops and rebuilds every
 * table.
 */
package com.weldara.speedglue.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TableTennisDbHelper extends SQLiteOpenHelper {

    private static final String LOGTAG = "SQLite db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open. Given the branch
     * in onUpgrade, any step other than 17 to 18 deletes all stored data.
     */
    private static final int DATABASE_VERSION = 18;
    private static final String DATABASE_NAME = "TableTennisTv.db";

    public static final String TABLE_CATEGORY = "categories";
    /**
     * This is the autoincrement row id, and the same name is reused for the link table's id
     * column. category_id holds the app's own category number.
     */
    public static final String COLUMN_CATEGORY_KEY_ID = "id";
    public static final String COLUMN_CATEGORY_KEY_CATEGORY_ID = "category_id";
    public static final String COLUMN_CATEGORY_KEY_NAME = "name";
    public static final String COLUMN_CATEGORY_KEY_PARENT_ID = "parent_id";
    public static final String COLUMN_CATEGORY_KEY_CATEGORY_ORDER = "category_order";
    public static final String COLUMN_CATEGORY_KEY_ICON_URL = "icon_url";
    public static final String COLUMN_CATEGORY_KEY_IS_HEADING = "is_heading";



    public static final String TABLE_VIDEO = "videos";
    public static final String COLUMN_VIDEO_KEY_ID = "id";
    public static final String COLUMN_VIDEO_KEY_VIDEO_ID = "video_id";
    public static final String COLUMN_VIDEO_KEY_CHANNEL_ID = "channel_id";
    public static final String COLUMN_VIDEO_KEY_PLAYLIST = "playlist";
    public static final String COLUMN_VIDEO_KEY_TITLE = "title";
    public static final String COLUMN_VIDEO_KEY_DESC = "description";
    public static final String COLUMN_VIDEO_KEY_THUMB = "thumb";
    public static final String COLUMN_VIDEO_KEY_VIEW_COUNT = "view_count";
    public static final String COLUMN_VIDEO_KEY_LIKE_COUNT = "like_count";
    public static final String COLUMN_VIDEO_KEY_DISLIKE_COUNT = "dislike_count";
    public static final String COLUMN_VIDEO_KEY_PUBLISHED_AT = "published_at";
    public static final String COLUMN_VIDEO_KEY_CHANNEL_TITLE = "channel_title";
    public static final String COLUMN_VIDEO_KEY_CHANNEL_LOGO = "channel_logo";
    public static final String COLUMN_VIDEO_KEY_DURATION = "duration";

    public static final String TABLE_CATEGORIES_FOR_VIDEO = "categories_for_video";

    /**
     * In each table, the autoincrement id is separate from the video_id or category_id that the
     * app uses to find rows, and neither of those is declared UNIQUE.
     */
    private static final String CREATE_VIDEOS_TABLE =
            "CREATE TABLE " + TABLE_VIDEO + " ("
                    + COLUMN_VIDEO_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_VIDEO_KEY_VIDEO_ID + " TEXT, "
                    + COLUMN_VIDEO_KEY_CHANNEL_ID + " TEXT, "
                    + COLUMN_VIDEO_KEY_PLAYLIST + " TEXT, "
                    + COLUMN_VIDEO_KEY_TITLE + " TEXT, "
                    + COLUMN_VIDEO_KEY_DESC + " TEXT, "
                    + COLUMN_VIDEO_KEY_THUMB + " TEXT, "
                    + COLUMN_VIDEO_KEY_VIEW_COUNT + " TEXT, "
                    + COLUMN_VIDEO_KEY_LIKE_COUNT + " TEXT, "
                    + COLUMN_VIDEO_KEY_DISLIKE_COUNT + " TEXT, "
                    + COLUMN_VIDEO_KEY_PUBLISHED_AT + " TEXT, "
                    + COLUMN_VIDEO_KEY_CHANNEL_TITLE + " TEXT, "
                    + COLUMN_VIDEO_KEY_CHANNEL_LOGO + " TEXT, "
                    + COLUMN_VIDEO_KEY_DURATION + " INTEGER"
                    + ")";

    private static final String CREATE_CATEGORY_TABLE =
            "CREATE TABLE " + TABLE_CATEGORY + " ("
                    + COLUMN_CATEGORY_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_CATEGORY_KEY_CATEGORY_ID + " INTEGER, "
                    + COLUMN_CATEGORY_KEY_NAME + " TEXT, "
                    + COLUMN_CATEGORY_KEY_PARENT_ID + " INTEGER, "
                    + COLUMN_CATEGORY_KEY_CATEGORY_ORDER + " INTEGER,"
                    + COLUMN_CATEGORY_KEY_ICON_URL + " TEXT,"
                    + COLUMN_CATEGORY_KEY_IS_HEADING + " INTEGER"
                    + ")";

    private static final String CREATE_CATEGORIES_FOR_VIDEO_TABLE =
            "CREATE TABLE " + TABLE_CATEGORIES_FOR_VIDEO + " ("
                    + COLUMN_CATEGORY_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_VIDEO_KEY_VIDEO_ID + " TEXT, "
                    + COLUMN_CATEGORY_KEY_CATEGORY_ID + " INTEGER"
                    + ")";


    /**
     * Lists exactly the six columns that createCategoryListFromCursor reads; the row id is left
     * out and never read.
     */
    public static final String CATEGORY_TABLE_FULL_PROJECTION = COLUMN_CATEGORY_KEY_CATEGORY_ID
            + ", " + COLUMN_CATEGORY_KEY_NAME
            + ", " + COLUMN_CATEGORY_KEY_PARENT_ID
            + ", " + COLUMN_CATEGORY_KEY_CATEGORY_ORDER
            + ", " + COLUMN_CATEGORY_KEY_ICON_URL
            + ", " + COLUMN_CATEGORY_KEY_IS_HEADING;

    //HISTORY VIDEOS
    public static final String TABLE_HISTORY_VIDEOS = "history_videos";
    public static final String COLUMN_HISTORY_KEY_ID = "id";
    public static final String COLUMN_HISTORY_KEY_VIDEO_ID = "video_id";
    public static final String COLUMN_HISTORY_KEY_TIMESTAMP = "timestamp";


    private static final String CREATE_HISTORY_VIDEOS_TABLE =
            "CREATE TABLE " + TABLE_HISTORY_VIDEOS + " ("
                    + COLUMN_HISTORY_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_HISTORY_KEY_VIDEO_ID + " TEXT, "
                    + COLUMN_HISTORY_KEY_TIMESTAMP + " LONG DEFAULT CURRENT_TIMESTAMP" //timestamp Unix Time en milisegundos
                    + ")";
    /**
     * Includes the row id, unlike the category projection; the readers in DBManager only use
     * video_id from it.
     */
    public static final String VIDEO_HISTORY_FULL_PROJECTION = COLUMN_HISTORY_KEY_ID
            + ", " + COLUMN_HISTORY_KEY_VIDEO_ID
            + ", " + COLUMN_HISTORY_KEY_TIMESTAMP;

    /**
     * The constructor is private, so getInstance is the only way to get a helper.
     */
    private TableTennisDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private static TableTennisDbHelper _instance;

    /**
     * Creates the single helper from the first Context passed in; later Contexts are ignored once
     * the instance exists.
     */
    public static TableTennisDbHelper getInstance(Context c) {
        if (_instance == null) {
            _instance = new TableTennisDbHelper(c);
        }

        return _instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CATEGORY_TABLE);
        db.execSQL(CREATE_VIDEOS_TABLE);
        db.execSQL(CREATE_CATEGORIES_FOR_VIDEO_TABLE);
        db.execSQL(CREATE_HISTORY_VIDEOS_TABLE);
        Log.i(LOGTAG, "Db has been created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 17 && newVersion == 18) {
            db.execSQL("ALTER TABLE " + TABLE_CATEGORY + " ADD "+COLUMN_CATEGORY_KEY_IS_HEADING +" INTEGER DEFAULT '0'");
            db.execSQL("ALTER TABLE " + TABLE_CATEGORY + " ADD "+COLUMN_CATEGORY_KEY_ICON_URL +" TEXT");
            db.execSQL(CREATE_HISTORY_VIDEOS_TABLE);
        } else {
            // IF EXISTS lets this run even when an older schema lacked some tables, such as a
            // version 17 database, which has no history_videos table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES_FOR_VIDEO);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY_VIDEOS);
            onCreate(db);
        }
    }

    private static final String TAG = TableTennisDbHelper.class
            .getSimpleName();
}
