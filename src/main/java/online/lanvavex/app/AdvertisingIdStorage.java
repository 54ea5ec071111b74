/*
 * Caches the device advertising id in a static field. retrieveAdvertisingId looks the id up on a
 * new background thread and, on success, stores it and writes it to the analytics log.
 * getAdvertisingId returns whatever is cached, which is the empty string until a lookup has
 * succeeded.
 */
package online.lanvavex.app;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import online.lanvavex.app.presentation.di.Injector;

public class AdvertisingIdStorage {
    private static String _AdvertisingId = "";

    public static String getAdvertisingId() {
        return _AdvertisingId;
    }

    private static void setAdvertisingId(String id) {
        _AdvertisingId = id;
    }

    /**
     * Returns at once, since the blocking Play services lookup runs on a fresh thread; callers
     * can't wait for it and must read the id later.
     */
    static void retrieveAdvertisingId(final Context context) {
        new Thread(new Runnable() {
            public void run() {
                String advertisingId = null;

                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertisingId = info.getId();
                } catch (Exception exc) {
                    exc.printStackTrace();
                    Injector.getInstance().provideApplicationComponent().getAnalyticAggregator()
                            .writeLog(getClass().getSimpleName() + " Error when retrieveAdvertisingId()");
                }

                // A failed lookup leaves advertisingId null, so the value cached earlier is kept
                // rather than overwritten, and no success log is written.
                if (advertisingId != null) {
                    setAdvertisingId(advertisingId);
                    Injector.getInstance().provideApplicationComponent().getAnalyticAggregator()
                            .writeLog(getClass().getSimpleName() + " Advertising id - " + advertisingId);
                }
            }
        }).start();
    }
}
