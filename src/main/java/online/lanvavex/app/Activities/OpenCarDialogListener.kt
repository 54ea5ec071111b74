/*
 * Confirming the alert asks the map presenter to open the car; cancelling does nothing.
 */
package online.lanvavex.app.Activities

import online.lanvavex.app.widgets.DialogAndroidAlert

class OpenCarDialogListener internal constructor(private val activity: MapActivity) : DialogAndroidAlert.DelegateDialogAndroid {
    override fun onSuccess() {
        activity.mapPresenter.onOpenCarClick()
    }

    override fun onCancel() {}
}
