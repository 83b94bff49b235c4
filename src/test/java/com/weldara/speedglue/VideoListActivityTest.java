/*
 * Checks the sidebar of VideoListActivity. The menu button shows it, a tapped entry gets the
 * selected background, a second pick of Search keeps its fragment, and each category sync reloads
 * the entries after the five fixed ones.
 */
package com.weldara.speedglue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.weldara.speedglue.services.UpdateCategoriesService;
import com.weldara.speedglue.utils.JSONParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** The older main screen, with its sliding sidebar. */
public class VideoListActivityTest extends AppHarness {

    private static int background(ListView list, int row) {
        // getCreatedFromResId gives the resource the row's background came from, so it can be
        // compared with R.drawable.category_selected.
        return shadowOf(list.getAdapter().getView(row, null, list).getBackground()).getCreatedFromResId();
    }

    @Test
    public void sidebarHighlightsTheTappedEntryAndReloadsWhenTheCategoriesAreSynced() {
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        activity.findViewById(R.id.custom_menu_options).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sidebar_menu).getVisibility());

        ListView sidebar = list(activity, R.id.sidebar_menu_listview);
        // Taps the entry at position 2 without a row view, and idling lets the selection apply
        // before backgrounds are read.
        sidebar.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.category_selected, background(sidebar, 2));
        assertNotEquals(R.drawable.category_selected, background(sidebar, 1));
        // Search picked again while it is shown stays the same screen.
        sidebar.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment search = shown(activity);
        sidebar.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(search, shown(activity));

        // Beta has order 2, Alpha order 1, Heading carries the heading flag and Child has parent
        // 7. The menu shows Alpha then Beta after the fixed entries, and neither Heading nor Child
        // appears.
        Intent sync = new Intent(activity, UpdateCategoriesService.class).putParcelableArrayListExtra(
                "categories_bundle", JSONParser.parseCategories("[{\"Id\":7,\"Name\":\"Beta\",\"CategoryOrder\":2},"
                        + "{\"Id\":8,\"Name\":\"Alpha\",\"CategoryOrder\":1},"
                        + "{\"Id\":9,\"Name\":\"Heading\",\"isHeading\":1},"
                        + "{\"Id\":10,\"Name\":\"Child\",\"ParentId\":7}]"));
        Robolectric.buildIntentService(UpdateCategoriesService.class, sync).create().handleIntent();
        // More than five entries means the synced categories have loaded after the fixed ones.
        waitFor(() -> menu(sidebar).size() > 5);
        assertEquals(Arrays.asList("Search", "Recent", "Popular", "Surprise Me", "History", "Alpha", "Beta"),
                menu(sidebar));

        // A later sync replaces the loaded entries.
        sync.putParcelableArrayListExtra("categories_bundle", JSONParser.parseCategories(
                "[{\"Id\":7,\"Name\":\"Beta\",\"CategoryOrder\":2},{\"Id\":8,\"Name\":\"Alpha\",\"CategoryOrder\":1},"
                        + "{\"Id\":11,\"Name\":\"Gamma\",\"CategoryOrder\":3}]"));
        // The same intent is sent again with its extra replaced, and Gamma, with order 3, is added
        // after Beta.
        Robolectric.buildIntentService(UpdateCategoriesService.class, sync).create().handleIntent();
        waitFor(() -> menu(sidebar).contains("Gamma"));
        assertEquals(Arrays.asList("Search", "Recent", "Popular", "Surprise Me", "History", "Alpha", "Beta", "Gamma"),
                menu(sidebar));
    }
}
