/*
 * Shows a full-screen dialog with two bold buttons and no cancel path other than those buttons.
 * The companion show() creates the fragment, stores the handler, shows it, and then sets the
 * subtitle text. onCreateView inflates the layout, makes the window transparent with no dim, and
 * wires each button to dismiss and then call onAccept or onFail. onCreateDialog removes the title
 * bar, and onResume stretches the window to full screen again.
 */
package online.lanvavex.app

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import online.lanvavex.app.Activities.LanvaVexDialogFragment

class ImportDialog : LanvaVexDialogFragment() {

    /**
     * Read only by onCreateView; it is assigned only by show().
     */
    private lateinit var idTitle : String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.dialog_after_verefication_code, container, false)

        // Sets full-screen size, zero dim and a transparent background, so only the layout's own
        // views are visible over the screen.
        dialog?.let {
            it.window?.apply {
                setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT)
                val wlp = attributes
                wlp.dimAmount = 0f
                attributes = wlp
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }

        rootView.findViewById<Button>(R.id.buttonInspectOk).run {
            makeBold(this)
            setOnClickListener {
                dismiss()
                // dismiss() comes before the callback, so the dialog is already closing when the
                // handler acts, even if the handler shows another dialog.
                delegate.onAccept()
            }
        }

        rootView.findViewById<Button>(R.id.buttonInspectFail).run {
            makeBold(this)
            setOnClickListener {
                dismiss()
                delegate.onFail()
            }
        }

        // The title and delegate set in show() are not restored, so a dialog the system recreates
        // closes.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
            return rootView
        }

        rootView.findViewById<TextView>(R.id.subtitle).run {
            this.text = idTitle
        }

        return rootView
    }

    private fun makeBold(view : TextView) {
        with(view) {
            // Passing the current typeface keeps the button's font family and only adds the bold
            // style.
            setTypeface(typeface, Typeface.BOLD)
        }
    }

    /**
     * Assigned only by show() before the dialog is shown, so both buttons rely on show() having
     * been used to open the dialog.
     */
    private lateinit var delegate: InspectConditionHandler

    interface InspectConditionHandler {
        fun onAccept()
        fun onFail()
    }

    override fun onResume() {
        super.onResume()
        // The full-screen size is applied again each time the fragment resumes, in addition to the
        // setup in onCreateView.
        dialog!!.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature is requested on the new dialog before the fragment sets its content,
        // which Android requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    companion object {
        fun show(fragmentManager : FragmentManager, delegate: InspectConditionHandler, title : String): ImportDialog {
            val fragment = ImportDialog()
            fragment.delegate = delegate
            fragment.show(fragmentManager, "")
            // With cancelable off, back presses and touches outside the dialog are ignored, so
            // only the two buttons close it.
            fragment.isCancelable = false
            // Assigned after show(), which relies on onCreateView running later, once the
            // transaction commits. If the fragment is recreated by the system, idTitle and
            // delegate are not restored, so onCreateView closes it.
            fragment.idTitle = title
            return fragment
        }
    }

}
