package online.lanvavex.app.presentation.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import online.lanvavex.app.Activities.LanvaVexDialogFragment
import online.lanvavex.app.R

/**
 * Confirms that a card was attached; the host decides what OK does by setting onOkClicked.
 */
class AttachedCardDialog : LanvaVexDialogFragment() {

    var onOkClicked: (() -> Unit)? = null

    /**
     * Inflate current view
     *
     * @param inflater layout inflater object
     * @param container parent view group
     * @param savedInstanceState instance saved state
     * @return inflated view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clears the window background so only the rounded layout shows; dialog must already exist
        // here, or the non-null assertions throw.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val v = inflater.inflate(R.layout.dialog_attached_card, container, false)
        v.findViewById<Button>(R.id.btnOk).run {
            setOnClickListener {
                // If onOkClicked is not set, the tap does nothing and the dialog stays open.
                onOkClicked?.invoke()
            }
        }
        return v
    }

}
