/*
 * Opaque identity that links polygon click reports to PolygonWrapper.key.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

interface PolygonKey
