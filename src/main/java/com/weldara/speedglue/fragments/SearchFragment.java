/*
 * Runs a paged video search for the text typed into the search box. A search action cleans and
 * URL-encodes the text, and startNewSearch then resets the paging state and asks DataDownloader
 * for page one. Each finished download appends its parsed videos to _searchResult, which is the
 * list the adapter shows and the list item clicks index into. Reaching the end of the list asks
 * for the next page, but only while no request is running and no empty page has come back. After
 * every download, a warning shows whether the device is offline or the search found nothing.
 */
package com.weldara.speedglue.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldara.speedglue.R;
import com.weldara.speedglue.adapters.VideoAdapter;
import com.weldara.speedglue.beans.Video;
import com.weldara.speedglue.custom.UbuntuTextView;
import com.weldara.speedglue.tasks.DataDownloader;
import com.weldara.speedglue.utils.GeneralUtils;
import com.weldara.speedglue.utils.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {
	
	private static final String TAG = SearchFragment.class.getSimpleName();
	private View _view;
	private ListView _listView;
	private VideoAdapter _videoAdapter;
	
	private List<Video> _searchResult = new ArrayList<Video>();
	private VideoCategoryFragment.OnVideoSelectedListener _videoCallback;
	private UbuntuTextView _noInternet;
	private UbuntuTextView _noResultVideo;
	private EditText _searchBox;
	private Activity _context;
	private String _searchQuery;
	/**
	 * True from the moment a page request is issued until its callback runs, so overlapping page
	 * requests are refused.
	 */
	private boolean _downloadInProgress;
	/**
	 * The last page requested. startNewSearch zeroes it and downloadNextPage increments it before
	 * each request, so every search starts at page 1.
	 */
	private int _currentPage;
	/**
	 * The running task is kept so that a new search can cancel it.
	 */
	private AsyncTask<Void, Void, String> _dataDownloader;
	/**
	 * Set when a page parses to no videos, which stops paging until the next search.
	 */
	private boolean _isLastPage = false;
	private final Object _lock = new Object();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.fragment_search, container, false);
		_context = getActivity();
		_listView = (ListView) _view.findViewById(R.id.search_listview);
		_listView.setOnItemClickListener(listener);
		_noInternet = (UbuntuTextView) _view.findViewById(R.id.no_videos_warrning);
		_noResultVideo = (UbuntuTextView) _view.findViewById(R.id.no_search_result_warning);
		_searchBox = (EditText) _view.findViewById(R.id.searchbox);
		_searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
		        // IME search or done actions carry no key event, so the event is null-checked. A
		        // hardware Enter counts only on ACTION_DOWN, so its key-up does not start a second
		        // search.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH || 
		        	actionId == EditorInfo.IME_ACTION_DONE ||
		        	event != null &&
		        	event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
		        	
		        	String searchInput = v.getText().toString();
		        	// Keeps only whitespace, ASCII digits and ASCII letters. For example, "c++
		        	// glue!" becomes "c glue", which the encoder below turns into "c+glue".
		        	searchInput = searchInput.replaceAll("[^\\s\\dA-Za-z]", "");
		        	InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(_searchBox.getWindowToken(), 0);
			        String searchQuery = "";
					// UTF-8 is a charset every Java platform must support, so the catch is not
					// expected to run; if it did, the query would stay empty.
					try {
						searchQuery = URLEncoder.encode(searchInput,"UTF-8");
					}
					catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					startNewSearch(searchQuery);
		            handled = true;
		        }
		        return handled;
			}
		});
		
		return _view;
	}
	
	private synchronized void startNewSearch(String searchQuery) {
		
		synchronized (_lock) {
			// Cancels the running task so a late page from the old query is not wanted; the reset
			// fields below then allow a fresh request.
			if(_downloadInProgress && _dataDownloader != null) {
				_dataDownloader.cancel(true);
			}
			_downloadInProgress = false;
			_isLastPage = false;
			_searchQuery = searchQuery;
			_currentPage = 0;
			_searchResult.clear();
			// The adapter wraps _searchResult, so the list is told that the old results are gone.
			if(_videoAdapter != null) {
				_videoAdapter.notifyDataSetChanged();
			}
			downloadNextPage();
		}
	}
	
	private synchronized void downloadNextPage() {
		
		// Both guards stop the end-of-list hook from stacking requests or paging past an empty
		// page.
		if(!_downloadInProgress && !_isLastPage) {
			synchronized (_lock) {
				_downloadInProgress = true;
				_currentPage++;
				// The task returned by execute is stored so startNewSearch can cancel it.
				_dataDownloader = new DataDownloader(_context, DataDownloader.RequestType.GET_VIDEOS, "",
                                                     _currentPage, _searchQuery, downloadCallback)
						.execute();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Hides the offline warning on resume; the download callback shows it again if the device
		// is still offline.
		_noInternet.setVisibility(View.GONE);
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		try {
			// The hosting activity must implement the listener; otherwise attaching fails with a
			// message that names it.
			_videoCallback = (VideoCategoryFragment.OnVideoSelectedListener) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
										 + " need to implement OnVideoSelectedListener!");
		}
	}
	
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The position indexes _searchResult directly because the adapter is built over that
			// same list.
			Video video = _searchResult.get(position);
			_videoCallback.onVideoSelected(video);
		}
	};
	
	DataDownloader.DownloadCallback downloadCallback = new DataDownloader.DownloadCallback() {
		
		@Override
		public void onDownloadCompleted(String response) {
			
			List<Video> videos = JSONParser.parseVideos(response, -25);
			_searchResult.addAll(videos);
			// An empty page marks the end, so downloadNextPage issues no more requests for this
			// query.
			if(videos.size() == 0) {
				_isLastPage = true;
			}
			_downloadInProgress = false;
			// The first response builds the adapter over _searchResult; later responses, including
			// those of new searches, only notify it.
			if(_videoAdapter == null) {
				_videoAdapter = new VideoAdapter(_context, R.layout.video_list_item,
												 _searchResult) {
					
					@Override
					public void endOfListReached() {
						super.endOfListReached();
						downloadNextPage();
					}
				};
				_listView.setAdapter(_videoAdapter);
			}
			else {
				_videoAdapter.notifyDataSetChanged();
			}

			// Being offline takes precedence, so the no-results warning is hidden and only the
			// offline warning shows.
			if(!GeneralUtils.isOnline(_context)) {
				_noInternet.setVisibility(View.VISIBLE);
				_noResultVideo.setVisibility(View.GONE);
			}
			else {
				if(_searchResult.isEmpty()) {
					_noResultVideo.setVisibility(View.VISIBLE);
				}
				else {
					_noResultVideo.setVisibility(View.GONE);
				}
				_noInternet.setVisibility(View.GONE);
			}

		}
	};
}
