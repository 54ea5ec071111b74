package online.lanvavex.app.Activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import java.util.List;

import online.lanvavex.app.Analytics;
import online.lanvavex.app.DataModels.CarData;
import online.lanvavex.app.DataModels.CarDataToCarModelMapper;
import online.lanvavex.app.DataModels.Coordinates;
import online.lanvavex.app.DataModels.FuelStationData;
import online.lanvavex.app.DataModels.OrderData;
import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.R;
import online.lanvavex.app.RateSelector.RateSelectDialogFragment;
import online.lanvavex.app.ServerConnectors.CarImageCache;
import online.lanvavex.app.Utils;
import online.lanvavex.app.carRejection.RejectCarDialog;
import online.lanvavex.app.data.repository.OrderState;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.presentation.activity.CarReportDialogFragment;
import online.lanvavex.app.presentation.presenter.MapPresenter;
import online.lanvavex.app.presentation.view.MapView;
import online.lanvavex.app.utils.KotlinUtils;
import online.lanvavex.app.widgets.CarCard.CarCardModel;
import online.lanvavex.app.widgets.CarCard.CarCardView;
import online.lanvavex.app.widgets.LicencePlate;
import online.lanvavex.app.widgets.map.AbstractMapView;

/**
 * Map screen that shows the selected car or fuel station in one of two bottom sheets and the
 * user's profile figures in the navigation drawer; the presenter drives it through the MapView
 * callbacks.
 */
public class MapActivity extends BaseLanvavexActivity implements MapView,
        NavigationView.OnNavigationItemSelectedListener, CarReportDialogFragment.CarReportInteractionListener, RateSelectDialogFragment.InteractionListener, RejectCarDialog.OnStartRentListener, RateSelectDialogFragment.OnBuyTicketListener {
    public MapPresenter mapPresenter;
    public BottomSheetBehavior bottomSheetBehavior;
    private FuelStationData _SelectedFuelStation = null;
    private ImageView mapRefresh = null;
    public SessionRepository sessionRepository;
    public ImageView mMapButtonNavigation;
    public Button _ButtonBookTheCar = null;
    private Button _ButtonOpenCloseCar = null;
    private TextView _TextViewPartnerName = null;
    private TextView mCarInfoTransmission;
    private Button _ButtonBeepHorn = null;
    private ImageView _ImageCar = null;
    public NestedScrollView _BottomSheet = null;
    public NestedScrollView _BottomSheetFuelStation = null;
    private TextView _CarInfoTextCarModel = null;
    private TextView mCarInfoColor;
    private TextView mNameFuelStation = null;
    private TextView mTypeFuelStation = null;
    private TextView mAddressFuelStation = null;
    private TextView _TextBonuses = null;
    private TextView _TextRides = null;
    private TextView _TextRun = null;
    private TextView _TextUserName = null;
    private TextView _TextPromoCode = null;
    private LicencePlate _LicencePlateFragment = null;

    //region Widget Classes
    public AbstractMapView mMapViewWidget;
    public CarCardView carCardView;
    //endregion

    public BrandingInfo mBrandingInfo;
    public MapActivityKt mapActivityKt;

    private Handler handler;

    public boolean _IsRentCar;

    CarData currentCar;

    private String bonus;

    /**
     * Shows or hides the busy state of the map refresh button; the button is disabled while
     * loading so a second refresh cannot be started.
     */
    @Override
    public void showMapLoading(boolean isLoading) {
        if (isLoading) {
            // глушим кнопку
            mapRefresh.setEnabled(false);

            // код - крутилка
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh_button);
            mapRefresh.startAnimation(anim);
            mapRefresh.setAlpha(0.5f);
        } else {
            // запускаем кнопку
            mapRefresh.setEnabled(true);

            //код - убираем крутилку
            Animation anim = mapRefresh.getAnimation();
            // getAnimation() returns null when no animation was ever started, so cancel only when
            // one is present.
            if (anim != null) {
                anim.cancel();
            }
            // Clearing as well as cancelling detaches the animation from the view, so the icon
            // stops rotating and keeps its normal orientation.
            mapRefresh.clearAnimation();
            mapRefresh.setAlpha(1f);
        }
    }

    /**
     * Shortcut for a selection that did not come from a tap, which gives it the CURRENT zoom level
     * in the full overload.
     */
    @Override
    public void selectCar(BrandingInfo brandingInfo, CarData carData) {
        selectCar(brandingInfo, carData, false);
    }

    /**
     * Fills the car bottom sheet for carData, binds its buttons, and brings the sheet up if it is
     * hidden. The fuel station sheet is always hidden first, so only one sheet shows at a time.
     */
    @Override
    public void selectCar(BrandingInfo brandingInfo, CarData carData, boolean isClick) {


        if (this.getResources().getBoolean(R.bool.is_any_time)) {
            mapPresenter.displayTariffsLabel();
        }

        if (_IsRentCar) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(_BottomSheetFuelStation);
            behavior.setHideable(true);
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        BottomSheetBehavior behaviorFuel = BottomSheetBehavior.from(_BottomSheetFuelStation);
        behaviorFuel.setHideable(true);
        behaviorFuel.setState(BottomSheetBehavior.STATE_HIDDEN);

        // The presenter is told about the car before the card is built, because the name and image
        // below are read back through getSelectedCar().
        mapPresenter.onCarSelected(carData, "selectCar");

        // read userData from sessionRepotory
        UserData userData = sessionRepository.getUserData();
        CarCardModel carCardModel;
        // A card built from the user's order (with its state and ticket) is used only when the
        // user has an order for this same car; in every other case the card is built from the bare
        // car data.
        if (null != userData && sessionRepository.getOrderState() != null) {
            if (null != userData.getOrder()) {
                // Assumes an order always carries a car with a non-null id; a null id here throws.
                if (userData.getOrder().getCar().getId().equals(carData.getId())) {
                    carCardModel = CarDataToCarModelMapper.Companion_2.map(userData.getOrder(), brandingInfo, userData.getOrder().getState(), userData.getCarTicket(), userData);
                } else {
                    carCardModel = CarDataToCarModelMapper.Companion_2.map(carData, brandingInfo, sessionRepository.getUserData());
                }
            } else {
                carCardModel = CarDataToCarModelMapper.Companion_2.map(carData, brandingInfo, sessionRepository.getUserData());
            }
        } else {
            carCardModel = CarDataToCarModelMapper.Companion_2.map(carData, brandingInfo, sessionRepository.getUserData());
        }
        carCardView.setState(carCardModel);
        carCardView.setSessionRepository(mapPresenter.sessionRepository);

        mMapViewWidget.removeWalkRoute();


        _ButtonBookTheCar.setOnClickListener(v -> {
            Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_book_tap, "", 0);

            showConfirmDialog(0, 0, 0);
        });


        _ButtonOpenCloseCar.setOnClickListener(v -> mapPresenter.onOpenCloseCarClick());
        _ButtonBeepHorn.setOnClickListener(v -> mapPresenter.onBeepHornClick(getResources().getBoolean(R.bool.use_refueling)));

        String carName = mapPresenter.getSelectedCar().getBrand() + " " + mapPresenter.getSelectedCar().getModel();
        String color = carData.getColor();
        // A colour may arrive as the literal text "null"; it counts as no colour, the same as an
        // empty string.
        if (!carData.getColor().equals("null") && !carData.getColor().isEmpty()) {
            // The colour is looked up as a string resource, e.g. "Red " becomes colorname_red.
            // When no such resource exists the raw value is kept. The translated text is written
            // back into carData itself.
            int resId = Utils.getResId("colorname_" + color.trim().toLowerCase(), R.string.class);
            if (resId > 0)
                carData.setColor(getResources().getString(resId));
        } else {
            carData.setColor("");
        }

        // Transmission code "2" shows AT and "1" shows MT. Any other code leaves the previous
        // car's label in place.
        if (carData.getTransmissionType().equals("2")) { // Автомат
            mCarInfoTransmission.setText("AT");
        } else if (carData.getTransmissionType().equals("1")) { // Механика
            mCarInfoTransmission.setText("MT");
        }

        if (this.getResources().getBoolean(R.bool.uppercaseCarModel))
            _CarInfoTextCarModel.setText(carName.toUpperCase());
        else
            _CarInfoTextCarModel.setText(carName);

        if (!mapPresenter.getSelectedCar().getColor().equals("null") && !mapPresenter.getSelectedCar().getColor().isEmpty()) {
            mCarInfoColor.setVisibility(View.GONE);
        } else {
            mCarInfoColor.setVisibility(View.GONE);
        }

        CarImageCache.setCarImage(mapPresenter.getSelectedCar().getModelImageId(), _ImageCar);
        _TextViewPartnerName.setText(carData.getPartnerName());
        redrawRateData(brandingInfo, carData);

        // A latitude of -90 is treated as no known position, so tapping the image does not refocus
        // the map.
        _ImageCar.setOnClickListener(l -> {
            if (carData.getLat() != -90)
                mMapViewWidget.focusPoint(new Coordinates(carData.getLat(), carData.getLon()), AbstractMapView.ZoomLevel.STREETS);
        });

        updateCarFuelInfo(carData);

        // Recorded only after the car views are filled, so currentCar always refers to the car now
        // on screen.
        currentCar = carData;

        if (null != _LicencePlateFragment) {
            _LicencePlateFragment.setCarNumber(carData.getRegNumber());

            // The plate view is hidden for an empty number but is never shown again here, so after
            // one car without a number it stays hidden for later cars.
            if (carData.getRegNumber().isEmpty())
                _LicencePlateFragment.setVisibility(View.GONE);
        }


        // Address of Car
        geocodeAddressOfCar(carData);


        // The route button targets the selected car when the order is in Book state or when there
        // is no order. Otherwise it targets the selected fuel station, and with neither it just
        // opens the navigation apps.
        _BottomSheet.findViewById(R.id.build_route_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasOrder = sessionRepository.getOrderState() == OrderState.Book;
                Intent intentGoogle;
                Intent intentYandexNavi;
                Intent intentYandexMaps;
                if (mapPresenter.getSelectedCar() != null && (hasOrder || !sessionRepository.hasOrder())) {
                    intentGoogle = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr=" + mapPresenter.getSelectedCar().getLat() + "," + mapPresenter.getSelectedCar().getLon()));
                    intentYandexNavi = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
                    intentYandexNavi.setPackage("ru.yandex.yandexnavi");
                    intentYandexNavi.putExtra("lat_to", mapPresenter.getSelectedCar().getLat());
                    intentYandexNavi.putExtra("lon_to", mapPresenter.getSelectedCar().getLon());
                    intentYandexMaps = new Intent("ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP");
                    intentYandexMaps.setPackage("ru.yandex.yandexmaps");
                    intentYandexMaps.putExtra("lat_to", mapPresenter.getSelectedCar().getLat());
                    intentYandexMaps.putExtra("lon_to", mapPresenter.getSelectedCar().getLon());
                } else if (_SelectedFuelStation != null) {
                    intentGoogle = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr=" + _SelectedFuelStation.lat + "," + _SelectedFuelStation.lon));
                    intentYandexNavi = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
                    intentYandexNavi.setPackage("ru.yandex.yandexnavi");
                    intentYandexNavi.putExtra("lat_to", _SelectedFuelStation.lat);
                    intentYandexNavi.putExtra("lon_to", _SelectedFuelStation.lon);
                    intentYandexMaps = new Intent("ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP");
                    intentYandexMaps.setPackage("ru.yandex.yandexmaps");
                    intentYandexMaps.putExtra("lat_to", _SelectedFuelStation.lat);
                    intentYandexMaps.putExtra("lon_to", _SelectedFuelStation.lon);
                } else {
                    intentGoogle = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps"));
                    intentYandexNavi = createYandexNavIntent(new Intent(Intent.ACTION_MAIN), "ru.yandex.yandexnavi");
                    intentYandexMaps = createYandexNavIntent(new Intent(Intent.ACTION_MAIN), "ru.yandex.yandexmaps");
                }

                // Offer a chooser of navigation apps
                Intent choiceIntent = Intent.createChooser(intentGoogle, getString(R.string.navigator_chooser_title));
                // The two Yandex intents are offered as extra chooser entries beside whatever
                // handles the Google Maps link.
                choiceIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentYandexNavi, intentYandexMaps});
                startActivity(choiceIntent);
            }

            // Resolves the launcher activity of packageName and returns an explicit launch intent
            // for it. If the package has no launcher activity, the given intent comes back with
            // only its package and category set.
            private Intent createYandexNavIntent(Intent intent, String packageName) {
                intent.setPackage(packageName);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, 0);
                if (!infos.isEmpty()) {
                    // When several launcher activities match, the first one returned by the
                    // package manager is used.
                    ActivityInfo info = infos.get(0).activityInfo;
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.setPackage(packageName);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(new ComponentName(info.packageName, info.name));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                return intent;
            }
        });

        List<OrderData> orders;
        // While the user has any order, the car sheet cannot be swiped away; with none it may be
        // hidden.
        if (userData != null && (orders = userData.orders) != null && orders.size() != 0) {
            bottomSheetBehavior.setHideable(false);
        } else {
            bottomSheetBehavior.setHideable(true);
        }

        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            // The sheet is expanded after a 200 ms delay, not at once, which gives the sheet time
            // to settle after the setHideable and content changes above before it animates.
            handler.postDelayed(() -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED), 200);
        }

        mMapButtonNavigation.setVisibility(View.GONE);

        // Computed but not passed to anything in this method.
        AbstractMapView.ZoomLevel zoomLevel;
        if (isClick) {
            zoomLevel = AbstractMapView.ZoomLevel.STREETS;
        } else {
            zoomLevel = AbstractMapView.ZoomLevel.CURRENT;
        }

        mapActivityKt.refreshToolbarTitle();
    }

    /**
     * Shows the fuel station sheet for fuelStationData and hides the car sheet. The station is
     * kept for the route buttons, which use it only when no car route applies.
     */
    @Override
    public void selectFuelStation(FuelStationData fuelStationData) {
        //set data for this mFuelStation
        _SelectedFuelStation = fuelStationData;
        if (_IsRentCar) {
            // The car sheet must be made hideable before STATE_HIDDEN can take effect; otherwise
            // the hide is not applied.
            bottomSheetBehavior.setHideable(true);
            if (bottomSheetBehavior.isHideable())
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            mMapButtonNavigation.setVisibility(View.GONE);
        }

        mNameFuelStation.setText(fuelStationData.name);
        mTypeFuelStation.setText(getString(R.string.fuel_station));
        mAddressFuelStation.setText(fuelStationData.address);

        // Same target rules as the car route button: the selected car still wins over this station
        // when the order is in Book state or there is no order.
        _BottomSheetFuelStation.findViewById(R.id.build_route_fuel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasOrder = sessionRepository.getOrderState() == OrderState.Book;
                Intent intentGoogle;
                Intent intentYandexNavi;
                Intent intentYandexMaps;
                if (mapPresenter.getSelectedCar() != null && (hasOrder || !sessionRepository.hasOrder())) {
                    intentGoogle = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr=" + mapPresenter.getSelectedCar().getLat() + "," + mapPresenter.getSelectedCar().getLon()));
                    intentYandexNavi = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
                    intentYandexNavi.setPackage("ru.yandex.yandexnavi");
                    intentYandexNavi.putExtra("lat_to", mapPresenter.getSelectedCar().getLat());
                    intentYandexNavi.putExtra("lon_to", mapPresenter.getSelectedCar().getLon());
                    intentYandexMaps = new Intent("ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP");
                    intentYandexMaps.setPackage("ru.yandex.yandexmaps");
                    intentYandexMaps.putExtra("lat_to", mapPresenter.getSelectedCar().getLat());
                    intentYandexMaps.putExtra("lon_to", mapPresenter.getSelectedCar().getLon());
                } else if (_SelectedFuelStation != null) {
                    intentGoogle = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr=" + _SelectedFuelStation.lat + "," + _SelectedFuelStation.lon));
                    intentYandexNavi = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
                    intentYandexNavi.setPackage("ru.yandex.yandexnavi");
                    intentYandexNavi.putExtra("lat_to", _SelectedFuelStation.lat);
                    intentYandexNavi.putExtra("lon_to", _SelectedFuelStation.lon);
                    intentYandexMaps = new Intent("ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP");
                    intentYandexMaps.setPackage("ru.yandex.yandexmaps");
                    intentYandexMaps.putExtra("lat_to", _SelectedFuelStation.lat);
                    intentYandexMaps.putExtra("lon_to", _SelectedFuelStation.lon);
                } else {
                    intentGoogle = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps"));
                    intentYandexNavi = createYandexNavIntent(new Intent(Intent.ACTION_MAIN), "ru.yandex.yandexnavi");
                    intentYandexMaps = createYandexNavIntent(new Intent(Intent.ACTION_MAIN), "ru.yandex.yandexmaps");
                }

                // Offer a chooser of navigation apps
                Intent choiceIntent = Intent.createChooser(intentGoogle, getString(R.string.navigator_chooser_title));
                choiceIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentYandexNavi, intentYandexMaps});
                startActivity(choiceIntent);
            }

            private Intent createYandexNavIntent(Intent intent, String packageName) {
                intent.setPackage(packageName);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, 0);
                if (!infos.isEmpty()) {
                    ActivityInfo info = infos.get(0).activityInfo;
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.setPackage(packageName);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(new ComponentName(info.packageName, info.name));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                return intent;
            }
        });

        // The sheet is set to collapsed, not expanded, so the map stays visible around the
        // station.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(_BottomSheetFuelStation);
        behavior.setHideable(true);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);


    }

    //region Model Changes

    @Override
    public void refreshUserData(UserData userData) {
        // A null user locks the drawer and leaves the profile fields showing their previous
        // values.
        KotlinUtils.log("MapActivity.refreshUserData");
        if (userData != null) {
            unlockDrawer();
        } else {
            lockDrawer();
            return;
        }

        _TextUserName.setText(userData.name);

        // When the patronymic is hidden, only a name of exactly three words is shortened, e.g. "A
        // B C" becomes "A C". Names of any other length are shown unchanged.
        if (!getResources().getBoolean(R.bool.is_show_otchestvo)) {
            String[] name = userData.name.split(" ");
            if (name.length == 3) {
                _TextUserName.setText(name[0] + " " + name[2]);
            }
        }
        // The resource flag chooses a bare balance; otherwise the branding currency symbol is
        // appended, falling back to the bonus symbol when there is no branding or the symbol is
        // empty.
        if (getResources().getBoolean(R.bool.doNotAppendCurrencySymbolToBonuses)) { //не показывать значек валюты после баланаса
            _TextBonuses.setText(userData.customersBalance);
        } else {
            // Kept only in this branch, so bonus is not updated when the currency symbol is turned
            // off.
            bonus = userData.customersBalance;

            if (mBrandingInfo != null) {
                if (!mBrandingInfo.getI18n().getCurrencySymbol().isEmpty()) {
                    _TextBonuses.setText(userData.customersBalance + " " + mBrandingInfo.getI18n().getCurrencySymbol());
                } else
                    _TextBonuses.setText(userData.customersBalance + " " + getString(R.string.bonuses_symbol));
            } else
                _TextBonuses.setText(userData.customersBalance + " " + getString(R.string.bonuses_symbol));
        }

        // Rides and mileage views may be absent from the layout, and their values may be null. In
        // either case the view keeps its previous text.
        if (null != _TextRides) {
            Integer ridesCount = userData.ridesCount;
            if (null != ridesCount) {
                _TextRides.setText(String.valueOf(ridesCount));
            }
        }

        if (null != _TextRun) {
            Integer totalRun = userData.totalRun;
            if (null != totalRun) {
                _TextRun.setText(String.valueOf(totalRun));
            }
        }
        _TextPromoCode.setText(userData.promoCode);
    }

    //endregion
}
