/*
 * Declares the calls the map presenter makes on its screen, every one returning void.
 * MapView$$State implements the same methods and routes each call to the attached views. Four
 * nested annotations group the int codes that some methods take: control state, confirmation kind,
 * alert type and alert message.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.MvpView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import online.lanvavex.app.DataModels.CarData;
import online.lanvavex.app.DataModels.Coordinates;
import online.lanvavex.app.DataModels.FuelStationData;
import online.lanvavex.app.DataModels.Global;
import online.lanvavex.app.DataModels.MagicButton;
import online.lanvavex.app.DataModels.OrderData;
import online.lanvavex.app.DataModels.Place;
import online.lanvavex.app.DataModels.RentReport;
import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.DataModels.Zone;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.presentation.presenter.MapPresenterKt;
import online.lanvavex.app.widgets.map.AbstractMapView;
import online.lanvavex.app.widgets.map.model.Route;

/**
 * Extending MvpView lets Moxy attach instances to a presenter. Because MapView$$State implements
 * this interface, any method added here needs a matching method and command there before the code
 * compiles.
 */
public interface MapView extends MvpView {

    /**
     * SOURCE retention drops the annotation at compile time, and nothing in the code checks the
     * value. Any int compiles, so callers must keep to the codes 0 to 5 listed here.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ControlStateCode {
        /**
         * The constants are implicitly public static final fields of the annotation type and are
         * read as ControlStateCode.PREVIEW and so on.
         */
        int PREVIEW = 0;
        int FREE = 1;
        int BOOK = 2;
        int DRIVE = 3;
        int PARK = 4;
        int INSPECT = 5;
    }

    /**
     * Codes 0 to 4, used for the first argument of showConfirmDialog.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ConfirmCode {
        int BOOK_THE_CAR = 0;
        int OPEN_CAR = 1;
        int PARK_CAR = 2;
        int FINISH_RENT = 3;
        int FINISH_BOOK = 4;
    }

    /**
     * Codes 0 and 1, used for the alertType argument of showAlert(int, int).
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface AlertType {
        int DIALOG = 0;
        int TOAST = 1;
    }

    /**
     * Codes 0 to 12, used for the messageCode argument of showAlert(int, int). Like the other
     * annotations, it places no limit on the value at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface AlertCode {
        int RENT_FINISH_FAILED = 0;
        int BOOK_FAILED = 1;
        int CAR_NOT_SELECTED = 2;
        int UNEXPECTED_ORDER_STATE = 3;
        int START_RENT_FAILED = 4;
        int PARK_CAR_SUCCESS = 5;
        int PARK_CAR_FAILED = 6;
        int BEEP_HORN_FAILED = 7;
        int BEEP_HORN_SUCCESS = 8;
        int PAY_DEBT_SUCCESS = 9;
        int PAY_DEBT_FAIL = 10;
        int START_ENGINE_SUCCESS = 11;
        int START_ENGINE_FAILED = 12;
    }
    void showLoginScreen();

    void refreshUserData(UserData userData);

    void setupBrandingInfo(BrandingInfo brandingInfo);

    void showNegativeBalanceWarning();

    void showPenaltyDialog();

    void showRefreshButton(boolean isNeedShow);

    void showNetworkState(boolean isConnected);

    void hideFreeBookTimer(OrderData orderData);

    /**
     * Only the first parameter is annotated. bluetoothState and freeBookMinutes accept any int.
     */
    void showConfirmDialog(@ConfirmCode int confirmMessageCode, int bluetoothState, int freeBookMinutes);

    void updateCarFuelInfo(CarData carData);

    void disableNavigationMenu();

    void showRefuelingScreen();

    void showTaxiButton(boolean isNeedShow);

    void setBluetoothControlState(@ControlStateCode int state);

    void showCarConditionDialog();

    void showCarBluetoothError(int errorCode);

    void requestBluetoothPermission();

    void requestEnableLocation();

    void showAlert(@AlertCode int messageCode, @AlertType int alertType);

    /**
     * Overload taking free text. Its queued form is a separate command class from the int
     * overload.
     */
    void showAlert(String message);

    void showCheckDocumentsDialog(CarData carData, String supportPhoneNumber, String telegramContact);

    void showNoCardsAlert(String message, String paymentUri);

    void showAttachCardScreen(String paymentPageUri);

    void attachCardSuccess();

    void showMapLoading(boolean isLoading);

    void showPersonalAccountPage(String personalAccountUrl);

    void showLoading(boolean isNeedShow);

    void showTechMenu(boolean isNeedShow);

    void hideQrCodeButton();

    void showQrCodeButton();

    void showQrReader();

    void disableFuelStationsButton();

    void redrawRateData(BrandingInfo brandingInfo, CarData car);

    void selectCar(BrandingInfo brandingInfo, CarData car);

    /**
     * Overload with a zoom flag. It is routed through its own command class, separate from the
     * two-argument version.
     */
    void selectCar(BrandingInfo brandingInfo, CarData car, boolean zoom);

    void selectFuelStation(FuelStationData fuelStationData);

    void showFreeBookTimer(OrderData orderData);

    void showOverrun(OrderData order, BrandingInfo brandingInfo);

    void hideOverrun(BrandingInfo brandingInfo);

    void showOrderCompleteScreen(RentReport rentReport);

    void showRatePickDialog();

    void showMessage(String message);

    void enableBetaFunctions(boolean isEnabled);

    void refreshCars(List<CarData> cars);

    void refreshPlaces(List<Place> markers);

    void refreshDriveZones(List<Zone> zones);

    void refreshRentEndZones(List<Zone> rentEndZones, List<Zone> forbiddenZones);

    void refreshFuelStation(List<FuelStationData> zones);

    void showWalkRoute(Route route);

    void focusArea(List<Coordinates> coordinates);

    void focusInitial(List<Coordinates> coordinates);

    void focusRoute(List<Coordinates> coordinates);

    void focusPoint(Coordinates coordinates, AbstractMapView.ZoomLevel zoomLevel);

    void setMapZoom(float userMapZoomLevel);

    void showCarsWithFilters(List<String> cars);

    void logBook(String id);

    void stopTimer();

    void stopDriveTimer();

    void stopChronometer();

    void setMapConfig(List<MapPresenterKt.City> cities, Global global, ConfigRepository configRepository);

    void setSelectedCar(CarData selectedCar);

    void showUrl(String url, Function0<Unit> onDismiss);

    void showCorporateTariffInDrawer();

    void showCorporateTariffInCard(boolean show);

    void hideTariffLabels();

    void switchToCorporateTariffLabel();

    void switchToPersonalTariffLabel();

    void showDebtDialog();

    void showPinScreen(String pin);

    void onAfterFinishRent();

    void onAfterStartRent();

    void switchInsuranceButton(boolean isEnabled);

    void showLoadingDialog(boolean isNeedShow);

    void displayInfoButton(MagicButton magicButton);

    void hideInfoButton();

    void lockDrawer();

    void unlockDrawer();
}
