/*
 * AsyncTask that opens a writable database when it is constructed and does no work in its
 * background step. Afterwards, on the main thread, it clears the given list, closes the database
 * and passes that same list to the callback.
 */
package com.weldara.speedglue.tasks;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.weldara.speedglue.beans.BaseEntry;
import com.weldara.speedglue.db.DBManager;
import com.weldara.speedglue.db.TableTennisDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Short for Data Base Worker. 
 * 
 * Closes the database and notifies the callback when finished.
 *
 */
public class DbWorker extends AsyncTask<Void, Void, Void>{
	
	
	public interface OnDatabaseOperation{
		public void onDbQueryCompleted(List<BaseEntry> result);
	}
	
	
	private OnDatabaseOperation _callback;
	private SQLiteDatabase _db;
	/**
	 * Replaced by the constructor's argument, which is kept by reference, so the clear in
	 * onPostExecute empties the caller's own list.
	 */
	private List<BaseEntry> _entryList = new ArrayList<BaseEntry>();
	private int _videoId, _categoryId;
	private QueryType _type;
	
	/**
	 * Constructor. Creates instance of this dbWorker
	 * 
	 * @param queryType - predetermine the type of action that will be performed
	 * @param dbCallback - the object that implements the interface and will be receive the result
	 * @param dbHelper - an instance of the database helper
	 * @param list - the list to be operated on
	 * @param videoId - in case of operation on video type it the id, otherwise set it to -1
 	 * @param categoryId - in case of operation on category type its the id, otherwise -1
	 */
	
	public DbWorker(QueryType queryType,
					OnDatabaseOperation dbCallback, 
					TableTennisDbHelper dbHelper, 
					List<BaseEntry> list, 
					int videoId, 
					int categoryId){

		_type = queryType;
		_callback = dbCallback;
		_entryList = list;
		// The database is opened on the thread that constructs the worker, not in doInBackground,
		// and stays open until onPostExecute.
		_db = dbHelper.getWritableDatabase();
		
		_videoId = videoId;
		_categoryId = categoryId;
	}
	
	
	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
	

	@Override
	protected void onPreExecute() {

	}
	
	
	@Override
	protected void onPostExecute(Void result){
		// Cleared before the callback, so the callback always receives an empty list.
		_entryList.clear();
		DBManager.closeDatabase(_db);
		
		
		_callback.onDbQueryCompleted(_entryList);	//TODO - pass data to callback
	}
	
	
	
	public enum QueryType{
		INSERT_CATEGORIES, INSERT_VIDEOS, INSERT_CATEGORIES_FOR_VIDEO, UPDATE_CATEGORY,
		GET_MAIN_CATEGORIES, GET_SUBCATEGORIES, GET_VIDEO, DELETE_CATEGORY, DELETE_CATEGORY_FOR_VIDEO;
	}

}
