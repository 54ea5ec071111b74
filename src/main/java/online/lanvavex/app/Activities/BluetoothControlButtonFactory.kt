/*
 * Builds the map screen's Bluetooth button: centred, set to the given state, with clicks passed to
 * the map presenter.
 */
package online.lanvavex.app.Activities

import android.view.Gravity

import online.lanvavex.app.widgets.CarBluetoothControlButton

internal class BluetoothControlButtonFactory(private val activity: MapActivity, private val bluetoothState: Int): () -> CarBluetoothControlButton {
    override fun invoke(): CarBluetoothControlButton = with (CarBluetoothControlButton(activity)) {
        gravity = Gravity.CENTER
        setState(bluetoothState)
        setOnClickListener { activity.mapPresenter.onBluetoothButtonClick() }
        // Each call replaces the activity's stored button reference with the new button.
        activity.mAlertBluetoothButton = this
        this
    }
}
