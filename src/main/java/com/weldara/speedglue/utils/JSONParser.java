/*
 * Both methods build a JSONArray from the whole text and wrap each element in a bean. Any
 * JSONException ends the parse and is logged as a warning, and the beans made before it are
 * returned.
 */
package com.weldara.speedglue.utils;

import android.util.Log;

import com.weldara.speedglue.beans.Category;
import com.weldara.speedglue.beans.Video;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the web service's JSON arrays into beans. Text that is no JSON array, such as the empty
 * string DataDownloader returns after a failed download, gives an empty list.
 */
public class JSONParser {

    private static final String TAG = JSONParser.class.getSimpleName();

    /**
     * A positive limit keeps at most that many videos; a negative one keeps them all.
     */
    public static List<Video> parseVideos(String json, int limit) {
        List<Video> videos = new ArrayList<Video>();
        try {
            JSONArray array = new JSONArray(json);
            // Example: with 30 elements, limit 25 gives 25 videos, limit -1 gives 30 and limit 0
            // gives none.
            for (int i = 0; i < array.length() && (limit < 0 || i < limit); i++) {
                JSONObject item = array.getJSONObject(i);
                // Each element must carry a Categories array of ints. An element without one ends
                // the parse there, and the earlier videos are kept.
                JSONArray categoryIds = item.getJSONArray("Categories");
                List<Integer> categories = new ArrayList<Integer>();
                for (int j = 0; j < categoryIds.length(); j++) {
                    categories.add(categoryIds.getInt(j));
                }
                videos.add(new Video(item, categories));
            }
        } catch (JSONException e) {
            Log.w(TAG, "No videos in the answer: " + e.getMessage());
        }
        return videos;
    }

    public static ArrayList<Category> parseCategories(String json) {
        ArrayList<Category> categories = new ArrayList<Category>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // A non-object element at index i leaves the list with elements 0 to i-1.
                categories.add(new Category(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.w(TAG, "No categories in the answer: " + e.getMessage());
        }
        return categories;
    }
}
