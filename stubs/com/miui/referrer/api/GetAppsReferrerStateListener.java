// Stand-in for Xiaomi's GetApps install referrer (com.miui.referrer.api), which Maven Central does not serve: the connection listener AppsFlyer implements.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
