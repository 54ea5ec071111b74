package online.lanvavex.app.widgets

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import online.lanvavex.app.R

/**
 * Message dialog with up to two buttons: the ok text calls DelegateDialogAndroid.onSuccess, the
 * cancel text calls onCancel. A null button text leaves that button out.
 *
 * Arguments live only in fields set by the factory, so a dialog the system recreates has no
 * delegate and its buttons only close it.
 */
class DialogAndroidAlert : DialogFragment() {

    interface DelegateDialogAndroid {
        fun onSuccess()
        fun onCancel()
    }

    private var message: CharSequence? = null
    private var textOk: String? = null
    private var textCancel: String? = null
    private var title: String? = null
    private var coloredNegativeButton = false
    private var delegate: DelegateDialogAndroid? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A null message leaves the message area empty.
        val builder = AlertDialog.Builder(requireContext()).setMessage(message)
        if (title != null) builder.setTitle(title)
        // With a null delegate, the button only closes the dialog.
        if (textOk != null) builder.setPositiveButton(textOk) { _, _ -> delegate?.onSuccess() }
        if (textCancel != null) builder.setNegativeButton(textCancel) { _, _ -> delegate?.onCancel() }
        val dialog = builder.create()
        if (coloredNegativeButton) {
            // Button views exist only once the dialog is shown, so the colour is set in the show
            // listener.
            dialog.setOnShowListener {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.negativeStateColor))
            }
        }
        return dialog
    }

    /**
     * Back or a tap outside counts as the cancel answer.
     */
    override fun onCancel(dialog: DialogInterface) {
        // A button click dismisses rather than cancels the dialog, so the delegate hears onCancel
        // once either way.
        super.onCancel(dialog)
        delegate?.onCancel()
    }

    companion object {

        /**
         * Use this factory rather than the constructor; the title is shown only when given, and
         * coloredNegativeButton paints the cancel button in the negative-state colour.
         */
        @JvmStatic
        @JvmOverloads
        fun getDialogAlertAndroid(
            message: CharSequence?,
            textOk: String?,
            textCancel: String?,
            delegate: DelegateDialogAndroid?,
            title: String? = null,
            coloredNegativeButton: Boolean = false
        ): DialogAndroidAlert {
            val dialog = DialogAndroidAlert()
            dialog.message = message
            dialog.textOk = textOk
            dialog.textCancel = textCancel
            dialog.delegate = delegate
            dialog.title = title
            dialog.coloredNegativeButton = coloredNegativeButton
            return dialog
        }
    }
}
