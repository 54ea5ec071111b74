/*
 * Opaque marker icon from MapFactory.fromResource or fromBitmap, set through
 * MarkerOptionsWrapper.icon.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

interface IconWrapper
