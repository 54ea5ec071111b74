/*
 * Bottom-anchored agreement dialog. getDialog stores two click callbacks and a free-minutes count
 * on a new instance, and onCreateView inflates the layout. onViewCreated fills the info text and
 * wires the buttons, and onStart stretches the window to full width at the screen bottom with a
 * transparent background. The agree button runs its callback and then dismisses, the agreement
 * link only runs its callback, and cancel only dismisses. Both callbacks are nullable, so a click
 * with none set does nothing beyond any dismiss.
 */
package online.lanvavex.app.widgets

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import kotlinx.android.synthetic.main.dialog_agreement.*
import online.lanvavex.app.Activities.LanvaVexDialogFragment
import online.lanvavex.app.LanvaVexLayoutInflater
import online.lanvavex.app.R

class DialogWithAgreement : LanvaVexDialogFragment() {

    private var freeBookMinutes: Int = 0
    private var onAgreeClicked: (() -> Unit)? = null
    private var onAgreementClicked: (() -> Unit)? = null

    companion object {
        fun getDialog(
            onAgreeClicked: () -> Unit,
            onAgreementClicked: () -> Unit,
            freeBookMinutes: Int
        ): DialogWithAgreement {
            // The values are assigned straight onto the new instance's fields rather than passed
            // through fragment arguments.
            val dialog = DialogWithAgreement()
            dialog.onAgreeClicked = onAgreeClicked
            dialog.onAgreementClicked = onAgreementClicked
            dialog.freeBookMinutes = freeBookMinutes

            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Uses the app's own inflater built from the fragment context instead of the supplied one,
        // and inflates with no parent; context!! throws if the fragment is not attached.
        val inflater = LanvaVexLayoutInflater.from(context!!)
        return inflater.inflate(R.layout.dialog_agreement, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val infoText = getString(R.string.familiarize_with_agreement, freeBookMinutes)

        // The count is formatted into the string before this check, but only zero hides the line;
        // any other value, negative included, is shown as HTML.
        if (freeBookMinutes == 0) {
            textViewInfo.visibility = View.GONE
        } else {
            textViewInfo.visibility = View.VISIBLE

            // API 24 and above takes the flags overload; older versions only have the
            // single-argument form.
            textViewInfo.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(infoText, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(infoText)
            }
        }

        actButton.setOnClickListener { onAgreementClicked?.invoke() }
        buttonAgree.setOnClickListener {
            onAgreeClicked?.invoke()
            dismiss()
        }

        buttonCancel.setOnClickListener { dismiss() }
    }

    override fun onStart() {
        super.onStart()
        // Both !! throw if no dialog or window exists at this point.
        val window = dialog!!.window!!
        val params = window.attributes
        params.gravity = Gravity.BOTTOM
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
