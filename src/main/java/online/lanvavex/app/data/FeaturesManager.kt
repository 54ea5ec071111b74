/*
 * Declares the features that can be switched on or off and a single query for whether one is
 * enabled.
 */
package online.lanvavex.app.data

interface FeaturesManager {
    fun isFeatureEnabled(appFeature: AppFeature): Boolean

    enum class AppFeature {
        CALL_TAXI,
        REGISTRATION_DOCUMENTS_INSTRUCTION,
        CERTIFICATES,
        SHOW_PROMO_WHILE_PROCESSING_OPERATION,
        DOCUMENTS_CHECK_DIALOG,
        DISABLE_RENT_COMPLETION_DURING_SUBSCRIPTION,
        RAW_SUPPORT_NUMBER,
        REFUELING_SCREEN,
    }
}
