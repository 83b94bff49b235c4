/*
 * appLaunched is meant to be called once per launch. It counts launches and remembers the first
 * launch time in the private "apprater" preferences, then shows the rating dialog once both
 * thresholds are met. The dialog's buttons write back to the same preferences. Rating or refusing
 * sets the never flag, which makes appLaunched return before counting. Later zeroes the launch
 * count but keeps the first launch time, so the day condition stays met.
 */
package com.weldara.speedglue.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.weldara.speedglue.R;

/**
 * Asks for a rating once the app has been launched often enough over enough days. "Later" asks
 * again after more launches, "No thanks" never again.
 */
public class AppRater {

    private static final String PREFS = "apprater";
    private static final String KEY_LAUNCHES = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_NEVER = "dont_show_again";

    static final int DAYS_UNTIL_PROMPT = 3;
    static final int LAUNCHES_UNTIL_PROMPT = 7;
    /**
     * Written with 24L so the product is a long, and DAYS_UNTIL_PROMPT * DAY_MILLIS becomes a long
     * as well.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static void appLaunched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_NEVER, false)) {
            return;
        }
        long launches = prefs.getLong(KEY_LAUNCHES, 0) + 1;
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        // 0 means no first launch has been stored yet, so the first call records the current time.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong(KEY_LAUNCHES, launches).putLong(KEY_FIRST_LAUNCH, firstLaunch).apply();

        // Example: the seventh launch, three or more days after the first, prompts. The seventh
        // launch on the first day does not, and neither does a sixth launch a week later.
        if (launches >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * DAY_MILLIS) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rating also sets the never flag, so the prompt does not come back after
                        // the store opens.
                        prefs.edit().putBoolean(KEY_NEVER, true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the count is zeroed. With the first launch already old enough, the
                        // prompt returns on the seventh launch from now.
                        prefs.edit().putLong(KEY_LAUNCHES, 0).apply();
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_NEVER, true).apply();
                    }
                })
                .show();
    }
}
