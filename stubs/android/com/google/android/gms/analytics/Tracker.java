// Stand-in for Google Analytics' Tracker: logs each hit under the tag "Tracker" and sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final String _trackingId;
    private String _screenName;

    Tracker(String trackingId) {
        _trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        _screenName = screenName;
    }

    /**
     * Empty; the real one toggles advertising-ID collection.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, _trackingId + " " + hit.get("type") + ": " + _screenName);
    }
}
