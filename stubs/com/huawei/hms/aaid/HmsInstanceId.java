// Stand-in for Huawei HMS (com.huawei.hms.aaid), which Maven Central does not serve: hands out this install's push token, made once and kept in the app's data.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class HmsInstanceId {
    private final SharedPreferences store;

    private HmsInstanceId(Context context) {
        store = context.getSharedPreferences("hms_instance_id", Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /**
     * Ignores appId and scope, unlike the real token request.
     */
    public String getToken(String appId, String scope) {
        synchronized (HmsInstanceId.class) {
            String token = store.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                store.edit().putString("token", token).commit();
            }
            return token;
        }
    }
}
