/*
 * Reads and writes the app's categories, videos, category-to-video links and viewing history in
 * SQLite, using the table and column names that TableTennisDbHelper defines. Every method works on
 * an SQLiteDatabase the caller has already opened, and closeDatabase is the only method here that
 * closes one. Category and video rows are mapped to and from Category and Video beans by column
 * name. Videos are looked up by their text video_id column, not by the autoincrement row id.
 * Reading a video runs a second query on the link table to fill in its category ids, and the
 * history list loads each video that way, one history row at a time.
 */
package com.weldara.speedglue.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weldara.speedglue.beans.Category;
import com.weldara.speedglue.beans.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * getHistoryVideos is the only instance method, so it is the only one that needs a DBManager
 * object.
 */
public class DBManager {

    private static final String TAG = DBManager.class
            .getSimpleName();

    /**
     * Copies every category field into a new row, including the caller's category id; the row's
     * own id column is filled by AUTOINCREMENT. Returns false only when SQLiteDatabase.insert
     * reports failure with -1. The schema has no UNIQUE constraint on category_id, so inserting
     * the same category twice leaves two rows.
     */
    public static boolean insertCategory(Category category,
                                         SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put(TableTennisDbHelper.COLUMN_CATEGORY_KEY_CATEGORY_ID, category.getId());
        cv.put(TableTennisDbHelper.COLUMN_CATEGORY_KEY_NAME, category.getName());
        cv.put(TableTennisDbHelper.COLUMN_CATEGORY_KEY_PARENT_ID, category.getParentId());
        cv.put(TableTennisDbHelper.COLUMN_CATEGORY_KEY_CATEGORY_ORDER, category.getCategoryOrder());
        cv.put(TableTennisDbHelper.COLUMN_CATEGORY_KEY_ICON_URL, category.getIconUrl());
        cv.put(TableTennisDbHelper.COLUMN_CATEGORY_KEY_IS_HEADING, category.getIsHeading());
        return db.insert(TableTennisDbHelper.TABLE_CATEGORY, null, cv) != -1;
    }

    /**
     * The delete-then-insert keeps at most one history row per video id, as long as every history
     * row is written here. Because the new row gets the current time, watching a video again moves
     * it to the front of the newest-first list that getHistoryVideos returns.
     */
    public static void insertHistoryVideo(SQLiteDatabase db,
                                          String videoId) {
        String HISTORY_QUERY = "SELECT " + TableTennisDbHelper.VIDEO_HISTORY_FULL_PROJECTION + " FROM " + TableTennisDbHelper.TABLE_HISTORY_VIDEOS + " WHERE " + TableTennisDbHelper.COLUMN_HISTORY_KEY_VIDEO_ID + " = ?";
        Cursor c = db.rawQuery(HISTORY_QUERY, new String[]{videoId});

        // The cursor is only used to test whether the id exists, so it is closed before the delete
        // and the insert run.
        boolean exists = c.moveToFirst();
        c.close();
        if (exists) {
            //que un video no pueda entrar 2 veces en el historial, que si se vuelve a insertar ese id se borre el viejo y se cree con la fecha actual
            db.delete(TableTennisDbHelper.TABLE_HISTORY_VIDEOS, TableTennisDbHelper.COLUMN_HISTORY_KEY_VIDEO_ID + "=?", new String[]{videoId});

        }
        ContentValues cv = new ContentValues();
        // The timestamp is set explicitly in milliseconds, so rows written here never use the
        // column's default.
        cv.put(TableTennisDbHelper.COLUMN_HISTORY_KEY_TIMESTAMP, System.currentTimeMillis());
        cv.put(TableTennisDbHelper.COLUMN_HISTORY_KEY_VIDEO_ID, videoId);
        db.insert(TableTennisDbHelper.TABLE_HISTORY_VIDEOS, null, cv);
    }


    /**
     * Walks the history rows newest first and calls getVideo for each video id, which runs two
     * more queries per row: one for the video and one for its category links. If a history id has
     * no matching row in the videos table, getVideo returns null and that null is added to the
     * list, so callers can get null entries.
     */
    public List<Video> getHistoryVideos(SQLiteDatabase db) {
        List<Video> videos = new ArrayList<Video>();

        String HISTORY_QUERY = "SELECT " + TableTennisDbHelper.VIDEO_HISTORY_FULL_PROJECTION + " FROM " + TableTennisDbHelper.TABLE_HISTORY_VIDEOS + " ORDER BY " + TableTennisDbHelper.COLUMN_HISTORY_KEY_TIMESTAMP + " DESC";

        Cursor cursor = db.rawQuery(HISTORY_QUERY, null);
        while (cursor.moveToNext()) {
            String videoID = cursor.getString(cursor
                    .getColumnIndex(TableTennisDbHelper.COLUMN_HISTORY_KEY_VIDEO_ID));
            Video video = getVideo(db, videoID);
            videos.add(video);
        }
        cursor.close();
        return videos;
    }

    /**
     * Top-level categories are the rows whose parent_id is 0. There is no ORDER BY and no
     * is_heading filter, so heading rows are included and the order is whatever SQLite returns.
     */
    public static List<Category> getMainCategories(SQLiteDatabase db) {

        String QUERY = "SELECT " + TableTennisDbHelper.CATEGORY_TABLE_FULL_PROJECTION + " FROM "
                + TableTennisDbHelper.TABLE_CATEGORY + " WHERE "
                + TableTennisDbHelper.COLUMN_CATEGORY_KEY_PARENT_ID + " = 0";

        Cursor cursor = db.rawQuery(QUERY, null);


        List<Category> categoriesList = createCategoryListFromCursor(cursor);

        cursor.close();

        return categoriesList;
    }

    /**
     * The int id is concatenated into the SQL. For example, categoryId 5 with loadHeadings false
     * builds "... WHERE parent_id = 5 AND is_heading = 0 ORDER BY category_order". With
     * loadHeadings true, the is_heading condition is left out and heading rows are returned too.
     */
    public static List<Category> getSubCategoriesForCategory(int categoryId,
                                                             SQLiteDatabase db,
                                                             boolean loadHeadings) {

        String QUERY = "SELECT " + TableTennisDbHelper.CATEGORY_TABLE_FULL_PROJECTION
                + " FROM " + TableTennisDbHelper.TABLE_CATEGORY
                + " WHERE " + TableTennisDbHelper.COLUMN_CATEGORY_KEY_PARENT_ID + " = " + categoryId;

        // This condition must be appended before the ORDER BY added below, or the SQL would be
        // invalid.
        if (!loadHeadings) {
            QUERY += " AND " + TableTennisDbHelper.COLUMN_CATEGORY_KEY_IS_HEADING + " = 0";
        }
        QUERY += " ORDER BY " + TableTennisDbHelper.COLUMN_CATEGORY_KEY_CATEGORY_ORDER;
        Cursor cursor = db.rawQuery(QUERY, null);

        List<Category> categoriesList = createCategoryListFromCursor(cursor);

        cursor.close();
        return categoriesList;
    }

    /**
     * Returns every category row, headings included, in no order the query defines.
     */
    public static List<Category> getAllCategories(SQLiteDatabase db) {

        String QUERY = "SELECT " + TableTennisDbHelper.CATEGORY_TABLE_FULL_PROJECTION + " FROM " + TableTennisDbHelper.TABLE_CATEGORY;

        Cursor cursor = db.rawQuery(QUERY, null);

        List<Category> categoriesList = createCategoryListFromCursor(cursor);

        cursor.close();
        return categoriesList;
    }


    /**
     * Builds one Category per cursor row by looking up each column by name, so the cursor must
     * contain all six columns of CATEGORY_TABLE_FULL_PROJECTION. Returns an empty list when the
     * cursor has no rows, because moveToFirst is then false. Does not close the cursor; each
     * caller closes it after this returns.
     */
    private static List<Category> createCategoryListFromCursor(Cursor cursor) {
        List<Category> categoriesList = new ArrayList<Category>();

        Category category;

        if (cursor.moveToFirst() == true) {
            do {
                category = new Category();
                category.setId(cursor.getInt(cursor
                        .getColumnIndex(TableTennisDbHelper.COLUMN_CATEGORY_KEY_CATEGORY_ID)));
                category.setName(cursor.getString(cursor
                        .getColumnIndex(TableTennisDbHelper.COLUMN_CATEGORY_KEY_NAME)));
                category.setParentId(cursor.getInt(cursor
                        .getColumnIndex(TableTennisDbHelper.COLUMN_CATEGORY_KEY_PARENT_ID)));
                category.setCategoryOrder(cursor.getInt(cursor
                        .getColumnIndex(TableTennisDbHelper.COLUMN_CATEGORY_KEY_CATEGORY_ORDER)));
                category.setIconUrl(cursor.getString(cursor
                        .getColumnIndex(TableTennisDbHelper.COLUMN_CATEGORY_KEY_ICON_URL)));
                category.setIsHeading(cursor.getInt(cursor
                        .getColumnIndex(TableTennisDbHelper.COLUMN_CATEGORY_KEY_IS_HEADING)));

                categoriesList.add(category);

            } while (cursor.moveToNext());
        }

        return categoriesList;
    }


    /**
     * Passing "1" as the where clause deletes every row and still makes delete return the number
     * removed. The method returns false when the table was already empty.
     */
    public static Boolean deleteAllCategories(SQLiteDatabase db) {
        int resultCode = db.delete(TableTennisDbHelper.TABLE_CATEGORY, "1", null);

        return resultCode > 0;
    }

    /**
     * Finds rows by the caller's category_id, not the row id, and overwrites every other field;
     * category_id itself is not changed. Returns the number of rows updated: 0 if no row has that
     * id, more than 1 if the category was inserted twice.
     */
    public static int updateCategory(SQLiteDatabase db, Category category) {
        ContentValues cv = new ContentValues();
        cv.put(TableTennisDbHelper.COLUMN_CATEGORY_KEY_NAME, category.getName());
        cv.put(TableTennisDbHelper.COLUMN_CATEGORY_KEY_PARENT_ID, category.getParentId());
        cv.put(TableTennisDbHelper.COLUMN_CATEGORY_KEY_CATEGORY_ORDER, category.getCategoryOrder());
        cv.put(TableTennisDbHelper.COLUMN_CATEGORY_KEY_ICON_URL, category.getIconUrl());
        cv.put(TableTennisDbHelper.COLUMN_CATEGORY_KEY_IS_HEADING, category.getIsHeading());

        return db.update(TableTennisDbHelper.TABLE_CATEGORY, cv, TableTennisDbHelper.COLUMN_CATEGORY_KEY_CATEGORY_ID + " = ?", new String[]{String.valueOf(category.getId())});
    }


    /**
     * Overwrites every stored field of each row whose video_id matches. Returns the number of
     * affected rows, which is 0 when the video was never inserted.
     */
    public static int updateVideo(SQLiteDatabase db, Video video) {
        ContentValues cv = new ContentValues();
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_VIDEO_ID, video.getId());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_CHANNEL_ID, video.getChannelId());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_PLAYLIST, video.getPlaylist());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_DESC, video.getDescription());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_TITLE, video.getTitle());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_THUMB, video.getThumb());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_VIEW_COUNT, video.getViewCount());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_LIKE_COUNT, video.getLikeCount());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_DISLIKE_COUNT, video.getDislikeCount());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_PUBLISHED_AT, video.getPublishedAt());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_CHANNEL_TITLE, video.getChannelTitle());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_CHANNEL_LOGO, video.getChannelLogo());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_DURATION, video.getDurationSec());

        // The video's id is stored in the video_id column, not in the row id
        return db.update(TableTennisDbHelper.TABLE_VIDEO, cv, TableTennisDbHelper.COLUMN_VIDEO_KEY_VIDEO_ID + " = ?", new String[]{String.valueOf(video.getId())});
    }

    /**
     * Deletes only from the categories table. Link rows in categories_for_video and child
     * categories whose parent_id is this id are left in place. Returns the number of rows deleted.
     */
    public static int deleteCategory(SQLiteDatabase db, int categoryId) {
        return db.delete(TableTennisDbHelper.TABLE_CATEGORY, TableTennisDbHelper.COLUMN_CATEGORY_KEY_CATEGORY_ID + " = ?", new String[]{String.valueOf(categoryId)});
    }

    /**
     * Returns the new row id from the autoincrement column, or -1 if the insert fails. No check
     * for an existing video_id is made, so inserting a video twice stores two rows, and
     * updateVideo would then change both.
     */
    public static long insertVideo(SQLiteDatabase db, Video video) {
        ContentValues cv = new ContentValues();
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_VIDEO_ID, video.getId());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_CHANNEL_ID, video.getChannelId());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_PLAYLIST, video.getPlaylist());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_DESC, video.getDescription());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_TITLE, video.getTitle());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_THUMB, video.getThumb());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_VIEW_COUNT, video.getViewCount());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_LIKE_COUNT, video.getLikeCount());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_DISLIKE_COUNT, video.getDislikeCount());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_PUBLISHED_AT, video.getPublishedAt());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_CHANNEL_TITLE, video.getChannelTitle());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_CHANNEL_LOGO, video.getChannelLogo());
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_DURATION, video.getDurationSec());

        return db.insert(TableTennisDbHelper.TABLE_VIDEO, null, cv);
    }


    /**
     * Returns null when no row has this id, and uses only the first row if several share it. The
     * column list is written out by hand, and each value is read back through getColumnIndex with
     * the TableTennisDbHelper constants, so the two must keep matching. Counts are read as strings
     * because the schema stores them as TEXT; duration is the only INTEGER column read here.
     */
    public static Video getVideo(SQLiteDatabase db, String videoId) {
        Video video = null;

        String SELECT_QUERY =
                "SELECT video_id, channel_id, playlist, description, title, thumb, view_count, like_count, dislike_count, published_at, channel_title, channel_logo, duration" +
                        " FROM " + TableTennisDbHelper.TABLE_VIDEO +
                        " WHERE " + TableTennisDbHelper.COLUMN_VIDEO_KEY_VIDEO_ID + " = ?";

        Cursor cursor = db.rawQuery(SELECT_QUERY, new String[]{videoId});
        if (cursor.moveToFirst()) {
            video = new Video();
            video.setId(cursor.getString(cursor
                    .getColumnIndex(TableTennisDbHelper.COLUMN_VIDEO_KEY_VIDEO_ID)));
            video.setChannelId(cursor.getString(cursor
                    .getColumnIndex(TableTennisDbHelper.COLUMN_VIDEO_KEY_CHANNEL_ID)));
            video.setPlaylist(cursor.getString(cursor
                    .getColumnIndex(TableTennisDbHelper.COLUMN_VIDEO_KEY_PLAYLIST)));
            video.setDescription(cursor.getString(cursor
                    .getColumnIndex(TableTennisDbHelper.COLUMN_VIDEO_KEY_DESC)));
            video.setTitle(cursor.getString(cursor
                    .getColumnIndex(TableTennisDbHelper.COLUMN_VIDEO_KEY_TITLE)));
            video.setThumb(cursor.getString(cursor
                    .getColumnIndex(TableTennisDbHelper.COLUMN_VIDEO_KEY_THUMB)));
            video.setViewCount(cursor.getString(cursor
                    .getColumnIndex(TableTennisDbHelper.COLUMN_VIDEO_KEY_VIEW_COUNT)));
            video.setLikeCount(cursor.getString(cursor
                    .getColumnIndex(TableTennisDbHelper.COLUMN_VIDEO_KEY_LIKE_COUNT)));
            video.setDislikeCount(cursor.getString(cursor
                    .getColumnIndex(TableTennisDbHelper.COLUMN_VIDEO_KEY_DISLIKE_COUNT)));
            video.setPublishedAt(cursor.getString(cursor
                    .getColumnIndex(TableTennisDbHelper.COLUMN_VIDEO_KEY_PUBLISHED_AT)));
            video.setChannelTitle(cursor.getString(cursor
                    .getColumnIndex(TableTennisDbHelper.COLUMN_VIDEO_KEY_CHANNEL_TITLE)));
            video.setChannelLogo(cursor.getString(cursor
                    .getColumnIndex(TableTennisDbHelper.COLUMN_VIDEO_KEY_CHANNEL_LOGO)));
            video.setDurationSec(cursor.getInt(cursor
                    .getColumnIndex(TableTennisDbHelper.COLUMN_VIDEO_KEY_DURATION)));
            // Category ids come from a separate query on the link table, using the requested id.
            video.setCategories(getCategoriesForVideo(db, videoId));
        }
        // The cursor is closed on both the found and the not-found paths.
        cursor.close();
        return video;
    }

    /**
     * The video and category column constants also name the link table's columns. The same pair
     * can be inserted more than once, and the insert's result is ignored.
     */
    public static void insertCategoryForVideo(SQLiteDatabase db, String videoId, int categoryId) {
        ContentValues cv = new ContentValues();
        cv.put(TableTennisDbHelper.COLUMN_VIDEO_KEY_VIDEO_ID, videoId);
        cv.put(TableTennisDbHelper.COLUMN_CATEGORY_KEY_CATEGORY_ID, categoryId);
        db.insert(TableTennisDbHelper.TABLE_CATEGORIES_FOR_VIDEO, null, cv);
    }

    /**
     * Deletes every link row for this pair, so duplicates inserted earlier are all removed at
     * once.
     */
    public static void deleteCategoryForVideo(SQLiteDatabase db, String videoId, int categoryId) {

        String WHERE_CLAUSE =
                TableTennisDbHelper.COLUMN_VIDEO_KEY_VIDEO_ID + " = ?" +
                        " AND " + TableTennisDbHelper.COLUMN_CATEGORY_KEY_CATEGORY_ID + " = ?";

        db.delete(TableTennisDbHelper.TABLE_CATEGORIES_FOR_VIDEO, WHERE_CLAUSE, new String[]{videoId, String.valueOf(categoryId)});
    }

    /**
     * Returns video ids, not Video objects, in no order the query defines; a link inserted twice
     * gives the same id twice. Returns an empty list when nothing is linked. Only video_id is read
     * from the selected columns, and callers can pass each id to getVideo.
     */
    public static List<String> getVideosForCategory(SQLiteDatabase db, int categoryId) {
        List<String> videoIdList = new ArrayList<String>();
        String SELECT_QUERY =
                "SELECT " + TableTennisDbHelper.COLUMN_CATEGORY_KEY_ID + ", " +
                        TableTennisDbHelper.COLUMN_VIDEO_KEY_VIDEO_ID + ", " +
                        TableTennisDbHelper.COLUMN_CATEGORY_KEY_CATEGORY_ID +
                        " FROM " + TableTennisDbHelper.TABLE_CATEGORIES_FOR_VIDEO +
                        " WHERE " + TableTennisDbHelper.COLUMN_CATEGORY_KEY_CATEGORY_ID + " = " + categoryId;

        Cursor cursor = db.rawQuery(SELECT_QUERY, null);

        String extractedVideoId;

        if (cursor.moveToFirst() == true) {

            do {

                extractedVideoId = cursor.getString(cursor.getColumnIndex(TableTennisDbHelper.COLUMN_VIDEO_KEY_VIDEO_ID));

                videoIdList.add(extractedVideoId);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return videoIdList;
    }

    /**
     * Returns an empty list when the video has no links. getVideo depends on this to fill in Video
     * categories.
     */
    public static List<Integer> getCategoriesForVideo(SQLiteDatabase db, String videoId) {
        List<Integer> categories = new ArrayList<Integer>();
        String SELECT_QUERY =
                "SELECT " + TableTennisDbHelper.COLUMN_CATEGORY_KEY_CATEGORY_ID +
                        " FROM " + TableTennisDbHelper.TABLE_CATEGORIES_FOR_VIDEO +
                        " WHERE " + TableTennisDbHelper.COLUMN_VIDEO_KEY_VIDEO_ID + " = ? ";

        Cursor cursor = db.rawQuery(SELECT_QUERY, new String[]{videoId});

        int extractedCategoryId;
        if (cursor.moveToFirst()) {
            do {
                extractedCategoryId = cursor.getInt(cursor.getColumnIndex(TableTennisDbHelper.COLUMN_CATEGORY_KEY_CATEGORY_ID));
                categories.add(extractedCategoryId);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return categories;

    }

    /**
     * Accepts null or an already closed database, so calling it more than once does nothing extra.
     */
    public static void closeDatabase(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

}
