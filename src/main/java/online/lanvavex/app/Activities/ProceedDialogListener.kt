/*
 * Confirming the alert calls the top-level proceed function with the presenter, owner and activity
 * this listener was built with, plus true; cancelling does nothing.
 */
package online.lanvavex.app.Activities

import online.lanvavex.app.presentation.presenter.MapPresenter
import online.lanvavex.app.widgets.DialogAndroidAlert

class ProceedDialogListener internal constructor(
    private val presenter: MapPresenter,
    private val owner: MapActivityKt,
    private val activity: MapActivity
) : DialogAndroidAlert.DelegateDialogAndroid {
    override fun onSuccess() {
        proceed(presenter, owner, activity, true)
    }

    override fun onCancel() {
    }
}
