/*
 * Adapts a Google Polyline to the shared PolylineWrapper interface, forwarding removal to the
 * wrapped polyline.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.Polyline
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolylineWrapper

data class GooglePolylineWrapper(
    private val polyline: Polyline
) : PolylineWrapper {

    override fun remove() = polyline.remove()
}
