/*
 * Holds a notification message and type; @JvmField exposes both as public mutable Java fields.
 */
package online.lanvavex.app.DataModels

data class UserNotification(
    @JvmField var message: String = "",
    @JvmField var notificationType: String = "",
)
