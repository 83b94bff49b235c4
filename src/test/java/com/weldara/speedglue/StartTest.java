package com.weldara.speedglue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.weldara.speedglue.db.DBManager;
import com.weldara.speedglue.db.TableTennisDbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class StartTest extends AppHarness {

    @Test
    public void launcherBuildsTheMenuFromTheApiAndSyncsItIntoSqlite() throws Exception {
        VideoListActivityDrawerLayout activity = launch();

        assertEquals(Arrays.asList("Search", "Recent", "Popular", "Surprise Me", "Learn", "Techniques",
                "Tournaments", "Extras", "Training", "Equipment", "History"), menu(activity));
        runStartedServices();
        SQLiteDatabase db = TableTennisDbHelper.getInstance(activity).getReadableDatabase();
        assertEquals(14, DBManager.getAllCategories(db).size());
    }

    @Test
    public void withoutTheApiTheMenuComesFromTheLastSync() throws Exception {
        launch();
        runStartedServices();
        apiUnreachable();

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        VideoListActivityDrawerLayout activity = Robolectric
                .buildActivity(VideoListActivityDrawerLayout.class, main).setup().get();
        waitFor(() -> menu(activity).size() > 5);

        assertEquals(Arrays.asList("Search", "Recent", "Popular", "Surprise Me", "History", "Learn",
                "Techniques", "Tournaments", "Extras", "Training", "Equipment"), menu(activity));
    }
}
