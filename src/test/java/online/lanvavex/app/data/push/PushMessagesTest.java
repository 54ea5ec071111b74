/*
 * Each test runs against a backend started before it and stopped after it, and feeds a push
 * message directly into a push service built by Robolectric. A Firebase data message with a
 * clickUrl posts a notification whose click goes through NotificationClickReceiver and ends in
 * ACTION_VIEW of that URL. A Firebase notification of type Radar.CarFound makes the app call
 * /profile/userinfo with a cookie and posts a notification that opens LoadingActivity. A Huawei
 * data message with a carId restarts LoadingActivity and publishes that id on the service's relay.
 * The last test follows a user's push token from sign-in to removal at sign-out.
 */
package online.lanvavex.app.data.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;
import online.lanvavex.app.Activities.LoadingActivity;
import online.lanvavex.app.CarFlow;
import online.lanvavex.app.NotificationClickReceiver;
import online.lanvavex.app.PersonalDataActivityLK;
import online.lanvavex.app.R;
import online.lanvavex.app.ScreenFlow;
import online.lanvavex.app.TestBackend;
import online.lanvavex.app.data.push.firebase.LanvavexFirebaseMessagingService;
import online.lanvavex.app.data.push.huawei.LanvavexHuaweiPushService;

/** What each push message does, and the push token going to the backend. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * Set in setUp and stopped in tearDown for every test.
     */
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static Notification postedNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification with id 0 from Robolectric's shadow manager; each test relies on
        // the app posting under that id.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void dataMessagePostsNotificationWhoseClickOpensItsUrl() throws Exception {
        Bundle data = new Bundle();
        data.putString("uniqueKey", "m-1");
        data.putString("title", "Weekend offer");
        data.putString("message", "Half price on Saturday");
        data.putString("clickUrl", "https://example.com/offer");
        // create() runs the service's onCreate, and onMessageReceived is then called directly, so
        // no real Firebase delivery takes part.
        Robolectric.buildService(LanvavexFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        Notification notification = postedNotification();
        assertEquals("Half price on Saturday", notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent shows that the click goes to NotificationClickReceiver first, not
        // straight to a browser.
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationClickReceiver.class.getName(), click.getComponent().getClassName());
        // Sending the PendingIntent delivers it as the tap would; ScreenFlow.run(200) is given
        // before the next started intent is read within 1000 ms.
        notification.contentIntent.send();
        ScreenFlow.run(200);
        Intent opened = ScreenFlow.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/offer", opened.getDataString());
    }

    @Test
    public void radarCarFoundNotificationRefreshesTheSessionAndOpensTheApp() throws Exception {
        TestBackend.signInByPhone(backend, "79161234567");
        // No cookie-bearing userinfo call is recorded yet, so the later wait shows the message
        // itself caused one.
        assertNull(backend.lastHeader("/profile/userinfo", "Cookie"));
        Bundle message = new Bundle();
        // The gcm.n.* keys are how FCM encodes a notification payload inside the data bundle, and
        // gcm.n.e set to 1 marks the message as a notification.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Radar");
        message.putString("gcm.n.body", "A car is free near you");
        message.putString("messageType", "Radar.CarFound");
        Robolectric.buildService(LanvavexFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));

        // Waits at most 10 s for a /profile/userinfo request carrying a Cookie header.
        TestBackend.idleUntil(() -> backend.lastHeader("/profile/userinfo", "Cookie") != null, 10000);
        PendingIntent click = postedNotification().contentIntent;
        assertEquals(LoadingActivity.class.getName(), shadowOf(click).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void huaweiCarIdMessageRestartsTheLoadingScreen() throws Exception {
        // No loading screen has run in this process yet (the flag is static and outlives earlier tests).
        java.lang.reflect.Field launched = LoadingActivity.class.getDeclaredField("launched");
        launched.setAccessible(true);
        // The target is null because the field is static; resetting it keeps the result
        // independent of test order.
        launched.setBoolean(null, false);
        Bundle message = new Bundle();
        // The Huawei message carries its data as one JSON string, here {"carId":"car-2"}.
        message.putString(com.huawei.hms.push.RemoteMessage.KEY_DATA, new JSONObject().put("carId", "car-2").toString());
        Robolectric.buildService(LanvavexHuaweiPushService.class).create().get().onMessageReceived(new com.huawei.hms.push.RemoteMessage(message));

        Intent started = ScreenFlow.nextStarted(1000);
        assertEquals(LoadingActivity.class.getName(), started.getComponent().getClassName());
        // The relay is reached through the Kotlin Companion object, and its value must be the
        // carId from the message.
        assertEquals("car-2", LanvavexHuaweiPushService.Companion.getCarFoundRelay().getValue());
    }

    /** The device has no Play services, so its push token comes from HMS (made once per install). */
    @Test
    public void tokenIsRegisteredAtStartAndRemovedAtSignOut() throws Exception {
        // The personal account shows its exit card only to an operator.
        PersonalDataActivityLK account = CarFlow.accountFromDrawer(backend, "79035557788");
        // The account for 79035557788 is user u-sam in the backend data; exactly one token must
        // arrive, with up to 20 s allowed.
        TestBackend.idleUntil(() -> backend.pushTokens("u-sam").size() == 1, 20000);

        // The exit button signs out, after which every token of u-sam must be gone.
        CarFlow.click(account.getWindow().getDecorView(), R.id.btn_exit);
        TestBackend.idleUntil(() -> backend.pushTokens("u-sam").isEmpty(), 10000);
    }
}
