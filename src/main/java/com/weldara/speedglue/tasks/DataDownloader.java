/*
 * Downloads one text response from a fixed web API on a background thread. The endpoint is chosen
 * from the request type and, for video searches, from a category id, page number and search text.
 * A non-cancelable progress dialog is shown before the request and dismissed when the result is
 * delivered, and then the whole body goes to the callback on the main thread. Failures are only
 * printed, so the callback receives whatever was read, or an empty string when nothing was.
 */
package com.weldara.speedglue.tasks;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Window;

import com.weldara.speedglue.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 
 * Performs a download from a given url.
 * Returns the data in a String format to a callback method
 *
 */
public class DataDownloader extends AsyncTask<Void, Void, String> {
	
	private static final String TAG = DataDownloader.class.getSimpleName();
	/**
	 * Set only by the six-argument constructor; the shorter one leaves them at 0 and null, so a
	 * most-recent request built with it asks for page 0.
	 */
	private int _pageNum;
	private String _categoryId, _searchText;
	private Context _context;
 	private Dialog _progress;
	private RequestType _requestType;
	private DownloadCallback _callback;
	
	public interface DownloadCallback{
		public void onDownloadCompleted(String data);
	}
	
	/**
	 * Request types to be performed
	 */
	public enum RequestType{
		GET_CATEGORIES, GET_VIDEOS, GET_MOSTRECENT, GET_MOSTPOPULAR, GET_RANDOM;
	}
	
	/**
	 * Constructor to fetch Categories. No parameters needed in this case
	 */
	public DataDownloader(Context context, RequestType requestType, DownloadCallback callback){
		_context = context;
		_requestType = requestType;
		_callback = callback;
	}
	
	/**
	 * Constructor to fetch Videos. Requires parameters as they are used for building the URL
	 */
	public DataDownloader(Context context,
						  RequestType requestType,
						  String categoryId,
						  int pageNum, 
						  String searchText, 
						  DownloadCallback callback){
		
		_context = context;
		_requestType = requestType;
		_categoryId = categoryId;
		_pageNum = pageNum;
		_searchText = searchText;
		_callback = callback;
	}
	

	@Override
	protected String doInBackground(Void...params) {
		URL url = null;
		HttpURLConnection con = null;
		BufferedReader br;
		String line;
		StringWriter data = new StringWriter();
		try{

			if(_requestType == RequestType.GET_CATEGORIES){
				url =  new URL("http://videos.example/api/categories/get");

			}else if(_requestType == RequestType.GET_VIDEOS){
				// Encoded as UTF-8 so spaces and reserved characters survive the query string,
				// e.g. table tennis becomes table+tennis.
				String searchText = _searchText != null ? URLEncoder.encode(_searchText, "UTF-8") : null;
				url =  new URL("http://videos.example/api/videos/get?categoryid=" + _categoryId + "&searchText="
						+ searchText + "&pageNumber=" + _pageNum);
    		
			}else if(_requestType == RequestType.GET_MOSTRECENT){
				url =  new URL("http://videos.example/api/videos/getmostrecent?pageSize=25&pageNumber=" + _pageNum);
    		
			}else if(_requestType == RequestType.GET_MOSTPOPULAR){
				url =  new URL("http://videos.example/api/videos/getmostpopular");
    		
			}else if(_requestType == RequestType.GET_RANDOM){
				url =  new URL("http://videos.example/api/videos/getrandom");
    		
			}

			// If no branch matched, as with a null request type, url is still null, this call
			// throws and the catch turns it into an empty result.
			con = (HttpURLConnection)url.openConnection();
			br = new BufferedReader(new InputStreamReader(con.getInputStream()));

			// Lines are appended without their line breaks, so the callback gets the body joined
			// into one line; a cancel stops reading and returns the part read so far.
			while((line = br.readLine()) != null){
				if(isCancelled()) break;
				data.append(line);
			}

		}catch(Exception e){e.printStackTrace();}
		finally{
			// Closes the connection and the stream under the reader, on success or failure.
			if(con != null) con.disconnect();
		}

		return data.toString();
	}

	
	@Override
	protected void onPreExecute(){
 			// Built here because onPreExecute runs on the main thread before doInBackground; the
 			// transparent window background leaves only the custom layout visible.
 			_progress = new Dialog(_context);
 			_progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
 			_progress.setCancelable(false);
 			_progress.setContentView(R.layout.custom_progress_dialog);
 			_progress.getWindow().setBackgroundDrawable(new ColorDrawable(_context.getResources().getColor(R.color.transparent)));
 			_progress.show();
 	}
	
	
	@Override
    protected void onPostExecute(String result) {
        _progress.dismiss();
        _callback.onDownloadCompleted(result);
    }

}
