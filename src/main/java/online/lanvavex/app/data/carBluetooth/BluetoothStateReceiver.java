package online.lanvavex.app.data.carBluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import javax.inject.Inject;

import online.lanvavex.app.presentation.di.Injector;

/**
 * Tells the car Bluetooth controller when the adapter has been switched on, so it can connect to
 * the car.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {
    @Inject
    CarBluetoothController mCarBluetoothController;

    /**
     * Fields are injected in the constructor, so the controller is ready before onReceive runs.
     */
    public BluetoothStateReceiver() {
        Injector.getInstance().provideApplicationComponent().inject(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }

        // A missing extra reads as BluetoothAdapter.ERROR, which matches no state below and so
        // does nothing.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        Log.d("lanvavex", getClass().getSimpleName() + " Bluetooth state - " + state);
        // Only the change to on is passed on. Turning off and the in-between states are ignored.
        if (state == BluetoothAdapter.STATE_ON) {
            mCarBluetoothController.onBluetoothEnabled();
        }
    }
}
