/*
 * Cluster manager contract: items are added or cleared, and a renderer is attached or removed with
 * null. Camera-idle and marker-click events are forwarded in, and the Boolean click listeners
 * accept null.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

import online.lanvavex.app.widgets.map.googleMapbox.ClusterRendererWrapper

interface ClusterManagerWrapper {
    fun addItems(items: List<ClusterItemWrapper>)

    fun setRenderer(renderer: ClusterRendererWrapper?)

    fun cluster()

    fun clearItems()

    fun onCameraIdle()

    fun onMarkerClick(marker: MarkerWrapper)

    fun setOnClusterClickListener(listener: ((ClusterWrapper) -> Boolean)?)

    fun setOnClusterItemClickListener(listener: ((ClusterItemWrapper) -> Boolean)?)
}
