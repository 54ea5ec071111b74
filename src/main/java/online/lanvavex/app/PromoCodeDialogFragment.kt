/*
 * Shows a promo code in an alert dialog with a transparent window background, hosted by
 * OrderCompleteActivity. newInstance puts the code into the fragment arguments, and onCreate reads
 * it back. onStart runs after super.onStart has shown the dialog; it fills in the message and code
 * texts and wires the share and remind buttons.
 */
package online.lanvavex.app

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import online.lanvavex.app.Activities.LanvaVexDialogFragment
import online.lanvavex.app.Activities.OrderCompleteActivity
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.presentation.di.Injector

class PromoCodeDialogFragment : LanvaVexDialogFragment() {

    /**
     * Set in onCreate; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var code: String

    /**
     * Evaluated on first access in onStart; the !! throws if the repository has no cached branding
     * info.
     */
    private val brandingInfo: BrandingInfo by lazy {
        Injector.getInstance().provideConfigComponent().brandingDataRepository.getCachedBrandingInfo()!!
    }

    companion object {
        private const val KEY_CODE = "code"

        /**
         * Keeping the code in arguments rather than a field lets Android hand it back when it
         * recreates the fragment.
         */
        fun newInstance(code: String): PromoCodeDialogFragment {
            return PromoCodeDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_CODE, code)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was built without newInstance or with no code argument.
        code = arguments!!.getString(KEY_CODE)!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return AlertDialog.Builder(requireContext())
            .setView(R.layout.dialog_promo_code)
            .create()
    }

    override fun onStart() {
        super.onStart()
        // Clears the window's default background, so only what the layout itself draws is visible.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog!!.findViewById<TextView>(R.id.promoCodeMessage).text = OrderCompleteActivity.getPromoCodeText(brandingInfo)
        dialog!!.findViewById<TextView>(R.id.promoCodeCode).text = code

        // Copying is delegated to the host; a host other than OrderCompleteActivity throws
        // ClassCastException here.
        dialog!!.findViewById<android.view.View>(R.id.promoCodeShare).setOnClickListener {
            (activity as OrderCompleteActivity).copyPromoCode()
            dismiss()
        }

        dialog!!.findViewById<android.view.View>(R.id.promoCodeRemind).setOnClickListener {
            dismiss()
        }
    }
}
