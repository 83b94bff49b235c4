/*
 * Checks the search screen end to end against the harness's API: paging on scroll, which stops
 * after an empty page; keeping the screen when Search is picked again; clearing the list at once
 * for a new query; cleaning punctuation out of a query; and the no-result and offline warnings.
 * enter() types the query and sends the IME search action, and search() also waits for the request
 * that the query caused.
 */
package com.weldara.speedglue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

public class SearchTest extends AppHarness {

    /** Types the query and presses the keyboard's Search key. */
    private static void enter(VideoListActivityDrawerLayout activity, String query) {
        EditText box = (EditText) activity.findViewById(R.id.searchbox);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static ListView search(VideoListActivityDrawerLayout activity, String query) {
        ListView list = list(activity, R.id.search_listview);
        // The count is taken before typing, so the wait passes only on a request the search itself
        // made, and only once the list has an adapter.
        int requests = api.requestCount("/api/videos/get");
        enter(activity, query);
        waitFor(() -> api.requestCount("/api/videos/get") > requests && list.getAdapter() != null);
        return list;
    }

    @Test
    public void resultsComePageByPageAndStopAfterAnEmptyPage() {
        VideoListActivityDrawerLayout activity = launch();
        pick(activity, "Search");
        int requests = api.requestCount("/api/videos/get");
        ListView list = search(activity, "forehand");
        waitFor(() -> list.getCount() == 25);

        // Page 1 gives 25 rows, and scrolling to the end asks for page 2, which adds 5 for 30.
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 30);
        scrollToEnd(list);
        // Pages 1 and 2, then the empty page 3 that ends the search.
        waitFor(() -> api.requestCount("/api/videos/get") == requests + 3);
        // More scrolls after the empty page must send nothing: the request count stays at three
        // more and the list stays at 30.
        scrollToEnd(list);
        scrollToEnd(list);
        assertEquals(requests + 3, api.requestCount("/api/videos/get"));
        assertEquals(30, list.getCount());

        // Search picked again while it is shown keeps the screen and its results.
        Fragment results = shown(activity);
        pick(activity, "Search");
        assertSame(results, shown(activity));
        assertEquals(30, list.getCount());
        // A new search takes the old results off the list at once, before its own arrive.
        enter(activity, "serve");
        assertEquals(0, list.getCount());
    }

    @Test
    public void queryIsCleanedAndNoMatchShowsItsWarning() {
        VideoListActivityDrawerLayout activity = launch();
        pick(activity, "Search");
        // "zebra" matches nothing, so the no-result warning appears.
        search(activity, "zebra");
        waitFor(() -> visible(activity, R.id.no_search_result_warning));

        // Comma and exclamation mark are dropped, so "Forehand, loop!" finds 5 videos led by
        // Forehand loop lesson 25, and the no-result warning goes away.
        ListView list = search(activity, "Forehand, loop!");
        waitFor(() -> list.getCount() == 5);
        assertEquals("Forehand loop lesson 25", titles(list).get(0));
        assertFalse(visible(activity, R.id.no_search_result_warning));
    }

    @Test
    public void offlineShowsTheConnectionWarning() {
        VideoListActivityDrawerLayout activity = launch();
        pick(activity, "Search");
        // Offline, a search shows the connection warning rather than the no-result warning.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        search(activity, "serve");
        waitFor(() -> visible(activity, R.id.no_videos_warrning));
        assertFalse(visible(activity, R.id.no_search_result_warning));
    }
}
