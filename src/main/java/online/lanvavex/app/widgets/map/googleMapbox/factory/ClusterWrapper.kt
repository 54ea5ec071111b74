/*
 * Group of cluster items, handed to the cluster click listener as a list.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

interface ClusterWrapper {
    fun getItems(): List<ClusterItemWrapper>
}
