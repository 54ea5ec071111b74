/*
 * Holds app-wide settings: the country list, flags for showing and selecting locations, and a map
 * zoom level that defaults to 8.
 */
package online.lanvavex.app.DataModels

data class Global(
    val countries: List<Country> = emptyList(),
    val showLocationsInProfile: Boolean = false,
    val showLocationsOnMap: Boolean = false,
    val selectOnStart: Boolean = false,
    val selectByLocation: Boolean = false,
    val locationsZoomLevelOnMap: Int = 8
)
