/*
 * Presenter for the map screen: it turns view events into calls on repositories, use cases, the
 * booking interactor and RestApi, and sends the results back through getViewState(). Several
 * fields carry state from one user action to the next: the chosen rate pack, the reported car
 * condition and damage photos, the abonement flag and the last Bluetooth state. The book, rate
 * pick, condition report, start, park and finish steps therefore rely on earlier calls having set
 * them. The selected car is held in mapPresenterKt. refreshData reloads the map, and the periodic
 * scheduler, network reconnects and most successful car commands all call it.
 */
package online.lanvavex.app.presentation.presenter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.arellomobile.mvp.MvpPresenter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;

import online.lanvavex.app.Activities.MapActivity;
import online.lanvavex.app.Analytics;
import online.lanvavex.app.Constants;
import online.lanvavex.app.DataModels.BuyTicketResponse;
import online.lanvavex.app.DataModels.CarBluetoothState;
import online.lanvavex.app.DataModels.CarCondition;
import online.lanvavex.app.DataModels.CarData;
import online.lanvavex.app.DataModels.Coordinates;
import online.lanvavex.app.DataModels.FuelStationData;
import online.lanvavex.app.DataModels.Global;
import online.lanvavex.app.DataModels.MagicButton;
import online.lanvavex.app.DataModels.Place;
import online.lanvavex.app.DataModels.RentByQrResponse;
import online.lanvavex.app.DataModels.RentReport;
import online.lanvavex.app.DataModels.SessionData;
import online.lanvavex.app.DataModels.SwitchInsuranceResponse;
import online.lanvavex.app.DataModels.SwitchTariffResponse;
import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.DataModels.Zone;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.DebugMessages;
import online.lanvavex.app.ShowUrlService;
import online.lanvavex.app.WebClient;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.FeaturesManager;
import online.lanvavex.app.data.LocationService;
import online.lanvavex.app.data.MapService;
import online.lanvavex.app.data.NetworkConnectivityService;
import online.lanvavex.app.data.carBluetooth.BluetoothControlState;
import online.lanvavex.app.data.carBluetooth.CarBluetoothController;
import online.lanvavex.app.data.executor.Scheduler;
import online.lanvavex.app.data.net.BackendServiceKt;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.CarsRepository;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.FuelStationRepository;
import online.lanvavex.app.data.repository.OrderState;
import online.lanvavex.app.data.repository.PlacesRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.data.repository.ZonesRepository;
import online.lanvavex.app.domain.interactor.AttachBankCardUseCase;
import online.lanvavex.app.domain.interactor.CarBookingInteractor;
import online.lanvavex.app.domain.interactor.CheckPenaltyUseCase;
import online.lanvavex.app.domain.interactor.LogoutUseCase;
import online.lanvavex.app.domain.interactor.PayDebtUseCase;
import online.lanvavex.app.presentation.activity.BankCardsActivity;
import online.lanvavex.app.presentation.di.ActivityScope;
import online.lanvavex.app.presentation.view.MapView;
import online.lanvavex.app.utils.KotlinUtils;
import online.lanvavex.app.widgets.map.AbstractMapView;
import online.lanvavex.app.widgets.map.model.Route;

@ActivityScope
public class MapPresenter extends MvpPresenter<MapView> implements NetworkConnectivityService.Observer {

    /**
     * Damage photos sent with park and finish; onReportCarProblems replaces the reference with the
     * caller's list, so the clear() after a successful park or finish empties that same list
     * object.
     */
    public List<Uri> mDamagePhotos = new ArrayList<>();
    /**
     * True when the user holds a car ticket or booking returned a rate pack string; while true, a
     * failed start keeps the rate and condition for a retry. A plain booking success and a
     * finished rent reset it to false.
     */
    public boolean isAbonement = false;
    /**
     * Condition the user reported; sent with startRent and finishRent, and set back to null after
     * a successful start or finish.
     */
    public CarCondition mCarCondition;
    /**
     * Disposed in onDestroy together with the presenter.
     */
    public final CompositeDisposable compositeDisposable = new CompositeDisposable();
    public MapPresenterKt mapPresenterKt;
    public SessionRepository sessionRepository;
    public UserSettingsRepository userSettingsRepository;
    public RestApi restApi;
    public ConfigRepository configRepository;
    /**
     * Wall-clock time in ms of the last refreshData call; onNetworkStateChange compares it with
     * mRefreshDelay to decide whether a reconnect needs an immediate refresh. It stays 0 until the
     * first refresh.
     */
    long mLastRefresh;
    /**
     * Rate pack for the next book or start call; the empty string means none chosen. It is set by
     * onRatePicked, selectRate, a car ticket in user data or a booking response string, and
     * cleared after a successful start or finish.
     */
    String mSelectedRatePackId = "";
    /**
     * 60 * 1000 = 60000 ms: the scheduler period, and also the age after which a reconnect
     * triggers an immediate refresh.
     */
    long mRefreshDelay = 60 * 1000;
    /**
     * One-shot flag for picking the nearest car. The first non-empty car list received with no
     * active order sets it to false, so the selection runs once unless something outside sets it
     * back to true.
     */
    public boolean needSelectNearestCar = true;
    private NetworkConnectivityService mNetworkConnectivityService;
    private BrandingDataRepository mBrandingDataRepository;
    AttachBankCardUseCase mAttachBankCardUseCase;
    private CheckPenaltyUseCase mCheckPenaltyUseCase;
    private CarBookingInteractor mCarBookingInteractor;
    private Scheduler mRefreshScheduler;
    private PlacesRepository mPlacesRepository;
    private ZonesRepository mZonesRepository;
    private CarsRepository mCarsRepository;
    private FuelStationRepository mFuelStationRepository;
    private PayDebtUseCase mPayDebtUseCase;
    private AnalyticAggregator mAnalyticAggregator;
    private LogoutUseCase mLogoutUseCase;
    private CarBluetoothController mCarBluetoothController;
    /**
     * Single instance created in the constructor. subscribe and unSubscribe on the controller
     * receive this same object, which keeps the pairs matched across start, finish and destroy.
     */
    private final CarBluetoothController.Observer mBluetoothObserver;
    private FuelStationData mSelectedFuelStation;
    private final MapService mMapService;
    private final LocationService mLocationService;
    private final FeaturesManager mFeatureManager;
    /**
     * Last connection state from the Bluetooth callbacks, passed to the park and open confirm
     * dialogs. It holds the int default 0 until the first connecting, disconnect or unavailable
     * callback. onCarStateChanged does not update it.
     */
    private int mCurrentBluetoothState;

    public MapPresenter(ConfigRepository configRepository,
                        SessionRepository sessionRepository,
                        UserSettingsRepository userSettingsRepository,
                        BrandingDataRepository brandingDataRepository,
                        AttachBankCardUseCase attachBankCardUseCase,
                        CheckPenaltyUseCase checkPenaltyUseCase,
                        CarBookingInteractor carBookingInteractor,
                        NetworkConnectivityService networkConnectivityService,
                        Scheduler refreshScheduler,
                        PlacesRepository placesRepository,
                        ZonesRepository zonesRepository,
                        CarsRepository carsRepository,
                        FuelStationRepository fuelStationRepository,
                        PayDebtUseCase payDebtUseCase,
                        AnalyticAggregator analyticAggregator,
                        CarBluetoothController carBluetoothController,
                        LogoutUseCase logoutUseCase,
                        MapService mapService,
                        LocationService locationService,
                        FeaturesManager featureManager,
                        RestApi restApi) {
        // Created before the other dependencies are assigned; it gets this presenter so it can
        // reach the view state and the shared fields.
        mapPresenterKt = new MapPresenterKt(this);
        this.mNetworkConnectivityService = networkConnectivityService;
        this.configRepository = configRepository;
        this.sessionRepository = sessionRepository;
        this.userSettingsRepository = userSettingsRepository;
        this.mBrandingDataRepository = brandingDataRepository;
        this.mAttachBankCardUseCase = attachBankCardUseCase;
        this.mCheckPenaltyUseCase = checkPenaltyUseCase;
        this.mCarBookingInteractor = carBookingInteractor;
        this.mRefreshScheduler = refreshScheduler;
        this.mPlacesRepository = placesRepository;
        this.mZonesRepository = zonesRepository;
        this.mCarsRepository = carsRepository;
        this.mFuelStationRepository = fuelStationRepository;
        this.mPayDebtUseCase = payDebtUseCase;
        this.mAnalyticAggregator = analyticAggregator;
        this.mLogoutUseCase = logoutUseCase;
        this.mCarBluetoothController = carBluetoothController;

        // Each callback forwards to the view. Only the connecting, disconnect and unavailable
        // callbacks also record the state, so later confirm dialogs can pass it on.
        mBluetoothObserver = new CarBluetoothController.Observer() {
            @Override
            public void onConnecting() {
                getViewState().setBluetoothControlState(BluetoothControlState.CONNECTING);
                mCurrentBluetoothState = BluetoothControlState.CONNECTING;
            }

            @Override
            public void onDisconnect() {
                getViewState().setBluetoothControlState(BluetoothControlState.NEED_CONNECT);
                mCurrentBluetoothState = BluetoothControlState.NEED_CONNECT;
            }

            @Override
            public void onUnavailable() {
                getViewState().setBluetoothControlState(BluetoothControlState.UNAVAILABLE);
                mCurrentBluetoothState = BluetoothControlState.UNAVAILABLE;
            }

            @Override
            public void onCarStateChanged(CarBluetoothState carBluetoothState) {
                // The carBluetoothState argument is ignored; any car state change moves the
                // control to the open/close state.
                getViewState().setBluetoothControlState(BluetoothControlState.OPEN_CLOSER_CAR);
            }

            @Override
            public void onError(int error) {
                getViewState().showCarBluetoothError(error);
            }

            @Override
            public void onRequestPermission() {
                getViewState().requestBluetoothPermission();
            }

            @Override
            public void onRequestEnableLocation() {
                getViewState().requestEnableLocation();
            }
        };
        this.mMapService = mapService;
        this.mLocationService = locationService;
        this.mFeatureManager = featureManager;
        this.restApi = restApi;
    }

    /**
     * Runs only for the first attached view. It subscribes the Bluetooth observer and loads fuel
     * stations once; refreshData never reloads fuel stations.
     */
    @Override
    protected void onFirstViewAttach() {
        mCarBluetoothController.subscribe(mBluetoothObserver);
        OnFuelStation();
    }

    /**
     * Releases Rx subscriptions and the Bluetooth observer before the base presenter is destroyed;
     * without the unSubscribe the controller would keep calling into a dead view state.
     */
    @Override
    public void onDestroy() {
        compositeDisposable.dispose();
        mCarBluetoothController.unSubscribe(mBluetoothObserver);
        super.onDestroy();
    }

    /**
     * Sent to analytics wherever cached branding info is missing; it carries no message.
     */
    private static class MissingBrandingInfoException extends Exception {}

    /**
     * Non-static so its constructor can read carLogBuilder. The message is the selection log
     * gathered by logCar, and building the exception resets that log, so each report holds only
     * the entries made since the previous one.
     */
    private class MissingCarException extends Exception {

        MissingCarException() {
            super(carLogBuilder.toString());
            carLogBuilder = new StringBuilder();
        }
    }

    /**
     * Returns the repository's cached branding, which can be null; callers in this class either
     * check for null or log MissingBrandingInfoException.
     */
    public BrandingInfo getBrandingInfo() {
        return mBrandingDataRepository.getCachedBrandingInfo();
    }

    /**
     * Runs each time the view attaches. Both branches of the refresh-button check schedule the
     * periodic refresh, so the config flag only decides whether the button is visible. It then
     * subscribes to network changes (undone in onDetach), restores the active order's car with the
     * saved zoom, and pushes the city and map config.
     */
    public void onAttach(boolean isPreview) {
        mAnalyticAggregator.setCustomData("is_preview", isPreview);
        if (configRepository.getShowRefreshButton()) {
            getViewState().showRefreshButton(true);
            scheduleRefresh();
        } else {
            getViewState().showRefreshButton(false);
            scheduleRefresh();
        }
        if (configRepository.getQrFeatureAvailable()) {
            getViewState().showQrCodeButton();
        } else {
            getViewState().hideQrCodeButton();
        }
        KotlinUtils.log("MapPresenter.onAttach brandingInfo " + getBrandingInfo());
        if( getBrandingInfo() != null) {
            getViewState().setupBrandingInfo(getBrandingInfo());
        }

        mNetworkConnectivityService.subscribe(this);

        enableSpecialFunctions();

        CarData data = sessionRepository.car();
        // The car is reselected only when an order exists and the repository still holds its car;
        // otherwise the car is chosen later in refreshCars or by a marker tap.
        if(sessionRepository.hasOrder() && data != null) {
            getViewState().setMapZoom(userSettingsRepository.getUserMapZoomLevel());
            mapPresenterKt.setSelectedCar(data);
            logCar("MapPresenter.onAttach mSelectedCar = " + data);
            getViewState().selectCar(getBrandingInfo(), data);
        }

        mapPresenterKt.checkNegativeBalanceWarning();

        // The Pair's first element is the Global config and its second element is the city list,
        // so component2 and component1 go to setMapConfig in that swapped order.
        Pair<Global, List<MapPresenterKt.City>> cities = mapPresenterKt.getCities(configRepository, userSettingsRepository.isBetaFunctionsEnabled());

        getViewState().setMapConfig(cities.component2(), cities.component1(), configRepository);

        if(sessionRepository != null && sessionRepository.getUserData() != null) {
            boolean isInsuranceEnabled = sessionRepository.getUserData().isInsuranceEnabled();
            getViewState().switchInsuranceButton(isInsuranceEnabled);
        }
    }

    /**
     * The tech menu is shown only when the user's accessLevel contains the substring "Operator".
     * Beta functions follow the user setting. Without user data both are switched off. It is
     * called on attach and on every drawer open, so a change in access level appears without
     * reattaching.
     */
    private void enableSpecialFunctions() {
        UserData userData = sessionRepository.getUserData();
        if(userData != null) {
            boolean allowed = userData.accessLevel.contains("Operator");
            getViewState().showTechMenu(allowed);
            getViewState().enableBetaFunctions(userSettingsRepository.isBetaFunctionsEnabled());
        } else {
            getViewState().showTechMenu(false);
            getViewState().enableBetaFunctions(false);
        }
    }

    /**
     * Handles the first unmet requirement in a fixed order: login, document upload, bank card,
     * then negative balance. For example, a user with no card and a balance of -100 is sent to the
     * card flow, not the debt dialog. When every check passes, nothing happens.
     */
    public void onToolbarClick() {
        UserData user = sessionRepository.getUserData();

        if (user == null) {
            redirectToLogin();
        } else if (user.needUploadDocuments) {
            // The callback given with the URL refetches user data, so needUploadDocuments reflects
            // the upload afterwards.
            getViewState().showUrl(Constants.getServerUrl() + "/imagesUploader/index", () -> {
                refreshUserData();
                return Unit.INSTANCE;
            });
        } else if (!user.hasBankCard) {
            if (configRepository.getActionBarRedirectToCardsList()) {
                // Starts the activity through the static MapActivity.mapActivity reference, so
                // that activity must be set when this branch runs.
                Intent intent = new Intent(MapActivity.mapActivity, BankCardsActivity.class);
                MapActivity.mapActivity.startActivity(intent);
            } else {
                onAttachBankCardClick();
            }
        } else if (user.getCashBalance() < 0) {
            getViewState().showDebtDialog();
        }
    }

    private void redirectToLogin() {
        getViewState().showLoginScreen();
    }

    public void onUserNameClick() {
        if (sessionRepository.getUserData() == null) {
            redirectToLogin();
        } else {
            getViewState().showPersonalAccountPage(configRepository.getBaseUrl());
        }
    }

    public void onDrawerOpen() {
        enableSpecialFunctions();
    }

    /**
     * Results come back through AttachBankCardCallback: the card page URI, completion, or a
     * logout.
     */
    void onAttachBankCardClick() {
        mAttachBankCardUseCase.execute(new AttachBankCardCallback());
    }

    public boolean isAllowShowingFiltersButton() {
        return configRepository.isFiltersVisible();
    }

    /**
     * Cancel and done both end the use case through cancel(); a successful attach has already been
     * reported through AttachBankCardCallback.onComplete.
     */
    void onBankCardAttachCancel() {
        mAttachBankCardUseCase.cancel();
    }

    void onBankCardAttachDone() {
        mAttachBankCardUseCase.cancel();
    }

    /**
     * Applies the cached session again without any network call.
     */
    public void updateUserData() {
        onNewUserData(sessionRepository.getSessionData());
    }

    /**
     * Applies one session snapshot to the view. sessionData is dereferenced directly, so it must
     * not be null. A null user does nothing. With an order, it updates the selected car's card and
     * camera, the rate pack from a car ticket, the free-time timer and the overrun banner. Without
     * an order, it hides the overrun banner. The info button and the negative balance check are
     * handled for any user.
     */
    public void onNewUserData(SessionData sessionData) {
        if (sessionData.user != null) {
            getViewState().refreshUserData(sessionData.user);

            if (sessionData.user.getOrder() != null) {
                // The car shown is the locally selected one, not a car from sessionData; setting
                // it again only triggers the view updates below.
                CarData mSelectedCar = mapPresenterKt.getSelectedCar();
                if (mSelectedCar != null) {
                    if (sessionData.user.getOrder() != null) {
                        mapPresenterKt.setSelectedCar(mSelectedCar);
                        getViewState().setupBrandingInfo(getBrandingInfo());

                        logCar("MapPresenter.refreshUserData mSelectedCar = " + mSelectedCar);

                        getViewState().updateCarFuelInfo(mSelectedCar);
                        getViewState().redrawRateData(getBrandingInfo(), mSelectedCar);
                        getViewState().setMapZoom(userSettingsRepository.getUserMapZoomLevel());
                        getViewState().focusPoint(new Coordinates(mSelectedCar.getLat(), mSelectedCar.getLon()),
                                AbstractMapView.ZoomLevel.BUILDINGS);
                    }
                }

                // A car ticket marks the rental as an abonement. A ticket with an empty rate pack
                // id leaves the earlier mSelectedRatePackId unchanged.
                if(sessionData.user.getCarTicket() != null) {
                    if (!sessionData.user.getCarTicket().getRatePackId().isEmpty()) {
                        mSelectedRatePackId = sessionData.user.getCarTicket().getRatePackId();
                    }
                    isAbonement = true;
                }

                // Shows the timer during inspection within the free inspect seconds, or while
                // booked within the free book seconds when the rate is zero. The rate counts as
                // zero when removing '.', ',' and '0' leaves an empty string. For example, "0.00"
                // becomes "" and shows the timer, while "1,50" becomes "15" and hides it.
                if ((sessionData.user.getOrder().getState() == OrderState.Inspect || sessionData.user.getOrder().getState() == OrderState.Inspect) &&
                        sessionData.user.getOrder().getStateDuration() < sessionData.user.getOrder().getFreeInspectSeconds()) {
                    getViewState().showFreeBookTimer(sessionData.user.getOrder());
                } else if (sessionData.user.getOrder().getState() == OrderState.Book && sessionData.user.getOrder().getStateDuration() < sessionData.user.getOrder().getFreeBookSeconds() && TextUtils.isEmpty(sessionData.user.getOrder().getRate().replace(".", "").replace(",", "").replace("0", ""))){
                getViewState().showFreeBookTimer(sessionData.user.getOrder());
                } else {
                    getViewState().hideFreeBookTimer(sessionData.user.getOrder());
                }

                // A positive overrun in km shows the overrun banner and zero hides it. Both paths
                // need branding info; without it the case is only logged.
                if(sessionData.user.getOrder().getOverrunForCurrentOrderInKm() > 0) {
                    if (getBrandingInfo() != null) {
                        getViewState().showOverrun(sessionData.user.getOrder(), getBrandingInfo());
                    } else {
                        mAnalyticAggregator.logException(new MissingBrandingInfoException(), "MissingBrandingInfoException");
                    }
                } else {
                    if (getBrandingInfo() != null) {
                        getViewState().hideOverrun(getBrandingInfo());
                    } else {
                        mAnalyticAggregator.logException(new MissingBrandingInfoException(), "MissingBrandingInfoException");
                    }
                }
            } else {
                if (getBrandingInfo() != null) {
                    getViewState().hideOverrun(getBrandingInfo());
                } else {
                    mAnalyticAggregator.logException(new MissingBrandingInfoException(), "MissingBrandingInfoException");
                }
            }

            // The info button is shown only when a magic button exists and has a popup URL.
            MagicButton magicButton = sessionData.user.getMagicButton();
            if(magicButton != null) {
                if(magicButton.getPopupUrl() != null) {
                    getViewState().displayInfoButton(magicButton);
                } else {
                    getViewState().hideInfoButton();
                }
            } else {
                getViewState().hideInfoButton();
            }

            mapPresenterKt.checkNegativeBalanceWarning();
        }
    }

    /**
     * Fetches user data asynchronously. Success applies it and unlocks the drawer. Failure locks
     * the drawer. Both paths clear the map loading indicator that refreshData turns on. A logout
     * result shows the login screen and leaves the indicator untouched.
     */
    public void refreshUserData() {
        KotlinUtils.log("MapPresenter.refreshUserData start " + (getBrandingInfo() != null));
        sessionRepository.refreshUserData(new SessionRepository.RefreshCallback() {
            @Override
            public void onSuccess(SessionData sessionData) {
                KotlinUtils.log("MapPresenter.refreshUsreData onSuccess");
                Log.d("lanvavex", "Refresh user data");
                onNewUserData(sessionData);
                getViewState().unlockDrawer();
                getViewState().showMapLoading(false);
            }

            @Override
            public void onDataNotAvailable(boolean showDialog) {
                Log.i("lanvavex", "MapPresenter refreshUserData failed");
                getViewState().lockDrawer();
                getViewState().showMapLoading(false);
            }

            @Override
            public void onLoggedOut() {
                getViewState().showLoginScreen();
            }
        });
    }

    /**
     * Returns the request without subscribing, so nothing runs until the caller subscribes. The
     * success hook shows the PIN screen when the car's PIN is non-empty and tells the view the
     * rent started. Any exception in the hook is logged and swallowed, including a failed cast
     * when the result is not a Success, so it never reaches the caller's stream.
     */
    public Single<BackendServiceKt.Result<RentByQrResponse>> rentByQrCode1(String code) {
        return restApi.rentByQrCode1(code, mLocationService.getLocation()).doOnSuccess(it -> {
            try{
                RentByQrResponse response = (RentByQrResponse) ((BackendServiceKt.Result.Success) it).getResponse();
                if (response.getResponse().isSuccess) {
                    String pinCode = response.getUser().getOrder().getCar().getLockParameters().getPIN();
                    if (!TextUtils.isEmpty(pinCode)) {
                        getViewState().showPinScreen(pinCode);
                    }
                    getViewState().onAfterStartRent();
                }
            } catch (Exception e ) {
                Log.e("LanvaVex", e.getMessage(), e);
            }
        });
    }

    /**
     * Stores the rate and moves on to the car condition dialog; selectRate stores the rate without
     * showing anything.
     */
    public void onRatePicked(String rateId) {
        mSelectedRatePackId = rateId;
        getViewState().showCarConditionDialog();
    }

    public void selectRate(String rateId) {
        this.mSelectedRatePackId = rateId;
    }

    /**
     * When finish fuel is enabled in config, pending penalties are checked first. An empty list
     * finishes the rent; otherwise the penalty dialog opens, and the user can go on through
     * onFinishRentWithPenalties. With the flag off, the rent finishes at once.
     */
    public void onFinishRentButtonClick() {

        if (configRepository.isShowFinishFuel()) {

            Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_finishrent_sent, "", 0);

        mCheckPenaltyUseCase.execute(new CheckPenaltyUseCase.Callback() {
            @Override
            public void onResult(List<CheckPenaltyUseCase.Callback.Penalty> penaltyList) {
                if (penaltyList.isEmpty()) {
                    finishRent();
                } else {
                    hideLoading();
                    getViewState().showPenaltyDialog();
                }
            }

            @Override
            public void onDataNotAvailable() {
                getViewState().showAlert(MapView.AlertCode.RENT_FINISH_FAILED, MapView.AlertType.DIALOG);
            }

            @Override
            public void onLoggedOut() {
                getViewState().showLoginScreen();
            }
        });
        } else {
            finishRent();
        }
    }

    public void onFinishRentWithPenalties() {
        finishRent();
    }

    /**
     * Routes the main action button by order state: Book starts the rent flow, Drive asks to park,
     * Park asks to open. A null or any other state is logged and reported, and user data is
     * refetched so the next tap sees the current state. A user who is not logged in is sent to
     * login.
     */
    public void onOpenCloseCarClick() {
        if (sessionRepository.isLoggedIn()) {
            OrderState state = sessionRepository.getOrderState();
            if (state == null) {
                mAnalyticAggregator.logException(new IllegalStateException("Unexpected order state - " + sessionRepository.getOrderState() + "; Occurred in " + getClass().getSimpleName() + " onOpenCloseCarClick()"), null);
                getViewState().showAlert(MapView.AlertCode.UNEXPECTED_ORDER_STATE, MapView.AlertType.DIALOG);
                KotlinUtils.log("MapPresenter.onOpenCloseCarClick: refreshUserData");
                refreshUserData();
            } else
                switch (state) {
                    case Book:
                    // Путешествие стартует.
                    Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_start_tap, "", 0);
                    CarData car = sessionRepository.car();
                    if (car != null) {
                            // ICE, EV and PHEV models go through the rate pick dialog; any other
                            // model type starts with the QR reader. When the session has no car,
                            // nothing is shown.
                            if(car.getModelType().equals("ICE") || car.getModelType().equals("EV") || car.getModelType().equals("PHEV")) {
                                getViewState().showRatePickDialog();
                            } else {
                                Log.e("SCOOTER", "START RENT CLICKED");
                                getViewState().showQrReader();
                            }

                    }
                    break;
                case Drive:
                    // Надо припарковаться
                    Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_park_tap, "", 0);
                    // The first argument picks the dialog: PARK_CAR while driving, OPEN_CAR while parked. The
                    // Bluetooth state lets it offer local control.
                    getViewState().showConfirmDialog(MapView.ConfirmCode.PARK_CAR, mCurrentBluetoothState, 0);
                    break;
                case Park:

                    getViewState().showConfirmDialog(MapView.ConfirmCode.OPEN_CAR, mCurrentBluetoothState, 0);
                    // Надо завершить сессию
                    break;
                // Reached for every other OrderState value, for example Inspect.
                default:
                    mAnalyticAggregator.logException(new IllegalStateException("Unexpected order state - " + sessionRepository.getOrderState() + "; Occurred in " + getClass().getSimpleName() + " onOpenCloseCarClick()"), null);
                    getViewState().showAlert(MapView.AlertCode.UNEXPECTED_ORDER_STATE, MapView.AlertType.DIALOG);
                    KotlinUtils.log("MapPresenter.onOpenCloseCarClick: refreshUserData");
                    refreshUserData();
                    break;
            }
        } else {
            redirectToLogin();
        }
    }

    public String getmSelectedRatePackId(){
        return mSelectedRatePackId;
    }

    /**
     * organizationId comes from the caller, and the stored mSelectedRatePackId is sent as a second
     * value.
     */
    public void onBookCarClick(String organizationId) {
        // The selected car is read again inside each callback because the booking runs
        // asynchronously, and the selection can change or be cleared before it returns.
        if (sessionRepository.isLoggedIn()) {
            if (mapPresenterKt.getSelectedCar() == null) {
                Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_book_error, "", 0);
                getViewState().showAlert(MapView.AlertCode.CAR_NOT_SELECTED, MapView.AlertType.DIALOG);
            } else {
                showLoading();
                // Read once here, so a rate chosen while the request runs does not affect it.
                String rp = mSelectedRatePackId;
                mCarBookingInteractor.bookCar(mapPresenterKt.getSelectedCar().getId(), "", "android", organizationId, rp,
                        new CarBookingInteractor.CarBookingCallback() {
                            // Success without a response string: the rental is not an abonement.
                            // When the car has been cleared by this time, only the exception is
                            // logged.
                            @Override
                            public void onSuccess() {
                                if (mapPresenterKt.getSelectedCar() == null) {
                                    mAnalyticAggregator.logException(new MissingCarException(), "MissingCarException");
                                } else {
                                    getViewState().logBook(mapPresenterKt.getSelectedCar().getId());
                                    hideLoading();
                                    refreshData("onBookCarClick, bookCar.onSuccess a");
                                    isAbonement = false;
                                    Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_book_ok, "", 0);
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                if (mapPresenterKt.getSelectedCar() == null) {
                                    mAnalyticAggregator.logException(new MissingCarException(), "MissingCarException");
                                } else {
                                    getViewState().logBook(mapPresenterKt.getSelectedCar().getId());
                                }
                                hideLoading();
                                refreshData("onBookCarClick, bookCar.onSuccess b");
                                mSelectedRatePackId = response;
                                Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_book_ok, "", 0);
                                isAbonement = true;

                            }

                            @Override
                            public void onFail(CarBookingInteractor.ErrorCode code, String errorMessage) {
                                hideLoading();
                                if (code == CarBookingInteractor.ErrorCode.RESPONSE_ERROR_MESSAGE
                                        || (code == CarBookingInteractor.ErrorCode.REQUEST_NOT_SUCCESS)) {
                                    getViewState().showAlert(errorMessage);
                                } else {
                                    getViewState().showAlert(MapView.AlertCode.BOOK_FAILED, MapView.AlertType.DIALOG);
                                }
                                Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_book_error, errorMessage, 0);
                            }
                        }, (title, message) -> {
                    hideLoading();
                    getViewState().showNoCardsAlert(title, message);
                });
            }
        } else {
            redirectToLogin();
        }
    }

    /**
     * No car is passed. The phone number falls back to an empty string when branding is not
     * cached.
     */
    public void showCheckDocumentsDialog() {
        if(getBrandingInfo() != null) {
            getViewState().showCheckDocumentsDialog(null, getBrandingInfo().getCompany().getPhoneNumber(), configRepository.getTelegramBotContacts());
        } else {
            getViewState().showCheckDocumentsDialog(null, "", configRepository.getTelegramBotContacts());
        }
    }

    /**
     * Requires a selected car. On success the returned user becomes the new session data, flagged
     * with true, for later readers of sessionRepository; the view is not refreshed here.
     */
    public void sendCarPhotos(CarCondition carCondition, List<Uri> damagePhotos) {
        getViewState().showLoading(true);
        mCarBookingInteractor.sendCarPhotos(mapPresenterKt.getSelectedCar().getId(), carCondition, damagePhotos,
                new RestApi.ResponseCallback<UserData>() {
                    @Override
                    public void onSuccess(UserData userData) {
                        Log.e("SEND_PHOTOS", "OK");
                        SessionData data = new SessionData(true, userData);
                        sessionRepository.setSessionData(data);
                        getViewState().showLoading(false);
                    }

                    @Override
                    public void onDataNotAvailable(int errorCode, String message) {
                        Log.e("SEND_PHOTOS", errorCode+ message);
                        getViewState().showLoading(false);
                        getViewState().showAlert(message);
                    }
                });
    }

    /**
     * Starts the rent with the selected car, stored rate pack, condition and photos; with no
     * selected car an empty id is sent. Success resets the rate and condition, subscribes the
     * Bluetooth observer, may show the documents dialog, and reports a missing session car to
     * analytics without stopping.
     */
    public void startCarRent() {
        Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_start_sent, "", 0);
        showLoading();

        CarData car = mapPresenterKt.getSelectedCar();

        mCarBookingInteractor.startRent(car != null ? car.getId() : "", mSelectedRatePackId, mCarCondition, mDamagePhotos, new CarBookingInteractor.CarBookingCallback() {
                @Override
                public void onSuccess() {
                    getViewState().stopTimer();
                    hideLoading();
                    refreshData("startCarRent, startRent.onSuccess");
                    CarData carData = sessionRepository.car();

                    // finishRent unsubscribes the observer, so each new rent subscribes it again
                    // to get the car's Bluetooth state.
                    mCarBluetoothController.subscribe(mBluetoothObserver);

                    if(mFeatureManager.isFeatureEnabled(FeaturesManager.AppFeature.DOCUMENTS_CHECK_DIALOG)) {
                        // Without cached branding info, an empty phone number is passed.
                        BrandingInfo brandingInfo = getBrandingInfo();
                        getViewState().showCheckDocumentsDialog(carData, brandingInfo != null ? brandingInfo.getCompany().getPhoneNumber() : "", configRepository.getTelegramBotContacts());
                    }
                    // Thrown and caught in place so analytics receives an exception object with a
                    // stack trace; the method continues the same way either way.
                    try {
                        if (carData == null) {
                            throw new IllegalStateException("No carData, carData == null in startCarRent(). "
                                    + "Occurred in " + getClass().getSimpleName() + " startCarRent()");
                        }
                    } catch (IllegalStateException e) {
                        mAnalyticAggregator.logException(e, null);
                    }
                    mSelectedRatePackId = "";
                    mCarCondition = null;
                    Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_start_ok, "", 0);
                    getViewState().onAfterStartRent();
                }

                @Override
                public void onSuccess(String response) {
                    Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_start_ok, "", 0);
                }

                @Override
                public void onFail(CarBookingInteractor.ErrorCode code, String errorMessage) {
                    Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_start_error, "", 0);
                    // For an abonement, the chosen rate and condition survive a failed start, so a
                    // retry sends the same values.
                    if (!isAbonement) {
                        mSelectedRatePackId = "";
                        mCarCondition = null;
                    }
                    hideLoading();

                    if (code == CarBookingInteractor.ErrorCode.RESPONSE_ERROR_MESSAGE
                            || (code == CarBookingInteractor.ErrorCode.REQUEST_NOT_SUCCESS)) {
                        getViewState().showAlert(errorMessage);
                    } else {
                        getViewState().showAlert(MapView.AlertCode.START_RENT_FAILED, MapView.AlertType.DIALOG);
                    }
                }
            });
    }

    /**
     * Same as onActAccepted: both start the rent with the values stored so far.
     */
    public void onAcceptCarClick() {
        startCarRent();
    }

    /**
     * Calls startRent with no rate pack, no condition and an empty photo list, so stored
     * selections are neither sent nor reset. Requires a selected car.
     */
    public void onOpenCarClick() {
        showLoading();
        mCarBookingInteractor.startRent(mapPresenterKt.getSelectedCar().getId(), null, null, new ArrayList<>(), new CarBookingInteractor.CarBookingCallback() {
            @Override
            public void onSuccess() {
                hideLoading();
                refreshData("onOpenCarClick, startRent.onSuccess");
            }

            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFail(CarBookingInteractor.ErrorCode code, String errorMessage) {
                hideLoading();
                if (code == CarBookingInteractor.ErrorCode.RESPONSE_ERROR_MESSAGE
                        || (code == CarBookingInteractor.ErrorCode.REQUEST_NOT_SUCCESS)) {
                    getViewState().showAlert(errorMessage);
                } else {
                    getViewState().showAlert(MapView.AlertCode.START_RENT_FAILED, MapView.AlertType.DIALOG);
                }
            }
        });
    }

    /**
     * Requires a selected car. The generic failure reuses the start-rent failure alert code.
     */
    public void onLockUnlockClick() {
        showLoading();
        mCarBookingInteractor.unlockLock(mapPresenterKt.getSelectedCar().getId(), new CarBookingInteractor.CarBookingCallback() {
            @Override
            public void onSuccess() {
                hideLoading();
                refreshData("onLockUnlockClick, onSuccess");
            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFail(CarBookingInteractor.ErrorCode code, String errorMessage) {
                hideLoading();
                if (code == CarBookingInteractor.ErrorCode.RESPONSE_ERROR_MESSAGE
                        || (code == CarBookingInteractor.ErrorCode.REQUEST_NOT_SUCCESS)) {
                    getViewState().showAlert(errorMessage);
                } else {
                    getViewState().showAlert(MapView.AlertCode.START_RENT_FAILED, MapView.AlertType.DIALOG);
                }
            }
        });
    }

    /**
     * Photos go in as the last argument. After a plain success they are cleared so finishRent does
     * not send them again; the string success variant neither clears them nor refreshes the map.
     */
    public void onParkCarClick() {
        showLoading();
        Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_park_tap, "", 0);
        mCarBookingInteractor.park(mapPresenterKt.getSelectedCar().getId(), new CarBookingInteractor.CarBookingCallback() {

            @Override
            public void onSuccess() {
                Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_park_ok, "", 0);
                mDamagePhotos.clear();
                hideLoading();
                getViewState().showAlert(MapView.AlertCode.PARK_CAR_SUCCESS, MapView.AlertType.TOAST);
                refreshData("onParkCarClick, park.onSuccess");
            }

            @Override
            public void onSuccess(String response) {
                hideLoading();
                Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_park_ok, "", 0);
                getViewState().showAlert(MapView.AlertCode.PARK_CAR_SUCCESS, MapView.AlertType.TOAST);
            }

            @Override
            public void onFail(CarBookingInteractor.ErrorCode code, String errorMessage) {
                hideLoading();
                if (code == CarBookingInteractor.ErrorCode.RESPONSE_ERROR_MESSAGE
                        || (code == CarBookingInteractor.ErrorCode.REQUEST_NOT_SUCCESS)) {
                    getViewState().showAlert(errorMessage);
                } else {
                    getViewState().showAlert(MapView.AlertCode.PARK_CAR_FAILED, MapView.AlertType.DIALOG);
                }
                Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_park_error, errorMessage, 0);
            }
        }, mDamagePhotos);
    }

    /**
     * While driving with tryToRefuel set, the refuel screen opens instead of sending a command;
     * otherwise the horn is sounded for the selected car. Errors carrying a server message go
     * through showMessage rather than showAlert.
     */
    public void onBeepHornClick(boolean tryToRefuel) {
        showLoading();
        Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_blink_sent, "", 0);
        if(sessionRepository.getOrderState() == OrderState.Drive && tryToRefuel) {
            hideLoading();
            getViewState().showRefuelingScreen();
        } else {
            mCarBookingInteractor.horn(mapPresenterKt.getSelectedCar().getId(), new CarBookingInteractor.CarBookingCallback() {
                @Override
                public void onSuccess() {
                    hideLoading();
                    getViewState().showAlert(MapView.AlertCode.BEEP_HORN_SUCCESS, MapView.AlertType.TOAST);
                    refreshData("onBeepHornClick, horn.onSuccess a");
                }

                @Override
                public void onSuccess(String response) {
                    hideLoading();
                    getViewState().showAlert(MapView.AlertCode.BEEP_HORN_SUCCESS, MapView.AlertType.TOAST);
                    refreshData("onBeepHornClick, horn.onSuccess b");
                }

                @Override
                public void onFail(CarBookingInteractor.ErrorCode code, String errorMessage) {
                    hideLoading();
                    if (code == CarBookingInteractor.ErrorCode.RESPONSE_ERROR_MESSAGE
                            || (code == CarBookingInteractor.ErrorCode.REQUEST_NOT_SUCCESS)) {
                        getViewState().showMessage(errorMessage);
                    } else {
                        getViewState().showAlert(MapView.AlertCode.BEEP_HORN_FAILED, MapView.AlertType.TOAST);
                    }
                }
            });
        }
    }

    /**
     * Sends the engine start command for the selected car, using the same callback pattern as the
     * horn, and records the same ride_blink_sent event.
     */
    public void onWarpUpClick() {
        showLoading();
        Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_blink_sent, "", 0);
        mCarBookingInteractor.startEngine(mapPresenterKt.getSelectedCar().getId(), new CarBookingInteractor.CarBookingCallback() {
            @Override
            public void onSuccess() {
                hideLoading();
                getViewState().showAlert(MapView.AlertCode.START_ENGINE_SUCCESS, MapView.AlertType.TOAST);
                refreshData("onWarpUpClick, startEngine.onSuccess a");
            }

            @Override
            public void onSuccess(String response) {
                hideLoading();
                getViewState().showAlert(MapView.AlertCode.START_ENGINE_SUCCESS, MapView.AlertType.TOAST);
                refreshData("onWarpUpClick, startEngine.onSuccess b");

            }

            @Override
            public void onFail(CarBookingInteractor.ErrorCode code, String errorMessage) {
                hideLoading();
                if (code == CarBookingInteractor.ErrorCode.RESPONSE_ERROR_MESSAGE
                        || (code == CarBookingInteractor.ErrorCode.REQUEST_NOT_SUCCESS)) {
                    getViewState().showMessage(errorMessage);
                } else {
                    getViewState().showAlert(MapView.AlertCode.START_ENGINE_FAILED, MapView.AlertType.TOAST);
                }
            }
        });
    }

    /**
     * Sends the condition and damage photos with the finish request; an empty id is sent when no
     * car is selected. Success clears photos, rate, condition and the abonement flag, stops both
     * timers, shows the rent report, unsubscribes Bluetooth, and flags the negative balance
     * warning so it is shown again.
     */
    private void finishRent() {
        KotlinUtils.log("MapPresenter.finishRent start mSelectedCar == " + mapPresenterKt.getSelectedCar());
        Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_finishrent_sent, "", 0);
        showLoading();

        CarData car = mapPresenterKt.getSelectedCar();
        mCarBookingInteractor.finishRent(car != null ? car.getId() : "",
                mCarCondition,
                new CarBookingInteractor.FinishRentCallback() {

                    @Override
                    public void onSuccess(RentReport rentReport) {
                        Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_finishrent_ok, "", 0);
                        mDamagePhotos.clear();
                        hideLoading();
                        refreshData("finishRent, finishRent.onSuccess");
                        sessionRepository.setIsNeedToShowNegativeBalanceWarning();
                        getViewState().stopDriveTimer();
                        getViewState().stopChronometer();
                        getViewState().showOrderCompleteScreen(rentReport);
                        mSelectedRatePackId = "";
                        mCarCondition = null;
                        mCarBluetoothController.unSubscribe(mBluetoothObserver);
                        isAbonement = false;
                        getViewState().onAfterFinishRent();
                    }

                    @Override
                    public void onFail(CarBookingInteractor.ErrorCode code, String errorMessage) {
                        Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_finishrent_error, errorMessage, 0);
                        hideLoading();
                        if (code == CarBookingInteractor.ErrorCode.RESPONSE_ERROR_MESSAGE
                                || (code == CarBookingInteractor.ErrorCode.REQUEST_NOT_SUCCESS)) {
                            getViewState().showAlert(errorMessage);
                        } else {
                            getViewState().showAlert(MapView.AlertCode.RENT_FINISH_FAILED, MapView.AlertType.DIALOG);
                        }
                    }
                }, mDamagePhotos);
    }

    void onActAccepted() {
        startCarRent();
    }

    /**
     * Keeps the caller's list reference, not a copy, so later clear() calls after park or finish
     * empty that list.
     */
    public void onReportCarProblems(CarCondition carCondition, List<Uri> damagePhotos) {
        mCarCondition = carCondition;
        mDamagePhotos = damagePhotos;
    }

    /**
     * Stores the values the same way as onReportCarProblems, then finishes the rent at once with
     * them.
     */
    void onCancelCarProblemsReport(CarCondition carCondition, List<Uri> damagePhotos) {
        mCarCondition = carCondition;
        mDamagePhotos = damagePhotos;
        finishRent();
    }

    /**
     * source is used only in the log entry; that entry also goes into carLogBuilder.
     */
    public void onCarSelected(CarData car, String source) {
        mapPresenterKt.setSelectedCar(car);
        logCar("MapPresenter.onCarSelected (" + source + ") mSelectedCar = " + mapPresenterKt.getSelectedCar());
    }

    public void onFuelStationSelected(FuelStationData data) {
        mSelectedFuelStation = data;
    }

    /**
     * Undoes what onAttach set up: it cancels pending session work, stops network updates and the
     * refresh timer, and hides loading. The Bluetooth observer stays subscribed until finishRent
     * or onDestroy.
     */
    public void onDetach() {
        sessionRepository.cancelWork();
        mNetworkConnectivityService.unSubscribe(this);
        mRefreshScheduler.stop();
        hideLoading();
    }

    /**
     * Ignored while offline; otherwise refreshes at once, which also restarts the timer.
     */
    public void onRefreshMapClick() {
        if (mNetworkConnectivityService.isConnected()) {
            refreshData("onRefreshMapClick");
        }
    }

    /**
     * Records the time and restarts the timer, so the next automatic refresh is a full
     * mRefreshDelay away. It then starts four independent async loads: zones, places, cars and
     * user data. reason is only logged. Only the user data callbacks clear the map loading
     * indicator.
     */
    public void refreshData(String reason) {
        getViewState().showMapLoading(true);
        mLastRefresh = System.currentTimeMillis();
        mRefreshScheduler.restart();
        refreshZones();
        refreshPlaces();
        refreshCars();
        KotlinUtils.log("MapPresenter.refreshData: refreshUserData from " + reason);
        refreshUserData();
    }

    public void refreshCars() {
        DebugMessages.addLine("MapPresenter.refreshCars start");
        // An empty Specification requests the car list without filters; the list is always sent to
        // the view before any selection logic.
        mCarsRepository.getCars(new CarsRepository.Specification(), new CarsRepository.Callback() {
            @Override
            public void onSuccess(List<CarData> list) {
                DebugMessages.addLine("MapPresenter.refreshCars success, "  + needSelectNearestCar + ", " + !list.isEmpty());

                getViewState().refreshCars(list);

                // При запуске надо выбрать ближайшую машину.
                if (needSelectNearestCar && !list.isEmpty() && sessionRepository.getOrderState() == null) {
                    // Cleared before the location check, so a missing location does not cause a
                    // retry on later refreshes; the camera frames all cars instead.
                    needSelectNearestCar = false;
                    Coordinates location = mLocationService.getLocation();

                    if (location != null) {
                        // 1e9 m is larger than any distance on Earth, so the first car always
                        // replaces it.
                        float minDistance = 1e9f;
                        CarData nearest = null;

                        // With this config off, nearest stays null and the branch below only
                        // focuses the user's location and shows the taxi button.
                        if (configRepository.getSelectNearestCarOnAppStart()) {
                            for(CarData carData : list) {
                                float[] results = new float[3];
                                // results[0] receives the distance in metres; the other two slots
                                // get the bearings, and only the distance is used.
                                Location.distanceBetween(carData.getLat(), carData.getLon(), location.latitude, location.longitude, results);
                                if (results[0] < minDistance) {
                                    minDistance = results[0];
                                    nearest = carData;
                                }
                            }
                        }

                        // Если нашли ближайшую машину и она ближе - чем 50 км - строим туда маршрут.
                        if (nearest != null && minDistance <= 50000) {
                            DebugMessages.addLine("MapPresenter.refreshCars buildRoute");
                            getViewState().selectCar(getBrandingInfo(), nearest);
                            // Beyond 100 m the camera frames the route between user and car;
                            // within 100 m it zooms to street level on the user. For example, a
                            // car 2 km away uses focusRoute, one 60 m away uses focusPoint. The
                            // walking route is requested with focus in both cases and frames the
                            // map again when it arrives.
                            if (minDistance > 100) {
                                mapPresenterKt.focusRoute(location, nearest);
                            } else {
                                getViewState().focusPoint(location, AbstractMapView.ZoomLevel.STREETS);
                            }
                            buildRouteToCar(nearest, true);
                        } else {
                            DebugMessages.addLine("MapPresenter.refreshCars location");
                            getViewState().showTaxiButton(true);
                            getViewState().focusPoint(location, AbstractMapView.ZoomLevel.STREETS);
                        }
                    } else {
                        DebugMessages.addLine("MapPresenter.refreshCars focusCarArea");
                        focusCarsArea(list);
                    }
                }
            }
            @Override
            public void onDataNotAvailable() {
                DebugMessages.addLine("MapPresenter.refreshCars fail");
            }
            // Two or more cars are framed together; a single car gets street-level focus. It is
            // only called after the non-empty check, so get(0) always has an element.
            private void focusCarsArea(List<CarData> carData) {
                List<Coordinates> coordinatesList = new ArrayList<>();
                for (int i = 0; i < carData.size(); i++) {
                    coordinatesList.add(new Coordinates(carData.get(i).getLat(), carData.get(i).getLon()));
                }
                if (coordinatesList.size() > 1) {
                    getViewState().focusInitial(coordinatesList);
                } else {
                    getViewState().focusPoint(coordinatesList.get(0), AbstractMapView.ZoomLevel.STREETS);
                }
            }
        });
    }

    /**
     * Requires a selected car; the result goes straight to the caller's callback.
     */
    public void inspect(CarBookingInteractor.InspectCallback inspectCallback) {
        mCarBookingInteractor.inspect(mapPresenterKt.getSelectedCar().getId(), inspectCallback);
    }

    /**
     * Does nothing without a current location. On success it draws the walking route and, when
     * focus is set, frames the route's origin and destination. Failures are silent.
     */
    private void buildRouteToCar(CarData car, boolean focus) {
        Coordinates coordinate = mLocationService.getLocation();
        if (coordinate != null) {
            mMapService.getRoute(coordinate, new Coordinates(car.getLat(), car.getLon()), new MapService.Callback<Route>() {
                @Override
                public void onSuccess(Route route) {
                    getViewState().showWalkRoute(route);
                    if (focus) {
                        ArrayList<Coordinates> list = new ArrayList<>();
                        list.add(route.getOrigin());
                        list.add(route.getDestination());
                        getViewState().focusArea(list);
                    }
                }
                @Override
                public void onDataNotAvailable() {
                }
            });
        }
    }

    /**
     * Drive zones load on their own. Rent-end zones are drawn only after both the allowed and the
     * forbidden lists arrive, because the view takes them in one call. If either request fails,
     * the rent-end zones shown earlier stay unchanged.
     */
    void refreshZones() {
        mZonesRepository.getDriveZones(new ZonesRepository.Callback() {
            @Override
            public void onSuccess(List<Zone> data) {
                getViewState().refreshDriveZones(data);
            }
            @Override
            public void onDataNotAvailable() {
            }
        });
        mZonesRepository.getRentEndZones(new ZonesRepository.Callback() {
            @Override
            public void onSuccess(List<Zone> rentEndZones) {
                mZonesRepository.getRentEndForbiddenZones(new ZonesRepository.Callback() {
                    @Override
                    public void onSuccess(List<Zone> rentEndForbiddenZones) {
                        getViewState().refreshRentEndZones(rentEndZones, rentEndForbiddenZones);
                    }
                    @Override
                    public void onDataNotAvailable() {
                    }
                });
            }
            @Override
            public void onDataNotAvailable() {
            }
        });
    }

    /**
     * Places are shown only with beta functions on; otherwise an empty list is sent, which
     * replaces any places already shown.
     */
    void refreshPlaces() {
        mPlacesRepository.getPlaces(new PlacesRepository.Specification(), new PlacesRepository.Callback() {
            @Override
            public void onSuccess(List<Place> data) {
                if(userSettingsRepository.isBetaFunctionsEnabled()) {
                    getViewState().refreshPlaces(data);
                } else {
                    getViewState().refreshPlaces(new ArrayList<>());
                }
            }
            @Override
            public void onDataNotAvailable() {
            }
        });
    }

    /**
     * Each run of the task refreshes only when connected; refreshData restarts the scheduler
     * itself.
     */
    void scheduleRefresh() {
        mRefreshScheduler.schedule(mRefreshDelay, () -> {
            if (mNetworkConnectivityService.isConnected()) {
                refreshData("scheduleRefresh, schedule.execute");
            }
        });
    }

    /**
     * Returns early when branding info is missing. Every nested branch then does the same thing,
     * whether or not the tapped car is the order's car: select it, log it, show it, and draw a
     * walking route without refocusing.
     */
    public void onCarMarkerClick(CarData carData) {
        if(getBrandingInfo() == null) {
            KotlinUtils.logException(new MapPresenter.MissingBrandingInfoException());
            return;
        }
        if (sessionRepository.getUserData() != null) {
            if (sessionRepository.getUserData().getOrder() != null) {
                if(sessionRepository.getUserData().getOrder().getCar() != null) {
                    if (carData.getId().equals(sessionRepository.getUserData().getOrder().getCar().getId())) {
                        mapPresenterKt.setSelectedCar(carData);
                        logCar("MapPresenter.onCarMarkerClick mSelectedCar = " + mapPresenterKt.getSelectedCar());
                        getViewState().selectCar(getBrandingInfo(), carData);
                        buildRouteToCar(carData, false);
                    } else {
                        mapPresenterKt.setSelectedCar(carData);
                        logCar("MapPresenter.onCarMarkerClick mSelectedCar = " + mapPresenterKt.getSelectedCar());
                        getViewState().selectCar(getBrandingInfo(), carData);
                        buildRouteToCar(carData, false);
                    }
                } else {
                    mapPresenterKt.setSelectedCar(carData);
                    logCar("MapPresenter.onCarMarkerClick mSelectedCar = " + mapPresenterKt.getSelectedCar());
                    getViewState().selectCar(getBrandingInfo(), carData);
                    buildRouteToCar(carData, false);
                }
            } else {
                mapPresenterKt.setSelectedCar(carData);
                logCar("MapPresenter.onCarMarkerClick mSelectedCar = " + mapPresenterKt.getSelectedCar());
                getViewState().selectCar(getBrandingInfo(), carData);
                buildRouteToCar(carData, false);
            }
        } else {
            mapPresenterKt.setSelectedCar(carData);
            logCar("MapPresenter.onCarMarkerClick mSelectedCar = " + mapPresenterKt.getSelectedCar());
            getViewState().selectCar(getBrandingInfo(), carData);
            buildRouteToCar(carData, false);
        }
    }

    /**
     * Selecting a fuel station needs a logged-in user; otherwise login is shown.
     */
    public void onFuelStationMarkerClick(FuelStationData data) {
        if (!sessionRepository.isLoggedIn()) {
            redirectToLogin();
        } else {
            mSelectedFuelStation = data;
            getViewState().selectFuelStation(mSelectedFuelStation);
        }
    }

    /**
     * Called once from onFirstViewAttach. A null or empty list disables the fuel stations button
     * instead of drawing markers.
     */
    private void OnFuelStation() {
        mFuelStationRepository.getFuelstation(new FuelStationRepository.Callback() {
            @Override
            public void onSuccess(List<FuelStationData> data) {
                if(data == null || data.isEmpty()) {
                    getViewState().disableFuelStationsButton();
                } else {
                    getViewState().refreshFuelStation(data);
                }
            }
            @Override
            public void onDataNotAvailable() {
            }
        });
    }

    /**
     * Logs out, then shows the login screen.
     */
    public void onLogoutClick() {
        mLogoutUseCase.logout();
        redirectToLogin();
    }

    public void showAimeeChatPopup(FragmentActivity activity) {
        class DownloadHtml extends AsyncTask<Void, Void, String> {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    String filename = "chat.html";
                    String html = WebClient.getDefault(activity).executeHttpRequestToServer("/chat/webview/html", false, null, null).body().string();
                    OutputStreamWriter osw = new OutputStreamWriter(activity.openFileOutput(filename, Context.MODE_PRIVATE));
                    osw.write(html);
                    osw.close();
                    String url = "file://" + activity.getFilesDir().getAbsolutePath() + "/" + filename;
                    ShowUrlService.showUrl(activity, url);
                } catch (Exception e) {
                    Log.e("lanvavex", e.toString());
                }
                return null;
            }
        }
        try {
            new DownloadHtml().execute();
        } catch (Exception e) {
            Log.e("lanvavex", e.toString());
        }
    }

    private void showLoading() {
        getViewState().showLoading(true);
    }

    private void hideLoading() {
        getViewState().showLoading(false);
    }

    /**
     * Success refetches user data so balance-based UI updates. A null error message falls back to
     * the generic failure toast.
     */
    public void onPayDebtClick() {
        Analytics.INSTANCE.event(Analytics.AnalyticsEvent.bankcards_debt_sent, "", 0);
        mPayDebtUseCase.execute(new PayDebtUseCase.Callback() {
            @Override
            public void onSuccess() {
                KotlinUtils.log("MapPresenter.onPayDebtClick: refreshUserData");
                refreshUserData();
                getViewState().showAlert(MapView.AlertCode.PAY_DEBT_SUCCESS, MapView.AlertType.TOAST);
            }

            @Override
            public void onError(String errorMessage) {
                if (errorMessage != null) {
                    getViewState().showAlert(errorMessage);
                } else {
                    getViewState().showAlert(MapView.AlertCode.PAY_DEBT_FAIL, MapView.AlertType.TOAST);
                }
            }
        });
    }

    /**
     * On reconnect, the timer is rescheduled only when there is no manual refresh button, and a
     * refresh runs at once if the last one is older than mRefreshDelay. For example, reconnecting
     * 90 s after a refresh gives 90000 > 60000 and refreshes; with mLastRefresh still 0 it always
     * refreshes. A disconnect stops the timer.
     */
    @Override
    public void onNetworkStateChange(boolean isConnected) {
        getViewState().showNetworkState(isConnected);
        if (isConnected) {
            if (!configRepository.getShowRefreshButton()){
            scheduleRefresh();
            }
            if (System.currentTimeMillis() > mLastRefresh + mRefreshDelay) {
                refreshData("onNetworkStateChange");
            }
        } else {
            mRefreshScheduler.stop();
        }
    }

    /**
     * The controller opens or closes the car; outcomes come back through mBluetoothObserver.
     */
    public void onBluetoothButtonClick() {
        mCarBluetoothController.openCloseCar();
    }

    /**
     * Subscribes the observer once permission is granted, so the controller can report states and
     * errors again.
     */
    public void onBluetoothPermissionGranted() {
        mCarBluetoothController.subscribe(mBluetoothObserver);
    }

    /**
     * Inner class so each callback can reach the presenter's getViewState().
     */
    class AttachBankCardCallback implements AttachBankCardUseCase.Callback {
        @Override
        public void onUriReceived(String uri) {
            getViewState().showAttachCardScreen(uri);
        }

        @Override
        public void onComplete() {
            getViewState().attachCardSuccess();
        }

        @Override
        public void onLoggedOut() {
            getViewState().showLoginScreen();
        }
    }

    /**
     * The stored zoom is read back in onAttach and onNewUserData when an order's car is shown.
     */
    public void saveZoom(double zoom) {
        userSettingsRepository.setUserZoomLevel(zoom);
    }

    public void onMyLocationClick() {
        Log.e("POINT_MAP", "CLICK");
        Coordinates location = mLocationService.getLocation();
        if(location != null) {
            getViewState().focusPoint(location, AbstractMapView.ZoomLevel.BUILDINGS);
        }
    }

    public void onLoginClick() {
        redirectToLogin();
    }

    /**
     * Grows with every logCar call until a MissingCarException takes its text and replaces it with
     * a new builder.
     */
    private StringBuilder carLogBuilder = new StringBuilder();

    private void logCar(String message) {
        KotlinUtils.log(message);
        carLogBuilder.append(message).append(";\n");
    }

    public CarData getSelectedCar() {
        return mapPresenterKt.getSelectedCar();
    }

    public void onCallTaxiClick() {
    }

    /**
     * Both blocks read getUserData with a null check. Without user data the personal label is
     * shown.
     */
    public void displayTariffsLabel() {
        // The drawer offers the corporate tariff when the user has at least one allowed
        // organization.
        if (sessionRepository != null && sessionRepository.getUserData() != null && !sessionRepository.getUserData().getAllowedOrganizations().isEmpty()) {
            getViewState().showCorporateTariffInDrawer();
        } else {
            getViewState().hideTariffLabels();
        }


        // The card label follows the current organization: none, or no user data, means the
        // personal tariff.
        if (sessionRepository.getUserData() == null || sessionRepository.getUserData().getCurrentOrganization() == null) {
            getViewState().switchToPersonalTariffLabel();
            getViewState().showCorporateTariffInCard(false);
        } else {
            getViewState().switchToCorporateTariffLabel();
            getViewState().showCorporateTariffInCard(true);
        }
    }

    /**
     * If the user is already corporate, only the label is updated. Otherwise it switches to the
     * first allowed organization; with none allowed nothing happens. The request runs on the io
     * scheduler and results are handled on the main thread.
     */
    public void switchToCorporateTariff() {
        if (sessionRepository.getUserData().getCurrentOrganization() != null) {
            getViewState().switchToCorporateTariffLabel();
            return;
        }

        if (!sessionRepository.getUserData().getAllowedOrganizations().isEmpty()) {
            String orgId = sessionRepository.getUserData().getAllowedOrganizations().get(0).getId();
            restApi.switchTariff(orgId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(res -> {
                        if (res instanceof BackendServiceKt.Result.Success) {
                            BackendServiceKt.Result.Success<SwitchTariffResponse> response = (BackendServiceKt.Result.Success) res;

                            String message = response.getResponse().getResponseData().getMessage();
                            // The current organization is copied from the response even when
                            // isSuccess is false, while the labels change only on success.
                            sessionRepository.getUserData().setCurrentOrganization(response.getResponse().getUser().getCurrentOrganization());

                            if (response.getResponse().getResponseData().isSuccess()) {
                                getViewState().switchToCorporateTariffLabel();
                                getViewState().showCorporateTariffInCard(true);
                            }
                            getViewState().showMessage(message);
                        } else if (res instanceof BackendServiceKt.Result.Error) {
                            String message = ((BackendServiceKt.Result.Error) res).getMessage();
                            getViewState().showMessage(message);
                        }
                    }, error -> getViewState().showMessage(error.getMessage()));
        }
    }

    /**
     * An empty organization id requests the personal tariff. If the user is already personal, only
     * the label is updated.
     */
    public void switchToPersonalTariff() {
        if (sessionRepository.getUserData().getCurrentOrganization() == null) {
            getViewState().switchToPersonalTariffLabel();
            return;
        }

        restApi.switchTariff("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    if (res instanceof BackendServiceKt.Result.Success) {
                        BackendServiceKt.Result.Success<SwitchTariffResponse> response = (BackendServiceKt.Result.Success) res;

                        String message = response.getResponse().getResponseData().getMessage();
                        // The local organization is cleared on any Success result, before
                        // isSuccess is checked; the labels change only when isSuccess is true.
                        sessionRepository.getUserData().setCurrentOrganization(null);

                        if (response.getResponse().getResponseData().isSuccess()) {
                            getViewState().switchToPersonalTariffLabel();
                            getViewState().showCorporateTariffInCard(false);
                        }
                        getViewState().showMessage(message);
                    } else if (res instanceof BackendServiceKt.Result.Error) {
                        String message = ((BackendServiceKt.Result.Error) res).getMessage();
                        getViewState().showMessage(message);
                    }
                }, error -> getViewState().showMessage(error.getMessage()));
    }

    /**
     * Shows a loading dialog that every outcome hides. A Success result refreshes the map and sets
     * the button from the returned user's insurance flag, then shows the server message.
     */
    public void switchInsurance() {
        getViewState().showLoadingDialog(true);
        restApi.switchInsurance().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    if (res instanceof BackendServiceKt.Result.Success) {
                        refreshData("MapPresenter.switchInsurance refreshData");
                        BackendServiceKt.Result.Success<SwitchInsuranceResponse> response = (BackendServiceKt.Result.Success) res;

                        String message = response.getResponse().getResponseData().userMessage;
                        boolean isInsuranceEnable = response.getResponse().getUserData().isInsuranceEnabled();

                        getViewState().switchInsuranceButton(isInsuranceEnable);
                        getViewState().showLoadingDialog(false);
                        getViewState().showMessage(message);
                    } else if (res instanceof BackendServiceKt.Result.Error) {
                        getViewState().showLoadingDialog(false);
                        String message = ((BackendServiceKt.Result.Error) res).getMessage();
                        getViewState().showMessage(message);
                    }
                }, error -> {
                    getViewState().showLoadingDialog(false);
                    getViewState().showMessage(error.getMessage());
                });
    }

    /**
     * Requires a selected car; the current location goes with the request. The map refreshes only
     * when the response reports success, and the server message is shown either way.
     */
    public void buyTicket(String ticketId) {
        getViewState().showLoadingDialog(true);
        restApi.buyTicket(mapPresenterKt.getSelectedCar().getId(), ticketId, mLocationService.getLocation())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    if (res instanceof BackendServiceKt.Result.Success) {
                        getViewState().showLoadingDialog(false);
                        BackendServiceKt.Result.Success<BuyTicketResponse> response = (BackendServiceKt.Result.Success) res;

                        String message = response.getResponse().getResponseData().getMessage();
                        if (response.getResponse().getResponseData().isSuccess()) {
                            refreshData("MapPresenter.buyTicket refreshData");

                        }
                        getViewState().showMessage(message);
                    } else if (res instanceof BackendServiceKt.Result.Error) {
                        getViewState().showLoadingDialog(false);
                        String message = ((BackendServiceKt.Result.Error) res).getMessage();
                        getViewState().showMessage(message);
                    }
                }, error -> {
                    getViewState().showLoadingDialog(false);
                    getViewState().showMessage(error.getMessage());
                });

    }
}
