/*
 * Sets the CarBluetoothController field of a BluetoothStateReceiver for Dagger. create wraps a
 * provider, and injectMembers fetches one controller from it on each call and passes it to the
 * static setter, which writes the field.
 */
package online.lanvavex.app.data.carBluetooth;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BluetoothStateReceiver_MembersInjector implements MembersInjector<BluetoothStateReceiver> {
    private final Provider<CarBluetoothController> mCarBluetoothControllerProvider;

    public BluetoothStateReceiver_MembersInjector(Provider<CarBluetoothController> mCarBluetoothControllerProvider) {
        this.mCarBluetoothControllerProvider = mCarBluetoothControllerProvider;
    }

    public static MembersInjector<BluetoothStateReceiver> create(Provider<CarBluetoothController> mCarBluetoothControllerProvider) {
        return new BluetoothStateReceiver_MembersInjector(mCarBluetoothControllerProvider);
    }

    @Override
    public void injectMembers(BluetoothStateReceiver instance) {
        injectMCarBluetoothController(instance, mCarBluetoothControllerProvider.get());
    }

    public static void injectMCarBluetoothController(BluetoothStateReceiver instance, CarBluetoothController mCarBluetoothController) {
        // This is a direct field write, so the receiver's field cannot be private; the value is
        // not checked for null.
        instance.mCarBluetoothController = mCarBluetoothController;
    }
}
