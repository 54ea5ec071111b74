/*
 * Sends every report to one of two backends, chosen per call by mobileServices.isGmsAvailable():
 * Crashlytics and Firebase Analytics when it returns true, the HiAnalytics instance otherwise.
 * Dependencies come from the Injector's config component during construction, which then seeds two
 * custom flags as false. On the HiAnalytics side, writeLog and both setCustomData overloads share
 * one Bundle, so each event sent carries every custom key and the latest log message set so far.
 * logException ignores this choice and always goes through KotlinUtils.
 */
package online.lanvavex.app.data;

import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.huawei.hms.analytics.HiAnalyticsTools;

import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.data.mobileservices.MobileServices;
import online.lanvavex.app.presentation.di.Injector;
import online.lanvavex.app.utils.KotlinUtils;

public class AnalyticAggregatorImpl implements AnalyticAggregator{
    private MobileServices mobileServices;
    private HiAnalyticsInstance hiAnalyticsInstance;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Accumulates keys across calls for the HiAnalytics path. Entries are never removed, so a key
     * set once is resent with every later event from writeLog or setCustomData.
     */
    private Bundle messageBundle;

    public AnalyticAggregatorImpl() {
        HiAnalyticsTools.enableLog();
        mobileServices = Injector.getInstance().provideConfigComponent().getMobileServices();
        hiAnalyticsInstance = Injector.getInstance().provideConfigComponent().getHiAnalyticsInstance();
        firebaseAnalytics = Injector.getInstance().provideConfigComponent().getFirebaseAnalyticsInstance();
        messageBundle = new Bundle();
        // These calls need mobileServices, hiAnalyticsInstance and messageBundle already assigned
        // above. On the Crashlytics path the flags are stored as the string "false", not as
        // booleans.
        setCustomData(IS_MAP_READY, "false");
        setCustomData(IS_BRANDING_INFO_FETCHED, "false");
    }

    @Override
    public void setupUserInfo(UserData userInfo) {
        if(mobileServices.isGmsAvailable()) {
            Crashlytics.setUserIdentifier(userInfo.id);
            Crashlytics.setUserEmail(userInfo.email);
        } else {
            hiAnalyticsInstance.setUserId(userInfo.id);
            hiAnalyticsInstance.setUserProfile("UserEmail", userInfo.email);
        }
    }

    @Override
    public void logException(Exception e, String msg) {
        // A null message is skipped, but the exception is still logged.
        if(msg != null)
            KotlinUtils.log(msg);
        KotlinUtils.logException(e);
    }

    @Override
    public void writeLog(String msg) {
        if(mobileServices.isGmsAvailable()) {
            Crashlytics.log(Log.WARN, "lanvavex", msg);
        } else {
            // Each message overwrites the single "lanvavex" entry in the shared bundle, alongside
            // any custom data already added.
            messageBundle.putString("lanvavex", msg);
            hiAnalyticsInstance.onEvent("Message", messageBundle);
        }
    }

    @Override
    public void setCustomData(String key, String text) {
        if(mobileServices.isGmsAvailable()) {
            Crashlytics.setString(key, text);
        } else {
            messageBundle.putString(key, text);
            hiAnalyticsInstance.onEvent("SetCustomData", messageBundle);
        }
    }

    @Override
    public void setCustomData(String key, boolean b) {
        if(mobileServices.isGmsAvailable()) {
            Crashlytics.setBool(key, b);
        } else {
            messageBundle.putBoolean(key, b);
            hiAnalyticsInstance.onEvent("SetCustomData", messageBundle);
        }
    }

    @Override
    public void logEvent(String id, Bundle bundle) {
        if(mobileServices.isGmsAvailable()) {
            firebaseAnalytics.logEvent(id, bundle);
        } else {
            hiAnalyticsInstance.onEvent(id, bundle);
        }

    }
}
