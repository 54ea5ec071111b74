/*
 * Holds a minimum age, zero by default, and a minimum driving experience kept as text.
 */
package online.lanvavex.app.DataModels.brandinginfo

data class Restrictions(
    val minAge: Int = 0,
    val minDrivingExperience: String = ""
)
