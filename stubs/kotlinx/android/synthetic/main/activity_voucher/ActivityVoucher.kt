// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_voucher (the plugin does not exist for Kotlin 2.2): one property per view, each a findViewById of the same id.
package kotlinx.android.synthetic.main.activity_voucher

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputLayout
import online.lanvavex.app.R

// Used by VoucherActivity.kt on an Activity that has set the layout as its content.
val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
/**
 * Looked up per read; the plugin caches views.
 */
val Activity.voucherEditText: EditText get() = findViewById<EditText>(R.id.voucherEditText)!!
val Activity.voucherInputLayout: TextInputLayout get() = findViewById<TextInputLayout>(R.id.voucherInputLayout)!!
val Activity.activateVoucherButton: View get() = findViewById<View>(R.id.activateVoucherButton)!!
val Activity.activateVoucherButtonBottom: View get() = findViewById<View>(R.id.activateVoucherButtonBottom)!!
