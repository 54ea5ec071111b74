/*
 * Map view that receives forwarded lifecycle calls from its host and delivers the map
 * asynchronously through the getMapAsync callback.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

import android.os.Bundle

interface MapViewWrapper {
    fun getMapAsync(callback: (MapWrapper) -> Unit)
    fun onCreate(savedInstanceState: Bundle?)
    fun onStart()
    fun onStop()
    fun onResume()
    fun onPause()
    fun onDestroy()
    fun onSaveInstanceState(outState: Bundle)
    fun onLowMemory()
    fun getWidth(): Int
}
