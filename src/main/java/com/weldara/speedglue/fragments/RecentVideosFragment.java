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

/**
 * Shows the most recent videos. They are downloaded when the view is created and again on every
 * pull to refresh.
 */
public class RecentVideosFragment extends Fragment {

    private View _view;

    private PullToRefreshListView _listView;

    private VideoAdapter _videoAdapter;

    private List<Video> _videoList = new ArrayList<Video>();

    private UbuntuTextView _noVideosWarn;

    private Activity _activity;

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

        this._activity = getActivity();

        this._listView = (PullToRefreshListView) this._view.findViewById(R.id.videos_listview);
        this._listView.setOnItemClickListener(this.itemClickListener);
        this._listView.setOnRefreshListener(this.refreshListener);
        this._noVideosWarn = (UbuntuTextView) this._view.findViewById(R.id.no_videos_warrning);

        // Just do the request and pass the downloadCallback
        new DataDownloader(this._activity, DataDownloader.RequestType.GET_MOSTRECENT, this.downloadCallback).execute();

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
     * then we can make a query to the server and update the list
     */
    PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Each refresh is a new request to the same callback. Its result replaces the list and
            // the adapter.
            new DataDownloader(_activity, DataDownloader.RequestType.GET_MOSTRECENT,downloadCallback).execute();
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
            _callback.onVideoSelected(_videoList.get(position));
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

            // The click handler reads _videoList, the same list this adapter shows, so positions
            // line up.
            _videoAdapter = new VideoAdapter(_activity,
                    R.layout.video_list_item, _videoList);

            _listView.setAdapter(_videoAdapter);

            // The warning follows each result, so a refresh with videos hides it again.
            if (_videoList.isEmpty()) {
                _noVideosWarn.setVisibility(View.VISIBLE);
            } else {
                _noVideosWarn.setVisibility(View.GONE);
            }

            // Ends the spinner for both the first load and pull refreshes.
            _listView.onRefreshComplete();

            _videoAdapter.notifyDataSetChanged();
        }
    };

}
