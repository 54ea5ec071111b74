/*
 * Mutable record; all fields except isReadOnly are exposed to Java as plain fields.
 */
package online.lanvavex.app.DataModels

data class RateMultiplier(
    @JvmField var id: String = "",
    @JvmField var active: Boolean = false,
    @JvmField var displayName: String = "",
    @JvmField var description: String = "",
    var isReadOnly: Boolean = false
)
