package com.weldara.speedglue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.weldara.speedglue.beans.Video;

import org.junit.Test;

import java.util.List;

/** Recent, Popular and Surprise Me, each downloaded from the API into its list. */
public class VideoListsTest extends AppHarness {

    @Test
    public void recentListsTheNewestAndPullingDownloadsThemAgain() {
        VideoListActivityDrawerLayout activity = launch();
        ListView list = list(activity, R.id.videos_listview);
        List<String> titles = titles(list);
        assertEquals(25, titles.size());
        assertEquals("Choosing a blade", titles.get(0));
        assertEquals("Forehand loop lesson 19", titles.get(24));

        int requests = api.requestCount("/api/videos/getmostrecent");
        ListAdapter before = list.getAdapter();
        pull(list);
        waitFor(() -> list.getAdapter() != before);
        assertEquals(requests + 1, api.requestCount("/api/videos/getmostrecent"));
        assertEquals(titles, titles(list));
    }

    @Test
    public void recentWithNothingDownloadedShowsItsWarning() throws Exception {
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
        assertEquals(requests + 1, api.requestCount("/api/videos/getrandom"));
    }
}
