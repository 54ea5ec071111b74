/*
 * Builds the app-wide services from the single Application given to its constructor.
 * provideContext turns that Application into the application Context. Every other Context-taking
 * method receives a Context as a parameter instead of reading the field, so the caller decides
 * which Context flows into each service. Each provide method except provideWebClient constructs a
 * new object per call, and nothing here caches results.
 */
package online.lanvavex.app.presentation.di;

import android.app.Application;
import android.content.Context;

import online.lanvavex.app.WebClient;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.AnalyticAggregatorImpl;
import online.lanvavex.app.data.FeaturesManager;
import online.lanvavex.app.data.GoogleMapService;
import online.lanvavex.app.data.LocationService;
import online.lanvavex.app.data.LocationServiceImpl;
import online.lanvavex.app.data.MapService;
import online.lanvavex.app.data.NetworkConnectivityService;
import online.lanvavex.app.data.NetworkConnectivityServiceImpl;
import online.lanvavex.app.data.ResourceFeaturesManager;
import online.lanvavex.app.data.carBluetooth.CarBluetoothController;
import online.lanvavex.app.data.executor.NetworkExecutor;
import online.lanvavex.app.data.executor.NetworkExecutorImpl;
import online.lanvavex.app.data.repository.UserPreferencesRepositoryImpl;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.utils.ImageUtils;

class ApplicationModule {

    private final Application mApplication;

    ApplicationModule(Application application) {
        mApplication = application;
    }

    /**
     * The application Context lives as long as the process, so services built from it do not keep
     * an Activity reachable.
     */
    Context provideContext() {
        return mApplication.getApplicationContext();
    }

    /**
     * Whether this client is shared or new depends on WebClient.getDefault, not on this module.
     */
    WebClient provideWebClient(Context context) {
        return WebClient.getDefault(context);
    }

    NetworkExecutor provideNetworkExecutor() {
        return new NetworkExecutorImpl();
    }

    UserSettingsRepository provideUserSettingsRepository(Context context) {
        return new UserPreferencesRepositoryImpl(context);
    }

    /**
     * The executor and aggregator come from the caller, typically the results of the sibling
     * provide methods here.
     */
    MapService provideMapService(Context context, NetworkExecutor networkExecutor, AnalyticAggregator analyticAggregator) {
        return new GoogleMapService(context, networkExecutor, analyticAggregator);
    }

    AnalyticAggregator provideAnalyticAggregator() {
        return new AnalyticAggregatorImpl();
    }

    ImageUtils provideImageUtils(Context context) {
        return new ImageUtils(context);
    }

    LocationService provideLocationService(Context context) {
        return new LocationServiceImpl(context);
    }

    NetworkConnectivityService provideNetworkConnectivityService(Context context) {
        return new NetworkConnectivityServiceImpl(context);
    }

    /**
     * The controller receives the settings repository as a parameter rather than building its own.
     */
    CarBluetoothController provideCarBluetoothController(Context context, UserSettingsRepository userSettingsRepository) {
        return new CarBluetoothController(context, userSettingsRepository);
    }

    FeaturesManager provideFeaturesManager(Context context) {
        return new ResourceFeaturesManager(context);
    }
}
