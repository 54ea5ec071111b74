/*
 * Opaque camera move built by MapFactory and passed to MapWrapper.animateCamera.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

interface CameraUpdateWrapper
