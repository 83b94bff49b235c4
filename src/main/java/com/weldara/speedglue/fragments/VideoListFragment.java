/*
 * Lists the videos of one category, whose id comes from the selected_category argument. Each time
 * the fragment starts, it downloads page 1 if the hosting activity reports being online; otherwise
 * it reads the stored videos through VideosDBLoader. Downloaded pages are appended to _videoList
 * and written to the activity's database. They are shown through an adapter whose end-of-list hook
 * asks for the next page. All three getVideosForId overloads check downloadInProgress, so only one
 * request runs at a time, and paging stops after an empty page.
 */
package com.weldara.speedglue.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weldara.speedglue.R;
import com.weldara.speedglue.VideoListActivityDrawerLayout;
import com.weldara.speedglue.adapters.VideoAdapter;
import com.weldara.speedglue.beans.Video;
import com.weldara.speedglue.custom.UbuntuTextView;
import com.weldara.speedglue.tasks.DataDownloader;
import com.weldara.speedglue.tasks.VideosDBLoader;
import com.weldara.speedglue.utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Video>> {

    private static final String TAG = VideoListFragment.class.getSimpleName();
	private int _categoryId;
	private ListView _listView;
	private VideoAdapter _videoAdapter;
	private List<Video> _videoList = new ArrayList<Video>();
	private VideoCategoryFragment.OnVideoSelectedListener _callback;
	private Activity _context;
	private UbuntuTextView _noVideosWarn;
	/**
	 * True from the moment a request is issued until its callback runs.
	 */
	private boolean downloadInProgress = false;
	/**
	 * The page of the latest request, which the callback uses to decide whether to clear the list.
	 */
	private int currentPage = 0;
	/**
	 * Set by an empty page and reset on each start; it stops the end-of-list hook from asking for
	 * more.
	 */
	private boolean _isLastPage = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
		View _view = inflater.inflate(R.layout.fragment_videos_category, container, false);
		_context = getActivity();
		_listView = (ListView) _view.findViewById(R.id.videos_listview);
		_listView.setOnItemClickListener(itemClick);
		_noVideosWarn = (UbuntuTextView) _view.findViewById(R.id.no_videos_warrning);
		return _view;
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		
		// Bundle has to contain the id of the category whose videos are requested.
		Bundle bundle = getArguments();
		if(bundle != null && !bundle.isEmpty()) {

			// The category id is read before the loader is started, because onCreateLoader uses
			// this field.
			_categoryId = bundle.getInt("selected_category");
			_isLastPage = false;
			// Offline, the category's videos stored by earlier downloads are shown instead.
			if(((VideoListActivityDrawerLayout) _context).isOnline()) {
				getVideosForId(String.valueOf(_categoryId), "", 1);
			}
			else {
				// initLoader reuses loader 0 if it already exists, and forceLoad makes it load
				// again.
				getLoaderManager().initLoader(0, null, this).forceLoad();
			}
			_noVideosWarn.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		try {
			_callback = (VideoCategoryFragment.OnVideoSelectedListener) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
										 + " need to implement OnVideoSelectedListener!");
		}
	}
	
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes _videoList, which backs whichever adapter is set.
			_callback.onVideoSelected(_videoList.get(position));
		}
	};
	
	DataDownloader.DownloadCallback downloadCallback = new DataDownloader.DownloadCallback() {
		
		@Override
		public void onDownloadCompleted(String response) {
			
			// Cleared first so the end-of-list hook can ask for the next page once this one is
			// shown.
			downloadInProgress = false;
			List<Video> videos = JSONParser.parseVideos(response, -25);
			// Page 1, requested again each time the fragment starts, begins the list afresh.
			if(currentPage == 1) {
				_videoList.clear();
			}
			_videoList.addAll(videos);
			// Each page is stored with its categories for offline use.
			((VideoListActivityDrawerLayout) _context).updateVideosDB(videos);
			// An empty page marks the end of the category, so the no-argument getVideosForId
			// issues no further requests.
			if(videos.size() == 0) {
				_isLastPage = true;
			}
			// The first download builds the paging adapter over _videoList; later downloads only
			// notify it.
			if(_videoAdapter == null) {
				_videoAdapter = new VideoAdapter(_context, R.layout.video_list_item, _videoList) {
					
					@Override
					public void endOfListReached() {
						super.endOfListReached();
						getVideosForId();
					}
				};
				_listView.setAdapter(_videoAdapter);
			}
			else {
				_videoAdapter.notifyDataSetChanged();
			}
			
			// The warning is shown only here; onStart hides it before each new download.
			if(_videoList.isEmpty()){
				_noVideosWarn.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private void getVideosForId() {

		// The entry point for the end-of-list hook, which adds the last-page guard to the others.
		if(!downloadInProgress && !_isLastPage) {
			getVideosForId(String.valueOf(_categoryId), "");
		}
	}
	
	private void getVideosForId(String categoryId, String searchText) {

		if(!downloadInProgress) {
			// Asks for the page after the last one requested; for example, after page 3 it
			// requests page 4.
			getVideosForId(categoryId, searchText, currentPage + 1);
		}
	}
	
	private void getVideosForId(String categoryId, String searchText, int pageNum) {

		if(!downloadInProgress) {
			downloadInProgress = true;
			// Recorded before the response arrives, so the callback sees the page number of this
			// response.
			currentPage = pageNum;
			new DataDownloader(_context,
							   DataDownloader.RequestType.GET_VIDEOS,
							   categoryId,
                               pageNum,
                               searchText,
                               downloadCallback).execute();
		}
	}

    @Override
    public Loader<List<Video>> onCreateLoader(int id, Bundle data) {
        // Uses the category id that onStart set before it started the loader.
        return new VideosDBLoader(_context, _categoryId);
    }

    @Override
    public void onLoadFinished(Loader<List<Video>> loader, List<Video> data) {
        // Logs the list size before the loaded rows are copied in.
        Log.d(TAG, "Videos from DB: " + _videoList.size());
        if(data.isEmpty()) {
            _noVideosWarn.setVisibility(View.VISIBLE);
        } else {
            _videoList.clear();
            for(Video video: data) {
                _videoList.add(video);
            }
            _noVideosWarn.setVisibility(View.GONE);
            // Offline no download has made the adapter, so the loaded list gets one of its own.
            _listView.setAdapter(new VideoAdapter(_context, R.layout.video_list_item, _videoList));
            // invalidateViews is posted to the UI thread so the rows are redrawn from the refilled
            // list.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _listView.invalidateViews();
                }
            });
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Video>> loader) {

    }
}
