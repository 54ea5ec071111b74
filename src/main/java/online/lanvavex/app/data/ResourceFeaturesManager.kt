/*
 * Answers feature queries by reading boolean app resources, so each feature's state is fixed by
 * the build and resource configuration rather than fetched at runtime. Each feature maps to
 * exactly one resource flag.
 */
package online.lanvavex.app.data

import android.content.Context
import online.lanvavex.app.R
import online.lanvavex.app.data.FeaturesManager.AppFeature

class ResourceFeaturesManager(val context: Context) : FeaturesManager {
    override fun isFeatureEnabled(appFeature: AppFeature): Boolean {
        // There is no else branch, so adding an AppFeature fails compilation until a flag is
        // mapped here.
        return when (appFeature) {
            AppFeature.CALL_TAXI -> context.resources.getBoolean(R.bool.call_taxi_button)
            AppFeature.REGISTRATION_DOCUMENTS_INSTRUCTION ->
                context.resources.getBoolean(R.bool.registration_documents_instruction)
            // This feature reads the vouchers-menu flag.
            AppFeature.CERTIFICATES -> context.resources.getBoolean(R.bool.show_vouchers_menu)
            AppFeature.SHOW_PROMO_WHILE_PROCESSING_OPERATION ->
                context.resources.getBoolean(R.bool.showPromoWhileProcessingOperation)
            AppFeature.DOCUMENTS_CHECK_DIALOG ->
                context.resources.getBoolean(R.bool.documents_check_dialog)
            AppFeature.DISABLE_RENT_COMPLETION_DURING_SUBSCRIPTION ->
                context.resources.getBoolean(R.bool.disable_rent_complete_button_during_subscription)
            AppFeature.RAW_SUPPORT_NUMBER ->
                context.resources.getBoolean(R.bool.raw_support_number)
            AppFeature.REFUELING_SCREEN ->
                context.resources.getBoolean(R.bool.show_refueling_screen)
        }
    }
}
