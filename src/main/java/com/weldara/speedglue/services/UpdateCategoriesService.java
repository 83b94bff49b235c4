/*
 * Syncs the local category table with a category list handed in by intent. When the table is
 * empty, every incoming category is inserted. Otherwise entries are matched by id: existing rows
 * are updated, new ids are inserted and ids missing from the incoming list are deleted. Once the
 * sync finishes, a broadcast carrying the extra categories_updated is sent so listeners can
 * reload. Each database step fetches the shared helper singleton and opens its own handle, while
 * instance counters tally inserted, updated and deleted rows.
 */
package com.weldara.speedglue.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.weldara.speedglue.beans.Category;
import com.weldara.speedglue.db.DBManager;
import com.weldara.speedglue.db.TableTennisDbHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UpdateCategoriesService extends IntentService {
	
	private static final String TAG = UpdateCategoriesService.class.getSimpleName();
	private static final String SERVICE_NAME = "UpdateCategoriesService";
	
	/**
	 * Totals summed from the DBManager return values; they live on the service instance and
	 * nothing here resets them, so they add up over every intent this instance handles.
	 */
	private long _updatedRows, _deletedRows;
	private int _insertedRows;
	
	
	public UpdateCategoriesService(){
		super(SERVICE_NAME);
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent){
		
		Bundle extras = intent.getExtras();
		
		// Expects the extras to hold a parcelable list under categories_bundle; IntentService runs
		// this method on one worker thread, one intent at a time, so the sync finishes before the
		// broadcast below is built.
		List<Category> categoriesFromWs = extras.getParcelableArrayList("categories_bundle");
		updateDBfromWs(categoriesFromWs);
		
		Intent iDbUpdated = new Intent();
		iDbUpdated.setAction("stanga.net.android.tabletennistv.DatabaseUpdatesReceiver");
		iDbUpdated.putExtra("receiver result", "categories_updated");
		
		sendBroadcast(iDbUpdated);
	}
	
	
	private void updateDBfromWs(List<Category> list){
		
		// The current table is read first so the choice between bulk insert and merge rests only
		// on whether it holds any row.
		List<Category> fromDB = getAllCategoriesfromDb();
		
		//When the Db is empty
		if(fromDB.isEmpty()){
			
			TableTennisDbHelper helper = TableTennisDbHelper.getInstance(getApplication());
			SQLiteDatabase db = helper.getReadableDatabase();
			//save categories from Ws to Db
			for(Category category : list){
				// Only inserts that DBManager reports as successful are counted.
				if(DBManager.insertCategory(category, db)) _insertedRows++;
			}	
			
		}else{
			compareCategoriesWsDb2(list, fromDB);	//The Db IS populated
		}
		
	}
	
	
	
	private List<Category> getAllCategoriesfromDb(){
		TableTennisDbHelper dbHelper =TableTennisDbHelper.getInstance(getApplication());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<Category> categories = DBManager.getAllCategories(db);
		// The handle is closed before returning, so callers get a plain list and open their own
		// database for writes.
		DBManager.closeDatabase(db);
		return categories;
	}
	
	
	
	
	
	private void compareCategoriesWsDb(List<Category> categoriesWs, List<Category> categoriesDb){
		
		Set<Category> categoriesDbSet = new HashSet<Category>(categoriesDb);
		
		//Compare categories from WS with categories from DB
		//Compare original according to new
		for(Category entry : categoriesWs){			
			if(categoriesDbSet.contains(entry.getId())){
				for(Category categoryDb : categoriesDbSet){	//Find the object with same id as the one from Ws
					if(entry.getId() == categoryDb.getId()){		//When the same id is found
						if(	!entry.getName().equals(categoryDb.getName())||		//We check individual values
							!entry.getParentId().equals(categoryDb.getParentId())){			//If something has changed
								TableTennisDbHelper dbHelper = TableTennisDbHelper.getInstance(getApplication());
								SQLiteDatabase db = dbHelper.getReadableDatabase();
								_updatedRows = _updatedRows + DBManager.updateCategory(db, entry);
							
							
						}
					}
				}
					
			}else{													//Id not found -that mean that new cat was added
				TableTennisDbHelper dbHelper = TableTennisDbHelper.getInstance(getApplication());
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				if(DBManager.insertCategory(entry, db)) _insertedRows++;
				DBManager.closeDatabase(db);
			}
		}
		
		//Compare current db categories according to the ones from Ws
		Set<Category> categoriesWsSet = new HashSet<Category>(categoriesWs);
		
		for(Category categoryDb : categoriesDb){			//if db category is not found in the set of Ws entries
			if(!categoriesWsSet.contains(categoryDb)){			//then the entry was removed from web
				TableTennisDbHelper helper = TableTennisDbHelper.getInstance(getApplication());
				SQLiteDatabase db = helper.getReadableDatabase();
				_deletedRows = _deletedRows + DBManager.deleteCategory(db, categoryDb.getId());	//delete if from db
				DBManager.closeDatabase(db);
			}
		}
		
	}
	
	
	/**
	 * Matches by id with nested loops, so the cost grows with the product of both list sizes.
	 * Every Ws entry whose id exists in the Db list is rewritten through updateDbCategory whether
	 * or not its fields changed, and an id with no match is inserted. The second pass deletes Db
	 * ids absent from the Ws list. Example: Db ids {1,2,3} and Ws ids {2,3,4} give updates for 2
	 * and 3, an insert for 4 and a delete for 1.
	 */
	private void compareCategoriesWsDb2(List<Category> fromWs, List<Category> fromDb){
		
		//compare list Ws with list Db to check ids. If entry is not contained in Db insert it.
		boolean foundMatchingId = false;
		for(Category categoryWs : fromWs){
			// Reset for each Ws entry so a match found for the previous entry cannot suppress this
			// insert.
			foundMatchingId = false;
			int wsEntryId = categoryWs.getId();
			// The inner loop does not stop at a match, so duplicate ids in the Db list produce one
			// update per duplicate.
			for(Category categoryDb : fromDb){
				if(categoryDb.getId() == wsEntryId){
					foundMatchingId = true;
					updateDbCategory(categoryWs);				//If ids match, update the Db entry
				}
				
			}
			
			if(!foundMatchingId){
				TableTennisDbHelper dbHelper = TableTennisDbHelper.getInstance(getApplication());
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				if(DBManager.insertCategory(categoryWs, db)) _insertedRows++;
				DBManager.closeDatabase(db);
			}
			
		}
		
		//Compare Db with list Ws to check ids. If the entry is in Db but not in Ws, delete it
		for(Category entryDb : fromDb){
			foundMatchingId = false;
			int dbEntryId = entryDb.getId();
			for(Category entryWs : fromWs){
				if(entryWs.getId() == dbEntryId){
					foundMatchingId = true;
				}
			}
			if(!foundMatchingId){							//IF Ws does not have the entry. If one of the entries has been deleted
				TableTennisDbHelper dbHelper = TableTennisDbHelper.getInstance(getApplication());	//then delete it from Db
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				// Adds the count deleteCategory returns, so the total reflects rows removed rather
				// than ids tried.
				_deletedRows = _deletedRows + DBManager.deleteCategory(db, dbEntryId);
				DBManager.closeDatabase(db);
			}
		}
		
	}
	
	
	
	/**
	 * Updates a db category entry
	 * @param categoryWs - the shiny new category from the web service
	 */
	
	private void updateDbCategory(Category categoryWs){
		TableTennisDbHelper dbHelper = TableTennisDbHelper.getInstance(getApplication());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		_updatedRows = _updatedRows + DBManager.updateCategory(db, categoryWs);
		
		DBManager.closeDatabase(db);
	}
	
	
	private void printDbUpdateResult(){
		Log.d(TAG, "UpdateCategoriesTask completed! " +
				"\n Number of inserted records: "+_insertedRows+". \nNumber of updated rows: "+_updatedRows+". \nNumber of deleted rows: "+_deletedRows);
	}
	
	
	
	

}
