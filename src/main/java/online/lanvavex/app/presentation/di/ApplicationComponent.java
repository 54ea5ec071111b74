/*
 * Declares the application-level entry points. Callers can fetch the analytics aggregator, the
 * user settings repository and the image utilities. They can request field injection into the
 * aggregator and three broadcast receivers. They can also open the next, configuration-level
 * component.
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.InstallReferrerReceiver;
import online.lanvavex.app.NetworkConnectivityReceiver;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.carBluetooth.BluetoothStateReceiver;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.utils.ImageUtils;

public interface ApplicationComponent {

    /**
     * Building a ConfigComponent needs a ConfigModule supplied by the caller, and that component
     * in turn opens the session level.
     */
    ConfigComponent plusConfigComponent(ConfigModule configModule);

    AnalyticAggregator getAnalyticAggregator();

    void inject(AnalyticAggregator analyticAggregator);

    UserSettingsRepository getUserSettingsRepository();

    ImageUtils getImageUtils();

    void inject(NetworkConnectivityReceiver networkConnectivityReceiver);

    void inject(BluetoothStateReceiver bluetoothStateReceiver);

    void inject(InstallReferrerReceiver installReferrerReceiver);
}
