/*
 * Holds the parsed car-card configuration and picks which panel to show for a given order stage
 * and vehicle type.
 */
package online.lanvavex.app.widgets.CarCard

data class CarCardConfig(val titlebar: Titlebar, val vehicle : Vehicle) {

    fun getPanelForStateAndVehicleType(orderStage: OrderStage,vehicleType: VehicleType ):Panel? {
        val vehiclePanels = vehicle.panels.filter { it.orderStage == orderStage }
        if (vehiclePanels.isEmpty()) return null
        var defaultPanel: Panel? = vehiclePanels.firstOrNull {it.vehicleType == VehicleType.DEFAULT }
        // The last panel whose type matches exactly wins; otherwise the first DEFAULT panel, or
        // null if neither exists.
        for (panel in vehiclePanels) {
            if (panel.vehicleType == vehicleType) {
                defaultPanel = panel
            }
        }
        return defaultPanel
    }
}
