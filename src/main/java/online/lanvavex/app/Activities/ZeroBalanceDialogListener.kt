/*
 * Confirming the alert shows loading and sends the zero-balance request; ZeroBalanceCallback hides
 * the loading indicator in either reply.
 */
package online.lanvavex.app.Activities

import online.lanvavex.app.widgets.DialogAndroidAlert

class ZeroBalanceDialogListener internal constructor(
    private val activity: MapActivity,
    private val owner: MapActivityKt
) : DialogAndroidAlert.DelegateDialogAndroid {
    override fun onSuccess() {
        activity.showLoading(true)
        activity.mapPresenter.restApi.makeZeroBalance(ZeroBalanceCallback(activity, owner))
    }

    override fun onCancel() {}
}
