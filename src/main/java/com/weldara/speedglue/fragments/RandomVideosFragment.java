package com.weldara.speedglue.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.weldara.speedglue.R;
import com.weldara.speedglue.adapters.VideoAdapter;
import com.weldara.speedglue.beans.Video;
import com.weldara.speedglue.custom.UbuntuTextView;
import com.weldara.speedglue.tasks.DataDownloader;
import com.weldara.speedglue.utils.JSONParser;

import eu.erikw.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Downloads a list once and shows three videos picked from it at random. Pulling to refresh picks
 * three new ones from the same download without a new request.
 */
public class RandomVideosFragment extends Fragment {

    private View _view;

    private PullToRefreshListView _listView;

    private VideoAdapter _videoAdapter;

    private List<Video> _videoList = new ArrayList<Video>();

    private UbuntuTextView _noVideosWarn;

    private Activity activity;

    private VideoCategoryFragment.OnVideoSelectedListener _callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this._callback = (VideoCategoryFragment.OnVideoSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " need to implement OnVideoSelectedListener!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this._view = inflater.inflate(R.layout.fragment_videos_category, container, false);

        this.activity = getActivity();

        this._listView = (PullToRefreshListView) this._view.findViewById(R.id.videos_listview);
        this._listView.setOnItemClickListener(this.itemClickListener);
        this._listView.setOnRefreshListener(this.refreshListener);
        this._noVideosWarn = (UbuntuTextView) this._view.findViewById(R.id.no_videos_warrning);

        // Just do the request and pass the downloadCallback
        new DataDownloader(this.activity, DataDownloader.RequestType.GET_RANDOM, this.downloadCallback).execute();

        return this._view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /*
     * Here we create a listener for the list. If we receive any refresh events
     * then we pick three new random videos from the downloaded list
     */
    PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Before the first download there is nothing to pick from yet.
            if (_videoAdapter == null) {
                _listView.onRefreshComplete();
                return;
            }
            // Refills the existing adapter instead of replacing it; _videoList keeps the full
            // download.
            _videoAdapter.clear();
            // Just update the List with random stuff
            for (Video video : getThreeRandomVideos(_videoList)) {
                _videoAdapter.add(video);
            }

            // Redraws the rows after the adds.
            _videoAdapter.notifyDataSetChanged();
        }

    };

    /**
     * Opens the Video ID
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Notify the parent activity about the selected video!
            _callback.onVideoSelected(_videoAdapter.getItem(position));
        }

    };

    /**
     * We process the video list in this callback and update the UI accordingly
     */
    DataDownloader.DownloadCallback downloadCallback = new DataDownloader.DownloadCallback() {
        @Override
        public void onDownloadCompleted(String jsonString) {
            // Now that we have the content let's pass it to the list
            _videoList = JSONParser.parseVideos(jsonString, -25);

            // Only the picks go to the adapter; the full list stays in _videoList for later
            // refreshes.
            _videoAdapter = new VideoAdapter(activity,
                    R.layout.video_list_item, getThreeRandomVideos(_videoList));

            _listView.setAdapter(_videoAdapter);

            if (_videoList.isEmpty()) {
                _noVideosWarn.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Picks with repetition, so the same video can appear more than once; a one-item list yields
     * three copies of it. An empty list yields an empty result. Either way the refresh completes.
     */
    private List<Video> getThreeRandomVideos(List<Video> videoList) {

        List<Video> threeRandomVideos = new ArrayList<Video>();

        if (videoList.size() != 0) {
            for (int i = 0; i < 3; i++) {

                // nextInt(size) returns 0 to size-1, so the index is always in range.
                int rand = new Random().nextInt(videoList.size());
                threeRandomVideos.add(videoList.get(rand));
            }
        }
        this._listView.onRefreshComplete();
        return threeRandomVideos;
    }

}
