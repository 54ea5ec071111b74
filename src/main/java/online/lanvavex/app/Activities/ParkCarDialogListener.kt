/*
 * Confirming the alert calls the same presenter park-car handler as ParkCarAction; cancelling does
 * nothing.
 */
package online.lanvavex.app.Activities

import online.lanvavex.app.widgets.DialogAndroidAlert

class ParkCarDialogListener internal constructor(private val activity: MapActivity) : DialogAndroidAlert.DelegateDialogAndroid {
    override fun onSuccess() {
        activity.mapPresenter.onParkCarClick()
    }

    override fun onCancel() {}
}
