/*
 * Car Bluetooth settings; every field has a default, so no arguments are needed.
 */
package online.lanvavex.app.DataModels

data class CarBluetoothSettings(
    val code: List<Int>? = null,
    val checkAcc: Boolean = false,
    val checkDoors: Boolean = false,
    val doorsInverted: Boolean = false
)
