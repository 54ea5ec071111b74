/*
 * Declares a session-scoped subcomponent built from SessionModule. Its accessor methods hand out
 * objects from that graph: the logout use case, the session and config repositories and a series
 * of presenters. Its inject methods fill dependencies into objects created outside Dagger, and its
 * plus methods open child components that can use everything bound here. Objects bound with the
 * session scope are shared by every caller of the same component instance, so discarding the
 * instance discards those shared objects.
 */
package online.lanvavex.app.presentation.di;

import dagger.Subcomponent;

import online.lanvavex.app.data.push.firebase.LanvavexFirebaseMessagingService;
import online.lanvavex.app.data.push.huawei.LanvavexHuaweiPushService;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.domain.interactor.AttachBankCardUseCase;
import online.lanvavex.app.domain.interactor.LogoutUseCase;
import online.lanvavex.app.location.LocationFragmentPresenter;
import online.lanvavex.app.presentation.presenter.BankCardsPresenter;
import online.lanvavex.app.presentation.presenter.PersonalDataPresenterLK;
import online.lanvavex.app.presentation.presenter.ProfilePresenter;
import online.lanvavex.app.presentation.presenter.PromoPresenter;
import online.lanvavex.app.presentation.presenter.RateAppPresenter;
import online.lanvavex.app.presentation.presenter.RateSelectPresenter;
import online.lanvavex.app.presentation.presenter.RefuelingPresenter;
import online.lanvavex.app.presentation.presenter.SmsLoginPresenter;
import online.lanvavex.app.presentation.presenter.SmsVerificationPresenter;
import online.lanvavex.app.presentation.presenter.VoucherPresenter;

@SessionScope
@Subcomponent(modules = SessionModule.class)
public interface SessionComponent {
    LogoutUseCase getLogoutUseCase();

    SessionRepository getSessionRepository();

    SmsLoginPresenter getSignInPresenter();

    SmsVerificationPresenter getSmsVerificationPresenter();

    ProfilePresenter getProfilePresenter();

    PersonalDataPresenterLK getPersonalDataPresenterLK();

    BankCardsPresenter getBankCardsPresenter();

    VoucherPresenter getVoucherPresenter();

    PromoPresenter getPromoPresenter();

    RateAppPresenter getRateAppPresenter();

    RateSelectPresenter getRateSelectPresenter();

    RefuelingPresenter getRefuelingPresenter();

    /**
     * These are member-injection methods. The caller passes an object that already exists and must
     * call inject before that object reads its injected fields, because Dagger does not construct
     * these services or strategies.
     */
    void inject(LanvavexFirebaseMessagingService lanvavexFirebaseMessagingService);

    void inject(LanvavexHuaweiPushService lanvavexHuaweiPushService);

    void inject(AttachBankCardUseCase.CheckHasBankCardStrategy checkHasBankCardStrategy);

    void inject(AttachBankCardUseCase.CheckNewBankCardAddedStrategy checkNewBankCardAddedStrategy);

    ConfigRepository getConfigRepository();

    /**
     * Unlike the other plus methods, this one returns a presenter directly and takes no module
     * argument.
     */
    LocationFragmentPresenter plusLocationComponent();

    /**
     * Each plus method creates a child component. The module instance passed in supplies bindings
     * for that child only, while the child reuses the session-scoped objects of this component
     * instead of creating its own.
     */
    MapComponent plusMapComponent(MapModule mapModule);

    LoadingComponent plusLoadingComponent(LoadingModule module);

    RegionSelectionComponent plusRegionSelectionComponent(RegionSelectionModule module);

    RegistrationComponent plusRegistrationComponent(RegistrationModule module);

    OrderDetailsComponent plusOrderDetailsComponent(OrderDetailsModule module);

    CarReportComponent plusCarReportComponent(CarReportModule module);

    OrderCompleteComponent plusOrderCompleteComponent(OrderCompleteModule module);

    MyTripsComponent plusMyTripsComponent(MyTripsModule myTripsModule);

    LoginComponent plusLoginComponent(LoginModule module);
}
