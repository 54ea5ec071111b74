/*
 * Wraps a Google Polygon as a PolygonKey; as a data class, its equality and hash defer to the
 * wrapped polygon.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.Polygon
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonKey

data class GooglePolygonKey(
    private val polygon: Polygon
) : PolygonKey
