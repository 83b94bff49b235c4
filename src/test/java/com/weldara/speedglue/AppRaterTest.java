/*
 * Drives AppRater through its SharedPreferences and launch counts, and reads the dialogs it shows
 * through ShadowAlertDialog. fourDaysPass backdates the stored first launch so the day threshold
 * is met without waiting. The tests check when the prompt appears, that No thanks stops it, that
 * Later restarts the launch count, and that Rate now opens the store page.
 */
package com.weldara.speedglue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.weldara.speedglue.utils.AppRater;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppRaterTest extends AppHarness {

    /** Moves the first launch, which AppRater keeps, four days back. */
    private static void fourDaysPass(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Subtracts 345,600,000 ms, which is four days.
        prefs.edit().putLong("first_launch", prefs.getLong("first_launch", 0) - 4 * 24 * 3600 * 1000L).commit();
    }

    private static void launches(Activity activity, int count) {
        for (int i = 0; i < count; i++) {
            AppRater.appLaunched(activity);
        }
    }

    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenAsksOnceLaunchesAndDaysArePastAndNoThanksEndsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Six launches in all, the last one four days after the first: the days have passed, but
        // the count is one short of seven.
        launches(activity, 5);
        fourDaysPass(activity);
        launches(activity, 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // launch() opens the main screen, whose start must count as the seventh launch for the
        // prompt to show.
        launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        tap(prompt, DialogInterface.BUTTON_NEGATIVE);
        launches(activity, 20);
        // No newer dialog appears: after No thanks, appLaunched returns before counting.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void waitsForTheDaysAndLaterAsksAgainAfterMoreLaunches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Seven launches within a moment: the count is met but the three days are not.
        launches(activity, 7);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        fourDaysPass(activity);
        // The eighth launch comes four days after the first, so the prompt shows.
        launches(activity, 1);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        tap(first, DialogInterface.BUTTON_NEUTRAL);
        // Later zeroed the count, so six more launches stay under seven and the seventh prompts
        // again.
        launches(activity, 6);
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
        launches(activity, 1);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, second);

        tap(second, DialogInterface.BUTTON_POSITIVE);
        Intent store = nextStartedActivity();
        // Rate now opens the store page for the app's own package name.
        assertEquals("market://details?id=com.weldara.speedglue", store.getDataString());
    }
}
