/*
 * Answers both checks by querying each vendor's availability singleton with the stored context;
 * only a SUCCESS result code counts as available.
 */
package online.lanvavex.app.data.mobileservices

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.huawei.hms.api.HuaweiApiAvailability

class MobileServicesImpl(private val context: Context) :
    MobileServices {

    /**
     * Every other returned status code, such as missing or outdated services, yields false.
     */
    override fun isHmsAvailable() =
        HuaweiApiAvailability.getInstance()
            .isHuaweiMobileServicesAvailable(context) == ConnectionResult.SUCCESS

    override fun isGmsAvailable() =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
                ConnectionResult.SUCCESS
}
