/*
 * Plays videos from the lists and checks what follows: the player's title and embedded URL,
 * History ordered newest first with one entry per video, a category listing that still works
 * offline after a replay from History, and the intents the two share paths build. play() stands in
 * for the system: it takes the intent a row tap started, builds PlayVideoActivity from it and runs
 * the services that activity started, so their work is done before the test goes on.
 */
package com.weldara.speedglue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldara.speedglue.beans.Video;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class PlayAndShareTest extends AppHarness {

    /** Taps a row of the list shown and opens the player it starts, as the system would. */
    private static PlayVideoActivity play(VideoListActivityDrawerLayout activity, int row) throws Exception {
        tap(activity, R.id.videos_listview, row);
        Intent intent = nextStartedActivity();
        // Fails here if the tapped row started anything other than the player.
        assertEquals(PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        runStartedServices();
        return player;
    }

    @Test
    public void playedVideosGoIntoHistoryNewestFirst() throws Exception {
        VideoListActivityDrawerLayout activity = launch();
        PlayVideoActivity player = play(activity, 0);
        assertEquals("Choosing a blade", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
        assertEquals("https://www.youtube.com/embed/sgv043",
                shadowOf((WebView) player.findViewById(R.id.video_player)).getLastLoadedUrl());
        // Rows 0, 1 and 0 are played, and History shows row 0's video first and row 1's second,
        // with no duplicate.
        play(activity, 1);
        play(activity, 0);

        pick(activity, "History");
        ListView history = list(activity, R.id.videos_listview);
        assertEquals(Arrays.asList("Choosing a blade", "Footwork training plan"), titles(history));

        pick(activity, "Recent");
        // Waits until Recent shows all 25 rows, so that row 2 exists before it is tapped.
        waitFor(() -> titles(list(activity, R.id.videos_listview)).size() == 25);
        play(activity, 2);
        pick(activity, "History");
        ListView refreshed = list(activity, R.id.videos_listview);
        // Row 2's video goes on top, and the other two keep their order.
        assertEquals(Arrays.asList("Multiball training session", "Choosing a blade", "Footwork training plan"),
                titles(refreshed));

        // Played again from History.
        play(activity, 1);
        // Row 1 of History was Choosing a blade. The pull reloads the list, and that video moves
        // ahead of Multiball training session.
        pull(list(activity, R.id.videos_listview));
        assertEquals(Arrays.asList("Choosing a blade", "Multiball training session", "Footwork training plan"),
                titles(list(activity, R.id.videos_listview)));
    }

    /** Opens Techniques, Serve, Short serve from the sidebar and waits for its three videos. */
    private static ListView shortServes(VideoListActivityDrawerLayout activity) {
        // Both levels are tapped at row 0, since Serve is first under Techniques and Short serve
        // is first under Serve. Each wait keeps a tap from landing before its level has loaded.
        pick(activity, "Techniques");
        waitForNames(activity, "Serve", "Forehand", "Backhand");
        tap(activity, R.id.category_listview, 0);
        waitForNames(activity, "Short serve", "Long serve");
        tap(activity, R.id.category_listview, 0);
        waitFor(() -> list(activity, R.id.videos_listview) != null
                && list(activity, R.id.videos_listview).getCount() == 3);
        return list(activity, R.id.videos_listview);
    }

    @Test
    public void aVideoPlayedAgainFromHistoryStaysInItsCategoryOffline() throws Exception {
        VideoListActivityDrawerLayout activity = launch();
        // Runs the services started at launch, so the category sync finishes before browsing
        // begins.
        runStartedServices();
        List<String> online = titles(shortServes(activity));
        play(activity, 0);
        pick(activity, "History");
        play(activity, 0);

        // With no active network the device is offline. The same three titles must still come
        // back, from what was stored while online.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertEquals(online, titles(shortServes(activity)));
    }

    @Test
    public void shareIconOnARowOffersTheVideosLink() {
        VideoListActivityDrawerLayout activity = launch();
        ListView list = list(activity, R.id.videos_listview);
        // Taps the share icon of row 1 alone. The chooser wraps an ACTION_SEND whose text is the
        // watch link for that row's video.
        list.getAdapter().getView(1, null, list).findViewById(R.id.video_share_image).performClick();

        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://www.youtube.com/watch?v=sgv042", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void twitterFromThePlayerOpensItsSharePageWithTheLink() throws Exception {
        PlayVideoActivity player = play(launch(), 0);
        player.findViewById(R.id.video_share).performClick();
        // Idling lets the dialog fragment's transaction commit, so it can be found by its
        // "share_dialog" tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("share_dialog");
        dialog.getDialog().findViewById(R.id.share_dialog_tw).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent twitter = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        // The watch link is URL-encoded as the url parameter, and the dialog is no longer added
        // once a target is picked.
        assertEquals("https://twitter.com/intent/tweet?url=https%3A%2F%2Fwww.youtube.com%2Fwatch%3Fv%3Dsgv043",
                twitter.getDataString());
        assertTrue(!dialog.isAdded());
    }
}
