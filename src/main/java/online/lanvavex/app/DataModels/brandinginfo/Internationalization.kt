package online.lanvavex.app.DataModels.brandinginfo

import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.R

/**
 * The stored mask stays private; callers read it through getPhoneNumberMask so the raw-number
 * setting is always applied.
 */
data class Internationalization(
        private val phoneNumberMask: String = "",
        val currencySymbol : String = "",
        val licencePlateFormat : String = ""

) {
    // No mask is applied when the app is configured to show raw support numbers.
    fun getPhoneNumberMask(): String {
        // This reads the application instance on every call, so it needs the application to be
        // running.
        val rawNumber = LanvaVexApplication.getInstance().resources.getBoolean(R.bool.raw_support_number)
        return if (rawNumber) "" else phoneNumberMask
    }
}
