/*
 * Lists three fixed vehicle kinds: DEFAULT, SCOOTER and UNKNOWN.
 */
package online.lanvavex.app.widgets.CarCard

enum class VehicleType {
    DEFAULT,
    SCOOTER,
    UNKNOWN
}
