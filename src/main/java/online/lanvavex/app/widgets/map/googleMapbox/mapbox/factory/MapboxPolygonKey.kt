/*
 * Identifies a clicked Mapbox polygon; keys around equal polygons compare equal as data classes.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.annotations.Polygon

import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonKey

data class MapboxPolygonKey(private val polygon: Polygon): PolygonKey
