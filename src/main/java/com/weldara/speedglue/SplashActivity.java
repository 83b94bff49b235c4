/*
 * Starts a DataDownloader for the categories on creation and handles its answer in
 * downloadCallback. The whole parsed list goes to the sync service. The main screen receives only
 * the entries whose parent id is 0, sorted by CategoryComparator. The splash then finishes, so
 * Back from the main screen does not return to it.
 */
package com.weldara.speedglue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.weldara.speedglue.beans.Category;
import com.weldara.speedglue.services.UpdateCategoriesService;
import com.weldara.speedglue.tasks.DataDownloader;
import com.weldara.speedglue.utils.CategoryComparator;
import com.weldara.speedglue.utils.JSONParser;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The launcher. Downloads the category menu, hands it to UpdateCategoriesService to sync SQLite,
 * and opens the main screen with the top-level categories. When nothing arrives, the main screen
 * opens without them and loads the last synced menu itself.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // downloadCallback is a field initialized at construction, so it is already set when
        // passed here.
        new DataDownloader(this, DataDownloader.RequestType.GET_CATEGORIES, downloadCallback).execute();
    }

    DataDownloader.DownloadCallback downloadCallback = new DataDownloader.DownloadCallback() {

        @Override
        public void onDownloadCompleted(String response) {
            ArrayList<Category> categories = JSONParser.parseCategories(response);
            Intent mainIntent = new Intent(SplashActivity.this, VideoListActivityDrawerLayout.class);
            // An empty list, which parseCategories gives for a failed or unreadable answer, skips
            // both the sync and the categories extra.
            if (!categories.isEmpty()) {
                Intent syncIntent = new Intent(SplashActivity.this, UpdateCategoriesService.class);
                syncIntent.putParcelableArrayListExtra("categories_bundle", categories);
                startService(syncIntent);

                ArrayList<Category> topLevel = new ArrayList<Category>();
                for (Category category : categories) {
                    // Parent id 0 marks a top-level entry; children reach only the synced copy.
                    if (category.getParentId() == 0) {
                        topLevel.add(category);
                    }
                }
                Collections.sort(topLevel, new CategoryComparator());
                mainIntent.putParcelableArrayListExtra("categories_bundle", topLevel);
            }
            startActivity(mainIntent);
            finish();
        }
    };
}
