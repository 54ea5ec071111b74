/*
 * Marker settings whose icon can be replaced or copied wholesale from another instance.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

interface MarkerOptionsWrapper {
    fun icon(icon: IconWrapper)
    fun copyFrom(other: MarkerOptionsWrapper)
}
