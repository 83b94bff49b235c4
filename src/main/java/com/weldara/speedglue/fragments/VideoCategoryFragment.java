/*
 * Shows a list of videos that can be swapped for a list of subcategories. With no page_type
 * argument, it downloads the most recent videos once. When made by newInstance for a pager page,
 * it downloads most-recent pages one at a time, keeps the videos published today or since a week
 * ago, and asks for another page while the last video on a page is still in range. Clicking a
 * video hands it to the hosting activity. Clicking a category restarts a loader for its
 * subcategories, and when there are none, the category's videos are downloaded instead; every
 * download ends in updateVideoList.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weldara.speedglue.R;
import com.weldara.speedglue.adapters.CategoryAdapter;
import com.weldara.speedglue.adapters.VideoAdapter;
import com.weldara.speedglue.adapters.VideoPagerAdapter;
import com.weldara.speedglue.beans.Category;
import com.weldara.speedglue.beans.Video;
import com.weldara.speedglue.tasks.CategoriesDBLoader;
import com.weldara.speedglue.tasks.DataDownloader;
import com.weldara.speedglue.utils.DateUtil;
import com.weldara.speedglue.utils.JSONParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VideoCategoryFragment extends Fragment implements
															LoaderManager.LoaderCallbacks<List<Category>> {

    private static final String TAG = VideoCategoryFragment.class.getSimpleName();

	private View _view;
	private ListView _listView;
	private VideoAdapter _adapter;
	private List<Video> _videoList = new ArrayList<Video>();
	private Activity _activity;
	private VideoPagerAdapter.PageType _pageType;
	/**
	 * The number of most-recent pages requested for a pager page. It is incremented before each
	 * request, so the first request asks for page 1.
	 */
	private int _pageNum;
	private OnVideoSelectedListener _callback;
    /**
     * Saved by onCreateLoader so that onLoadFinished knows which category to download when it has
     * no subcategories.
     */
    private int _requestVideoCategoryId;
    private TextView _noVideoTv;
	
	
	public interface OnVideoSelectedListener {
		
		void onVideoSelected(Video video);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
		_view = inflater.inflate(R.layout.fragment_videos_category, container, false);
		_activity = getActivity();
        _adapter = new VideoAdapter(_activity, R.layout.video_list_item, _videoList);


        _listView = (ListView) _view.findViewById(R.id.videos_listview);
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(clickListener);

        _noVideoTv = (TextView) _view.findViewById(R.id.no_videos_warrning);

        // A pager page is made by newInstance, which stores its page type in the arguments.
        if (getArguments() != null) {
            _pageType = (VideoPagerAdapter.PageType) getArguments().getSerializable("page_type");
        }

        // This must run after _pageType is read, or a pager page would take the single-download
        // branch.
        getMostRecentVideos();
		return _view;
	}

	@Override
	public void onStart() {
		
		super.onStart();
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		try {
			_callback = (OnVideoSelectedListener) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
										 + " need to implement OnVideoSelectedListener!");
		}
	}
	
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The same list view holds either a video adapter or a category adapter, so the
            // adapter's type decides what a click means.
            ListAdapter currentAdapter = _listView.getAdapter();
            if(currentAdapter instanceof VideoAdapter) {
                // Videos are indexed in _videoList, the list that updateVideoList gave to the
                // current adapter.
                _callback.onVideoSelected(_videoList.get(position));
            } else if (currentAdapter instanceof CategoryAdapter) {
                Category category = (Category) _listView.getAdapter().getItem(position);
                int categoryId = category.getId();
                loadCategoriesVideos(categoryId);
            }
		}
	};
	
	DataDownloader.DownloadCallback downloadCallback = new DataDownloader.DownloadCallback() {
		
		@Override
		public void onDownloadCompleted(String response) {
			
			// Without a page type, the parsed list replaces _videoList outright.
			if(_pageType == null) {
                Log.d(TAG, "VideoList for Normal category");
				_videoList = JSONParser.parseVideos(response, 25);
				updateVideoList(_videoList, "");
			}
			else {
                Log.d(TAG, "VideoList for Pager category");
				// For a pager page, the parsed page is not shown directly; filterVideosByPage
				// appends its matching videos to _videoList, which grows across pages.
				List<Video> tempVideoList = JSONParser.parseVideos(response, -25);
				try {
					filterVideosByPage(tempVideoList);
				}
				catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// Runs in both branches, so the list is rebuilt after every page.
			updateVideoList(_videoList, "");
		}
	};
	
	public static final VideoCategoryFragment newInstance(VideoPagerAdapter.PageType page) {
		
		VideoCategoryFragment fragment = new VideoCategoryFragment();
		// The capacity of 1 fits the single page_type entry.
		Bundle bundle = new Bundle(1);
		bundle.putSerializable("page_type", page);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	public void getMostRecentVideos() {
		
		if(_pageType == null) {
			new DataDownloader(_activity,
                               DataDownloader.RequestType.GET_MOSTRECENT,
                               downloadCallback).execute();
		}
		else {
			// Moves to the next page before requesting it; filterVideosByPage calls back here to
			// continue paging.
			_pageNum++;
			new DataDownloader(_activity,
                               DataDownloader.RequestType.GET_MOSTRECENT,
                               "",
                               _pageNum,
                               "",
                               downloadCallback).execute();
		}
	}
	
	/**
	 * Issues one request for the given category, page and search text. The response goes through
	 * the same downloadCallback as most-recent downloads.
	 */
	public void getVideosForId(String categoryId, String searchText, int pageNum) {
		
		new DataDownloader(_activity, DataDownloader.RequestType.GET_VIDEOS,
                           categoryId,
                           pageNum,
                           searchText,
                           downloadCallback).execute();
	}
	
	private void filterVideosByPage(List<Video> videoList) throws ParseException {

		// The pattern reads only a leading year-month-day, so publish dates are compared by
		// calendar day; text that does not start with that form throws ParseException.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calToday = Calendar.getInstance();
		Calendar calCompare = Calendar.getInstance();
		Calendar calLastWeek= Calendar.getInstance();
		
		//last week
		Date dateLastWeek = DateUtil.getLastWeekDate(sdf);
		calLastWeek.setTime(dateLastWeek);
		
		for (Video video : videoList) {
			
			String publishedAt = video.getPublishedAt();
			Date dateCompare = sdf.parse(publishedAt);
			calCompare.setTime(dateCompare);
			if(_pageType==VideoPagerAdapter.PageType.TODAY) {
				
				// Year, month and day-of-month must all match the current day for a video to count
				// as today's.
				if(calCompare.get(Calendar.YEAR) == calToday.get(Calendar.YEAR)
					&& calCompare.get(Calendar.MONTH) == calToday.get(Calendar.MONTH) 
					&& calCompare.get(Calendar.DATE) == calToday.get(Calendar.DATE)) {
					_videoList.add(video);
				}
			}
			else if(_pageType == VideoPagerAdapter.PageType.LAST_WEEK) {
				
				// Keeps videos published on or after the last-week date that DateUtil returns.
				if(!calCompare.before(calLastWeek)) {
					_videoList.add(video);
				}
			}
			else {
				// Page types other than TODAY and LAST_WEEK keep every video.
				_videoList.add(video);
			}
		}
		
		// The last video on the page decides whether to fetch more. If it still falls in range,
		// the next page may also hold matching videos. This re-enters through the download
		// callback until a page ends out of range. An empty page is past the last one.
		if(videoList.isEmpty()) {
			return;
		}
		String publish = videoList.get(videoList.size() - 1).getPublishedAt();
		Date dateCompare = sdf.parse(publish);
		calCompare.setTime(dateCompare);
		if(_pageType == VideoPagerAdapter.PageType.TODAY) {
			if(calCompare.get(Calendar.YEAR) == calToday.get(Calendar.YEAR)
				&& calCompare.get(Calendar.MONTH) == calToday.get(Calendar.MONTH)
				&& calCompare.get(Calendar.DATE) == calToday.get(Calendar.DATE)) {
				// getMostRecentVideos increments _pageNum, so this requests the following page.
				getMostRecentVideos();
			}
		}
		else if(_pageType == VideoPagerAdapter.PageType.LAST_WEEK) {
			if(!calCompare.before(calLastWeek)) {
				getMostRecentVideos();
			}
		}
	}
	
	public void updateVideoList(List<Video> videoList, String category) {
        Log.d(TAG, "UpdateVideoList - video list size: " + videoList.size());
		// Both the list and the adapter are replaced on every call, so any category adapter shown
		// before is swapped back for videos.
		_videoList = videoList;
		_adapter = new VideoAdapter(_activity, R.layout.video_list_item, _videoList);
		_listView.setAdapter(_adapter);
        if(_videoList.isEmpty()) {
            Log.d(TAG, "NoResults to show...");
            _noVideoTv.setVisibility(View.VISIBLE);
        } else {
            _noVideoTv.setVisibility(View.GONE);
        }
    }

    public void loadCategoriesVideos(int categoryId) {
        Bundle categoryBundle = new Bundle();
        categoryBundle.putInt("category_id_bundle", categoryId);
        // restartLoader drops any earlier loader with id 0, so the new bundle reaches
        // onCreateLoader; forceLoad then starts the load.
        getLoaderManager().restartLoader(0, categoryBundle, this)
                          .forceLoad();
    }

    @Override
    public Loader<List<Category>> onCreateLoader(int id, Bundle dataBundle) {
        int categoryId = dataBundle.getInt("category_id_bundle");
        // Kept in a field because the loader's result arrives without the bundle.
        _requestVideoCategoryId = categoryId;
        return new CategoriesDBLoader(_activity, categoryId);
    }

    @Override
    public void onLoadFinished(Loader<List<Category>> loader, List<Category> data) {
        // A category with no subcategories is a leaf, so its videos are downloaded starting at
        // page 1.
        if(data.isEmpty()) {
            getVideosForId(String.valueOf(_requestVideoCategoryId), "", 1);
        } else {
            Log.d(TAG, "Categories returned: " + data.size());
            CategoryAdapter categoryAdapter = new CategoryAdapter(_activity,
                                                                  R.layout.subcategory_list_item,
                                                                  data);
            // Setting a category adapter makes later clicks take the category branch of
            // clickListener.
            _listView.setAdapter(categoryAdapter);
            categoryAdapter.notifyDataSetChanged();
            Log.d(TAG, "Adapter Type after Loader: " + _listView.getAdapter());
            Log.d(TAG, "ListView visibility: " + _listView.getVisibility() + " "+
                         "ListView Size: " + _listView.getCount());
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Category>> listLoader) {
        //Not used
    }
}
