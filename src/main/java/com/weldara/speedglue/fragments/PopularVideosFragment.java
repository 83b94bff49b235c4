/*
 * Downloads the most popular videos once, when the view is created, lists them, and reports a
 * tapped video to the hosting activity. DataDownloader runs the request and hands the JSON text to
 * downloadCallback. The callback parses it into _videoList, wraps that list in a new adapter, and
 * shows the empty-list warning when nothing came back. The item click listener reads from the same
 * _videoList, so list positions and entries stay in step.
 */
package com.weldara.speedglue.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weldara.speedglue.R;
import com.weldara.speedglue.adapters.VideoAdapter;
import com.weldara.speedglue.beans.Video;
import com.weldara.speedglue.custom.UbuntuTextView;
import com.weldara.speedglue.tasks.DataDownloader;
import com.weldara.speedglue.utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class PopularVideosFragment extends Fragment {

    private View _view;

    private ListView _listView;

    private VideoAdapter _videoAdapter;

    /**
     * Starts empty so it is never null; the download callback replaces it rather than filling it.
     */
    private List<Video> _videoList = new ArrayList<Video>();

    private UbuntuTextView _noVideosWarn;

    private Activity _activity;

    private VideoCategoryFragment.OnVideoSelectedListener _callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails here, at attach time, instead of on
        // the first tap.
        try {
            this._callback = (VideoCategoryFragment.OnVideoSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+" need to implement OnVideoSelectedListener!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this._view = inflater.inflate(R.layout.fragment_videos_category, container, false);

        this._activity = getActivity();

        this._listView = (ListView) this._view.findViewById(R.id.videos_listview);

        // Assign a listener to the listView
        this._listView.setOnItemClickListener(this.itemClickListener);

        // Looked up before the download starts because the callback may change its visibility.
        this._noVideosWarn = (UbuntuTextView) this._view.findViewById(R.id.no_videos_warrning);

        // Just do the request and pass the downloadCallback
        new DataDownloader(this._activity, DataDownloader.RequestType.GET_MOSTPOPULAR, this.downloadCallback).execute();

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


    /**
     * Opens the Video ID
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                final long id) {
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

            // A new adapter is built for each result; any earlier one is dropped, not cleared.
            _videoAdapter = new VideoAdapter(_activity,
                    R.layout.video_list_item, _videoList);

            _listView.setAdapter(_videoAdapter);

            // The warning is only ever shown, never hidden again; with a single download per view,
            // one result decides it.
            if (_videoList.isEmpty()) {
                _noVideosWarn.setVisibility(View.VISIBLE);
            }
        }
    };

}
