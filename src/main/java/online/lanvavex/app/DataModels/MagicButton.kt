/*
 * Holds two optional URLs, one for an icon and one for a popup.
 */
package online.lanvavex.app.DataModels

data class MagicButton(
    val iconUrl: String? = null,
    val popupUrl: String? = null,
)
