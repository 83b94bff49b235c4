/*
 * Keeps the running Application in a static field for code with no Context at hand, and hands out
 * Google Analytics trackers, one per TrackerName, all built for PROPERTY_ID.
 */
package com.weldara.speedglue;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class SpeedGlueApplication extends Application {

    private static final String PROPERTY_ID = "UA-00000000-1";

    public enum TrackerName {
        APP_TRACKER
    }

    private static SpeedGlueApplication _instance;

    private final HashMap<TrackerName, Tracker> _trackers = new HashMap<TrackerName, Tracker>();

    public static SpeedGlueApplication getInstance() {
        // Null until onCreate has run.
        return _instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
    }

    /**
     * Makes one tracker a name and hands out the same one after.
     */
    public synchronized Tracker getTracker(TrackerName trackerName) {
        // The check and the put happen under the method's lock, so two threads asking at once
        // still share one tracker.
        if (!_trackers.containsKey(trackerName)) {
            _trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
        }
        return _trackers.get(trackerName);
    }
}
