/*
 * Merges a serialized list of videos into the local database. Each video is looked up by id and,
 * when absent, inserted with its category links; when present, it is updated and its category
 * links are reconciled. One writable handle is opened per intent and kept in a field that all the
 * helper methods use. It is closed only after the whole list is processed, so the helpers must run
 * only inside onHandleIntent.
 */
package com.weldara.speedglue.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.weldara.speedglue.beans.Video;
import com.weldara.speedglue.db.DBManager;
import com.weldara.speedglue.db.TableTennisDbHelper;

import java.util.ArrayList;
import java.util.List;

public class UpdateVideosService extends IntentService {
	
	private static final String TAG = UpdateVideosService.class.getSimpleName();
	private static final String SERVICE_NAME = "UpdateVideosService";
	
	private SQLiteDatabase _db;
	
	
	public UpdateVideosService(){
		super(SERVICE_NAME);
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent){
		
		// The extra must hold an ArrayList of Video under videos_bundle; the cast is unchecked, so
		// the element type rests on what the sender put there.
		ArrayList<Video> videos = (ArrayList<Video>)intent.getSerializableExtra("videos_bundle");
		TableTennisDbHelper helper = TableTennisDbHelper.getInstance(getApplication());
		
		_db = helper.getWritableDatabase();
		updateVideosDb(videos);
		DBManager.closeDatabase(_db);
		
	}
	
	
	
	private void updateVideosDb(ArrayList<Video> list){
		
		
		
		for(Video video : list){												//Go through each of the new fetched videos.
			Video videoDb = DBManager.getVideo(_db, video.getId());			//Fetch the corresponding video from the db
			if(videoDb == null) insertVideoToDb(video);						//If video doesn't exist in db -> insert to db, including the categories information 
			else updateVideo(video);										//Else update video and its categories
			
			
		}
	}

	
	
	private void insertVideoToDb(Video video){
		DBManager.insertVideo(_db, video);									//Insert Video to db
		for(Integer category : video.getCategories()){							//Insert Categories for this video
			DBManager.insertCategoryForVideo(_db, video.getId(), category);
		}
	}
	
	
	/**
	 * Category links are diffed rather than rebuilt: links in the Db but not on the video are
	 * deleted, then ids on the video but not in the Db are inserted. Example: Db {1,2} and video
	 * {2,3} delete 1, insert 3 and leave 2 untouched.
	 */
	private void updateVideo(Video video){
		DBManager.updateVideo(_db, video);									//Update Video
                                                                                             						
		List<Integer> categoriesForVideoDb = DBManager.getCategoriesForVideo(_db, video.getId());		//Update Categories for this video
		for(Integer categDb : categoriesForVideoDb){									//Remove old categories
			if(!video.getCategories().contains(categDb)){
				DBManager.deleteCategoryForVideo(_db, video.getId(), categDb);
			}
		}
		for(Integer categoryId : video.getCategories()){						//Insert new categories, if there are any
			if(!categoriesForVideoDb.contains(categoryId)){
				DBManager.insertCategoryForVideo(_db, video.getId(), categoryId);
			}
		}
	}
	
	
	

}
