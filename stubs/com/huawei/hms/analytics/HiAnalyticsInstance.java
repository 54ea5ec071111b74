// Stand-in for Huawei HMS Analytics (com.huawei.hms.analytics), which Maven Central does not serve: events are written to the local log while collection is enabled.
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

public class HiAnalyticsInstance {
    private static final String TAG = "HiAnalytics";

    private boolean analyticsEnabled;

    HiAnalyticsInstance() {
    }

    public void setAnalyticsEnabled(boolean enabled) {
        analyticsEnabled = enabled;
    }

    /**
     * Empty here; HMS Analytics switches automatic event collection.
     */
    public void setAutoCollectionEnabled(boolean enabled) {
    }

    public void setUserId(String userId) {
        if (analyticsEnabled) {
            Log.i(TAG, "user id: " + userId);
        }
    }

    public void setUserProfile(String name, String value) {
        if (analyticsEnabled) {
            Log.i(TAG, "user profile " + name + " = " + value);
        }
    }

    public void onEvent(String eventId, Bundle params) {
        if (analyticsEnabled) {
            Log.i(TAG, "event " + eventId + ": " + params);
        }
    }
}
