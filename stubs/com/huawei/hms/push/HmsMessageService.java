// Stand-in for Huawei HMS Push (com.huawei.hms.push), which Maven Central does not serve: the service HMS would deliver pushes and tokens to; here nothing calls it but tests.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
