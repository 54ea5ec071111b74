/*
 * Receives Firebase Cloud Messaging callbacks and turns each incoming message into an Android
 * notification. onMessageReceived first records the message through SaveLogs. It then shows a
 * notification built from the notification payload if there is one, otherwise from the data map.
 * Afterwards it separately checks data keys for a car-found type and a captcha value. The session
 * repository and push service are injected at construction, and onNewToken forwards refreshed
 * tokens to the push service and AppsFlyer.
 */
package online.lanvavex.app.data.push.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log

import androidx.core.app.NotificationCompat

import com.appsflyer.AppsFlyerLib
import com.bumptech.glide.Glide
import com.crashlytics.android.Crashlytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import javax.inject.Inject

import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.NotificationClickReceiver
import online.lanvavex.app.R
import online.lanvavex.app.data.push.PushService
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.presentation.di.Injector

class LanvavexFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * These relays live in the companion, so every instance of the service shares them and they
     * outlive it; captchaRelay is a PublishRelay, so only observers subscribed when a value
     * arrives receive it.
     */
    companion object {
        var carFoundRelay: BehaviorRelay<String> = BehaviorRelay.create<String>()
        var captchaRelay: PublishRelay<String> = PublishRelay.create<String>()
    }

    @Inject
    @JvmField
    var sessionRepository: SessionRepository? = null

    @Inject
    @JvmField
    var pushService: PushService? = null

    init {
        Injector.getInstance().provideSessionComponent().inject(this)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        SaveLogs(remoteMessage)
        Log.d("lanvavex", "${LanvavexFirebaseMessagingService::class.java.simpleName} From: ${remoteMessage.from}")

        // The elvis branch runs only when there is no notification payload, because let returns a
        // non-null Unit after sendNotification; a message with both payloads therefore shows only
        // the notification version.
        remoteMessage.notification?.let {
            Log.d("lanvavex", "${LanvavexFirebaseMessagingService::class.java.simpleName}Message Notification Body: ${it.body}")
            sendNotification(it)
        } ?: when (remoteMessage.data.isNotEmpty()) {
            true -> {
                Log.d("lanvavex", "${LanvavexFirebaseMessagingService::class.java.simpleName}Message data payload: " + remoteMessage.data)
                sendNotification(remoteMessage.data)
            }
            false -> {}
        }

        // These checks run whichever payload kind arrived; a car-found message makes the session
        // repository reload user data, and the !! relies on the init injection having set the
        // field.
        if (remoteMessage.data["messageType"] == "Radar.CarFound") {
            sessionRepository!!.refreshUserData()
        }

        // A present but empty capcha value is ignored; a non-empty one is emitted to whoever is
        // subscribed to captchaRelay at that moment.
        remoteMessage.data["capcha"]?.let {
            if (it.isNotEmpty()) captchaRelay.accept(it)
        }
    }

    /**
     * Builds a notification from a data-only message. Nothing is posted unless the map has
     * uniqueKey and a non-empty message, e.g. {uniqueKey=k, message=""} posts nothing; title and
     * imageUrl are optional.
     */
    private fun sendNotification(messageBody: Map<String, String>) {
        val channelId = getString(R.string.notification_channel_id_default)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setStyle(NotificationCompat.BigTextStyle())
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)

        if (messageBody.containsKey("uniqueKey")) {
            val bundle = Bundle().apply {
                putString("uniqueKey", messageBody["uniqueKey"])
                if (messageBody.containsKey("clickUrl")) {
                    putString("clickUrl", messageBody["clickUrl"])
                }
            }
            // A tap sends a broadcast with action click_not to NotificationClickReceiver, carrying
            // uniqueKey and, when present, clickUrl.
            val intent = Intent(this, NotificationClickReceiver::class.java).apply {
                action = "click_not"
                putExtras(bundle)
            }

            if (messageBody.containsKey("title")) {
                notificationBuilder.setContentTitle(messageBody["title"])
            }
            if (messageBody.containsKey("message") && !messageBody["message"].isNullOrEmpty()) {
                notificationBuilder.setContentText(messageBody["message"])
                if (messageBody.containsKey("imageUrl") && !messageBody["imageUrl"].isNullOrEmpty()) {
                    // submit().get() blocks this thread until Glide has the bitmap or fails; any
                    // exception falls back to the launcher icon, and clear then releases the Glide
                    // request.
                    val futureTarget = Glide.with(this)
                        .asBitmap()
                        .load(messageBody["imageUrl"])
                        .submit()
                    try {
                        notificationBuilder.setLargeIcon(futureTarget.get())
                    } catch (e: Exception) {
                        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                    }
                    Glide.with(this).clear(futureTarget)
                } else {
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                }

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this
                // receiver and action, so each new data notification replaces its extras with the
                // latest uniqueKey and clickUrl.
                notificationBuilder.setContentIntent(
                    PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                notificationBuilder.setSmallIcon(R.drawable.ic_directions_car)

                val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // On API 26 and later the channel must exist before notify; registering the same
                // channel id again does not create a second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    notificationManager.createNotificationChannel(
                        NotificationChannel(channelId,
                            getString(R.string.notification_channel_name_main),
                            NotificationManager.IMPORTANCE_DEFAULT))

                // The other sendNotification also uses id 0, so each posted notification replaces
                // whichever one this service showed before.
                notificationManager.notify(0, notificationBuilder.build())
            }
        }
    }

    /**
     * Builds a text dump of the message's metadata and payloads, then writes it to logcat, shared
     * preferences, a file and Crashlytics.
     */
    private fun SaveLogs(message: RemoteMessage) {
        var logMessage = "_________ Firebase Remote Message Info ______________\n"
        // The chain's receiver is only the header string; each also block ignores it and reassigns
        // logMessage, so the blocks' order is the order of lines in the dump.
        logMessage
            .also { logMessage = "${logMessage}\ncollapseKey: ${message.collapseKey}" }
            .also { logMessage = "${logMessage}\nfrom: ${message.from}" }
            .also { logMessage = "${logMessage}\nmessageId: ${message.messageId}" }
            .also { logMessage = "${logMessage}\ntype: ${message.messageType}" }
            .also { logMessage = "${logMessage}\noriginalPriority: ${message.originalPriority}" }
            .also { logMessage = "${logMessage}\npriority: ${message.priority}" }
            .also { logMessage = "${logMessage}\nsentTime ms: ${message.sentTime}" }
            .also { logMessage = "${logMessage}\nto: ${message.to}" }
            .also { logMessage = "${logMessage}\nttl: ${message.ttl}" }
            .also {
                // When a notification payload exists, the let block appends title, body and
                // channelId by assignment and returns the text with tag added, which becomes
                // logMessage; otherwise a null marker is appended.
                logMessage = message.notification?.let {
                    logMessage = "${logMessage}\nnotification.title: ${message.notification!!.title}"
                    logMessage = "${logMessage}\nnotification.body: ${message.notification!!.body}"
                    logMessage =
                        "${logMessage}\nnotification.channelId: ${message.notification!!.channelId}"
                    "${logMessage}\nnotification.tag: ${message.notification!!.tag}"
                } ?: "${logMessage}\nnotification is null"
            }
            .also {
                logMessage = message.data?.let {
                    "$logMessage\ndata: ${message.data}"
                } ?: "${logMessage}\ndata: is null"
            }

        Log.d("RemoteMessageLog", "RemoteMessageLog: $logMessage")

        // The dump is stored under a single key, so the preferences keep only the latest message's
        // dump.
        getSharedPreferences("RemoteMessageLog", Context.MODE_PRIVATE).edit().also {
            it.putString("RemoteMessageLog", logMessage)
            it.apply()
        }

        // save to file
        val time = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // File names have one-second resolution, so two messages in the same second share a name,
        // and FileWriter, which does not append, leaves only the second dump.
        val fileName = "${time}.txt"
        val folder = getExternalFilesDir(null)
        Log.d("RemoteMessageLog", "folder: ${folder?.absolutePath}$fileName")
        // A write failure is only printed; the method still goes on to the Crashlytics logging.
        try {
            val file = File(folder, fileName)
            val writer = FileWriter(file)
            writer.append(logMessage)
            writer.flush()
            writer.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // crashlytics
        FirebaseCrashlytics.getInstance().log(logMessage)
        Crashlytics.log(logMessage)
    }

    /**
     * Shows a notification-payload message that opens LoadingActivity; it returns early when the
     * body is null or empty, so a title-only payload shows nothing.
     */
    private fun sendNotification(notification: RemoteMessage.Notification) {
        if (notification.body.isNullOrEmpty()) return

        val intent = LoadingActivity.newIntent()
        // CLEAR_TASK together with NEW_TASK starts LoadingActivity in a fresh task and clears any
        // activities already in it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT)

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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(
                NotificationChannel(channelId,
                    getString(R.string.notification_channel_name_main),
                    NotificationManager.IMPORTANCE_DEFAULT))

        notificationManager.notify(0, notificationBuilder.build())
    }

    override fun onNewToken(token: String) {
        Log.d("lanvavex", "Refreshed token: $token")
        // The safe call skips registration while pushService is null; AppsFlyer receives the same
        // token for uninstall tracking.
        pushService?.registerToken(token)
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token);
    }
}
