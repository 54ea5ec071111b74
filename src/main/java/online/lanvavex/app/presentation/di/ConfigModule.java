/*
 * Builds the configuration-level services and picks Firebase-based or Huawei-based implementations
 * by asking a new MobileServicesImpl whether isGmsAvailable is true. provideConfigRepository also
 * writes the static DevConfig state, copying the tech-mode flag and, in tech mode, the tech base
 * URL from UserSettingsRepository. The results feed one another: the RestApi takes a
 * ConfigRepository, and the branding repository and PushService take the RestApi.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;

import online.lanvavex.app.DevConfig;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.NetworkConnectivityService;
import online.lanvavex.app.data.executor.NetworkExecutor;
import online.lanvavex.app.data.mobileservices.MobileServices;
import online.lanvavex.app.data.mobileservices.MobileServicesImpl;
import online.lanvavex.app.data.net.BackendServiceKt;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.push.PushIdService;
import online.lanvavex.app.data.push.PushService;
import online.lanvavex.app.data.push.PushServiceImpl;
import online.lanvavex.app.data.push.firebase.FirebasePushIdService;
import online.lanvavex.app.data.push.huawei.HuaweiPushIdService;
import online.lanvavex.app.data.push.mindbox.MindboxPushService;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.BrandingDataRepositoryImpl;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.ConfigRepositoryFirebaseImpl;
import online.lanvavex.app.data.repository.ConfigRepositoryHuaweiImpl;
import online.lanvavex.app.data.repository.TechConfigRepositoryImpl;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.utils.ImageUtils;

class ConfigModule {

	/**
	 * Sets the DevConfig flag first so the isTechModeEnabled check below sees the value from user
	 * settings. The platform repository is built on both paths because TechConfigRepositoryImpl
	 * wraps it rather than replacing it. Example: with GMS present and tech mode on, the result is
	 * a TechConfigRepositoryImpl around a ConfigRepositoryFirebaseImpl, and DevConfig.baseUrl
	 * holds the user's tech base URL.
	 */
	@ConfigScope
	ConfigRepository provideConfigRepository(Context context, NetworkConnectivityService networkConnectivityService, UserSettingsRepository userSettingsRepository) {
		MobileServices mobileServices = new MobileServicesImpl(context);
		ConfigRepository configRepository;
		DevConfig.setTechModeEnabled(userSettingsRepository.getIsTechModeEnabled());

		if (mobileServices.isGmsAvailable()) {
			configRepository = new ConfigRepositoryFirebaseImpl(context, networkConnectivityService, userSettingsRepository);
		} else {
			configRepository = new ConfigRepositoryHuaweiImpl(context, networkConnectivityService, userSettingsRepository);
		}

		// DevConfig.baseUrl is global, so this write affects any code that reads it later. When
		// tech mode is off it is left untouched.
		if (DevConfig.isTechModeEnabled()) {
			DevConfig.baseUrl = userSettingsRepository.getTechBaseUrl();
			return new TechConfigRepositoryImpl(configRepository);
		}
		return configRepository;

	}

	/**
	 * Only forwards its arguments. The returned RestApi is the backend that the branding
	 * repository and PushService providers take.
	 */
	@ConfigScope
	RestApi provideBackendService(Context context, NetworkConnectivityService networkConnectivityService, ConfigRepository configRepository, UserSettingsRepository userSettingsRepository, NetworkExecutor networkExecutor, AnalyticAggregator analyticAggregator, ImageUtils imageUtils) {
		return new BackendServiceKt(context, networkConnectivityService, configRepository, userSettingsRepository, networkExecutor, analyticAggregator, imageUtils);
	}

	@ConfigScope
	BrandingDataRepository provideBrandingDataRepository(RestApi backendService, AnalyticAggregator analyticAggregator) {
		return new BrandingDataRepositoryImpl(backendService, analyticAggregator);
	}

	@ConfigScope
	PushService providePushService(RestApi backendService, UserSettingsRepository userSettingsRepository, AnalyticAggregator analyticAggregator, PushIdService pushIdService) {
		return new PushServiceImpl(backendService, userSettingsRepository, analyticAggregator, pushIdService);
	}

	/**
	 * Switches on analytics and automatic collection on every call, whether or not isGmsAvailable
	 * is true.
	 */
	@ConfigScope
	HiAnalyticsInstance provideHiAnalyticsInstance(Context context) {
		HiAnalyticsInstance instance = HiAnalytics.getInstance(context);
		instance.setAnalyticsEnabled(true);
		instance.setAutoCollectionEnabled(true);
		return instance;
	}

	@ConfigScope
	FirebaseAnalytics provideFirebaseAnalyticsInstance(Context context) {
		return FirebaseAnalytics.getInstance(context);
	}

	/**
	 * Makes its own GMS check with a new MobileServicesImpl instead of using
	 * provideMobileServices, so it matches the branch in provideConfigRepository only while
	 * isGmsAvailable gives the same answer.
	 */
	@ConfigScope
	PushIdService providePushIdService(Context context) {
		MobileServices mobileServices = new MobileServicesImpl(context);
		if (mobileServices.isGmsAvailable()) {
			return new FirebasePushIdService();
		} else {
			return new HuaweiPushIdService(context);
		}
	}

	@ConfigScope
	MobileServices provideMobileServices(Context context) {
		return new MobileServicesImpl(context);
	}

	/**
	 * Returns GOOGLE when isGmsAvailable is true and MAPBOX otherwise.
	 */
	@ConfigScope
	ConfigRepository.MapType provideMapType(Context context) {
		MobileServices mobileServices = new MobileServicesImpl(context);
		if (mobileServices.isGmsAvailable()) {
			return ConfigRepository.MapType.GOOGLE;
		} else {
			return ConfigRepository.MapType.MAPBOX;
		}
	}

	@ConfigScope
	MindboxPushService provideMindboxPushService(Context context, NetworkExecutor networkExecutor) {
		return new MindboxPushService(context, networkExecutor);
	}
}
