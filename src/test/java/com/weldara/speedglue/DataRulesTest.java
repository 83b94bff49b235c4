/*
 * Checks the data layer under the screens directly: JSONParser on real API text, the two
 * IntentServices that sync categories and videos into SQLite, DBManager's history and subcategory
 * queries, the upgrade of a version-17 database, and the text of a VideoAdapter row. The helpers
 * build fixtures and reach one shared database. category() fills every field the queries filter
 * and sort on. storeVideos() pushes videos through UpdateVideosService as the app would, rather
 * than writing rows by hand, so the tests cover the service's insert-or-update logic too.
 */
package com.weldara.speedglue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.weldara.speedglue.adapters.VideoAdapter;
import com.weldara.speedglue.beans.Category;
import com.weldara.speedglue.beans.Video;
import com.weldara.speedglue.db.DBManager;
import com.weldara.speedglue.db.TableTennisDbHelper;
import com.weldara.speedglue.services.UpdateCategoriesService;
import com.weldara.speedglue.services.UpdateVideosService;
import com.weldara.speedglue.utils.JSONParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

/** The rules that the screens rest on: parsing, syncing, storing and showing. */
public class DataRulesTest extends AppHarness {

    /**
     * Every call goes through the helper's getInstance, so the tests and the services they run
     * read and write the same database.
     */
    private static SQLiteDatabase db() {
        return TableTennisDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * Parent, order and heading flag are set explicitly because, as the tests below show,
     * subcategory queries filter on the parent, sort by the order and leave headings out unless
     * asked.
     */
    private static Category category(int id, String name, int parentId, int order, int heading) {
        Category category = new Category(name);
        category.setId(id);
        category.setParentId(parentId);
        category.setCategoryOrder(order);
        category.setIsHeading(heading);
        return category;
    }

    private static List<String> names(List<Category> categories) {
        List<String> names = new ArrayList<String>();
        for (Category category : categories) {
            names.add(category.getName());
        }
        return names;
    }

    /**
     * Fetches the most recent page of 25 from the harness's API. The "\\A" delimiter matches only
     * at the start of input, so next() returns the whole body as one token.
     */
    private static String recentJson() throws Exception {
        try (Scanner in = new Scanner(new URL("http://videos.example/api/videos/getmostrecent?pageSize=25&pageNumber=1")
                .openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * The videos travel in the "videos_bundle" extra, and handleIntent runs synchronously, so the
     * rows exist as soon as this returns.
     */
    private static void storeVideos(Video... videos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateVideosService.class)
                .putExtra("videos_bundle", new ArrayList<Video>(Arrays.asList(videos)));
        Robolectric.buildIntentService(UpdateVideosService.class, intent).create().handleIntent();
    }

    @Test
    public void parserKeepsItsLimitAndGivesNothingForBrokenText() throws Exception {
        String json = recentJson();
        // A negative limit gives the full page of 25, while a limit of 2 cuts the list to two, and
        // the first video belongs to category 6 alone. An empty string, an error object and HTML
        // each give an empty list rather than an exception.
        assertEquals(25, JSONParser.parseVideos(json, -25).size());
        List<Video> limited = JSONParser.parseVideos(json, 2);
        assertEquals(2, limited.size());
        assertEquals(Arrays.asList(6), limited.get(0).getCategories());
        assertEquals(0, JSONParser.parseVideos("", -25).size());
        assertEquals(0, JSONParser.parseVideos("{\"error\":\"busy\"}", 25).size());
        assertEquals(0, JSONParser.parseCategories("<html>").size());
    }

    @Test
    public void categorySyncInsertsUpdatesAndDeletes() {
        // Rows 1 and 2 exist before the sync. The API then sends 1 renamed and a new 3 under
        // parent 1, so afterwards 1 is updated, 2 is deleted and 3 is inserted.
        DBManager.insertCategory(category(1, "Kept", 0, 1, 0), db());
        DBManager.insertCategory(category(2, "Gone", 0, 2, 0), db());
        ArrayList<Category> fromApi = new ArrayList<Category>(Arrays.asList(
                category(1, "Renamed", 0, 3, 0), category(3, "New", 1, 1, 0)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateCategoriesService.class)
                .putParcelableArrayListExtra("categories_bundle", fromApi);
        Robolectric.buildIntentService(UpdateCategoriesService.class, intent).create().handleIntent();

        List<Category> stored = DBManager.getAllCategories(db());
        assertEquals(new HashSet<String>(Arrays.asList("Renamed", "New")), new HashSet<String>(names(stored)));
        // Category 3 arrives with parent 1, so it is the only subcategory of 1.
        assertEquals(Arrays.asList("New"), names(DBManager.getSubCategoriesForCategory(1, db(), false)));
    }

    @Test
    public void videoSyncReplacesTheCategoryLinksAndTheFields() throws Exception {
        // The same video is stored twice with different category ids. The second store must
        // replace the links {1,2} with {2,3} rather than add to them, and must update the title.
        Video video = JSONParser.parseVideos(recentJson(), 1).get(0);
        video.setCategories(new ArrayList<Integer>(Arrays.asList(1, 2)));
        storeVideos(video);
        video.setCategories(new ArrayList<Integer>(Arrays.asList(2, 3)));
        video.setTitle("New title");
        storeVideos(video);

        assertEquals(new HashSet<Integer>(Arrays.asList(2, 3)),
                new HashSet<Integer>(DBManager.getCategoriesForVideo(db(), video.getId())));
        assertEquals("New title", DBManager.getVideo(db(), video.getId()).getTitle());
        // A single row in the video table shows that the second store updated the first row
        // instead of inserting another.
        assertEquals(1, DatabaseUtils.queryNumEntries(db(), TableTennisDbHelper.TABLE_VIDEO));
    }

    @Test
    public void historyKeepsOneRowAVideoAndSubcategoriesComeInOrder() throws Exception {
        List<Video> videos = JSONParser.parseVideos(recentJson(), 2);
        storeVideos(videos.get(0), videos.get(1));
        // Video 0 is watched, then 1, then 0 again. The 5 ms pauses keep the three insertions
        // apart in time, so the newest-first order is not left to a tie. History then lists 0
        // before 1 and holds two rows, one per video.
        DBManager.insertHistoryVideo(db(), videos.get(0).getId());
        Thread.sleep(5);
        DBManager.insertHistoryVideo(db(), videos.get(1).getId());
        Thread.sleep(5);
        DBManager.insertHistoryVideo(db(), videos.get(0).getId());
        List<Video> history = new DBManager().getHistoryVideos(db());
        assertEquals(Arrays.asList(videos.get(0).getId(), videos.get(1).getId()),
                Arrays.asList(history.get(0).getId(), history.get(1).getId()));
        assertEquals(2, DatabaseUtils.queryNumEntries(db(), TableTennisDbHelper.TABLE_HISTORY_VIDEOS));

        // These are inserted out of order under parent 10: Second has order 2, First has order 1,
        // and Heading has order 0 with the heading flag. Without headings the result is First,
        // Second; with headings, Heading leads because its order is 0.
        DBManager.insertCategory(category(11, "Second", 10, 2, 0), db());
        DBManager.insertCategory(category(12, "First", 10, 1, 0), db());
        DBManager.insertCategory(category(13, "Heading", 10, 0, 1), db());
        assertEquals(Arrays.asList("First", "Second"), names(DBManager.getSubCategoriesForCategory(10, db(), false)));
        assertEquals(Arrays.asList("Heading", "First", "Second"),
                names(DBManager.getSubCategoriesForCategory(10, db(), true)));
    }

    @Test
    public void upgradeFrom17KeepsTheCategories() {
        // Builds a version-17 file by hand under the app's database name, with a five-column
        // categories table and no history table. The helper must then open and upgrade it in
        // place.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("TableTennisTv.db"), null);
        old.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, "
                + "name TEXT, parent_id INTEGER, category_order INTEGER)");
        old.execSQL("INSERT INTO categories (category_id, name, parent_id, category_order) VALUES (5, 'Old', 0, 1)");
        // Closing the file before db() lets the helper open it fresh and see version 17.
        old.setVersion(17);
        old.close();

        SQLiteDatabase db = db();
        // Category 5 survives with parent 0, and a history insert now succeeds, so the upgrade
        // kept old rows and added what version 17 lacked.
        assertEquals(Arrays.asList("Old"), names(DBManager.getSubCategoriesForCategory(0, db, false)));
        DBManager.insertHistoryVideo(db, "abc");
        assertEquals(1, DatabaseUtils.queryNumEntries(db, TableTennisDbHelper.TABLE_HISTORY_VIDEOS));
    }

    @Test
    public void videoRowShowsTheLengthAsMinutesAndSeconds() throws Exception {
        Video video = JSONParser.parseVideos(recentJson(), 1).get(0);
        // 65 seconds should read 1:05, that is one minute and the remaining 5 seconds padded to
        // two digits.
        video.setDurationSec(65);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        VideoAdapter adapter = new VideoAdapter(activity, R.layout.video_list_item, Arrays.asList(video));
        // This view holds more than the channel: the expected text is the channel name, then the
        // length, then a bullet separator.
        TextView line = (TextView) adapter.getView(0, null, list).findViewById(R.id.video_channel_name);
        assertTrue(line.getText().toString(), line.getText().toString().startsWith("Coach Corner 1:05 \u2022 "));
    }
}
