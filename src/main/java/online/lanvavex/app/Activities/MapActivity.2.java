package online.lanvavex.app.Activities;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.subjects.PublishSubject;
import java.util.List;

import kotlin.Unit;

import online.lanvavex.app.Analytics;
import online.lanvavex.app.Constants;
import online.lanvavex.app.DataModels.CarData;
import online.lanvavex.app.DataModels.FuelStationData;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.Preferences;
import online.lanvavex.app.R;
import online.lanvavex.app.RateSelector.RateSelectDialogFragment;
import online.lanvavex.app.ServerConnectors.CarPerMinuteRateFetcher;
import online.lanvavex.app.ShowUrlService;
import online.lanvavex.app.carRejection.RejectCarDialog;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.ObjectInspect;
import online.lanvavex.app.data.repository.OrderState;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.presentation.activity.CarReportDialogFragment;
import online.lanvavex.app.presentation.di.Injector;
import online.lanvavex.app.presentation.presenter.MapPresenter;
import online.lanvavex.app.presentation.view.MapView;
import online.lanvavex.app.tellAboutProblemDialog.TellAboutProblemDialog;
import online.lanvavex.app.utils.KotlinUtils;
import online.lanvavex.app.widgets.CarCard.CarCardView;
import online.lanvavex.app.widgets.DialogAndroidAlert;
import online.lanvavex.app.widgets.DialogMapsChooser;
import online.lanvavex.app.widgets.FuelIndicator;
import online.lanvavex.app.widgets.map.AbstractMapView;

/**
 * Главная Активити приложения, реализующая MapView
 */
public class MapActivity
  extends BaseLanvavexActivity
  implements MapView,
  NavigationView.OnNavigationItemSelectedListener,
  CarReportDialogFragment.CarReportInteractionListener,
  RateSelectDialogFragment.InteractionListener,
  RejectCarDialog.OnStartRentListener,
  RateSelectDialogFragment.OnBuyTicketListener
{
  public static MapActivity mapActivity;
  public  BottomSheetBehavior bottomSheetBehavior;

  public  MapPresenter mapPresenter;
  public  SessionRepository sessionRepository;
  public  AnalyticAggregator mAnalyticAggregator;
  private Typeface fontRobotoLight;
  private Typeface fontRobotoMedium;
  private TextView textViewPersonalTariff;
  private TextView textViewCorporateTariff;

  private View viewPersonalTariffLine;
  private View viewCorporateTariffLine;

  private ConstraintLayout tariffsContainer;

  private SharedPreferences mSharedPreferencesInstance;

  public CarCardView carCardView;
  private ImageView drawerBackground;
  private ImageView drawerMenuButton;
  private Button functionalSquareButton;
  private ImageView imageViewInfoButton;
  private ImageView imageViewInsuranceButton;
  public BrandingInfo mBrandingInfo;
  private CardView mCallTaxiCard;
  private TextView mCarInfoColor;
  private TextView mCarInfoTransmission;
  private ActionBarDrawerToggle mDrawerToggle;
  private CountDownTimer mFreeBookCountDownTimer;
  private ViewGroup mMainViewContainer;
  public ImageView mMapButtonNavigation;
  public AbstractMapView mMapViewWidget;
  private TextView mOverrunText;
  private Button mapQrButton;
  private FuelStationData _SelectedFuelStation = null;
  private ImageView mapRefresh = null;
  private ImageView _ButtonFuelstation = null;
  public Button _ButtonBookTheCar = null;
  private Button _ButtonOpenCloseCar = null;
  private TextView _TextViewPartnerName = null;
  private Button _ButtonFinishRent = null;
  private Button _ButtonBeepHorn = null;
  private ImageView _ImageCar = null;
  public NestedScrollView _BottomSheet = null;
  public NestedScrollView _BottomSheetFuelStation = null;
  private TextView _CarInfoTextCarModel = null;
  private TextView mCarInfoTextAddress = null;
  private TextView mNameFuelStation = null;
  private TextView mTypeFuelStation = null;
  private TextView mAddressFuelStation = null;
  private CarPerMinuteRateFetcher _CarPerMinuteRateFetcher = null;
  public ImageView mMyLocationButton = null;
  public LinearLayout _LayoutRentButtons = null;
  private TextView _TextRate = null;
  private TextView _TextRateComment = null;
  private TextView _TextRateMeasure = null;
  private LinearLayout _LayoutRates = null;
  private FuelIndicator mFuelIndicator = null;
  private LinearLayout _LayoutUnderRate = null;
  public DrawerLayout _DrawerLayout = null;
  private Toolbar _ToolBar = null;
  private RelativeLayout _IndicatorLoadData = null;
  public PublishSubject<ObjectInspect> subject;
  private BehaviorRelay<Unit> mapReady;
  public MapActivityKt mapActivityKt;
  public boolean _IsRentCar;
  CarData currentCar;

  //---------------------------------------------------------------------------------------------------
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The static reference is set before super.onCreate so code reached during base-class setup
    // can already see this instance; it keeps pointing at the last created activity.
    mapActivity = this;

    super.onCreate(savedInstanceState);
    // If the base activity decides to abort (for example it has already redirected), nothing below
    // runs, so no view, presenter or map is set up for this instance.
    if (shouldAbort())
      return;
    // The MVP delegate is created here but only attached once the map reports ready, so the
    // presenter can't call view methods before the map widget exists.
    getMvpDelegate().onCreate(savedInstanceState);
    subject = PublishSubject.create();

    mSharedPreferencesInstance = getApplicationContext()
      .getSharedPreferences("Prefs", MODE_PRIVATE);

    Preferences.INSTANCE.setFirstRun(false);

    mAnalyticAggregator = Injector
      .getInstance()
      .provideApplicationComponent()
      .getAnalyticAggregator();

    fontRobotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
    fontRobotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");


    sessionRepository = Injector.getInstance()
      .provideSessionComponent()
      .getSessionRepository();

    setContentView(R.layout.navigation_drawer);
    _BottomSheet = findViewById(R.id.bottomSheet);
    // Which car card layout gets inflated into the bottom sheet depends on a resource flag. Views
    // looked up later must exist in the chosen layout.
    if (getResources().getBoolean(R.bool.new_car_card)) {
      getLayoutInflater()
              .inflate(R.layout.car_bottom_sheet_layout_new, _BottomSheet, true);
    } else {
      getLayoutInflater()
              .inflate(R.layout.car_bottom_sheet_layout, _BottomSheet, true);
    }

    mMainViewContainer = findViewById(R.id.activity_map);
    _ToolBar = findViewById(ru.maturcar.app.R.id.toolBar);

    setSupportActionBar(_ToolBar);

    getSupportActionBar().setDisplayShowTitleEnabled(false);

    //noinspection ConstantConditions
    _ToolBar.setOnClickListener(v -> mapPresenter.onToolbarClick());

    _DrawerLayout = findViewById(R.id.drawer_layout);
    // Установка цвета фона боковой панели при открытии (в том числе и при растягивании)
    if (getResources().getBoolean(R.bool.navDrawerScrimAccent)) {
      int backgroundColor = ContextCompat.getColor(this, R.color.colorAccent);
      // 153 out of 255 is an alpha of 60%.
      backgroundColor = ColorUtils.setAlphaComponent(backgroundColor, 153); // 60% alpha
      _DrawerLayout.setScrimColor(backgroundColor);
    }

    mDrawerToggle =
      new ActionBarDrawerToggle(this,
        _DrawerLayout,
        _ToolBar,
        R.string.navigation_drawer_open,
        R.string.navigation_drawer_close);

    _DrawerLayout.addDrawerListener(mDrawerToggle);

    _IndicatorLoadData = findViewById(R.id.bacground_load_fuelstation);

    drawerBackground = findViewById(R.id.bacground_menu_image);
    if (getResources().getBoolean(R.bool.is_background_image)) {
      drawerBackground.setVisibility(View.VISIBLE);
    }

    initDrawerAndToolBar();

    _TextRate = findViewById(R.id.rate_text);
    _TextRateComment = findViewById(R.id.textRateComment);
    _TextRateMeasure = findViewById(R.id.textRateMeasure);

    mFuelIndicator = findViewById(R.id.layoutFuel);
    _LayoutRates = findViewById(R.id.rate_layout);

    _LayoutUnderRate = findViewById(R.id.layoutUnderRate);

    _ButtonFinishRent = findViewById(R.id.buttonFinishRent);
    _ButtonBookTheCar = findViewById(R.id.buttonBookTheCar);
    _ButtonOpenCloseCar = findViewById(R.id.buttonOpenCloseCar);
    _ButtonBeepHorn = findViewById(R.id.buttonBeepHorn);
    _TextViewPartnerName = findViewById(R.id.partner_name);

    _TextViewPartnerName.setTypeface(Typeface.DEFAULT_BOLD);

    _LayoutRentButtons = findViewById(R.id.layoutRentButtons);

    ImageView _ButtonZoomIn = findViewById(R.id.buttonZoomIn);
    _ButtonZoomIn.setOnClickListener(v -> {
      mMapViewWidget.zoomIn();
    });

    ImageView _ButtonZoomOut = findViewById(R.id.buttonZoomOut);
    _ButtonZoomOut.setOnClickListener(v -> {
      mMapViewWidget.zoomOut();
    });

    mMapButtonNavigation = findViewById(R.id.button_navigation);
    mMapButtonNavigation.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        boolean hasBookedOrder = false;
        if (sessionRepository.getOrderState() == OrderState.Book) {
          hasBookedOrder = true;
        }

        Intent intentMapGoogle  = null;
        Intent intentNaviYandex = null;
        Intent intentMapsYandex = null;

        // A route goes to the selected car only if it is booked or there is no order at all.
        // Otherwise the selected fuel station is used. With neither, the map apps are simply
        // opened.
        if (mapPresenter.getSelectedCar() != null && (hasBookedOrder || !sessionRepository.hasOrder())) {
          String uri =
            "http://maps.google.com/maps?daddr="
              + mapPresenter.getSelectedCar().getLat()
              + ","
              + mapPresenter.getSelectedCar().getLon();
          intentMapGoogle = new Intent(android.content.Intent.ACTION_VIEW,
            Uri.parse(uri));

          intentNaviYandex = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
          intentNaviYandex.setPackage("ru.yandex.yandexnavi");
          intentNaviYandex.putExtra("lat_to", mapPresenter.getSelectedCar().getLat());
          intentNaviYandex.putExtra("lon_to", mapPresenter.getSelectedCar().getLon());

          intentMapsYandex = new Intent("ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP");
          intentMapsYandex.setPackage("ru.yandex.yandexmaps");
          intentMapsYandex.putExtra("lat_to", mapPresenter.getSelectedCar().getLat());
          intentMapsYandex.putExtra("lon_to", mapPresenter.getSelectedCar().getLon());
        } else if (_SelectedFuelStation != null) {
          String uri =
            "http://maps.google.com/maps?daddr="
              + _SelectedFuelStation.lat
              + ","
              + _SelectedFuelStation.lon;
          intentMapGoogle = new Intent(android.content.Intent.ACTION_VIEW,
            Uri.parse(uri));

          intentNaviYandex = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
          intentNaviYandex.setPackage("ru.yandex.yandexnavi");
          intentNaviYandex.putExtra("lat_to", _SelectedFuelStation.lat);
          intentNaviYandex.putExtra("lon_to", _SelectedFuelStation.lon);

          intentMapsYandex = new Intent("ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP");
          intentMapsYandex.setPackage("ru.yandex.yandexmaps");
          intentMapsYandex.putExtra("lat_to", _SelectedFuelStation.lat);
          intentMapsYandex.putExtra("lon_to", _SelectedFuelStation.lon);

        } else {
          intentMapGoogle = new Intent(android.content.Intent.ACTION_VIEW,
            Uri.parse("http://maps.google.com/maps"));
          intentNaviYandex = createYandexNavIntent(new Intent(Intent.ACTION_MAIN),
                                                   "ru.yandex.yandexnavi");
          intentMapsYandex = createYandexNavIntent(new Intent(Intent.ACTION_MAIN),
                                                   "ru.yandex.yandexmaps");
        }

        // Google Maps is the chooser's main target, and both Yandex apps are added as extra
        // entries.
        Intent chooserIntent = Intent.createChooser(intentMapGoogle,
                                                    getString(R.string.navigator_chooser_title));

        Intent[] initialIntents = { intentNaviYandex, intentMapsYandex };
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);

        startActivity(chooserIntent);
      }

      // This resolves the launcher activity of the given package. If it is not installed, the
      // plain intent is returned unchanged, so the chooser entry may not resolve.
      private Intent createYandexNavIntent(Intent mIntent, String NavName)
      {
        mIntent.setPackage(NavName);

        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> apps;
        apps = getPackageManager().queryIntentActivities(mIntent, 0);

        if (!apps.isEmpty()) {
          ActivityInfo activity = apps.get(0).activityInfo;

          Intent i = new Intent(Intent.ACTION_MAIN);
          i.setPackage(NavName);
          i.addCategory(Intent.CATEGORY_LAUNCHER);

          ComponentName name = new ComponentName(activity.packageName, activity.name);
          i.setComponent(name);

          i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          return i;
        } else {
          return mIntent;
        }
      }
    });
    _CarPerMinuteRateFetcher = new CarPerMinuteRateFetcher(this);

    _CarInfoTextCarModel = findViewById(ru.maturcar.app.R.id.vehicleNameTextView);

    mCarInfoColor = findViewById(R.id.car_color_text);
    mCarInfoColor.setTypeface(Typeface.DEFAULT_BOLD);
    mCarInfoTransmission = findViewById(R.id.car_transmission);
    mCarInfoTransmission.setTypeface(Typeface.DEFAULT_BOLD);
    ((TextView) findViewById(R.id.distance)).setTypeface(Typeface.DEFAULT_BOLD);

    mCarInfoTextAddress = findViewById(R.id.car_address);
    mOverrunText = findViewById(R.id.overrun);

    _ImageCar = findViewById(ru.maturcar.app.R.id.carImage);

    mNameFuelStation = findViewById(R.id.fuel_station_name_text);
    mTypeFuelStation = findViewById(R.id.fuel_station_type_text);
    mAddressFuelStation = findViewById(R.id.fuel_station_addres_text);

    mapRefresh = findViewById(R.id.mapRefresh);
    mapRefresh.setOnClickListener(v -> {
      Analytics.INSTANCE.event(Analytics.AnalyticsEvent.map_refresh_tap, "", 0);
      mapPresenter.onRefreshMapClick();
    });

    _ButtonFuelstation = findViewById(R.id.button_fuelstation);
    mMyLocationButton = findViewById(R.id.button_stub_my_location);
    mapQrButton = findViewById(ru.maturcar.app.R.id.mapQrButton);
    // The tariff switcher is wired only when the drawer icon is shown and the is_any_time flag is
    // set. drawerMenuButton is looked up only inside this branch.
    if (getResources().getBoolean(R.bool.showNavigationDrawerIcon)) {
      drawerMenuButton = findViewById(R.id.image_view_open_drawer_menu);
      if (getResources().getBoolean(R.bool.is_any_time)) {
        textViewCorporateTariff = findViewById(R.id.corporateTariff);
        textViewPersonalTariff = findViewById(R.id.personalTariff);

        viewPersonalTariffLine = findViewById(R.id.personalTariffLine);
        viewCorporateTariffLine = findViewById(R.id.corporateTariffLine);

        tariffsContainer = findViewById(R.id.layoutTariffsContainer);

        tariffsContainer.setVisibility(View.VISIBLE);
        drawerMenuButton.setVisibility(View.VISIBLE);

        textViewCorporateTariff.setOnClickListener(v -> mapPresenter.switchToCorporateTariff());
        textViewPersonalTariff.setOnClickListener(v -> mapPresenter.switchToPersonalTariff());
      }


      drawerMenuButton.setOnClickListener(v -> {
          _DrawerLayout.openDrawer(Gravity.LEFT);
      });
    }
    imageViewInsuranceButton = findViewById(ru.maturcar.app.R.id.insuranceImage);
    imageViewInfoButton = findViewById(R.id.button_info);
    imageViewInsuranceButton.setOnClickListener(v -> {
      // The raw 5 is compared against the state, which is BottomSheetBehavior.STATE_HIDDEN. When
      // not renting, an open car sheet is closed and the selection cleared before the insurance
      // dialog appears.
      if ( bottomSheetBehavior.isHideable() && (bottomSheetBehavior.getState() != 5)) {
        if (!_IsRentCar) {
          _BottomSheet.scrollTo(0,0);
          mapPresenter.onCarSelected(null, "setOnInsuranceClickListener");
          bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
      }

      // The dialog text offers the opposite of the current insurance setting; confirming calls
      // switchInsurance.
      String message = sessionRepository.getUserData().isInsuranceEnabled() ?
          getString(R.string.disable_insurance_message)
                       : getString(R.string.enable_insurance_message);

      DialogAndroidAlert.Companion.getDialogAlertAndroid(
          message, getString(R.string.yes), getString(R.string.no),
          new DialogAndroidAlert.DelegateDialogAndroid() {
            @Override
            public void onSuccess()
            {
              mapPresenter.switchInsurance();
            }

            @Override
            public void onCancel()
            {}
          }).show(getSupportFragmentManager(), "insuranceDialog");
    });

    // The new car card is used when the config asks for car view version 4, when beta functions
    // are on, or when the user's access level contains "technician" (compared in lower case);
    // otherwise the older bottom sheet layout is shown. The access level is read only when user
    // data is not null.
    if ( (mapPresenter.configRepository.getAndroidCarViewVersion() == 4) ||
         mapPresenter.userSettingsRepository.isBetaFunctionsEnabled() ||
         ((mapPresenter.sessionRepository.getUserData() != null) &&
          (mapPresenter.sessionRepository.getUserData().accessLevel.toLowerCase().contains("technician")))) {
      carCardView = findViewById(R.id.carCardViewTest);
      carCardView.setRestApi(mapPresenter.restApi);

      if (getResources().getBoolean(R.bool.use_square_functional_button)) {
        functionalSquareButton = findViewById(R.id.functionalSquareButton);
        carCardView.setSquareButton(functionalSquareButton);
      }

      carCardView.setScanQrCodeCallback(() -> {
        findViewById(ru.maturcar.app.R.id.mapQrButton).callOnClick();
        KotlinUtils.log("ON scan qr code clicked");
        return Unit.INSTANCE;
      });

      carCardView.setReserveCallback((s) -> {
        KotlinUtils.log("ON RESERVE BUTTON clicked");
        long durationSeconds = 0;

        // The free booking time comes from user data first and from branding settings second. It
        // stays 0 when neither is available. The seconds are turned into whole minutes, for
        // example 900 s becomes 15 min.
        if (mapPresenter.sessionRepository.getUserData().getFreeBookSeconds() != null) {
          durationSeconds = mapPresenter.sessionRepository.getUserData().getFreeBookSeconds();
        } else if (mBrandingInfo != null && mBrandingInfo.getSettings() != null) {
          durationSeconds = (int) mBrandingInfo.getSettings().getFreeBookSeconds();
        }
        // A null rate id becomes an empty string, so selectRate always receives a non-null value.
        if (s == null) {
          s = "";
        }
        mapPresenter.selectRate(s);
        showConfirmDialog(0, 0, (int) durationSeconds/60);
        return Unit.INSTANCE;
      });

      carCardView.setGetDirectionPressed(() -> {
        KotlinUtils.log("ON RESERVE BUTTON clicked");

        boolean hasBookedOrder = sessionRepository.getOrderState() == OrderState.Book;

        Intent intentMapGoogle = null;
        Intent intentNavYandex = null;
        Intent intentMapsYandex = null;

        if (mapPresenter.getSelectedCar() != null && (hasBookedOrder || !sessionRepository.hasOrder())) {
          String uri =
            "http://maps.google.com/maps?daddr="
              + mapPresenter.getSelectedCar().getLat()
              + ","
              + mapPresenter.getSelectedCar().getLon();
          intentMapGoogle = new Intent(android.content.Intent.ACTION_VIEW,
            Uri.parse(uri));

          intentNavYandex = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
          intentNavYandex.setPackage("ru.yandex.yandexnavi");
          intentNavYandex.putExtra("lat_to", mapPresenter.getSelectedCar().getLat());
          intentNavYandex.putExtra("lon_to", mapPresenter.getSelectedCar().getLon());

          intentMapsYandex = new Intent("ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP");
          intentMapsYandex.setPackage("ru.yandex.yandexmaps");
          intentMapsYandex.putExtra("lat_to", mapPresenter.getSelectedCar().getLat());
          intentMapsYandex.putExtra("lon_to", mapPresenter.getSelectedCar().getLon());
        } else if (_SelectedFuelStation != null) {
          String uri =
            "http://maps.google.com/maps?daddr="
              + _SelectedFuelStation.lat
              + ","
              + _SelectedFuelStation.lon;
          intentMapGoogle = new Intent(android.content.Intent.ACTION_VIEW,
            Uri.parse(uri));

          intentNavYandex = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
          intentNavYandex.setPackage("ru.yandex.yandexnavi");
          intentNavYandex.putExtra("lat_to", _SelectedFuelStation.lat);
          intentNavYandex.putExtra("lon_to", _SelectedFuelStation.lon);

          intentMapsYandex = new Intent("ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP");
          intentMapsYandex.setPackage("ru.yandex.yandexmaps");
          intentMapsYandex.putExtra("lat_to", _SelectedFuelStation.lat);
          intentMapsYandex.putExtra("lon_to", _SelectedFuelStation.lon);

        } else {
          intentMapGoogle = new Intent(android.content.Intent.ACTION_VIEW,
            Uri.parse("http://maps.google.com/maps"));
          intentNavYandex = createYandexNavIntent(new Intent(Intent.ACTION_MAIN),
                                                  "ru.yandex.yandexnavi");
          intentMapsYandex = createYandexNavIntent(new Intent(Intent.ACTION_MAIN),
                                                   "ru.yandex.yandexmaps");
        }

        // The Google intent is pinned to the Google Maps package, so it opens that app directly
        // rather than any handler for the URL.
        intentMapGoogle.setPackage("com.google.android.apps.maps");

        if (getResources().getBoolean(R.bool.use_custom_maps_chooser)) {
          Intent customChooserIntent = Intent.createChooser(intentMapsYandex,
                                                            getString(R.string.navigator_chooser_title));
          Intent[] customInitialIntents = { intentNavYandex };
          customChooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, customInitialIntents);

          List<ApplicationInfo> packages;
          // The custom maps dialog appears only if some installed package name contains
          // "yandexnavi" or "yandexmaps". Otherwise Google Maps is started directly.
          packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
          boolean navApplicationIsFound = false;
          for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.contains("yandexnavi") ||
                packageInfo.packageName.contains("yandexmaps")) {
              navApplicationIsFound = true;
              break;
            }
          }

          if (!navApplicationIsFound) {
            startActivity(intentMapGoogle);
          } else {
            DialogMapsChooser.Companion.getDialog(intentMapGoogle, customChooserIntent)
              .show(getSupportFragmentManager(), DialogMapsChooser.class.getSimpleName());
          }
        } else {

          Intent chooserIntent = Intent.createChooser(intentMapGoogle,
            getString(R.string.navigator_chooser_title));

          Intent[] initialIntents = {intentNavYandex, intentMapsYandex};
          chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);

          startActivity(chooserIntent);
        }
        return Unit.INSTANCE;
      });
      carCardView.setLockUnlockPressed(() -> {
        mapPresenter.onLockUnlockClick();
        return Unit.INSTANCE;
      });

      carCardView.setUnlockPressed(() -> {
        mapPresenter.onOpenCloseCarClick();
        return Unit.INSTANCE;
      });
      carCardView.setLockPressed(() -> {
        mapPresenter.onOpenCloseCarClick();
        return Unit.INSTANCE;
      });
      carCardView.setCancelBookPressed(() -> {
          // Any running free-booking countdown is stopped and cleared before the cancel
          // confirmation is shown.
          if (mFreeBookCountDownTimer != null) {
            mFreeBookCountDownTimer.cancel();
            mFreeBookCountDownTimer = null;
          }
        showConfirmDialog(4, 0, 0);
        return Unit.INSTANCE;
      });

      carCardView.setFinishPressed(() -> {
        // The result of this chain is not used. It throws if the user has no order or car at this
        // point.
        mapPresenter.sessionRepository.getUserData().getOrder().getCar().getModelType();
        showConfirmDialog(3, 0, 0);
        return Unit.INSTANCE;
      });

      carCardView.setBeepHornPressed(() -> {
        mapPresenter.onBeepHornClick(false);
        return Unit.INSTANCE;
      });

      carCardView.setOnRefuelPressed(() -> {
        mapPresenter.onBeepHornClick(true);
        return Unit.INSTANCE;
      });

      carCardView.setTellAboutProblemPressed(() -> {
        TellAboutProblemDialog tellAboutProblemDialog = TellAboutProblemDialog.Companion.newInstance();
        tellAboutProblemDialog.setOnSendButtonPressed((conditionType, bitmapList) -> {
          mapPresenter.sendCarPhotos(conditionType, bitmapList);

          return Unit.INSTANCE;
        });

        tellAboutProblemDialog.show(getSupportFragmentManager(), "tell_about_problem");
        return Unit.INSTANCE;
      });

      carCardView.setOnActPressed(() -> {
        ShowUrlService.showUrl(this, Constants.getServerUrl() + "/profile/act");
        return Unit.INSTANCE;
      });

      carCardView.setOnTariffInfoPressed((s, s2) -> {
        String url = Constants.getServerUrl() + "/api/rates/html";
        // Query parameters are appended in this order: rate id, then rate pack id, then car id.
        // The URL is extended only when each value is present.
        if (s != null) {
          url += "?rateId=" + s;
        }
        if (s2 != null) {
          url += "?ratePackId=" + s2;
        }
        if (currentCar != null) {
          url += "&carId=" + currentCar.getId();
        }
        ShowUrlService.showUrl(this, url);
        return Unit.INSTANCE;
      });

      carCardView.setOnChangePeekHeight((h) -> {
        // The card reports its peek height in dp, and it is converted to pixels for the behavior.
        bottomSheetBehavior.setPeekHeight(KotlinUtils.dpToPx(this, h));

        return Unit.INSTANCE;
      });

      carCardView.setOnWarmUpClicked(() -> {
        mapPresenter.onWarpUpClick();
        return Unit.INSTANCE;
      });
      carCardView.setOnChangeTariffPressed(() -> {
        RateSelectDialogFragment.newInstance(false)
                .show(getSupportFragmentManager(), "RateSelectDialogFragmentTag");

        return Unit.INSTANCE;
      });

      carCardView.setOnTariffPressed((ratePackId) -> {
        DialogAndroidAlert.Companion.getDialogAlertAndroid(
                getResources().getString(R.string.buy_tariff_message),
                getResources().getString(R.string.ok),
                getResources().getString(R.string.no),
                new DialogAndroidAlert.DelegateDialogAndroid() {
                  @Override
                  public void onSuccess()
                  {
                    mapPresenter.buyTicket(ratePackId);

                  }

                  @Override
                  public void onCancel()
                  {}
                }).show(getSupportFragmentManager(), "changeTariffDialog");
        return Unit.INSTANCE;
      });

      carCardView.setOnFinishSetState(() -> {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        return Unit.INSTANCE;
      });

      carCardView.setVisibility(View.VISIBLE);
      // From here on bottomSheetBehavior is bound to the car card view instead of _BottomSheet, so
      // every later state change and peek height refers to the card.
      bottomSheetBehavior = BottomSheetBehavior.from(carCardView);
      _BottomSheet.setVisibility(View.GONE);
    } else {
      carCardView = findViewById(R.id.carCardViewTest);
      carCardView.setVisibility(View.GONE);
      // In the legacy branch the behavior wraps _BottomSheet. The square functional button is
      // never looked up here, which is why onSlide checks it for null.
      bottomSheetBehavior = BottomSheetBehavior.from(_BottomSheet);
      _BottomSheet.setVisibility(View.VISIBLE);
    }

    _BottomSheetFuelStation = findViewById(R.id.bottomSheet_FuelStation);

    // Both sheets start hidden. The hideable flag must be set first, because setting STATE_HIDDEN
    // on a sheet that can't hide is not allowed.
    bottomSheetBehavior.setHideable(true);
    if (bottomSheetBehavior.isHideable()) {
      bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    BottomSheetBehavior bottomSheetBehaviorFuelStation = BottomSheetBehavior.from(
      _BottomSheetFuelStation);
    bottomSheetBehaviorFuelStation.addBottomSheetCallback(
      new BottomSheetBehavior.BottomSheetCallback()
      {
        @Override
        public void onStateChanged(
          @NonNull
            View bottomSheet, int newState)
        {
          // While a rent is active the car sheet must stay on screen. Hiding the fuel station
          // sheet therefore makes the car sheet non-hideable and expands it again.
          if (_IsRentCar && (newState == BottomSheetBehavior.STATE_HIDDEN)) {
            bottomSheetBehavior.setHideable(false);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
          } else if ((mapPresenter.getSelectedCar() == null) &&
            (newState == BottomSheetBehavior.STATE_HIDDEN)) {
            mMapButtonNavigation.setVisibility(View.GONE);
            _SelectedFuelStation = null;
          }
          // Once a rent is active the navigation button and the remembered fuel station are
          // cleared as soon as the fuel sheet starts settling, so routes aren't built to a stale
          // station.
          if (newState == BottomSheetBehavior.STATE_SETTLING && _IsRentCar) {
            mMapButtonNavigation.setVisibility(View.GONE);
            _SelectedFuelStation = null;
          }
        }

        @Override
        public void onSlide(
          @NonNull
            View bottomSheet, float slideOffset)
        {}
      });
    bottomSheetBehaviorFuelStation.setHideable(true);
    if (bottomSheetBehaviorFuelStation.isHideable()) {
      bottomSheetBehaviorFuelStation.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    // The filters button's visibility follows the presenter flag, but its click listener is
    // attached either way.
    if (!mapPresenter.isAllowShowingFiltersButton()) {
      findViewById(R.id.button_filters).setVisibility(View.GONE);
    } else {
      findViewById(R.id.button_filters).setVisibility(View.VISIBLE);
    }

    findViewById(R.id.button_filters).setOnClickListener(v ->
      CarFilterFragment.Companion.newInstance().show(getSupportFragmentManager(), "carFilter"));
    bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
    {
      @Override
      public void onStateChanged(
        @NonNull
          View view,
        int newState)
      {
        // Hiding the car sheet deselects the car, drops the walking route and resets the map
        // padding to 0 so map controls aren't offset for a sheet that is gone.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
          mMapButtonNavigation.setVisibility(View.GONE);
          mapPresenter.onCarSelected(null, "bottomSheetBehavior");

          mMapViewWidget.removeWalkRoute();
          mMapViewWidget.setPadding(0);
        } else if (   (newState == BottomSheetBehavior.STATE_COLLAPSED)
                   && getResources().getBoolean(R.bool.is_any_time)) {
            // The extra 20 px keep map content clear of the sheet edge. For example, a peek height
            // of 300 px gives a padding of 320.
            mMapViewWidget.setPadding(bottomSheetBehavior.getPeekHeight() + 20);
        } else if (   (newState == BottomSheetBehavior.STATE_EXPANDED)
                   && getResources().getBoolean(R.bool.is_any_time)) {
          mMapViewWidget.setPadding(view.getHeight() + 20);

          if (getResources().getBoolean(R.bool.use_square_functional_button) &&
                  ((mapPresenter.configRepository.getAndroidCarViewVersion() == 4))) {
            // setDuration(0) makes the square button jump straight to its full own height below,
            // without animation, when the card is fully expanded.
            functionalSquareButton.animate().setDuration(0).translationY(
                    functionalSquareButton.getHeight());
          }
        }
      }

      @Override
      public void onSlide(
        @NonNull
          View bottomSheet, float slideOffset)
      {
        if (getResources().getBoolean(R.bool.use_square_functional_button)) {
          if (functionalSquareButton == null) {
            return;
          }
          // The slide offset is negative between hidden and collapsed, so its absolute value is
          // used. The button moves down by that fraction of its height; for example, at 0.5 with a
          // 120 px button it moves 60 px.
          float or = slideOffset < 0 ? -slideOffset : slideOffset;

          if (0f <= or && or <= 1f) {
            functionalSquareButton.animate().setDuration(0).translationY(
                    or * functionalSquareButton.getHeight());
          }
        }
      }
    });

    mCallTaxiCard = findViewById(R.id.taxi_call_card);
    final AppCompatImageButton taxiButton = findViewById(R.id.taxi_button);
    final AppCompatImageButton allCarsharingButton = findViewById(R.id.all_carsharing_button);

    taxiButton.setOnClickListener(v -> {
      mapPresenter.onCallTaxiClick();

      Intent intentTaxi;
      String packageName = "com.taxsee.taxsee";
      // If the taxi app has no launch intent, its store page is opened instead. Otherwise an order
      // is started through the app's own action.
      if (getPackageManager().getLaunchIntentForPackage(packageName) == null) {
        // Не установлен
        intentTaxi = new Intent(Intent.ACTION_VIEW,
          Uri.parse("market://details?id=" + packageName));
      } else {
        // Открываем приложение напрямую через intent
        intentTaxi = new Intent("maximzakaz.action.ORDER", Uri.parse("maximzakaz://order"));
        intentTaxi.putExtra("refOrgId", "URENTCAR");
      }

      startActivity(intentTaxi);
    });

    allCarsharingButton.setOnClickListener(view -> {
      // Открываем приложение напрямую через intent
      String packageName = "ru.slobodchikov.allcarsharing";
      // The app is launched through its launch intent when installed, and its store page is opened
      // otherwise.
      Intent intentTaxi = getPackageManager().getLaunchIntentForPackage(packageName);
      if (intentTaxi == null) {
        intentTaxi = new Intent(Intent.ACTION_VIEW,
          Uri.parse("market://details?id=" + packageName));
      }
      startActivity(intentTaxi);
    });

    KotlinUtils.log("MapActivity.onCreate set map");
    // The ready callback sets up the map, attaches the MVP delegate and publishes a value to
    // mapReady. mapReady is never assigned in the code shown here, so it must be set before the
    // map reports ready.
    mMapViewWidget =
      AbstractMapView.Companion.getFromMapType(this, mapPresenter.configRepository.getAndroidMap(),
      findViewById(R.id.mapContainer), true, () -> {
          setUpMap();
          KotlinUtils.log("MapActivity.onMapReady calling getMvpDelegate().onAttach()");
          getMvpDelegate().onAttach();
          mAnalyticAggregator.setCustomData("map_ready", true);
          mapReady.accept(Unit.INSTANCE);
          return Unit.INSTANCE;
      });

    TypedValue value = new TypedValue();
    // The marker scale is read as a float from a dimension resource, resolving references.
    getResources().getValue(R.dimen.const_scale_image, value, true);

    float scaleMarkerImage = value.getFloat();
    mMapViewWidget.setScale(scaleMarkerImage);

    // The map widget receives the saved state so it can restore itself. This must happen after the
    // scale is set and before the Kotlin helper's onCreate runs.
    mMapViewWidget.onCreate(savedInstanceState);

    mapActivityKt.onCreate();

    setPositiveStateUI(true);
  }

}
