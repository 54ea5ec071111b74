/*
 * Declares the crash-reporting and analytics operations the app calls, plus the custom-data key
 * names passed to setCustomData. Implementations decide which backend receives each call.
 */
package online.lanvavex.app.data;

import android.os.Bundle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import online.lanvavex.app.DataModels.UserData;

public interface AnalyticAggregator {

    public static final String FILE_URI_KEY = "file_uri";
    public static final String IS_MAP_READY = "map_ready";
    public static final String IS_PREVIEW_MODE = "is_preview";
    public static final String PUSH_NOTIFICATION_TOKEN = "push_notification_token";
    public static final String IS_BRANDING_INFO_FETCHED = "is_branding_info_fetched";
    public static final String CAR_REG_NUMBER = "car_reg_number";

    public void setupUserInfo(UserData userInfo);
    public void logException(Exception e, String msg);
    public void writeLog(String msg);
    public void setCustomData(@CustomKey String key, String text);
    public void setCustomData(@CustomKey String key, boolean b);
    public void logEvent(String id, Bundle bundle);

    /**
     * Source-retention marker for the key parameter of setCustomData. It is dropped at compile
     * time, so nothing checks at runtime that a key is one of the constants above.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface CustomKey { }
}
