/*
 * Holds a Google `MarkerOptions` behind the shared marker options interface. The secondary
 * constructor fills position and icon from wrappers and sets only the optional fields that are
 * non-null, leaving Google's defaults for the rest. `copyFrom` copies icon, title and snippet from
 * another Google options wrapper.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.MarkerOptions

import online.lanvavex.app.widgets.map.googleMapbox.factory.IconWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerOptionsWrapper

class GoogleMarkerOptionsWrapper(val markerOptions: MarkerOptions = MarkerOptions()) : MarkerOptionsWrapper {

    constructor(
        icon: IconWrapper,
        position: LatLngWrapper,
        title: String? = null,
        snippet: String? = null,
        zIndex: Float? = null,
        anchor: Pair<Float, Float>? = null
    ) : this() {
        // Uses the overridable `icon` method, so the same downcast rule applies: the icon must be
        // a `GoogleIconWrapper`.
        this.icon(icon)
        markerOptions.position((position as GoogleLatLngWrapper).latLng)
        title?.let { markerOptions.title(it) }
        snippet?.let { markerOptions.snippet(it) }
        zIndex?.let { markerOptions.zIndex(it) }
        anchor?.let { markerOptions.anchor(it.first, it.second) }
    }

    override fun icon(iconWrapper: IconWrapper) {
        markerOptions.icon((iconWrapper as GoogleIconWrapper).bitmapDescriptor)
    }

    override fun copyFrom(other: MarkerOptionsWrapper) {
        // A smart-cast downcast; passing options from another map implementation throws
        // `ClassCastException`.
        other as GoogleMarkerOptionsWrapper
        // Position, z-index and anchor are not copied, so these options keep their own values for
        // those fields.
        markerOptions.icon(other.markerOptions.icon)
        markerOptions.title(other.markerOptions.title)
        markerOptions.snippet(other.markerOptions.snippet)
    }

}
