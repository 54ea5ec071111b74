/*
 * Holds a panel's order stage, vehicle type, anchor height and rows, which default to empty.
 */
package online.lanvavex.app.widgets.CarCard

data class Panel(val orderStage: OrderStage, val vehicleType: VehicleType, val anchorHeight: Int, val rows: List<Row> = emptyList())
