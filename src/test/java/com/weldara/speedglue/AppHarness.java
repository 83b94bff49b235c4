/*
 * Base class for the app's Robolectric tests. One VideoApiServer per test class, built from
 * stubs/api/videos.tsv, listens on a port the system picks. Before each test the HTTP proxy
 * properties aim the app's requests at it, and TableTennisDbHelper's shared instance is cleared.
 * launch() goes from SplashActivity to the main screen and keeps its controller in mainScreen, and
 * runStartedServices() runs the services the app started. The other helpers read or drive views,
 * idling the main looper so posted work has run before assertions.
 */
package com.weldara.speedglue;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.weldara.speedglue.beans.Category;
import com.weldara.speedglue.db.TableTennisDbHelper;
import com.weldara.speedglue.fragments.CategoriesFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import videoapi.VideoApiServer;

/**
 * Runs the app as its users do: from its launcher, against the video API stand-in, reached through
 * the JVM's proxy settings. Started services are run by the test, as Robolectric does not run them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected static VideoApiServer api;

    /** The main screen that launch() opened, to take it through its lifecycle. */
    protected static ActivityController<VideoListActivityDrawerLayout> mainScreen;

    @BeforeClass
    public static void startApi() throws Exception {
        // Port 0 lets the system pick a free port, which api.port() reports.
        api = new VideoApiServer(0, Paths.get("stubs/api/videos.tsv"));
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Before
    public void pointAtApi() throws Exception {
        // Setting a proxy rather than changing URLs lets the app keep its own hosts while its
        // plain HTTP requests reach this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(api.port()));
        // The helper keeps the first Context it was given; each test has an application of its own.
        Field helper = TableTennisDbHelper.class.getDeclaredField("_instance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /** Points the app's requests at a port where nothing answers. */
    protected static void apiUnreachable() throws Exception {
        // Binding port 0 yields a port the system reports as free. Closing the socket at the end
        // of the block leaves nothing listening there, so connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
    }

    protected static <T> T waitFor(Supplier<T> condition) {
        // A 15 second deadline. The condition is checked before any failure, so a condition
        // already met returns at once.
        long end = System.currentTimeMillis() + 15000;
        T value;
        // Any non-null value other than Boolean.FALSE meets the condition, so a supplier can
        // return either a flag or the object being waited for.
        while ((value = condition.get()) == null || Boolean.FALSE.equals(value)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Runs main-thread work posted in the meantime, such as callbacks that would otherwise
            // never reach the views.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more pass, so work posted by the callback that met the condition has also run.
        shadowOf(Looper.getMainLooper()).idle();
        return value;
    }

    /** Starts the launcher and returns the main screen it opens, with the Recent list loaded. */
    protected static VideoListActivityDrawerLayout launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the main screen only after its download answers, so the started intent
        // is polled for.
        Intent main = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        // Built with the splash's intent, so its categories extra, if present, reaches the main
        // screen.
        mainScreen = Robolectric.buildActivity(VideoListActivityDrawerLayout.class, main).setup();
        VideoListActivityDrawerLayout activity = mainScreen.get();
        // The Recent list is ready once its ListView has an adapter.
        waitFor(() -> list(activity, R.id.videos_listview).getAdapter());
        return activity;
    }

    /** Runs every service started so far, as the system would. */
    @SuppressWarnings("unchecked")
    protected static void runStartedServices() throws Exception {
        Intent intent;
        // Drains the queue, including services started by the services run here.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Every started service is taken to be an IntentService, loaded by the class name in
            // the intent's component.
            Class<? extends IntentService> service = (Class<? extends IntentService>) Class
                    .forName(intent.getComponent().getClassName());
            // create, handleIntent and destroy give the one-shot IntentService run on this thread.
            Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
        }
        // Lets the main-thread work posted by the services run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    protected static int flipperChild(VideoListActivityDrawerLayout activity) {
        // Returns the id of the shown child, which tells the plain title bar apart from the one
        // with a back button.
        return ((ViewFlipper) activity.findViewById(R.id.view_flipper)).getCurrentView().getId();
    }

    protected static Fragment shown(FragmentActivity activity) {
        // The fragment in the main content container, whichever screen is up.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static List<String> menu(Activity activity) {
        return menu(list(activity, R.id.list_slidermenu));
    }

    protected static List<String> menu(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Null items are skipped, so only category rows give names.
            if (adapter.getItem(i) != null) {
                names.add(((Category) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    /**
     * Waits for the categories screen to list these names, in this order, with its load done: a
     * list can show the names before a load that brings the same ones back has ended.
     */
    protected static void waitForNames(VideoListActivityDrawerLayout activity, String... expected) {
        waitFor(() -> shown(activity) instanceof CategoriesFragment
                && !shown(activity).getLoaderManager().hasRunningLoaders()
                && menu(list(activity, R.id.category_listview)).equals(Arrays.asList(expected)));
    }

    protected static void tap(VideoListActivityDrawerLayout activity, int id, int position) {
        // The position is passed as the id too, and the clicked view is null.
        list(activity, id).performItemClick(null, position, position);
    }

    /** Taps the drawer menu's entry of that name. */
    protected static void pick(VideoListActivityDrawerLayout activity, String name) {
        ListView drawer = list(activity, R.id.list_slidermenu);
        // Positions are walked through the ListView itself, and null items are passed over.
        for (int position = 0; position < drawer.getCount(); position++) {
            Object item = drawer.getItemAtPosition(position);
            if (item != null && name.equals(((Category) item).getName())) {
                drawer.performItemClick(null, position, position);
                // Runs the main-thread work the click posts before returning.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no entry has that name.
        fail("no menu entry " + name);
    }

    /** The titles a video list shows, through its adapter. */
    protected static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // A list without an adapter yet gives an empty list instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(((com.weldara.speedglue.beans.Video) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    protected static boolean visible(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing view fails the test here rather than as a NullPointerException.
        assertNotNull(view);
        return view.getVisibility() == View.VISIBLE;
    }

    /** A finger pulling the list down from its top. */
    protected static void pull(ListView list) {
        long time = SystemClock.uptimeMillis();
        // Down at y 10, moved to y 200 after 50 ms, up after 100 ms: a 190 pixel pull at x 20.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 20, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 20, 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list to its last row and lets it lay out the rows it then shows. */
    protected static void scrollToEnd(ListView list) {
        // Selecting the last position brings the list's last row on screen.
        list.setSelection(list.getCount() - 1);
        // Moving the clock forward 100 ms lets delayed layout and scroll work run, not only the
        // work that is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static Intent nextStartedActivity() {
        // Takes the oldest started activity off the application's queue, so each call sees the
        // next one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
