/*
 * Holds a Google CameraUpdate behind the shared interface and adds no behaviour of its own.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.CameraUpdate

import online.lanvavex.app.widgets.map.googleMapbox.factory.CameraUpdateWrapper

class GoogleCameraUpdateWrapper(val cameraUpdate: CameraUpdate) : CameraUpdateWrapper
