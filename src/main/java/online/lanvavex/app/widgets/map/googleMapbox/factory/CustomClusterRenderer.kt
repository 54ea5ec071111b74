/*
 * Opaque renderer handle that MapFactory builds and ClusterRendererWrapper holds.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

interface CustomClusterRenderer
