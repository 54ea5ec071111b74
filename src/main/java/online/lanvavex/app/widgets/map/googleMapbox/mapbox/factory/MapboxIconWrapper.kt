/*
 * Holds a Mapbox Icon behind the shared IconWrapper interface, for Mapbox-side code to unwrap.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.annotations.Icon

import online.lanvavex.app.widgets.map.googleMapbox.factory.IconWrapper

class MapboxIconWrapper(val icon: Icon): IconWrapper {

}
