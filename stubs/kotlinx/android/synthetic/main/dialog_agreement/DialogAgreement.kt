// Stand-in for the Kotlin Android Extensions synthetic accessors of layout dialog_agreement (the plugin does not exist for Kotlin 2.2): one property per view, each a findViewById of the same id.
package kotlinx.android.synthetic.main.dialog_agreement

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import online.lanvavex.app.R

// Used by DialogWithAgreement.kt on a Fragment whose view is the inflated layout.
val Fragment.actButton: View get() = requireView().findViewById<View>(R.id.actButton)!!
/**
 * requireView throws where the plugin gives null.
 */
val Fragment.buttonAgree: View get() = requireView().findViewById<View>(R.id.buttonAgree)!!
val Fragment.buttonCancel: View get() = requireView().findViewById<View>(R.id.buttonCancel)!!
val Fragment.textViewInfo: TextView get() = requireView().findViewById<TextView>(R.id.textViewInfo)!!
