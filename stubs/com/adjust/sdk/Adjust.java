// Stand-in for the Adjust SDK (an ad attribution service, not served here): only what AdjustManager calls.
// No ad server answers here, so every install is reported as organic; attributeForTest plays a campaign install.
package com.adjust.sdk;

import android.util.Log;

import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;
    private static String adid;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        adid = UUID.randomUUID().toString().replace("-", "");
        Log.d(TAG, "started, app token " + config.appToken + ", environment " + config.environment);
        AdjustAttribution organic = new AdjustAttribution();
        organic.network = "Organic";
        report(organic);
    }

    public static String getAdid() {
        return adid;
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d(TAG, "event tracked: " + event.eventToken);
    }

    public static void onResume() {
        Log.d(TAG, "resumed");
    }

    public static void onPause() {
        Log.d(TAG, "paused");
    }

    /** For tests alone: hands an attribution to the kept listener, as the service would after a campaign install. */
    public static void attributeForTest(AdjustAttribution attribution) {
        report(attribution);
    }

    private static void report(AdjustAttribution attribution) {
        if (config != null && config.onAttributionChangedListener != null) {
            config.onAttributionChangedListener.onAttributionChanged(attribution);
        }
    }
}
