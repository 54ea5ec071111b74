/*
 * Holds configuration values: URLs, photo-count limits, car radar settings, free booking seconds
 * and feature flags.
 */
package online.lanvavex.app.DataModels

import online.lanvavex.app.DataModels.radar.SettingsCarRadar

/**
 * Every parameter has a default, so Settings() gives empty URLs, zero counts and false flags; only
 * nextAppUrl can be reassigned.
 */
data class Settings(
    var nextAppUrl : String = "",
    val isUseCaptchaOnSignUp : Boolean = false,
    val minPhotoCountOnFinishOrder: Int = 0,
    val minPhotoCountOnPark: Int = 0,
    val registrationPageUrl: String = "",
    val maxPhotosCountOnInspect : Int = 0,
    val carRadar : SettingsCarRadar = SettingsCarRadar(),
    val freeBookSeconds: Long = 0,
    val isSupportChatAvailable: Boolean = false,
    val isInsuranceEnabled: Boolean = false,
) {
}
