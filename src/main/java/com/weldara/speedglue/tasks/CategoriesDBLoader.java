/*
 * Loader that reads the subcategories of one category id off the main thread, through the shared
 * database helper, passing its loadHeadings flag on to DBManager.getSubCategoriesForCategory.
 */
package com.weldara.speedglue.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.AsyncTaskLoader;

import com.weldara.speedglue.beans.Category;
import com.weldara.speedglue.db.DBManager;
import com.weldara.speedglue.db.TableTennisDbHelper;

import java.util.List;

public class CategoriesDBLoader extends AsyncTaskLoader<List<Category>>{
	
	private static final String TAG = CategoriesDBLoader.class.getSimpleName();
	private int _categoryId;
	private Context _context;
	/**
	 * Stays false when the two-argument constructor is used.
	 */
	private boolean _loadHeadings = false;

	public CategoriesDBLoader(Context context, int id) {
		super(context);
		_context = context;
		_categoryId = id;		}
	
	public CategoriesDBLoader(Context context, int id, boolean loadHeadings){
		// Delegates so the context and id are set in one place before the flag is applied.
		this(context, id);
		_loadHeadings = loadHeadings;
		
	}

	@Override
	public List<Category> loadInBackground() {
		
		
		TableTennisDbHelper dbHelper = TableTennisDbHelper.getInstance(_context);
		
		// The helper hands every caller the same database, so loads take turns: one load must
		// not close it while another is still querying it.
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			List<Category> categories = DBManager.getSubCategoriesForCategory(_categoryId, db, _loadHeadings);
			// The query has already returned its list when the handle is closed, and both happen
			// inside the lock so the close cannot overlap another load's query.
			DBManager.closeDatabase(db);
			
			return categories;
		}
	}

}
