/*
 * Handles the reply to the zero-balance request. Both outcomes refresh user data and hide the
 * loading indicator. Success then shows a toast, and failure shows the server's message.
 */
package online.lanvavex.app.Activities

import android.widget.Toast

import online.lanvavex.app.R
import online.lanvavex.app.data.net.RestApi

class ZeroBalanceCallback internal constructor(
    private val activity: MapActivity,
    private val owner: MapActivityKt
) : RestApi.ResponseCallback<Unit> {
    override fun onSuccess(responseData: Unit) {
        activity.sessionRepository.refreshUserData()
        activity.showLoading(false)
        Toast.makeText(owner.mapActivity, R.string.pay_debt_success_message, Toast.LENGTH_LONG).show()
    }

    override fun onDataNotAvailable(code: Int, message: String?) {
        activity.sessionRepository.refreshUserData()
        activity.showLoading(false)
        // The message may be null and is passed to showMessage as it is.
        activity.showMessage(message)
    }
}
