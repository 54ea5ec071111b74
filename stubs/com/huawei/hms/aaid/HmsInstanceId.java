// Stand-in for Huawei HMS (com.huawei.hms.aaid), which Maven Central does not serve: HMS is not available here, so no push token can be had.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) {
        throw new IllegalStateException("Huawei Mobile Services are not available");
    }
}
