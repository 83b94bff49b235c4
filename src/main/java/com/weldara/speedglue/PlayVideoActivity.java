/*
 * Opens one video. On first creation the activity sends the video from its intent to
 * UpdateVideosService as a one-element list, writes its id into the watch history and adds
 * PlayerFragment. The fragment reads the same intent extra, fills in the title, channel and
 * description, and loads the embed page for the id into a WebView. Its share button opens
 * SocialShareDialogFragment with the fragment as target. The dialog's choice comes back through
 * onShareTypeClicked, which opens the chosen service's share page in a browser.
 */
package com.weldara.speedglue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.weldara.speedglue.beans.Video;
import com.weldara.speedglue.db.DBManager;
import com.weldara.speedglue.db.TableTennisDbHelper;
import com.weldara.speedglue.fragments.SocialShareDialogFragment;
import com.weldara.speedglue.services.UpdateVideosService;
import com.weldara.speedglue.utils.GeneralUtils;

import java.util.ArrayList;

/**
 * Plays the video passed as "selected_video", stores it and records it in the watch history.
 */
public class PlayVideoActivity extends FragmentActivity {

    private static final String PLAYER_FRAGMENT_TAG = "player_fragment";
    private static final String SHARE_DIALOG_TAG = "share_dialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        // This runs only on first creation. After a configuration change the fragment manager
        // restores PlayerFragment itself, and skipping this block stops the video from being
        // stored again, logged in history twice or given a second player.
        if (savedInstanceState == null) {
            Video video = (Video) getIntent().getSerializableExtra("selected_video");

            Intent storeIntent = new Intent(this, UpdateVideosService.class);
            ArrayList<Video> videos = new ArrayList<Video>();
            videos.add(video);
            storeIntent.putExtra("videos_bundle", videos);
            startService(storeIntent);

            // The database is opened for this one insert and handed back to DBManager straight
            // after.
            SQLiteDatabase db = TableTennisDbHelper.getInstance(this).getWritableDatabase();
            DBManager.insertHistoryVideo(db, video.getId());
            DBManager.closeDatabase(db);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.player_container, new PlayerFragment(), PLAYER_FRAGMENT_TAG)
                    .commit();
        }
    }

    /**
     * Shows the video and is the share dialog's target.
     */
    public static class PlayerFragment extends Fragment implements
            SocialShareDialogFragment.OnSocialShareDialogClicked {

        private Video _video;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_player, container, false);
            // Read from the activity's intent, not from fragment arguments, so a restored fragment
            // still finds its video.
            _video = (Video) getActivity().getIntent().getSerializableExtra("selected_video");

            ((TextView) view.findViewById(R.id.video_title)).setText(_video.getTitle());
            ((TextView) view.findViewById(R.id.video_channel)).setText(_video.getChannelTitle());
            ((TextView) view.findViewById(R.id.video_text)).setText(_video.getDescription());

            WebView player = (WebView) view.findViewById(R.id.video_player);
            player.getSettings().setJavaScriptEnabled(true);
            // The embed page loads into the WebView in the layout, so playback stays inside this
            // screen.
            player.loadUrl("https://www.youtube.com/embed/" + _video.getId());

            view.findViewById(R.id.video_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SocialShareDialogFragment dialog = new SocialShareDialogFragment();
                    // The dialog calls back the fragment it targets, which is how
                    // onShareTypeClicked receives the choice.
                    dialog.setTargetFragment(PlayerFragment.this, 0);
                    dialog.show(getFragmentManager(), SHARE_DIALOG_TAG);
                }
            });
            return view;
        }

        /**
         * The dialog passes no id: the video shown here is the one shared.
         */
        @Override
        public void onShareTypeClicked(SocialShareDialogFragment.Selection selection, String youtubeId) {
            // Uri.encode escapes the watch link's ':', '/', '?' and '=' so the link travels as one
            // query value; for id abc it gives https%3A%2F%2Fwww.youtube.com%2Fwatch%3Fv%3Dabc.
            String link = Uri.encode(GeneralUtils.VIDEO_LINK + _video.getId());
            String shareUrl;
            if (selection == SocialShareDialogFragment.Selection.FACEBOOK) {
                shareUrl = "https://www.facebook.com/sharer/sharer.php?u=" + link;
            } else if (selection == SocialShareDialogFragment.Selection.TWITTER) {
                shareUrl = "https://twitter.com/intent/tweet?url=" + link;
            } else {
                // Any other selection starts nothing.
                return;
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl)));
        }
    }
}
