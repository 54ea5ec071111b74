/*
 * Immutable login session state: the user, the outcome code of a login attempt and an import flag.
 */
package online.lanvavex.app.DataModels

data class SessionData @JvmOverloads constructor(
    private val isLoggedIn: Boolean = false,
    @JvmField val user: UserData? = null,
    val loginResult: LoginCode? = null,
    val canImport: Boolean = false
) {
    enum class LoginCode {
        LoggedIn,
        Rejected,
        MaxNumberOfAttemptsExceeded,
        UserNotFound,
        CodeHasExpired,
        SmsConfirmationCodeWasSent,
        EmailConfirmationCodeWasSent,
        UserBlocked
    }

    // A known login result takes precedence over the stored flag
    val loggedIn: Boolean get() = if (loginResult == null) isLoggedIn else loginResult == LoginCode.LoggedIn
}
