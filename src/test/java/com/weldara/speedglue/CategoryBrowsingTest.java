/*
 * Browses the synced category tree on the main screen. The tests go down from a drawer entry
 * through subcategories to a leaf's video list, then back up by both the title bar button and
 * system Back. They also cover row recycling in the subcategory list, paging of a leaf's videos
 * and their offline display from SQLite, and CategoriesDBLoader used from many threads at once.
 * Each test first runs the started services, so the categories the splash downloaded are in SQLite
 * before the screens read them.
 */
package com.weldara.speedglue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldara.speedglue.beans.Category;
import com.weldara.speedglue.fragments.VideoListFragment;
import com.weldara.speedglue.tasks.CategoriesDBLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CategoryBrowsingTest extends AppHarness {

    private static void tapBackButton(VideoListActivityDrawerLayout activity) {
        // The title bar's back button, which steps up one category level.
        activity.findViewById(R.id.back_button).performClick();
    }

    private static VideoListActivityDrawerLayout launchSynced() throws Exception {
        VideoListActivityDrawerLayout activity = launch();
        // Runs the category sync the splash started; the category screens read what it stores.
        runStartedServices();
        return activity;
    }

    private static float textSize(View row) {
        return ((TextView) row.findViewById(R.id.sub_category_name)).getTextSize();
    }

    @Test
    public void drillsDownToALeafAndGoesBackUp() throws Exception {
        VideoListActivityDrawerLayout activity = launchSynced();
        // Techniques has three subcategories, and the first of them, Serve, has two.
        pick(activity, "Techniques");
        waitForNames(activity, "Serve", "Forehand", "Backhand");

        tap(activity, R.id.category_listview, 0);
        waitForNames(activity, "Short serve", "Long serve");
        // Below the drawer-picked level the title bar switches to the variant with a back button
        // and the parent's name.
        assertEquals(R.id.custom_title_bar_back, flipperChild(activity));
        assertEquals("Techniques", ((TextView) activity.findViewById(R.id.back_menu_text)).getText().toString());

        tap(activity, R.id.category_listview, 0);
        // Short serve is a leaf, so tapping it replaces the category list with its three videos.
        waitFor(() -> shown(activity) instanceof VideoListFragment
                && titles(list(activity, R.id.videos_listview)).size() == 3);
        List<String> leaf = Arrays.asList("Pendulum short serve", "Short serve placement", "Short serve with backspin");
        assertEquals(leaf, titles(list(activity, R.id.videos_listview)));
        // Coming back to the screen fetches page 1 again, in place of the list shown. First the
        // empty page 2 that the rows ask for ends the paging.
        scrollToEnd(list(activity, R.id.videos_listview));
        // The paging request set off by the last rows has ended once the latest dialog is hidden.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        int requests = api.requestCount("/api/videos/get");
        // A pause, stop, start and resume cycle of the main screen; the request count must then
        // rise above what it was before.
        mainScreen.pause().stop().start().resume();
        waitFor(() -> api.requestCount("/api/videos/get") > requests && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(leaf, titles(list(activity, R.id.videos_listview)));

        tapBackButton(activity);
        waitForNames(activity, "Short serve", "Long serve");
        tapBackButton(activity);
        waitForNames(activity, "Serve", "Forehand", "Backhand");
        // The subcategories picked from the drawer show the plain title bar; only deeper levels
        // get the back variant.
        assertEquals(R.id.custom_title_bar, flipperChild(activity));

        tap(activity, R.id.category_listview, 0);
        waitForNames(activity, "Short serve", "Long serve");
        // System Back steps up the same way as the title bar button.
        activity.onBackPressed();
        waitForNames(activity, "Serve", "Forehand", "Backhand");
        activity.onBackPressed();
        // Back at the drawer-picked level shows an alert dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aRecycledSubcategoryRowTakesTheTextSizeOfItsNewName() throws Exception {
        VideoListActivityDrawerLayout activity = launchSynced();
        pick(activity, "Tournaments");
        waitForNames(activity, "World Championships", "Olympics");
        ListView list = list(activity, R.id.category_listview);
        // Rows built from a null convert view are inflated fresh for their own name.
        View longName = list.getAdapter().getView(0, null, list);
        float longSize = textSize(longName);
        float shortSize = textSize(list.getAdapter().getView(1, null, list));
        // The long first name gets a smaller text size than the short second name.
        assertTrue(longSize < shortSize);
        // Binding the short name into the long name's row must give exactly the short size, so the
        // size has to be set on every bind and not only when a row is inflated.
        assertEquals(shortSize, textSize(list.getAdapter().getView(1, longName, list)), 0f);
    }

    @Test
    public void aLeafPagesItsVideosAndShowsThemOfflineFromSqlite() throws Exception {
        VideoListActivityDrawerLayout activity = launchSynced();
        pick(activity, "Techniques");
        waitForNames(activity, "Serve", "Forehand", "Backhand");
        int requests = api.requestCount("/api/videos/get");
        // Position 1 is Forehand, whose videos span more than one page.
        tap(activity, R.id.category_listview, 1);
        // The first page fills 25 rows.
        waitFor(() -> shown(activity) instanceof VideoListFragment
                && list(activity, R.id.videos_listview).getCount() == 25);

        ListView videos = list(activity, R.id.videos_listview);
        scrollToEnd(videos);
        // Scrolling to the end fetches the second page, which adds 5 rows.
        waitFor(() -> videos.getCount() == 30);
        scrollToEnd(videos);
        // The third request, made from the end of the 30 rows, brings nothing new.
        waitFor(() -> api.requestCount("/api/videos/get") == requests + 3);
        scrollToEnd(videos);
        // No fourth request is made, because an empty page ends the paging.
        assertEquals(requests + 3, api.requestCount("/api/videos/get"));
        List<String> online = titles(videos);
        // Runs the services started while browsing; the offline check below needs what they store.
        runStartedServices();

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        tapBackButton(activity);
        waitForNames(activity, "Serve", "Forehand", "Backhand");
        tap(activity, R.id.category_listview, 1);
        waitFor(() -> shown(activity) instanceof VideoListFragment
                && list(activity, R.id.videos_listview).getCount() == 30);
        List<String> offline = titles(list(activity, R.id.videos_listview));
        // No request was made while offline.
        assertEquals(requests + 3, api.requestCount("/api/videos/get"));
        // Compared as sets, since the stored order may differ from the paged order.
        assertEquals(new java.util.HashSet<String>(online), new java.util.HashSet<String>(offline));
    }

    private static List<String> loadCategoryNames(int categoryId) {
        List<String> names = new java.util.ArrayList<String>();
        // loadInBackground runs on the calling thread, so each load is a plain synchronous call.
        for (Category category : new CategoriesDBLoader(RuntimeEnvironment.getApplication(), categoryId).loadInBackground()) {
            names.add(category.getName());
        }
        return names;
    }

    @Test
    public void categoryLoadsRunningAtOnceEachFinishWithTheirCategories() throws Exception {
        launchSynced();
        // Parent id 0 lists the top level.
        List<String> expected = loadCategoryNames(0);
        assertTrue(expected.contains("Techniques"));
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<List<String>>> loads = new java.util.ArrayList<Future<List<String>>>();
        // 400 loads on 8 threads keep several in flight at once against the same database.
        for (int i = 0; i < 400; i++) {
            loads.add(pool.submit((Callable<List<String>>) () -> loadCategoryNames(0)));
        }
        try {
            for (Future<List<String>> load : loads) {
                // get rethrows any failure inside a load as an ExecutionException, which also
                // fails the test.
                assertEquals(expected, load.get());
            }
        } finally {
            // shutdownNow sits in finally so the pool's threads end even when an assertion fails
            // early.
            pool.shutdownNow();
        }
    }
}
