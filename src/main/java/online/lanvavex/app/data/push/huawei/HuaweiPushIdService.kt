/*
 * Fetches the device's HMS push token as an RxJava Single. It reads the app id from the AGConnect
 * config, passes it to HmsInstanceId with the "HCM" scope, runs the blocking call on the io
 * scheduler and delivers the result on the main thread.
 */
package online.lanvavex.app.data.push.huawei

import android.content.Context
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import online.lanvavex.app.data.push.PushIdService

class HuaweiPushIdService(private val context: Context) : PushIdService {
    override fun getToken(): Single<String> {
        return Single.fromCallable {
            val appId = AGConnectServicesConfig.fromContext(context)
                .getString("client/app_id")
            // Runs only when the Single is subscribed, so each subscription makes a new token
            // request.
            HmsInstanceId.getInstance(context).getToken(appId, "HCM")
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
