/*
 * Checks the Recent, Popular and Surprise Me lists and the date-based pager pages. Each test goes
 * through the real activity and fragments and counts the harness API's requests, to tell a
 * download from a reuse of data already held. For timing cases the HTTP proxy port is pointed
 * elsewhere: at a socket that never answers, or at a second VideoApiServer serving a temporary
 * file of dated videos. Two helpers read state: page() shows one pager page and waits for it to
 * load, and refreshing() reads PullToRefreshListView's private flag.
 */
package com.weldara.speedglue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.weldara.speedglue.adapters.VideoPagerAdapter;
import com.weldara.speedglue.beans.Video;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import eu.erikw.PullToRefreshListView;
import videoapi.VideoApiServer;

/** Recent, Popular and Surprise Me, each downloaded from the API into its list. */
public class VideoListsTest extends AppHarness {

    @Test
    public void recentListsTheNewestAndPullingDownloadsThemAgain() {
        VideoListActivityDrawerLayout activity = launch();
        ListView list = list(activity, R.id.videos_listview);
        List<String> titles = titles(list);
        // At launch the list holds the first 25 most recent videos, from Choosing a blade to
        // Forehand loop lesson 19.
        assertEquals(25, titles.size());
        assertEquals("Choosing a blade", titles.get(0));
        assertEquals("Forehand loop lesson 19", titles.get(24));

        int requests = api.requestCount("/api/videos/getmostrecent");
        ListAdapter before = list.getAdapter();
        pull(list);
        // A pull sends exactly one more getmostrecent request. Waiting for a different adapter
        // object shows that the reload has landed, and the titles come back the same.
        waitFor(() -> list.getAdapter() != before);
        assertEquals(requests + 1, api.requestCount("/api/videos/getmostrecent"));
        assertEquals(titles, titles(list));
    }

    @Test
    public void recentWithNothingDownloadedShowsItsWarning() throws Exception {
        // The API is cut off before launch, so there is nothing to list: the adapter is empty and
        // the warning shows.
        apiUnreachable();
        VideoListActivityDrawerLayout activity = launch();
        assertEquals(0, list(activity, R.id.videos_listview).getAdapter().getCount());
        assertTrue(visible(activity, R.id.no_videos_warrning));
    }

    @Test
    public void popularListsTheMostViewedFirst() {
        VideoListActivityDrawerLayout activity = launch();
        pick(activity, "Popular");
        ListView list = list(activity, R.id.videos_listview);
        waitFor(() -> list.getAdapter());

        ListAdapter adapter = list.getAdapter();
        assertEquals(25, adapter.getCount());
        assertEquals("Forehand smash lesson 23", ((Video) adapter.getItem(0)).getTitle());
        // View counts are strings, so they are parsed as longs. Each must be at least the next
        // one, which makes the order descending.
        for (int i = 1; i < adapter.getCount(); i++) {
            assertTrue(Long.parseLong(((Video) adapter.getItem(i - 1)).getViewCount())
                    >= Long.parseLong(((Video) adapter.getItem(i)).getViewCount()));
        }
    }

    @Test
    public void surpriseMeShowsThreePicksAndPullingPicksAgainWithoutANewRequest() {
        VideoListActivityDrawerLayout activity = launch();
        int requests = api.requestCount("/api/videos/getrandom");
        pick(activity, "Surprise Me");
        ListView list = list(activity, R.id.videos_listview);
        waitFor(() -> list.getAdapter());
        assertEquals(3, list.getAdapter().getCount());

        pull(list);
        assertEquals(3, list.getAdapter().getCount());
        // The second set of three picks adds no request beyond the first pick, so it is drawn from
        // what was already downloaded.
        assertEquals(requests + 1, api.requestCount("/api/videos/getrandom"));
    }

    @Test
    public void surpriseMeEndsAPullBeforeItsDownloadAndWithNothingToPick() throws Exception {
        VideoListActivityDrawerLayout activity = launch();
        ListView list;
        // The socket listens but never answers, and setting http.proxyPort to it leaves the
        // download hanging. The pull must still end its refreshing state at once.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            pick(activity, "Surprise Me");
            list = list(activity, R.id.videos_listview);
            pull(list);
            assertFalse(refreshing(list));
        }
        // A final copy of the list, for use in the lambdas once the socket has closed and the
        // download has failed.
        ListView empty = list;
        waitFor(() -> empty.getAdapter());
        pull(empty);
        assertFalse(refreshing(empty));
    }

    @Test
    public void pagerPagesShowTheirDaysAndStopPagingAtAnOlderOrEmptyPage() throws Exception {
        VideoListActivityDrawerLayout activity = launch();
        LocalDate today = LocalDate.now();
        Path data = Files.createTempFile("days", ".tsv");
        // Two videos are from today, one is three days old and one is a year old. TODAY shows the
        // first two. LAST_WEEK adds the three-day one and stops at the year-old one, and each page
        // needs a single request.
        Files.write(data, Arrays.asList(video("Today late", today + "T18:00:00"), video("Today early", today + "T08:00:00"),
                video("Three days ago", today.minusDays(3) + "T12:00:00"),
                video("A year ago today", today.minusYears(1) + "T12:00:00")));
        VideoApiServer days = new VideoApiServer(0, data);
        try {
            System.setProperty("http.proxyPort", String.valueOf(days.port()));
            assertEquals(Arrays.asList("Today late", "Today early"), page(activity, VideoPagerAdapter.PageType.TODAY));
            assertEquals(1, days.requestCount("/api/videos/getmostrecent"));
            assertEquals(Arrays.asList("Today late", "Today early", "Three days ago"),
                    page(activity, VideoPagerAdapter.PageType.LAST_WEEK));
            assertEquals(2, days.requestCount("/api/videos/getmostrecent"));
        } finally {
            days.stop();
            Files.delete(data);
        }
        apiUnreachable();
        // With the API cut off, the TODAY page ends empty and shows the no-videos warning.
        assertEquals(Arrays.asList(), page(activity, VideoPagerAdapter.PageType.TODAY));
        assertTrue(visible(activity, R.id.no_videos_warrning));
    }

    private static String video(String title, String publishedAt) {
        // Every row has the same fields apart from title and publish time, so only the date
        // decides which page a video lands on.
        return String.join("\t", "V", title.replace(' ', '-'), "UC", "PL", title, "", "1", "0", "0", publishedAt, "Channel",
                "60", "22");
    }

    /** Shows the pager's page of that type and returns its titles once no page is downloading. */
    private static List<String> page(VideoListActivityDrawerLayout activity, VideoPagerAdapter.PageType type) {
        // commitNow puts the page in place synchronously, so its view exists for findViewById
        // straight after.
        Fragment page = new VideoPagerAdapter(activity, activity.getSupportFragmentManager()).getItem(type.ordinal());
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, page).commitNow();
        ListView list = (ListView) page.getView().findViewById(R.id.videos_listview);
        ListAdapter first = list.getAdapter();
        // Done when the first adapter has been replaced and the latest dialog has closed, that is
        // once the page's download has finished.
        waitFor(() -> list.getAdapter() != first && !ShadowDialog.getLatestDialog().isShowing());
        return titles(list);
    }

    private static boolean refreshing(ListView list) throws Exception {
        // _refreshing is private, so it is read by reflection, after setAccessible lifts the
        // access check.
        Field refreshing = PullToRefreshListView.class.getDeclaredField("_refreshing");
        refreshing.setAccessible(true);
        return refreshing.getBoolean(list);
    }
}
