/*
 * Holds the YouTube watch link prefix and two small Android helpers: one shares a video link as
 * text, the other checks for a connected network.
 */
package com.weldara.speedglue.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class GeneralUtils {

    public static final String VIDEO_LINK = "https://www.youtube.com/watch?v=";

    /**
     * Opens a share chooser with the video's link as plain text.
     */
    public static void shareVideo(Activity activity, String videoId) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, VIDEO_LINK + videoId);
        // A null title leaves the chooser's heading to the platform.
        activity.startActivity(Intent.createChooser(share, null));
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo returns null, which counts as offline. A
        // network that is still connecting counts as offline too.
        return nInfo != null && nInfo.isConnected();
    }
}
