/*
 * Handles Huawei push callbacks for the app. Each incoming message is logged first. If the message
 * has a notification payload, it is shown as a system notification. A non-empty carId in the data
 * map is published to the shared carFoundRelay and LoadingActivity is opened. A "Radar.CarFound"
 * message type refreshes user data. A new token is registered with the push service and AppsFlyer.
 * The injected fields are filled in init, so they are set before any callback uses them.
 */
package online.lanvavex.app.data.push.huawei

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import com.appsflyer.AppsFlyerLib
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.jakewharton.rxrelay2.BehaviorRelay
import javax.inject.Inject
import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.R
import online.lanvavex.app.data.push.PushService
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.presentation.di.Injector

class LanvavexHuaweiPushService : HmsMessageService() {
    companion object {
        /**
         * Kept in the companion, so every instance and every subscriber share one relay. Because
         * it is a BehaviorRelay, a late subscriber still gets the last carId accepted.
         */
        var carFoundRelay: BehaviorRelay<String> = BehaviorRelay.create()
    }

    /**
     * Stays null until the inject call in init runs; the callbacks dereference it with !!.
     */
    @JvmField
    @Inject
    var pushService: PushService? = null
    @JvmField
    @Inject
    var sessionRepository: SessionRepository? = null

    init {
        // Runs at construction, so both injected fields are set before the platform delivers any
        // message or token.
        Injector.getInstance().provideSessionComponent().inject(this)
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        Log.d("lanvavex", LanvavexHuaweiPushService::class.java.simpleName + " From: " + message?.from)

        // Check if message contains a data payload.
        if (message?.data?.isNotEmpty()!!) {
            Log.d("lanvavex", LanvavexHuaweiPushService::class.java.simpleName + "Message data payload: " + message.data)
        }

        // Check if message contains a notification payload.
        if (message.notification != null) {
            Log.d("lanvavex", LanvavexHuaweiPushService::class.java.simpleName + "Message Notification Body: " + message.notification!!.body)

            sendNotification(message.notification!!)
        }

        // A missing key gives null, and null or "" skips the whole car-found branch.
        val carId: String? = message.dataOfMap["carId"]
        if (carId.isNullOrEmpty().not()) {
            // Publishes before any activity is started, so a screen already subscribed sees the id
            // even when LoadingActivity is not relaunched.
            carFoundRelay.accept(carId)
            // Only starts LoadingActivity when it is not already launched, so a push does not
            // stack a second copy on top of a running one.
            // A service has no task of its own, so the activity is started in a new one.
            if (!LoadingActivity.launched) startActivity(LoadingActivity.newIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        val messageType: String? = message.dataOfMap["messageType"]
        // The match is exact and case-sensitive, so "radar.carfound" does not trigger a refresh.
        if (messageType == "Radar.CarFound") {
            sessionRepository!!.refreshUserData()
        }
    }

    /**
     * Builds a tap-to-open notification that starts LoadingActivity.
     */
    private fun sendNotification(notification: RemoteMessage.Notification) {
        val intent: Intent = LoadingActivity.newIntent()
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // Together, NEW_TASK and CLEAR_TASK make LoadingActivity the root of a fresh task and
        // remove any activities that were already in it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // Request code 0 and FLAG_ONE_SHOT mean the intent can be sent only once, so tapping the
        // notification opens the app a single time.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        // The same id is used for the channel created below; both must match, or on Oreo and later
        // the notification is posted to a channel that does not exist.
        val channelId = getString(R.string.notification_channel_id_default)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_directions_car)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setContentTitle(notification.title)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentText(notification.body)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setStyle(NotificationCompat.BigTextStyle())
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                getString(R.string.notification_channel_name_main),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // Creating a channel that already exists does not add a second one, so calling this on
            // every message is harmless.
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id 0 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build())
    }

    override fun onNewToken(token: String?) {
        Log.d("lanvavex", "Refreshed token: $token")

        // Register the new token with the backend and AppsFlyer.
        pushService!!.registerToken(token!!)
        // AppsFlyer receives the same token as the backend for uninstall tracking.
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token)
    }
}
