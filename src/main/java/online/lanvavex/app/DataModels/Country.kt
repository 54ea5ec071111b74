/*
 * Groups a country id, its names keyed by string, and its locations.
 */
package online.lanvavex.app.DataModels

data class Country(
    val id: String = "",
    val name: Map<String, String> = emptyMap(),
    val locations: List<Location> = emptyList()
)
