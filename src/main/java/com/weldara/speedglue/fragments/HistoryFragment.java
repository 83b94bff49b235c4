/*
 * Shows the locally stored viewing history in a pull-to-refresh list and reports the tapped video
 * to the hosting activity. The activity is cast to the video-selection listener on attach.
 * onResume and every pull-to-refresh both go through updateListData, which reads the database
 * again and installs a fresh adapter. readHistoryListFromDb is where the database is opened and
 * closed, and it also ends the refresh spinner, so each reload finishes the pull gesture.
 */
package com.weldara.speedglue.fragments;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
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
import com.weldara.speedglue.db.DBManager;
import com.weldara.speedglue.db.TableTennisDbHelper;

import eu.erikw.PullToRefreshListView;

import java.util.List;

public class HistoryFragment extends Fragment {

    private View _view;

    private PullToRefreshListView _listView;

    private VideoAdapter _videoAdapter;

    private UbuntuTextView _noVideosWarn;

    private List<Video> _videoList;

    private Activity _activity;

    private VideoCategoryFragment.OnVideoSelectedListener _callback;

    private SQLiteDatabase db;

    private DBManager dbManager;

    private TableTennisDbHelper dbHelper;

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

        this._view = inflater.inflate(R.layout.history_fragment, container, false);

        this._activity = getActivity();

        this._listView = (PullToRefreshListView) this._view.findViewById(R.id.videos_listview);

        // Access the database
        this.readHistoryListFromDb();

        // Assign a listener to the listView
        this._listView.setOnItemClickListener(this.itemClickListener);
        // The history read above only fills _videoList; rows appear once onResume calls
        // updateListData and sets an adapter.
        this._listView.setOnRefreshListener(this.refreshListener);

        return this._view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading again on each resume makes the list show the database contents as they are when
        // the screen returns.
        updateListData();
    }

    /*
     * Here we create a listener for the list. If we receive any refresh events
     * then we read the history from the database again and update the list
     */
    PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            updateListData();
        }

    };

    /**
     * Opens the Video ID
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            // Notify the parent activity about the selected video!
            _callback.onVideoSelected(_videoList.get(position));
        }

    };

    //------------------------- DATABASE QUERY METHODS ------------------------------//

    private List<Video> readHistoryListFromDb(){
        //get a database
        TableTennisDbHelper dbHelper = TableTennisDbHelper.getInstance(this._activity);

        // The handle is kept in a field but closed below before the method returns, so it is only
        // usable during this call.
        this.db = dbHelper.getReadableDatabase();

        this.dbManager = new DBManager();

        this._videoList = this.dbManager.getHistoryVideos(this.db);

        DBManager.closeDatabase(this.db);

        // Runs on every read, including the first from onCreateView when no refresh is in
        // progress.
        this._listView.onRefreshComplete();

        return this._videoList;
    }

    private void updateListData(){
        // Skipped on the first call, from onResume, when no adapter exists yet.
        if (_videoAdapter != null) {
            _videoAdapter.clear();
        }
        // Positions in this adapter match _videoList, which the item click listener indexes,
        // because both come from the same read.
        this._videoAdapter = new VideoAdapter(this._activity, R.layout.video_list_item, this.readHistoryListFromDb());
        this._listView.setAdapter(this._videoAdapter);
    }
}
