/*
 * Handles a notification click broadcast with the action "click_not". It reports the click to a
 * remote push-click endpoint on a background thread, then opens the notification's clickUrl in a
 * viewer. When there is no clickUrl, or opening it fails, it launches the app's start activity
 * instead. Other actions are ignored.
 */
package online.lanvavex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class NotificationClickReceiver extends BroadcastReceiver {
    private static final String TAG = NotificationClickReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        switch (intent.getAction()) {
            case "click_not":
                Bundle bundle = intent.getExtras();

                // The click is reported before any navigation and with no button key; the report
                // runs asynchronously and does not delay what follows.
                OnClickPushNotification(context, bundle.getString("uniqueKey"), null);

                // Any exception from starting the view intent, such as no app handling the URL's
                // scheme, falls back to launching the app.
                if (bundle.containsKey("clickUrl") && bundle.getString("clickUrl") != null && !bundle.getString("clickUrl").isEmpty()) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bundle.getString("clickUrl")));
                        // NEW_TASK is required because this context belongs to a receiver, not an
                        // activity.
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(browserIntent);
                    } catch (Exception ex) {
                        LaunchApplication(context);
                    }
                } else {
                    LaunchApplication(context);
                }
            break;
            default:
                break;
        }
    }

    private void LaunchApplication(Context context) {
        // The intent from getLaunchIntentForPackage already carries FLAG_ACTIVITY_NEW_TASK, so no
        // flag is added here.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(launchIntent);
    }

    /**
     * Posts {"click":{"messageUniqueKey":…}} to the remote endpoint, with the endpoint id from a
     * string resource as a query parameter. With an empty endpoint or message key, it only logs a
     * warning and sends nothing. The request runs on its own thread because OkHttp's execute()
     * blocks; the result is only logged.
     */
    private void OnClickPushNotification(Context context, String messageUniqueKey, String buttonUniqueKey) {
        String endPoint = context.getString(R.string.mindboxPushEndpoint);
        if (endPoint == null || endPoint.isEmpty() || messageUniqueKey == null || messageUniqueKey.isEmpty()) {
            Log.w(TAG, "Can't send mobile push click: invalid endpoint_id && messageUniqueKey");
            return;
        }

        Thread thread = new Thread(() -> {
            try {
                OkHttpClient client = new OkHttpClient.Builder()
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build();

                JSONObject clickObj = new JSONObject();

                clickObj.put("messageUniqueKey", messageUniqueKey);

                // buttonUniqueKey is added only when non-empty; the only caller passes null, so it
                // is always omitted.
                if (buttonUniqueKey != null && !buttonUniqueKey.isEmpty())
                    clickObj.put("buttonUniqueKey", buttonUniqueKey);

                JSONObject json = new JSONObject();
                json.put("click", clickObj);

                String jsonString = json.toString();

                Request.Builder builder = new Request.Builder()
                        .url("https://api.mindbox.cloud/v3/mobile-push/click?endpointId=" + endPoint);
                builder.header("Content-Type", "application/json");
                builder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString));
                Response res = client.newCall(builder.build()).execute();

                // Only status 200 counts as success; any other code, including other 2xx codes, is
                // logged as a failure.
                if (res.code() == 200)
                    Log.d(TAG, "Mobile push click send success:[" + res.code() + "]");
                else
                    Log.e(TAG, "Failed to send mobile push click failed:[" + res.code() + "]: " + res.body().toString());
            } catch (Exception exc) {
                // JSON or network errors are printed and dropped; nothing retries the report.
                exc.printStackTrace();
            }
        });
        thread.start();
    }
}
