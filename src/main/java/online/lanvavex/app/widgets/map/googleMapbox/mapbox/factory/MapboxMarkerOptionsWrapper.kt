/*
 * Builds Mapbox MarkerOptions behind the MarkerOptionsWrapper interface. The secondary constructor
 * starts from empty options and sets icon and position. It sets title and snippet only when they
 * are non-null, so any absent ones keep the defaults of new MarkerOptions.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.annotations.MarkerOptions

import online.lanvavex.app.widgets.map.googleMapbox.factory.IconWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerOptionsWrapper

class MapboxMarkerOptionsWrapper(
  val markerOptions: MarkerOptions = MarkerOptions()
) : MarkerOptionsWrapper {
  constructor(icon: IconWrapper, position: LatLngWrapper, title: String? = null, snippet: String? = null) : this() {
    icon(icon)
    markerOptions.apply {
        position((position as MapboxLatLngWrapper).latLng)
      title?.let { title(it) }
      snippet?.let { snippet(it) }
    }
  }

  override fun icon(iconWrapper: IconWrapper) {
      markerOptions.icon((iconWrapper as MapboxIconWrapper).icon)
  }

  /**
   * Copies icon, title and snippet but not position, so this marker keeps its own location.
   */
  override fun copyFrom(other: MarkerOptionsWrapper) {
    markerOptions.apply {
        icon((other as MapboxMarkerOptionsWrapper).markerOptions.icon)
        title(other.markerOptions.title)
        snippet(other.markerOptions.snippet)
    }
  }
}
