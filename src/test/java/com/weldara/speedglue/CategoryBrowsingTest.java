package com.weldara.speedglue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.weldara.speedglue.fragments.VideoListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

public class CategoryBrowsingTest extends AppHarness {

    private static void tapBackButton(VideoListActivityDrawerLayout activity) {
        activity.findViewById(R.id.back_button).performClick();
    }

    private static VideoListActivityDrawerLayout launchSynced() throws Exception {
        VideoListActivityDrawerLayout activity = launch();
        runStartedServices();
        return activity;
    }

    @Test
    public void drillsDownToALeafAndGoesBackUp() throws Exception {
        VideoListActivityDrawerLayout activity = launchSynced();
        pick(activity, "Techniques");
        waitForNames(activity, "Serve", "Forehand", "Backhand");

        tap(activity, R.id.category_listview, 0);
        waitForNames(activity, "Short serve", "Long serve");
        assertEquals(R.id.custom_title_bar_back, flipperChild(activity));
        assertEquals("Techniques", ((TextView) activity.findViewById(R.id.back_menu_text)).getText().toString());

        tap(activity, R.id.category_listview, 0);
        waitFor(() -> shown(activity) instanceof VideoListFragment
                && titles(list(activity, R.id.videos_listview)).size() == 3);
        assertEquals(Arrays.asList("Pendulum short serve", "Short serve placement", "Short serve with backspin"),
                titles(list(activity, R.id.videos_listview)));

        tapBackButton(activity);
        waitForNames(activity, "Short serve", "Long serve");
        tapBackButton(activity);
        waitForNames(activity, "Serve", "Forehand", "Backhand");
        assertEquals(R.id.custom_title_bar, flipperChild(activity));

        tap(activity, R.id.category_listview, 0);
        waitForNames(activity, "Short serve", "Long serve");
        activity.onBackPressed();
        waitForNames(activity, "Serve", "Forehand", "Backhand");
        activity.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aLeafPagesItsVideosAndShowsThemOfflineFromSqlite() throws Exception {
        VideoListActivityDrawerLayout activity = launchSynced();
        pick(activity, "Techniques");
        waitForNames(activity, "Serve", "Forehand", "Backhand");
        int requests = api.requestCount("/api/videos/get");
        tap(activity, R.id.category_listview, 1);
        waitFor(() -> shown(activity) instanceof VideoListFragment
                && list(activity, R.id.videos_listview).getCount() == 25);

        ListView videos = list(activity, R.id.videos_listview);
        scrollToEnd(videos);
        waitFor(() -> videos.getCount() == 30);
        scrollToEnd(videos);
        waitFor(() -> api.requestCount("/api/videos/get") == requests + 3);
        scrollToEnd(videos);
        assertEquals(requests + 3, api.requestCount("/api/videos/get"));
        List<String> online = titles(videos);
        runStartedServices();

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        tapBackButton(activity);
        waitForNames(activity, "Serve", "Forehand", "Backhand");
        tap(activity, R.id.category_listview, 1);
        waitFor(() -> shown(activity) instanceof VideoListFragment
                && list(activity, R.id.videos_listview).getCount() == 30);
        List<String> offline = titles(list(activity, R.id.videos_listview));
        assertEquals(requests + 3, api.requestCount("/api/videos/get"));
        assertEquals(new java.util.HashSet<String>(online), new java.util.HashSet<String>(offline));
    }
}
