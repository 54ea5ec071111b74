package online.lanvavex.app.widgets.map.vtm

import online.lanvavex.app.widgets.map.vtm.marker.ClusterMarkerRenderer
import online.lanvavex.app.widgets.map.vtm.marker.InternalItem
import online.lanvavex.app.widgets.map.vtm.marker.MarkerInterface
import online.lanvavex.app.widgets.map.vtm.marker.MarkerLayer
import online.lanvavex.app.widgets.map.vtm.marker.MarkerSymbol

class ExtendedClusterMarkerRenderer : ClusterMarkerRenderer {

    constructor(
        markerLayer: MarkerLayer<out MarkerInterface>,
        defaultSymbol: MarkerSymbol,
        style: ClusterMarkerRenderer.ClusterStyle?,
    ) : super(markerLayer, defaultSymbol, style)

    // An item counts as clustered if it is hidden in a cluster or is itself a cluster head
    fun isItemClustered(item: MarkerInterface): Boolean = (mItems.firstOrNull { it.item == item } as InternalItem.Clustered).let {
        // A positive clusterSize marks the item that stands for the cluster; clusteredOut marks
        // items hidden inside one.
        it.clusteredOut || it.clusterSize > 0
    }
}
