/*
 * Holds sign-in settings: the auth mode, SMS code attempt limits, delays, lifetime and penalty in
 * seconds, and a captcha flag, each with a default.
 */
package online.lanvavex.app.DataModels.brandinginfo

data class AuthenticationSettings(
        val authenticationMode: AuthMode = AuthMode.Password,
        val maxSmsAuthCodeSubmissionsAttempts: Int = 0,
        val smsAuthCodeSubsequentCreationDelaySeconds: Int = 0,
        val smsAuthCodeLifetimeSeconds: Int = 0,
        val maxNumberOfAttemptsExceededPenaltyTimeSeconds: Int = 0,
        val useCaptchaOnSignIn: Boolean = false
)
