/*
 * Drives the navigation drawer of VideoListActivityDrawerLayout. The title-bar menu button opens
 * it, the same button in the drawer list's header closes it, and picking an entry swaps the
 * fragment, sets both titles and writes to the Tracker and AdView logs. A flipper in the title bar
 * follows the drawer's state. A second test checks both answers to the prompt shown on back.
 */
package com.weldara.speedglue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldara.speedglue.fragments.PopularVideosFragment;
import com.weldara.speedglue.fragments.RecentVideosFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

public class DrawerMenuTest extends AppHarness {

    /**
     * The drawer opens and closes by animated scrolling. This advances the main looper 50 times by
     * 20 ms (one second in all) and calls computeScroll each time to move it on; without this,
     * isDrawerOpen would still report the old state.
     */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void menuButtonOpensTheDrawerAndAPickedEntryIsShown() {
        VideoListActivityDrawerLayout activity = launch();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        TextView title = (TextView) activity.findViewById(R.id.current_category);

        activity.findViewById(R.id.custom_menu_options).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(list(activity, R.id.list_slidermenu)));
        // While the drawer is open the flipper shows the right-hand title bar, and after it closes
        // it is back on custom_title_bar.
        assertEquals(R.id.custom_title_bar_right, flipperChild(activity));

        // The drawer's own menu button, in its list's header, closes it again.
        ListView menu = list(activity, R.id.list_slidermenu);
        menu.getAdapter().getView(0, null, menu).findViewById(R.id.custom_menu_options).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(menu));
        assertEquals(R.id.custom_title_bar, flipperChild(activity));

        activity.findViewById(R.id.custom_menu_options).performClick();
        settle(drawer);
        // Picking Learn leaves the Recent screen from launch in place: the title still reads
        // Recent and RecentVideosFragment stays shown.
        pick(activity, "Learn");
        assertEquals("Recent", title.getText().toString());
        assertTrue(shown(activity) instanceof RecentVideosFragment);

        // The log is cleared so that the first Tracker and AdView entries below belong to the
        // Popular pick.
        ShadowLog.clear();
        pick(activity, "Popular");
        settle(drawer);
        assertEquals("Popular", title.getText().toString());
        assertEquals("Popular", activity.getTitle().toString());
        assertTrue(shown(activity) instanceof PopularVideosFragment);
        assertFalse(drawer.isDrawerOpen(list(activity, R.id.list_slidermenu)));
        assertEquals(R.id.custom_title_bar, flipperChild(activity));
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.endsWith("Popular"));
        assertEquals("loadAd", ShadowLog.getLogsForTag("AdView").get(0).msg);
    }

    @Test
    public void backAsksBeforeLeaving() {
        VideoListActivityDrawerLayout activity = launch();

        activity.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.close_app_prompt), shadowOf(prompt).getMessage().toString());
        // The negative answer dismisses the prompt and keeps the activity running, while the
        // positive answer below finishes it. Idling runs the work each click posts.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
