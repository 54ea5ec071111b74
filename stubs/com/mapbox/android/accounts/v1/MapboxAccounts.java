// Stand-in for mapbox-android-accounts (com.mapbox.android.accounts.v1.MapboxAccounts), a dependency of the Mapbox SDK 9.2.1 that Maven Central does not serve.
package com.mapbox.android.accounts.v1;

import java.util.UUID;

public class MapboxAccounts {
    private static final String TOKEN_VERSION = "1";
    private static final String SKU_ID_MAPS_MAUS = "00";

    private MapboxAccounts() {
    }

    /** A new random end-user id; the SDK keeps it in its own preferences. */
    public static String obtainEndUserId() {
        return UUID.randomUUID().toString();
    }

    /** The maps SKU token for the user: version, SKU id, time stamp (base 36) and user id. */
    public static String obtainMapsSkuUserToken(String userId) {
        return TOKEN_VERSION + SKU_ID_MAPS_MAUS + Long.toString(System.currentTimeMillis(), 36) + userId;
    }
}
