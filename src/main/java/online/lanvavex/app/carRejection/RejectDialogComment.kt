/*
 * Builds an alert dialog around one EditText that starts with text and the cursor after its last
 * character; Cancel's empty listener only closes the dialog and leaves text as it was.
 */
package online.lanvavex.app.carRejection

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import online.lanvavex.app.R

/**
 * Asks for a free-text comment about the car; OK hands the text to the delegate, Cancel drops it.
 */
class RejectDialogComment : DialogFragment() {

    fun interface RejectDialogCommentDelegate {
        fun onCommentEntered(text: String)
    }

    /**
     * Read by onCreateDialog and overwritten only when OK is pressed.
     */
    var text: String = ""
    var mDelegate: RejectDialogCommentDelegate? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val editText = EditText(requireContext())
        editText.setText(text)
        editText.setSelection(text.length)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.do_you_want_to_tell_us_more)
            .setView(editText)
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .setPositiveButton(R.string.dialog_ok) { _, _ ->
                text = editText.text.toString()
                // With no delegate set, OK still stores the text but tells nobody.
                mDelegate?.onCommentEntered(text)
            }
            .create()
    }
}
