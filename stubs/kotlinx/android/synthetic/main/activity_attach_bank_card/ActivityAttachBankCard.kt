// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_attach_bank_card (the plugin does not exist for Kotlin 2.2): one property per view, each a findViewById of the same id.
package kotlinx.android.synthetic.main.activity_attach_bank_card

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import online.lanvavex.app.R

// Used by AttachBankCardActivity.kt on an Activity that has set the layout as its content.
val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
/**
 * Looked up on every read; the plugin caches each view.
 */
val Activity.attachBankCardButton: View get() = findViewById<View>(R.id.attachBankCardButton)!!
val Activity.attachBankCardCvv: EditText get() = findViewById<EditText>(R.id.attachBankCardCvv)!!
val Activity.attachBankCardExpiration: EditText get() = findViewById<EditText>(R.id.attachBankCardExpiration)!!
val Activity.attachBankCardName: EditText get() = findViewById<EditText>(R.id.attachBankCardName)!!
val Activity.attachBankCardNumber: EditText get() = findViewById<EditText>(R.id.attachBankCardNumber)!!
