/*
 * Opaque polygon settings from MapFactory.newPolygonOptions, given to MapWrapper.addPolygon.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

interface PolygonOptionsWrapper
