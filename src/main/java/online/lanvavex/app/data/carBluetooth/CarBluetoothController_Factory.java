/*
 * Builds CarBluetoothController instances for Dagger from a Context provider and a
 * UserSettingsRepository provider, either through an instance holding the providers or through
 * static helpers.
 */
package online.lanvavex.app.data.carBluetooth;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class CarBluetoothController_Factory implements Factory<CarBluetoothController> {
    private final Provider<Context> contextProvider;

    private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

    public CarBluetoothController_Factory(Provider<Context> contextProvider,
                                          Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
        this.contextProvider = contextProvider;
        this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
    }

    @Override
    public CarBluetoothController get() {
        // Each get() builds a new controller; this class caches nothing.
        return provideInstance(contextProvider, userSettingsRepositoryProvider);
    }

    public static CarBluetoothController provideInstance(Provider<Context> contextProvider,
                                                         Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
        // Both providers are asked at call time, so the controller gets whatever values they
        // supply then.
        return new CarBluetoothController(contextProvider.get(), userSettingsRepositoryProvider.get());
    }

    public static CarBluetoothController_Factory create(Provider<Context> contextProvider,
                                                        Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
        return new CarBluetoothController_Factory(contextProvider, userSettingsRepositoryProvider);
    }

    /**
     * Takes ready values and skips the providers entirely.
     */
    public static CarBluetoothController newCarBluetoothController(Context context, UserSettingsRepository userSettingsRepository) {
        return new CarBluetoothController(context, userSettingsRepository);
    }
}
