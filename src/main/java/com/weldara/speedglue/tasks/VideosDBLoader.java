/*
 * Loader that reads, off the main thread, the ids of the videos linked to one category and fetches
 * each video by id, skipping ids whose lookup returns null.
 */
package com.weldara.speedglue.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.AsyncTaskLoader;

import com.weldara.speedglue.beans.Video;
import com.weldara.speedglue.db.DBManager;
import com.weldara.speedglue.db.TableTennisDbHelper;

import java.util.ArrayList;
import java.util.List;

public class VideosDBLoader extends AsyncTaskLoader<List<Video>> {
	
	private int _categoryId;
	private Context _context;

	public VideosDBLoader(Context context, int catId) {
		super(context);
		_context = context;
		_categoryId = catId;
	}

	@Override
	public List<Video> loadInBackground() {
		
		List<Video> videos = new ArrayList<Video>();
		
		TableTennisDbHelper dbHelper = TableTennisDbHelper.getInstance(_context);
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<String> videosID = DBManager.getVideosForCategory(db, _categoryId);
		
		// With no linked ids the loop is skipped and an empty list is returned, never null.
		if(!videosID.isEmpty()){
			
			for(String id : videosID){
				
				Video vid = DBManager.getVideo(db, id);
				if(vid != null) videos.add(vid);
			}
			
		}
		
		
		return videos;
	}

}
