/*
 * Shows a confirmation dialog with a quoted message and two buttons whose labels and callbacks
 * come from getDialogAlertAndroid. The factory stores the message, the button texts and the
 * delegate on a new fragment. onCreateView copies them into the layout and wires each button. A
 * button press calls the matching delegate method and then dismisses the dialog. These fields are
 * copied only on the first inflation, so they must be set before the view is created.
 */
package online.lanvavex.app.location

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import online.lanvavex.app.R
import online.lanvavex.app.widgets.DialogAndroidAlert

class DialogRegionSelection : DialogFragment() {

    /**
     * Put into a string template, so a null message shows as the word null inside the quotes.
     */
    private var msg: String? = null
    private var textOk =""
    private var textCancel =""

    /**
     * Only getDialogAlertAndroid assigns this. A button press on an instance made any other way
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var delegateAndroidDialog: DialogAndroidAlert.DelegateDialogAndroid
    // The view is inflated once and reused on later calls
    private var customView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The else branch returns the cached view untouched, so changes to msg or the button texts
        // after the first inflation never reach the screen.
        return if (customView == null) {
            customView = inflater.inflate(R.layout.dialog_region_selection, container, false)

            val dialog_ok = customView!!.findViewById<View>(R.id.dialog_ok) as TextView
            val dialog_cancel = customView!!.findViewById<View>(R.id.dialog_cancel) as TextView
            val dialog_message = customView!!.findViewById<View>(R.id.dialog_message_2) as TextView
            dialog_message.text = "\"$msg\""
            dialog_ok.text = textOk
            dialog_cancel.text = textCancel

            dialog_ok.setOnClickListener {
                // The delegate is notified before dismiss(), so the callback runs while this
                // fragment is still showing.
                delegateAndroidDialog.onSuccess()
                dismiss()
            }
            dialog_cancel.setOnClickListener {
                delegateAndroidDialog.onCancel()
                dismiss()
            }
            customView!!
        } else customView!!
    }

    companion object {

        /**
         * Builds an unshown instance. The caller still has to show it through a FragmentManager.
         */
        fun getDialogAlertAndroid(
            msg: String?,
            text_ok: String,
            text_cancel: String,
            delegate: DialogAndroidAlert.DelegateDialogAndroid
        ): DialogRegionSelection {
            val newFragment = DialogRegionSelection()

            newFragment.msg = msg
            newFragment.textOk = text_ok
            newFragment.textCancel = text_cancel
            newFragment.delegateAndroidDialog = delegate
            return newFragment
        }
    }
}
