/*
 * Declares the configuration-level component, reached from
 * ApplicationComponent.plusConfigComponent and marked with ConfigScope. It exposes the config
 * repository, the REST API, the mobile services, the selected map type, branding data, and both
 * Firebase and Huawei analytics instances. It also injects fields into the support menu bottom
 * sheet and opens the session level.
 */
package online.lanvavex.app.presentation.di;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;

import online.lanvavex.app.SupportMenuBottomSheetDialog;
import online.lanvavex.app.data.mobileservices.MobileServices;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.ConfigRepository;

@ConfigScope
public interface ConfigComponent {

    /**
     * The session level needs both a SessionModule and a SessionDomainModule, which the caller
     * must supply.
     */
    SessionComponent plusSessionComponent(SessionModule sessionModule, SessionDomainModule sessionDomainModule);

    ConfigRepository getConfigRepository();

    RestApi getBackendService();

    MobileServices getMobileServices();

    ConfigRepository.MapType getMapType();

    BrandingDataRepository getBrandingDataRepository();

    FirebaseAnalytics getFirebaseAnalyticsInstance();

    HiAnalyticsInstance getHiAnalyticsInstance();

    void inject(SupportMenuBottomSheetDialog supportMenuBottomSheetDialog);
}
