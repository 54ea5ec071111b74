/*
 * Defines the two car model kinds, OTHER and SCOOTER.
 */
package online.lanvavex.app.DataModels

enum class CarModelType {
    OTHER, SCOOTER
}
