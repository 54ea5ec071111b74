/*
 * Carries a Google BitmapDescriptor behind the shared icon interface, with no added behaviour.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.BitmapDescriptor

import online.lanvavex.app.widgets.map.googleMapbox.factory.IconWrapper

class GoogleIconWrapper(val bitmapDescriptor: BitmapDescriptor): IconWrapper
