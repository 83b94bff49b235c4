/*
 * Checks how the main screen gets its menu. Online, the launcher builds it from the API and the
 * started services copy the categories into SQLite. Offline, after one earlier sync, the splash
 * screen's next activity loads the menu from the database, both on first creation and after being
 * recreated as on a rotation.
 */
package com.weldara.speedglue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.AsyncTaskLoader;

import com.weldara.speedglue.db.DBManager;
import com.weldara.speedglue.db.TableTennisDbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

public class StartTest extends AppHarness {

    @Test
    public void launcherBuildsTheMenuFromTheApiAndSyncsItIntoSqlite() throws Exception {
        VideoListActivityDrawerLayout activity = launch();

        assertEquals(Arrays.asList("Search", "Recent", "Popular", "Surprise Me", "Learn", "Techniques",
                "Tournaments", "Extras", "Training", "Equipment", "History"), menu(activity));
        runStartedServices();
        SQLiteDatabase db = TableTennisDbHelper.getInstance(activity).getReadableDatabase();
        // 14 categories are counted in the database itself after the services ran, not taken from
        // the menu.
        assertEquals(14, DBManager.getAllCategories(db).size());
    }

    @Test
    public void withoutTheApiTheMenuComesFromTheLastSync() throws Exception {
        // The first launch and its services fill the database, and only then is the API cut off.
        launch();
        runStartedServices();
        apiUnreachable();

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits until the splash screen has started its next activity, and builds the main screen
        // from that intent.
        Intent main = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        ActivityController<VideoListActivityDrawerLayout> screen = Robolectric
                .buildActivity(VideoListActivityDrawerLayout.class, main).setup();
        waitFor(() -> menu(screen.get()).size() > 5);
        // Loaded from the database, History follows Surprise Me, whereas the online menu lists it
        // last.
        List<String> synced = Arrays.asList("Search", "Recent", "Popular", "Surprise Me", "History", "Learn",
                "Techniques", "Tournaments", "Extras", "Training", "Equipment");
        assertEquals(synced, menu(screen.get()));

        // Made anew, as on a rotation, the screen gets the kept result and then a fresh load.
        screen.recreate();
        ((AsyncTaskLoader<?>) screen.get().getSupportLoaderManager().getLoader(0)).waitForLoader();
        waitFor(() -> menu(screen.get()).size() > 5);
        assertEquals(synced, menu(screen.get()));
    }
}
