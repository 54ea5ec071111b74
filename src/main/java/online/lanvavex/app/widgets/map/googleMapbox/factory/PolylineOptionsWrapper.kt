/*
 * Opaque polyline settings from MapFactory.newPolylineOptions, given to MapWrapper.addPolyline.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

interface PolylineOptionsWrapper
