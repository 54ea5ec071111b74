/*
 * Confirming the alert starts finishing the rent through the map presenter; cancelling does
 * nothing.
 */
package online.lanvavex.app.Activities

import online.lanvavex.app.widgets.DialogAndroidAlert

class FinishRentDialogListener internal constructor(private val activity: MapActivity) : DialogAndroidAlert.DelegateDialogAndroid {
    override fun onSuccess() {
        activity.mapPresenter.onFinishRentButtonClick()
    }

    override fun onCancel() {}
}
