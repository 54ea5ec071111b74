// Stand-in for Xiaomi's GetApps install referrer (com.miui.referrer.api), which Maven Central does not serve and AppsFlyer calls when present: Xiaomi's store is not on this device, so the connection answers "service unavailable".
package com.miui.referrer.api;

import android.content.Context;

public class GetAppsReferrerClient {
    /** GetApps response code SERVICE_UNAVAILABLE. */
    private static final int SERVICE_UNAVAILABLE = 1;

    public static final Companion Companion = new Companion();

    public void startConnection(GetAppsReferrerStateListener listener) {
        // Answers inside this call; the library answers after binding its service.
        listener.onGetAppsReferrerSetupFinished(SERVICE_UNAVAILABLE);
    }

    public boolean isReady() {
        return false;
    }

    public void endConnection() {
    }

    public static final class Companion {
        public Builder newBuilder(Context context) {
            return new Builder();
        }
    }

    public static final class Builder {
        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient();
        }
    }
}
