// Stand-in for Google Analytics' HitBuilders: a hit is a map holding its type.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * Real builders key the type as "&t".
     */
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("type", "screenview");
            return hit;
        }
    }

    public static class AppViewBuilder extends ScreenViewBuilder {
    }
}
