/*
 * Opaque bounds from MapFactory.newLatLngBounds, consumed by newLatLngBoundsUpdate along with a
 * padding.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

interface LatLngBoundsWrapper
