/*
 * Implements the main map screen as the MapView that MapPresenter drives. The presenter pushes
 * user data, cars, zones, timers and order states in, and this activity turns them into map
 * markers, two bottom sheets (car and fuel station), toolbar text and drawer content. onCreate
 * wires the buttons and sheet callbacks back to presenter calls. The map widget's ready callback
 * attaches the MVP delegate and fires mapReady, which onStart subscribes to before calling
 * mapPresenter.onAttach. _IsRentCar, _SelectedFuelStation and currentCar are shared state that
 * decide whether the car sheet may hide and where route intents point. Confirm dialogs, timers and
 * some branding work go to mapActivityKt.
 */
package online.lanvavex.app.Activities;

import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.arellomobile.mvp.MvpDelegate;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.subjects.PublishSubject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import online.lanvavex.app.DataModels.CarData;
import online.lanvavex.app.DataModels.FuelStationData;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.ExistingDamage.ExistingDamageDialogFragment;
import online.lanvavex.app.NetworkConnectivityReceiver;
import online.lanvavex.app.RateSelector.RateSelectDialogFragment;
import online.lanvavex.app.ServerConnectors.CarPerMinuteRateFetcher;
import online.lanvavex.app.carRejection.RejectCarDialog;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.ObjectInspect;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.presentation.activity.CarReportDialogFragment;
import online.lanvavex.app.presentation.di.Injector;
import online.lanvavex.app.presentation.presenter.MapPresenter;
import online.lanvavex.app.presentation.view.MapView;
import online.lanvavex.app.widgets.CarBluetoothControlButton;
import online.lanvavex.app.widgets.CarCard.CarCardView;
import online.lanvavex.app.widgets.FuelIndicator;
import online.lanvavex.app.widgets.LicencePlate;
import online.lanvavex.app.widgets.RoundedProgressDialog;
import online.lanvavex.app.widgets.map.AbstractMapView;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import online.lanvavex.app.Analytics;
import online.lanvavex.app.Constants;
import online.lanvavex.app.Preferences;
import online.lanvavex.app.R;
import online.lanvavex.app.ShowUrlService;
import online.lanvavex.app.data.repository.OrderState;
import online.lanvavex.app.tellAboutProblemDialog.TellAboutProblemDialog;
import online.lanvavex.app.utils.KotlinUtils;
import online.lanvavex.app.widgets.DialogAndroidAlert;
import online.lanvavex.app.widgets.DialogMapsChooser;
import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import online.lanvavex.app.CustomMenuModule;
import online.lanvavex.app.VkSharingService;
import online.lanvavex.app.data.carBluetooth.BluetoothStateReceiver;
import online.lanvavex.app.data.carBluetooth.CarBluetoothControlUtil;
import online.lanvavex.app.widgets.LicencePlateBy;
import online.lanvavex.app.widgets.LicencePlateCz;
import online.lanvavex.app.widgets.LicencePlateEmpty;
import online.lanvavex.app.widgets.LicencePlateGe;
import online.lanvavex.app.widgets.LicencePlateKz;
import online.lanvavex.app.widgets.LicencePlateRus;
import online.lanvavex.app.widgets.LicencePlateUa;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Html;
import android.widget.Toast;
import androidx.core.widget.TextViewCompat;
import com.bumptech.glide.Glide;
import com.google.android.material.internal.NavigationMenuView;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.FacebookSharingService;
import online.lanvavex.app.ServerConnectors.CarImageCache;
import online.lanvavex.app.SettingsController;
import online.lanvavex.app.TranslationsXmlProcessor;
import online.lanvavex.app.Utils;
import online.lanvavex.app.utils.KotlinUtilsKt;
import online.lanvavex.app.widgets.SpaceDividerItemDecoration;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import java.io.IOException;
import java.util.Calendar;
import online.lanvavex.app.DataModels.GalleryImage;
import online.lanvavex.app.InspectCar.InspectCarFragment;
import online.lanvavex.app.InspectCar.InspectConditionFragment;
import online.lanvavex.app.WebPageDialog.WebPageDialogFragment;
import online.lanvavex.app.domain.interactor.CarBookingInteractor;
import online.lanvavex.app.utils.AttachCardViewDelegate;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import online.lanvavex.app.DataModels.CarDataToCarModelMapper;
import online.lanvavex.app.DataModels.Coordinates;
import online.lanvavex.app.DataModels.OrderData;
import online.lanvavex.app.widgets.CarCard.CarCardModel;
import com.google.gson.Gson;
import java.util.Locale;
import online.lanvavex.app.DataModels.Place;
import online.lanvavex.app.DataModels.TimeSpanStruct;
import online.lanvavex.app.DataModels.Zone;
import online.lanvavex.app.PersonalDataActivityLK;
import online.lanvavex.app.presentation.view.ControlState;
import android.Manifest;
import com.tbruyelle.rxpermissions2.RxPermissions;
import androidx.core.app.ActivityCompat;
import kotlin.jvm.functions.Function0;
import online.lanvavex.app.DataModels.CarCondition;
import online.lanvavex.app.DataModels.Global;
import online.lanvavex.app.DataModels.MagicButton;
import online.lanvavex.app.DataModels.RentReport;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.presentation.activity.BankCardsActivity;
import online.lanvavex.app.presentation.activity.CarReportDialogFragment.PhotoRecyclerViewAdapter;
import online.lanvavex.app.presentation.activity.PinActivity;
import online.lanvavex.app.presentation.activity.RefuelingActivity;
import online.lanvavex.app.presentation.presenter.MapPresenterKt;
import online.lanvavex.app.widgets.map.model.CameraInfo;
import online.lanvavex.app.widgets.map.model.Route;

/**
 * The activity itself is registered as the callback target for the navigation drawer and for the
 * report, rate, rejection and ticket dialogs.
 *
 * Главная Активити приложения, реализующая MapView
 *
 * Main map screen: acts as the MapView for MapPresenter and receives callbacks from the car
 * report, rate selection and car rejection dialogs; much of the work is passed on to
 * mapActivityKt.
 *
 * Map screen that shows the selected car or fuel station in one of two bottom sheets and the
 * user's profile figures in the navigation drawer; the presenter drives it through the MapView
 * callbacks.
 */
public class MapActivity extends BaseLanvavexActivity
        implements MapView,
        NavigationView.OnNavigationItemSelectedListener,
        CarReportDialogFragment.CarReportInteractionListener,
        RateSelectDialogFragment.InteractionListener,
        RejectCarDialog.OnStartRentListener,
        RateSelectDialogFragment.OnBuyTicketListener {

    /**
     * Request codes for activity results and permission requests. onActivityResult checks
     * REQUEST_IMAGE_CAPTURE, REQUEST_QR_READER and the literal 111; onRequestPermissionsResult
     * checks REQUEST_BLUETOOTH_LOCATION_PERMISSION. A new code must not collide with any of these
     * values.
     */
    public static final int REQUEST_CODE_DAMAGE_PHOTO = 0;
    private static final int REQUEST_BLUETOOTH_LOCATION_PERMISSION = 2;
    static final int REQUEST_IMAGE_CAPTURE = 3;
    private static final int REQUEST_QR_READER = 4;

    /**
     * Built lazily by getMvpDelegate, so every caller from onCreate to onDestroy shares one
     * delegate instance for this activity.
     */
    private MvpDelegate<? extends MapActivity> mMvpDelegate;
    /**
     * Holds the most recently created instance. onCreate assigns it before anything else, and
     * nothing in this class resets it.
     */
    public static MapActivity mapActivity;

    private ViewGroup mMainViewContainer;
    private NetworkConnectivityReceiver mNetworkConnectivityReceiver;

    /**
     * onCreate reads this presenter's configRepository, userSettingsRepository, sessionRepository
     * and isAllowShowingFiltersButton right after getMvpDelegate().onCreate, so it must be set by
     * the time that call returns.
     */
    public MapPresenter mapPresenter;
    public SessionRepository sessionRepository;

    /**
     * Fuel station shown in the fuel sheet. selectFuelStation sets it, and it is cleared when that
     * sheet hides outside a rent, while it settles during a rent, or when Back closes it. The
     * route intents fall back to it when no car destination applies.
     */
    private FuelStationData _SelectedFuelStation = null;

    private SharedPreferences mSharedPreferencesInstance;

    public DrawerLayout _DrawerLayout = null;
    private ImageView drawerMenuButton;
    private ImageView drawerBackground;
    private TextView _TextToolBarTitle = null;
    private NavigationView mNavigationView;
    private View mNavigationViewFooter;
    private ActionBarDrawerToggle mDrawerToggle;
    private ImageView mapRefresh = null;
    private ImageView _ButtonFuelstation = null;
    public Button _ButtonBookTheCar = null;
    private Button _ButtonOpenCloseCar = null;
    private TextView _TextViewPartnerName = null;
    private Button _ButtonFinishRent = null;
    private Button _ButtonBeepHorn = null;
    private ImageView _ImageCar = null;
    /**
     * Static camera output target. onActivityResult takes it as the photo when a
     * REQUEST_IMAGE_CAPTURE result has no data URI or carries the IMAGE_CAPTURE action.
     */
    public static Uri mOutputFileUri;
    private RoundedProgressDialog mLoadingDialog;


    private Toolbar _ToolBar = null;


    private RelativeLayout _IndicatorLoadData = null;

    /**
     * Legacy car sheet. onCreate inflates one of two layouts into it, and it is set GONE when
     * carCardView takes over as the car sheet.
     */
    public NestedScrollView _BottomSheet = null;

    /**
     * Fuel station sheet. It gets its own BottomSheetBehavior, looked up again with
     * BottomSheetBehavior.from wherever it is shown or hidden.
     */
    public NestedScrollView _BottomSheetFuelStation = null;

    private Button mapQrButton;

    public ImageView _nonPhoto=null;
    public Button _ButtonTakePhoto=null;
    private TextView _CarInfoTextCarModel = null;
    private TextView mCarInfoTextAddress = null;
    private TextView mNameFuelStation = null;
    private TextView mTypeFuelStation = null;
    private TextView mAddressFuelStation = null;

    /**
     * Выводит текущую стоимость поездки
     */
    private CarPerMinuteRateFetcher _CarPerMinuteRateFetcher = null;

    public ImageView mMyLocationButton = null;
    public LinearLayout _LayoutRentButtons = null;
    /** Отображение описания тарифов **/
    private TextView _TextRate = null;
    private TextView _TextRateComment = null;
    private TextView _TextRateMeasure = null;
    private LinearLayout _LayoutRates = null;
    private FuelIndicator mFuelIndicator = null;
    private LinearLayout _LayoutUnderRate = null;
    private TextView _TextBonuses = null;
    private TextView _TextRides = null;
    private TextView _TextRun = null;

    private ConstraintLayout tariffsContainer;
    private TextView textViewPersonalTariff;
    private View viewPersonalTariffLine;
    private TextView textViewCorporateTariff;
    private View viewCorporateTariffLine;


    private Typeface fontRobotoMedium;
    private Typeface fontRobotoLight;
    public AnalyticAggregator mAnalyticAggregator;

    private TextView _TextUserName = null;
    private TextView _TextPromoCode=null;

    private ExistingDamageDialogFragment existingDamageDialogFragment;
    private RateSelectDialogFragment rateSelectDialogFragment;

    private LicencePlate _LicencePlateFragment = null;

    // =============================== Lanvavex filter stuff ==========================================

    public List<String> _CarsFilter = new ArrayList<>();

    /**
     * Not assigned in this class. setBluetoothControlState skips it while it is null.
     */
    public CarBluetoothControlButton mAlertBluetoothButton;
    /**
     * Must equal the tag initInspectCondition uses for the condition fragment, "inspectCondition",
     * so onAfterStartRent can find and dismiss that dialog.
     */
    private static final String INSPECT_CONDITION_TAG = "inspectCondition";
    private static final String TAG_CAR_FILTER = "carFilter";



    /**
     * Same key that setupBrandingInfo reads literally from the preferences to compare the stored
     * agreement URL with branding's URL.
     */
    final String USE_AGREEMENT  = "use_agreement";

    /**
     * Toggle for the fuel station button. True while station markers are drawn; each tap flips it
     * and draws or clears the markers.
     */
    private boolean mIsVisibleFuelStationMarkers = false;

    /**
     * Static copy of the last camera zoom, written in onPause and kept across instances of this
     * activity.
     */
    private static double _Zoom = 8.0;

    /**
     * Groups from the last sortCarsForFilters call. The key is brand, model and partner name with
     * quotes and spaces stripped. Each value is the first car of its group and holds the group's
     * count and checked flag.
     */
    public Map<String,CarData> carDataList = new HashMap<String, CarData>();

    /**
     * Created fresh in each onCreate, after the delegate's onCreate.
     */
    public PublishSubject<ObjectInspect> subject = null;

    /**
     * Emits when the map widget reports ready. Because it is a BehaviorRelay, the subscription
     * that onStart adds later still receives that event, so the presenter attach happens whichever
     * comes first.
     */
    private BehaviorRelay<Unit> mapReady = BehaviorRelay.create();
    public MapActivityKt mapActivityKt = new MapActivityKt(this);

    public AbstractMapView mMapViewWidget;
    /**
     * Created while the activity is constructed on the main thread, so the delayed sheet expansion
     * posted from selectCar runs on the UI thread.
     */
    private Handler handler = new  Handler();

    /**
     * True while the user has an order. It keeps the car sheet expanded and not hideable, and
     * stops Back, map taps, the insurance button and the fuel-sheet callback from hiding the car
     * sheet.
     */
    public boolean _IsRentCar=false;
    /**
     * Set once the licence agreement page opens, so setupBrandingInfo opens it at most once per
     * activity instance.
     */
    public Boolean isOpenWebView=false;

    /**
     * Last car passed to selectCar. setXmlLicencePlate uses it to refill a rebuilt plate, and the
     * tariff info URL adds its id.
     */
    CarData currentCar = null;

    /**
     * Emits after each regrouping in sortCarsForFilters so filter UI can re-read carDataList;
     * starts with one value.
     */
    public BehaviorRelay<Unit> carFilterUpdates = BehaviorRelay.createDefault(Unit.INSTANCE);

    /**
     * Raw balance string from the last refreshUserData, without the currency symbol.
     * showPersonalAccountPage passes it on.
     */
    private String bonus = "0";

    boolean isInspect = false;

    private final Object _Locker = new Object();

    public List<String> newArray = new ArrayList<>();

    /**
     * Number of car groups left out by the filter, pushed by showCarsWithFilters; starts at 0.
     */
    public BehaviorRelay<Integer> carFilterCount = BehaviorRelay.createDefault(0);

    /**
     * Created in onResume when absent and unregistered and nulled in onStop.
     */
    private BroadcastReceiver mBluetoothStateReceiver;


    PhotoRecyclerViewAdapter mDamagesPhotoRecyclerViewAdapter;
    RecyclerView mDamagePhotosRecyclerView;
    /**
     * At most one countdown runs: showFreeBookTimer cancels any previous timer before starting,
     * and hideFreeBookTimer, the cancel-booking callback and onFinish null it.
     */
    private CountDownTimer mFreeBookCountDownTimer;
    private CardView mCallTaxiCard;
    private TextView mOverrunText;
    public ImageView mMapButtonNavigation;
    private Button functionalSquareButton;

    private ImageView imageViewInfoButton;
    private ImageView imageViewInsuranceButton;

    /**
     * Behaviour of whichever car sheet onCreate picks: the new carCardView or the legacy
     * _BottomSheet. The rest of the class only goes through this behaviour.
     */
    public BottomSheetBehavior bottomSheetBehavior; // For bottomSheet with Car info
    public CarCardView carCardView;
    private ViewPropertyAnimator mAnimator;
    /* widgets for car info place holder */
    private TextView mCarInfoTransmission;
    private TextView mCarInfoColor;
    /**
     * Null until the presenter calls setupBrandingInfo. onResume and the reserve callback check
     * for null; showHelpMenuDialog, showPenaltyDialog and setXmlLicencePlate read it directly.
     */
    public BrandingInfo mBrandingInfo;

    /**
     * Fetches the presenter from the injector's map component. onStop asks the injector to destroy
     * that component once the activity is finishing.
     */
    public MapPresenter provideMapPresenter() {
        return Injector.getInstance().provideMapComponent().getMapPresenter();
    }


  //---------------------------------------------------------------------------------------------------
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Assigned before super.onCreate, so the static handle is set even when shouldAbort stops the
    // setup below.
    mapActivity = this;

    super.onCreate(savedInstanceState);
    // When the base class's shouldAbort returns true, onCreate returns here and none of the views,
    // listeners, sheets or the map widget below are set up.
    if (shouldAbort())
      return;
    // The delegate gets onCreate before any presenter field is read below, and before the map
    // widget can call onAttach.
    getMvpDelegate().onCreate(savedInstanceState);
    subject = PublishSubject.create();

    // This "Prefs" file is handed to the agreement page dialog in setupBrandingInfo and is where
    // the accepted agreement URL is read from.
    mSharedPreferencesInstance = getApplicationContext()
      .getSharedPreferences("Prefs", MODE_PRIVATE);

    Preferences.INSTANCE.setFirstRun(false);

    mAnalyticAggregator = Injector
      .getInstance()
      .provideApplicationComponent()
      .getAnalyticAggregator();

    // Loaded once and reused for the toolbar title, bonuses text and tariff labels.
    // fontRobotoMedium holds the Roboto-Bold file.
    fontRobotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
    fontRobotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");


    sessionRepository = Injector.getInstance()
      .provideSessionComponent()
      .getSessionRepository();

    // The drawer layout holds the map, toolbar, drawer and both sheets; every findViewById below
    // depends on this content view.
    setContentView(R.layout.navigation_drawer);
    _BottomSheet = findViewById(R.id.bottomSheet);
    // R.bool.new_car_card chooses the legacy sheet layout. setXmlLicencePlate also asks
    // mapActivityKt to set up the car image only when this flag is on.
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

    // The toolbar title is drawn by the custom _TextToolBarTitle view, so the action bar's own
    // title is turned off.
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    //noinspection ConstantConditions
    _ToolBar.setOnClickListener(v -> mapPresenter.onToolbarClick());

    _DrawerLayout = findViewById(R.id.drawer_layout);
    // Установка цвета фона боковой панели при открытии (в том числе и при растягивании)
    if (getResources().getBoolean(R.bool.navDrawerScrimAccent)) {
      int backgroundColor = ContextCompat.getColor(this, R.color.colorAccent);
      // 153 out of 255 is the 60 % alpha, so an opaque accent like 0xFF2196F3 becomes 0x992196F3.
      backgroundColor = ColorUtils.setAlphaComponent(backgroundColor, 153); // 60% alpha
      _DrawerLayout.setScrimColor(backgroundColor);
    }

    // The toggle shows the hamburger icon on the toolbar and animates it as the drawer moves;
    // lockDrawer and unlockDrawer switch its indicator.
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

    // Must come after the drawer layout and drawerBackground lookups: initDrawerAndToolBar adds a
    // drawer listener and reads and changes drawerBackground's visibility.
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
    // Zoom buttons act on the map widget directly, without going through the presenter.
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
        // A car route is offered only when the user has a booking or no order at all. During an
        // active rent the button falls through to the selected fuel station, or to opening the
        // apps with no destination.
        boolean hasBookedOrder = false;
        if (sessionRepository.getOrderState() == OrderState.Book) {
          hasBookedOrder = true;
        }

        Intent intentMapGoogle  = null;
        Intent intentNaviYandex = null;
        Intent intentMapsYandex = null;

        if (mapPresenter.getSelectedCar() != null && (hasBookedOrder || !sessionRepository.hasOrder())) {
          // Google Maps gets the destination as the daddr parameter of a web URL, so a car at
          // 55.75, 37.62 gives maps?daddr=55.75,37.62. The Yandex apps get the same point as
          // lat_to and lon_to extras.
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
          // No car or station: each app is simply opened. The Yandex intents become explicit
          // launches when installed.
          intentMapGoogle = new Intent(android.content.Intent.ACTION_VIEW,
            Uri.parse("http://maps.google.com/maps"));
          intentNaviYandex = createYandexNavIntent(new Intent(Intent.ACTION_MAIN),
                                                   "ru.yandex.yandexnavi");
          intentMapsYandex = createYandexNavIntent(new Intent(Intent.ACTION_MAIN),
                                                   "ru.yandex.yandexmaps");
        }

        // The Google intent is the chooser's main target and both Yandex intents are extra initial
        // entries, so all three appear in one list.
        Intent chooserIntent = Intent.createChooser(intentMapGoogle,
                                                    getString(R.string.navigator_chooser_title));

        Intent[] initialIntents = { intentNaviYandex, intentMapsYandex };
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);

        startActivity(chooserIntent);
      }

      // Looks up launcher activities of the given package. When one resolves, it returns an
      // explicit ACTION_MAIN launch for the first match in a new task. Otherwise it returns the
      // input intent, now with package and launcher category set.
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
    // Fills rate texts for a car when the user has no order; used from redrawRateData.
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
    // The tap is logged to analytics before the presenter reloads the map data.
    mapRefresh.setOnClickListener(v -> {
      Analytics.INSTANCE.event(Analytics.AnalyticsEvent.map_refresh_tap, "", 0);
      mapPresenter.onRefreshMapClick();
    });

    _ButtonFuelstation = findViewById(R.id.button_fuelstation);
    mMyLocationButton = findViewById(R.id.button_stub_my_location);
    // The presenter decides where to move the camera for the user's location.
    mMyLocationButton.setOnClickListener(v -> mapPresenter.onMyLocationClick());
    mapQrButton = findViewById(ru.maturcar.app.R.id.mapQrButton);
    // The QR reader opens only after CAMERA permission is granted; a denial is dropped by the
    // filter, so nothing happens. The scanned code comes back in onActivityResult as
    // REQUEST_QR_READER.
    mapQrButton.setOnClickListener(v -> new RxPermissions(this).request(Manifest.permission.CAMERA)
        .filter(granted -> granted)
        .subscribe(granted -> startActivityForResult(new Intent(this, QrReaderActivity.class), REQUEST_QR_READER)));
    // The drawer button exists only with showNavigationDrawerIcon, and the corporate and personal
    // tariff labels only with is_any_time too. Otherwise the tariff fields stay null, which
    // setTariffLabel and the tariff show and hide methods check.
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
          // Opens the drawer from the left edge, the same side the toolbar toggle uses.
          _DrawerLayout.openDrawer(Gravity.LEFT);
      });
    }
    imageViewInsuranceButton = findViewById(ru.maturcar.app.R.id.insuranceImage);
    imageViewInfoButton = findViewById(R.id.button_info);
    imageViewInsuranceButton.setOnClickListener(v -> {
      // State 5 is BottomSheetBehavior.STATE_HIDDEN. Outside a rent an open car sheet is scrolled
      // to the top, the selection is cleared and the sheet hidden before the dialog appears.
      if ( bottomSheetBehavior.isHideable() && (bottomSheetBehavior.getState() != 5)) {
        if (!_IsRentCar) {
          _BottomSheet.scrollTo(0,0);
          mapPresenter.onCarSelected(null, "setOnInsuranceClickListener");
          bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
      }

      // The message follows the current flag: the disable text while insurance is on, the enable
      // text otherwise. Yes calls switchInsurance and No does nothing.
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

    // The new carCardView is used when the config's Android car view version is 4, beta functions
    // are on, or the user's access level contains "technician" in any case. Otherwise the legacy
    // _BottomSheet is used and none of the carCardView callbacks below are set.
    if ( (mapPresenter.configRepository.getAndroidCarViewVersion() == 4) ||
         mapPresenter.userSettingsRepository.isBetaFunctionsEnabled() ||
         ((mapPresenter.sessionRepository.getUserData() != null) &&
          (mapPresenter.sessionRepository.getUserData().accessLevel.toLowerCase().contains("technician")))) {
      carCardView = findViewById(R.id.carCardViewTest);
      carCardView.setRestApi(mapPresenter.restApi);

      // With use_square_functional_button the card also drives a separate square button, which the
      // sheet callbacks slide in and out.
      if (getResources().getBoolean(R.bool.use_square_functional_button)) {
        functionalSquareButton = findViewById(R.id.functionalSquareButton);
        carCardView.setSquareButton(functionalSquareButton);
      }

      // Reuses the QR button's click handler, so the permission check and result code stay the
      // same as a direct tap.
      carCardView.setScanQrCodeCallback(() -> {
        findViewById(ru.maturcar.app.R.id.mapQrButton).callOnClick();
        KotlinUtils.log("ON scan qr code clicked");
        return Unit.INSTANCE;
      });

      carCardView.setReserveCallback((rateId) -> {
        KotlinUtils.log("ON RESERVE BUTTON clicked");
        // Free booking seconds come from the user data when set, else from branding settings, else
        // 0. They are passed on as whole minutes, so 900 s gives 15 and 59 s gives 0. A null rate
        // id becomes empty before selectRate.
        long durationSeconds = 0;

        UserData reserveUserData = mapPresenter.sessionRepository.getUserData();
        if (reserveUserData != null && reserveUserData.getFreeBookSeconds() != null) {
          durationSeconds = reserveUserData.getFreeBookSeconds();
        } else if (mBrandingInfo != null && mBrandingInfo.getSettings() != null) {
          durationSeconds = (int) mBrandingInfo.getSettings().getFreeBookSeconds();
        }
        if (rateId == null) {
          rateId = "";
        }
        mapPresenter.selectRate(rateId);
        showConfirmDialog(MapView.ConfirmCode.BOOK_THE_CAR, 0, (int) durationSeconds/60);
        return Unit.INSTANCE;
      });

      carCardView.setGetDirectionPressed(() -> {
        KotlinUtils.log("ON RESERVE BUTTON clicked");

        // Builds the same three route intents as the navigation button, with the same rule that a
        // car route needs a booking or no order.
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

        // Pinned to the Google Maps package, so this intent opens that app directly, whether it is
        // launched alone or offered by DialogMapsChooser.
        intentMapGoogle.setPackage("com.google.android.apps.maps");

        // With use_custom_maps_chooser, Google Maps opens directly unless some installed package
        // name contains yandexnavi or yandexmaps. In that case DialogMapsChooser offers Google
        // alongside a system chooser of the two Yandex intents.
        if (getResources().getBoolean(R.bool.use_custom_maps_chooser)) {
          Intent customChooserIntent = Intent.createChooser(intentMapsYandex,
                                                            getString(R.string.navigator_chooser_title));
          Intent[] customInitialIntents = { intentNavYandex };
          customChooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, customInitialIntents);

          List<ApplicationInfo> packages;
          // Scans the installed applications and stops at the first matching package name.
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

          // Without the custom chooser the behaviour matches the navigation button: one system
          // chooser with Google first and both Yandex intents added.
          Intent chooserIntent = Intent.createChooser(intentMapGoogle,
            getString(R.string.navigator_chooser_title));

          Intent[] initialIntents = {intentNavYandex, intentMapsYandex};
          chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);

          startActivity(chooserIntent);
        }
        return Unit.INSTANCE;
      });
      // Lock and unlock go to the presenter. The separate unlock and lock callbacks both call
      // onOpenCloseCarClick.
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
          // The free-booking countdown is stopped before the cancel dialog opens;
          // showFreeBookTimer starts a new one if the booking stays.
          if (mFreeBookCountDownTimer != null) {
            mFreeBookCountDownTimer.cancel();
            mFreeBookCountDownTimer = null;
          }
        showConfirmDialog(MapView.ConfirmCode.FINISH_BOOK, 0, 0);
        return Unit.INSTANCE;
      });

      carCardView.setFinishPressed(() -> {
        mapPresenter.sessionRepository.getUserData().getOrder().getCar().getModelType();
        showConfirmDialog(MapView.ConfirmCode.FINISH_RENT, 0, 0);
        return Unit.INSTANCE;
      });

      // The horn action passes false. The refuel action reuses the same presenter call with true,
      // the flag the legacy horn button sets from use_refueling.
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
        // Photos from the dialog are copied into a new ArrayList of Uri and sent to the presenter
        // with the chosen condition type.
        tellAboutProblemDialog.setOnSendButtonPressed((conditionType, bitmapList) -> {
          mapPresenter.sendCarPhotos(conditionType, new ArrayList<Uri>(bitmapList));

          return Unit.INSTANCE;
        });

        tellAboutProblemDialog.show(getSupportFragmentManager(), "tell_about_problem");
        return Unit.INSTANCE;
      });

      carCardView.setOnActPressed(() -> {
        // Opens the server's act page for the current profile.
        ShowUrlService.showUrl(this, Constants.getServerUrl() + "/profile/act");
        return Unit.INSTANCE;
      });

      carCardView.setOnTariffInfoPressed((rateId, ratePackId) -> {
        // Query parameters are added in order, with ? before the first and & after. Rate 7 and car
        // 42 with no pack give /api/rates/html?rateId=7&carId=42.
        String url = Constants.getServerUrl() + "/api/rates/html";
        if (rateId != null) {
          url += "?rateId=" + rateId;
        }
        if (ratePackId != null) {
          url += (url.contains("?") ? "&" : "?") + "ratePackId=" + ratePackId;
        }
        if (currentCar != null) {
          url += (url.contains("?") ? "&" : "?") + "carId=" + currentCar.getId();
        }
        ShowUrlService.showUrl(this, url);
        return Unit.INSTANCE;
      });

      carCardView.setOnChangePeekHeight((h) -> {
        // The card reports peek height in dp; it is converted to pixels for the behaviour.
        bottomSheetBehavior.setPeekHeight(KotlinUtils.dpToPx(this, h));

        return Unit.INSTANCE;
      });

      carCardView.setOnWarmUpClicked(() -> {
        mapPresenter.onWarpUpClick();
        return Unit.INSTANCE;
      });
      carCardView.setOnChangeTariffPressed(() -> {
        // Opens the rate picker; its choice comes back through onRateSelected or buyTicket on this
        // activity.
        RateSelectDialogFragment.newInstance(false)
                .show(getSupportFragmentManager(), "RateSelectDialogFragmentTag");

        return Unit.INSTANCE;
      });

      carCardView.setOnTariffPressed((ratePackId) -> {
        // The tariff pack is bought only after the user confirms with OK; No closes the dialog.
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

      // The card asks for a full expansion when it finishes changing its state.
      carCardView.setOnFinishSetState(() -> {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        return Unit.INSTANCE;
      });

      // The card becomes the sheet the behaviour controls, and the legacy sheet is removed from
      // layout.
      carCardView.setVisibility(View.VISIBLE);
      bottomSheetBehavior = BottomSheetBehavior.from(carCardView);
      _BottomSheet.setVisibility(View.GONE);
    } else {
      carCardView = findViewById(R.id.carCardViewTest);
      carCardView.setVisibility(View.GONE);
      // Legacy path: the behaviour wraps _BottomSheet and the card is hidden.
      bottomSheetBehavior = BottomSheetBehavior.from(_BottomSheet);
      _BottomSheet.setVisibility(View.VISIBLE);
    }

    _BottomSheetFuelStation = findViewById(R.id.bottomSheet_FuelStation);

    // Both sheets start hidden; hideable is switched on before asking for the hidden state.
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
          // When the fuel sheet hides during a rent, the car sheet is made non-hideable and
          // expanded again. Outside a rent with no car selected, hiding it clears the station and
          // the navigation button.
          if (_IsRentCar && (newState == BottomSheetBehavior.STATE_HIDDEN)) {
            bottomSheetBehavior.setHideable(false);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
          } else if ((mapPresenter.getSelectedCar() == null) &&
            (newState == BottomSheetBehavior.STATE_HIDDEN)) {
            mMapButtonNavigation.setVisibility(View.GONE);
            _SelectedFuelStation = null;
          }
          // During a rent a settling fuel sheet also drops the station and hides the navigation
          // button.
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

    // The presenter decides whether the filters button is offered; refreshCars later hides it when
    // exactly one car is listed.
    if (!mapPresenter.isAllowShowingFiltersButton()) {
      findViewById(R.id.button_filters).setVisibility(View.GONE);
    } else {
      findViewById(R.id.button_filters).setVisibility(View.VISIBLE);
    }

    // The tag equals TAG_CAR_FILTER.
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
        // Hiding the car sheet clears the presenter's selected car, the walk route and the map's
        // bottom padding.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
          mMapButtonNavigation.setVisibility(View.GONE);
          mapPresenter.onCarSelected(null, "bottomSheetBehavior");

          mMapViewWidget.removeWalkRoute();
          mMapViewWidget.setPadding(0);
        } else if (   (newState == BottomSheetBehavior.STATE_COLLAPSED)
                   && getResources().getBoolean(R.bool.is_any_time)) {
            mMapViewWidget.setPadding(bottomSheetBehavior.getPeekHeight() + 20);
        } else if (   (newState == BottomSheetBehavior.STATE_EXPANDED)
                   && getResources().getBoolean(R.bool.is_any_time)) {
          mMapViewWidget.setPadding(view.getHeight() + 20);

          // When expanded with car view version 4, the square button is moved down by its full
          // height at once.
          if (getResources().getBoolean(R.bool.use_square_functional_button) &&
                  ((mapPresenter.configRepository.getAndroidCarViewVersion() == 4))) {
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
        // slideOffset is negative between collapsed and hidden; its absolute value from 0 to 1
        // moves the square button down by that fraction of its height, so -0.5 on a 120 px button
        // shifts it 60 px.
        if (getResources().getBoolean(R.bool.use_square_functional_button)) {
          if (functionalSquareButton == null) {
            return;
          }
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
      // The presenter is told about the tap first. The taxi app then opens with an order action
      // when it can be launched, otherwise its store page opens.
      mapPresenter.onCallTaxiClick();

      Intent intentTaxi;
      String packageName = "com.taxsee.taxsee";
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
      // Launches the app when installed; a null launch intent means it is not, and the store page
      // opens instead.
      Intent intentTaxi = getPackageManager().getLaunchIntentForPackage(packageName);
      if (intentTaxi == null) {
        intentTaxi = new Intent(Intent.ACTION_VIEW,
          Uri.parse("market://details?id=" + packageName));
      }
      startActivity(intentTaxi);
    });

    KotlinUtils.log("MapActivity.onCreate set map");
    // The map implementation comes from the config. Its ready callback runs setUpMap, attaches the
    // MVP delegate, records map_ready in analytics and fires mapReady, which onStart turns into
    // mapPresenter.onAttach.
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
    // const_scale_image is read as a raw float resource value and used as the scale for marker
    // images.
    getResources().getValue(R.dimen.const_scale_image, value, true);

    float scaleMarkerImage = value.getFloat();
    mMapViewWidget.setScale(scaleMarkerImage);

    // The widget gets the saved state here. The other lifecycle methods of this class forward
    // onStart, onResume, onPause, onStop, onDestroy, onLowMemory and onSaveInstanceState to it.
    mMapViewWidget.onCreate(savedInstanceState);

    // mapActivityKt's own setup runs after the map widget exists, so it can use it.
    mapActivityKt.onCreate();

    // Starts with the positive toolbar colours; setupOrderState switches to the negative ones for
    // account problems.
    setPositiveStateUI(true);
  }


    /**
     * Closes and locks the drawer and hides the toggle's indicator and any menu buttons.
     * refreshUserData calls it when there is no user data, and unlockDrawer reverses each step.
     */
    @Override
    public void lockDrawer() {
        _DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerToggle.onDrawerStateChanged(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.syncState();


        //hide menu icon if any
        if (drawerMenuButton != null)
            drawerMenuButton.setVisibility(View.GONE);
        // headerless layouts have an extra drawer button that follows the lock state too.
        if (getResources().getBoolean(R.bool.headerless)) {
            if (findViewById(ru.maturcar.app.R.id.button_drawer) != null)
                findViewById(ru.maturcar.app.R.id.button_drawer).setVisibility(View.GONE);
        }

    }

    @Override
    public void unlockDrawer() {
        _DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mDrawerToggle.onDrawerStateChanged(DrawerLayout.LOCK_MODE_UNLOCKED);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerToggle.syncState();

        //show menu icon if any
        if (drawerMenuButton != null)
            drawerMenuButton.setVisibility(View.VISIBLE);
        if (getResources().getBoolean(R.bool.headerless)) {
            if (findViewById(ru.maturcar.app.R.id.button_drawer) != null)
                findViewById(ru.maturcar.app.R.id.button_drawer).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Activity-level version of the launcher lookup used by the card's direction callback. When
     * yaNav has a launcher activity, the first one is returned as an explicit new-task launch;
     * otherwise the input intent comes back with package and launcher category added.
     */
    private Intent createYandexNavIntent(Intent intout, String yaNav) {
        intout.setPackage(yaNav);
        intout.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intout, 0);
        if (!resInfoList.isEmpty()) {
            ActivityInfo activityInfo = resInfoList.get(0).activityInfo;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setPackage(yaNav);
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intout = intent;
        }
        return intout;
    }

    /**
     * Syncs the toggle's icon after restored state is applied. The null check covers an onCreate
     * that returned early.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Map and presenter state are saved, and then the view is detached from the presenter.
        // onStart and onResume attach it again once the map is ready.
        super.onSaveInstanceState(outState);

        mMapViewWidget.onSaveInstanceState(outState);
        getMvpDelegate().onSaveInstanceState(outState);
        getMvpDelegate().onDetach();
    }

    /**
     * Called by the presenter; the lookup tolerates layouts without the QR button.
     */
    @Override
    public void hideQrCodeButton() {
        View v = findViewById(ru.maturcar.app.R.id.mapQrButton);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public void showQrCodeButton() {
        View v = findViewById(ru.maturcar.app.R.id.mapQrButton);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showQrReader() {
        // Opens the reader by clicking the QR button, so the camera permission check and result
        // code stay the same.
        View v = findViewById(ru.maturcar.app.R.id.mapQrButton);
        if (v != null) {
            v.callOnClick();
        }
    }

    /**
     * Rebuilds the plate from branding's lowercased licence plate format. ru, cz, kz, ua, by and
     * ge get their own widget and any other value an empty plate; cz and ge also set a flag image.
     * The new plate replaces the container's content and becomes _LicencePlateFragment.
     * mBrandingInfo must be set.
     */
    void setXmlLicencePlate() {
        LinearLayout l = findViewById(ru.maturcar.app.R.id.reg_number_constraint);
        // Both calls empty the container, so only the new plate is left at index 0.
        l.removeAllViews();
        l.removeAllViewsInLayout();
        LicencePlate lp;


        //by, cz, ge, kz, ru, ua
        String format = mBrandingInfo.getI18n().getLicencePlateFormat().toLowerCase();

        switch (format) {
            case "ru":
                lp = new LicencePlateRus(this);


                break;
            case "cz":
                lp = new LicencePlateCz(this);
                ImageView flag = lp.findViewById(R.id.imageViewFlag);
                flag.setImageResource(R.drawable.flag_cz);
                break;

            case "kz":
                lp = new LicencePlateKz(this);

                break;

            case "ua":
                lp = new LicencePlateUa(this);

                break;

            case "by":
                lp = new LicencePlateBy(this);

                break;

            case "ge":
                lp = new LicencePlateGe(this);

                ImageView f = lp.findViewById(R.id.imageViewFlag);
                f.setImageResource(R.drawable.ge);

                break;

            default:
                lp = new LicencePlateEmpty(this);
                break;
        }

        l.addView(lp, 0);

        _LicencePlateFragment = lp;

        // currentCar keeps the last selected car, so a plate rebuilt in onResume or
        // setupBrandingInfo shows its number again.
        if (currentCar != null) {
            lp.setCarNumber(currentCar.getRegNumber());
        }

        if (getResources().getBoolean(R.bool.new_car_card)) {
            mapActivityKt.setUpImageCar();
        }
    }

    @Override
    protected void onStart() {
        KotlinUtils.log("MapActivity.onStart");

        // Starts the map, attaches the delegate when the map is already ready, and subscribes to
        // mapReady so mapPresenter.onAttach runs with the intent's preview-mode flag, false by
        // default. The subscription goes into the base class's start disposable.
        super.onStart();

        mMapViewWidget.onStart();

        if (mMapViewWidget.isMapReady()) {
            getMvpDelegate().onAttach();
        }

        Intent intent = getIntent();
        getStartDisposable().add(mapReady
                .subscribe((u -> {
                    KotlinUtils.log("MapActivity: calling mapPresenter.onAttach");
                    mapPresenter.onAttach(intent.getBooleanExtra("preview-mode", false));
                })));

        mapActivityKt.onStart();

        // Square button label by order state: Book shows open and sign act, Park and Drive finish
        // rent, Inspect loading, any other state reserve.
        if (getResources().getBoolean(R.bool.use_square_functional_button) && functionalSquareButton != null && sessionRepository.getOrderState() != null) {
            switch (sessionRepository.getOrderState()) {
                case Book:
                    functionalSquareButton.setText(getResources().getString(R.string.open_and_sign_act));
                    break;
                case Park:
                case Drive:
                    functionalSquareButton.setText(getResources().getString(R.string.finish_rent));
                    break;
                case Inspect:
                    functionalSquareButton.setText(getResources().getString(R.string.loading));
                    break;
                default:
                    functionalSquareButton.setText(getResources().getString(R.string.reserveTitle));
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Branding may already be known from an earlier setupBrandingInfo, in which case the plate
        // is rebuilt on each resume.
        if (mBrandingInfo != null)
            setXmlLicencePlate();


        mMapViewWidget.onResume();

        // Attaching is tied to a ready map; otherwise it waits for the ready callback from
        // onCreate.
        if (mMapViewWidget.isMapReady()) {
            getMvpDelegate().onAttach();
        }

        // The network receiver is registered only when none is held. The Bluetooth receiver is
        // created if absent and registered here; onStop unregisters and nulls both.
        if (mNetworkConnectivityReceiver == null) {
            mNetworkConnectivityReceiver = new NetworkConnectivityReceiver();
            registerReceiver(mNetworkConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            Log.d("lanvavex", this.getClass().getSimpleName() + " NetworkConnectivityReceiver registered");
        }

        if (mBluetoothStateReceiver == null) {
            mBluetoothStateReceiver = new BluetoothStateReceiver();
        }
        registerReceiver(mBluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        Log.d("lanvavex", this.getClass().getSimpleName() + " BluetoothStateReceiver registered");
    }

    @Override
    protected void onStop() {
        // Stops the map and detaches the view from the presenter.
        super.onStop();

        mMapViewWidget.onStop();
        getMvpDelegate().onDetach();
        // When finishing, the injector releases the map component that provideMapPresenter reads
        // from.
        if (isFinishing()) {
            Injector.getInstance().destroyMapComponent();
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is logged and reported to analytics instead of ending onStop.
        try {
            if (mNetworkConnectivityReceiver != null) {
                unregisterReceiver(mNetworkConnectivityReceiver);
                mNetworkConnectivityReceiver = null;
                Log.d("lanvavex", this.getClass().getSimpleName() + " NetworkConnectivityReceiver unregistered");
            }
        } catch (IllegalArgumentException iae) {
            Log.e("lanvavex", this.getClass().getSimpleName() + " " + iae.getMessage());
            mAnalyticAggregator.logException(iae, "Error during unregisterReceiver(mNetworkConnectivityReceiver);");
        }

        if (mBluetoothStateReceiver != null) {
            unregisterReceiver(mBluetoothStateReceiver);
            mBluetoothStateReceiver = null;
            Log.d("lanvavex", this.getClass().getSimpleName() + " BluetoothStateReceiver unregistered");
        }

        // mapActivityKt's stop work runs after the receivers are released.
        mapActivityKt.onStop();
    }

    @Override
    protected void onPause() {
        // The camera zoom is saved to the static _Zoom and to the presenter before super.onPause.
        // If the camera cannot be read, the error is logged and the previous zoom kept.
        try {
            double zoom = mMapViewWidget.getCameraInfo().getZoom();
            _Zoom = zoom;
            mapPresenter.saveZoom(zoom);
        } catch (Exception ex) {
            Log.e("lanvavex", "onPause, probably _GoogleMap == null");
        }
        super.onPause();

        mMapViewWidget.onPause();
    }

    @Override
    protected void onDestroy() {
        // The delegate is destroyed only when finishing, so a configuration change keeps it; a
        // NullPointerException from it is swallowed.
        super.onDestroy();

        if (mMapViewWidget != null)
            mMapViewWidget.onDestroy();
        if (isFinishing()) {
            try {
                getMvpDelegate().onDestroy();
            } catch (NullPointerException ignored) {
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapViewWidget.onLowMemory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // fill roboto-light in titles

        for (int i = 0; i < menu.size(); i++) {

            // Each item's title is wrapped in a SpannableString carrying the Roboto-Light typeface
            // as a span; the font is loaded again for each item.
            MenuItem item = menu.getItem(i);

            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

            SpannableString mNewTitle = new SpannableString(item.getTitle());

            mNewTitle.setSpan(font, 0, item.getTitle().length(), 0);
            item.setTitle(mNewTitle);


        }
        super.onCreateOptionsMenu(menu);

        // Returning true keeps the menu shown after the base class has handled it.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any options item opens the drawer before the default handling runs.
        _DrawerLayout.openDrawer(Gravity.LEFT);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the Bluetooth location request is handled here; other codes go to super alone.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // REQUEST_BLUETOOTH_LOCATION_PERMISSION expects exactly two results. Both must be
            // granted to continue with Bluetooth; otherwise the location settings snackbar is
            // shown. A result with any other length is ignored.
            case REQUEST_BLUETOOTH_LOCATION_PERMISSION: {
                if (grantResults.length == 2) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        mapPresenter.onBluetoothPermissionGranted();
                    } else {
                        CarBluetoothControlUtil.showLocationSettingsSnackbar(mMainViewContainer, this);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // VKSdk gets the first look. When it claims the result, a successful login shares the
        // promo link with the promo post text. Only unclaimed OK results with
        // REQUEST_IMAGE_CAPTURE add a damage photo.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                VkSharingService vkSharingService = new VkSharingService(MapActivity.this);
                vkSharingService.shareWithDialog(Constants.getPromoUrl(MapActivity.this.getResources()), getString(R.string.promo_post_text));
            }

            @Override
            public void onError(VKError error) {
            }
        })) {
            if (resultCode == RESULT_OK) {
                // For REQUEST_IMAGE_CAPTURE, a result with no data URI, or one whose action is
                // IMAGE_CAPTURE, is read as a camera shot stored at mOutputFileUri. Otherwise the
                // returned data URI is a picked image.
                if (requestCode == REQUEST_IMAGE_CAPTURE) {
                    Uri imgFile;
                    boolean isCamera = true;
                    if (data == null || data.getData() == null) {
                        isCamera = true;
                    } else {
                        final String action =
                                data.getAction();

                        isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                    if (isCamera) {
                        imgFile = mOutputFileUri;
                    } else {
                        imgFile =
                                data.getData();
                    }

                    // The photo is appended to the presenter's list and the list scrolls to the
                    // last item, position 1 with two photos. The button label then shows the count
                    // out of 3.
                    mapPresenter.mDamagePhotos.add(imgFile);
                    if (mDamagePhotosRecyclerView != null) {
                        if (mapPresenter.mDamagePhotos == null)
                            mDamagePhotosRecyclerView.scrollToPosition(0);
                        else
                            mDamagePhotosRecyclerView.scrollToPosition(mapPresenter.mDamagePhotos.size() - 1);
                    }
                    if (_nonPhoto != null) {
                        _nonPhoto.setVisibility(View.GONE);
                    }
                    if (_ButtonTakePhoto != null) {
                        _ButtonTakePhoto.setText(getString(R.string.take_photo_of_damages) + " (" + mapPresenter.mDamagePhotos.size() + " из 3)");
                    }
                    if (mDamagesPhotoRecyclerViewAdapter != null) {
                        mDamagesPhotoRecyclerViewAdapter.setDataSet(mapPresenter.mDamagePhotos);
                        mDamagesPhotoRecyclerViewAdapter.notifyDataSetChanged();
                    }

                }
            }
        }

        // Code 111 with OK: if the order is still in inspection, the condition dialog opens again
        // with no images. The inspection timer restarts whenever an order exists.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            if (sessionRepository.getUserData().getOrder() != null) {
                if (sessionRepository.getUserData().getOrder().getState() == OrderState.Inspect) {
                    initInspectCondition(new ArrayList<>());
                }

                mapActivityKt.startInspectionTimer();
            }
        }

        // The scanned text is read from the QR reader's extra and handed to the presenter's
        // rent-by-QR flow, which starts when subscribed.
        if (requestCode == REQUEST_QR_READER && resultCode == RESULT_OK) {
            mapPresenter.rentByQrCode1(data.getStringExtra(QrReaderActivity.QR_CODE_ARG)).subscribe();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The first Back press closes, in this order: the car sheet when hideable, shown and not
        // renting; else a shown fuel sheet. During a rent with no fuel sheet it re-expands the car
        // sheet. A press that closes a sheet is consumed; otherwise Back sends the user to the
        // home screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {

            BottomSheetBehavior bottomSheetBehaviorFuelStations = BottomSheetBehavior.from(_BottomSheetFuelStation);

            //Если bottom sheet не скрыт
            if ((bottomSheetBehavior.isHideable() && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) && (!_IsRentCar)) {
                _BottomSheet.scrollTo(0, 0);
                mapPresenter.onCarSelected(null, "onKeyDown");
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                return true;
            } else if ((bottomSheetBehaviorFuelStations.isHideable()) && (bottomSheetBehaviorFuelStations.getState() != BottomSheetBehavior.STATE_HIDDEN)) {
                _BottomSheetFuelStation.scrollTo(0, 0);
                _SelectedFuelStation = null;
                mMapButtonNavigation.setVisibility(View.GONE);
                mapPresenter.onFuelStationSelected(null);
                // Closing the fuel sheet makes the car sheet hideable again.
                bottomSheetBehavior.setHideable(true);
                bottomSheetBehaviorFuelStations.setState(BottomSheetBehavior.STATE_HIDDEN);

                return true;
            } else {
                if (_IsRentCar) {
                    bottomSheetBehavior.setHideable(false);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }

        // MENU is reported handled; other keys go to the base class.
        return (keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event));
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

         // Every drawer item is handled by CustomMenuModule, which also decides whether the click
         // is consumed.
         return CustomMenuModule.clickMenuItem(this, item.getItemId());

    }


    //Bottom menu with rules of rent sign bitton clicker
    public void showRulesMenuDialog() {
        // The rules dialog is built by CustomMenuModule with this activity as its context.
        CustomMenuModule.showRulesMenuDialog(this);
    }


    public void openContacts() {
        // Inflated with no parent; mapActivityKt builds and shows the help dialog around this
        // view.
        View v = getLayoutInflater().inflate(R.layout.help_menu_dialog_view, null);
        mapActivityKt.setupHelpDialogView(v);
    }


    public void showHelpMenuDialog() {
        // Order of choice: branding's help link when branding has links; else, with anytime_kz, a
        // fixed help page; else the contacts dialog. mBrandingInfo must be set.
        if (mBrandingInfo.getLinks() != null) {
            ShowUrlService.showUrl(this, mBrandingInfo.getLinks().getHelpUrl());
        } else {
            if (getResources().getBoolean(R.bool.anytime_kz)) {
                ShowUrlService.showUrl(this, "https://rental-help.example/help.html");
            } else {
                openContacts();
            }
        }
    }

    private void initDrawerAndToolBar() {
        // Sets the toolbar title font, the translated drawer menu with dividers and case rules, an
        // optional custom promo item with a downloaded icon, the header targets that open the
        // profile, and the footer promo and sharing buttons.
        CarImageCache carImageCache = new CarImageCache(this);
        this._TextToolBarTitle = (TextView) findViewById(R.id.toolbar_title);
        if (!getResources().getBoolean(R.bool.use_default_theme_font)) {
            this._TextToolBarTitle.setTypeface(this.fontRobotoMedium);
        } else {
            TextViewCompat.setTextAppearance(this._TextToolBarTitle, R.style.ToolBarTextAppearance);
        }
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        this.mNavigationView = navigationView;
        TranslationsXmlProcessor.INSTANCE.processMenuXml(R.menu.main_drawer_menu, navigationView.getMenu());
        // The NavigationView's first child is its menu list, cast here to add the spacing divider.
        NavigationMenuView navigationMenuView = (NavigationMenuView) this.mNavigationView.getChildAt(0);
        SpaceDividerItemDecoration spaceDividerItemDecoration = new SpaceDividerItemDecoration(this, 1);
        spaceDividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.navigation_view_item_decoration));
        navigationMenuView.addItemDecoration(spaceDividerItemDecoration);
        // capitalizeMenu takes precedence; uppercaseMenu applies only when it is off.
        if (getResources().getBoolean(R.bool.capitalizeMenu)) {
            KotlinUtilsKt.capitalize(this.mNavigationView.getMenu());
        } else if (getResources().getBoolean(R.bool.uppercaseMenu)) {
            KotlinUtilsKt.uppercase(this.mNavigationView);
        }
        // With vezuha only the contacts item is upper-cased.
        if (getResources().getBoolean(R.bool.vezuha)) {
            MenuItem findItem = this.mNavigationView.getMenu().findItem(R.id.nav_contacts);
            findItem.setTitle(findItem.getTitle().toString().toUpperCase());
        }
        if (getResources().getBoolean(R.bool.drivetime)) {
            this.mNavigationView.getMenu().findItem(R.id.nav_news).setVisible(true);
        }
        this.mNavigationView.setNavigationItemSelectedListener(this);
        final MenuItem promoBrandItem = this.mNavigationView.getMenu().findItem(R.id.promo_brand);
        if (SettingsController.getInstance().isShowCustomMenu()) {
            promoBrandItem.setVisible(true);
            promoBrandItem.setTitle(SettingsController.getInstance().getName());
            // An icon path not starting with '/' is loaded as given. charAt(0) needs a non-empty
            // icon path.
            if (SettingsController.getInstance().getIconMenu().charAt(0) != '/') {
                carImageCache.setCustomMenuIconImage(SettingsController.getInstance().getIconMenu(),
                        bitmap -> promoBrandItem.setIcon(new BitmapDrawable(MapActivity.this.getResources(), bitmap)));
            } else {
                // Relative icon path: prefix it with the server address
                carImageCache.setCustomMenuIconImage(Constants.getServerUrl() + SettingsController.getInstance().getIconMenu(),
                        bitmap -> promoBrandItem.setIcon(new BitmapDrawable(MapActivity.this.getResources(), bitmap)));
            }
        } else {
            promoBrandItem.setVisible(false);
        }
        ImageView imageView = this.drawerBackground;
        if (imageView != null) {
            imageView.setOnClickListener(view -> {
                CustomMenuModule.clickMenuItem(MapActivity.this, R.id.bacground_menu_image);
            });
        }
        View infoUserView = findViewById(R.id.info_user);
        // is_show_bacground_image_menu can hide the background image that onCreate may have shown;
        // Glide loads the drawable only when it stays visible.
        if (!getResources().getBoolean(R.bool.is_show_bacground_image_menu)) {
            this.drawerBackground.setVisibility(View.GONE);
        }
        if (this.drawerBackground.getVisibility() == View.VISIBLE) {
            Glide.with(this).load(Integer.valueOf(R.drawable.background)).into(this.drawerBackground);
        }
        this._TextUserName = (TextView) infoUserView.findViewById(R.id.textUserName);
        // The avatar, the whole user block and the name all open the profile through the
        // presenter.
        findViewById(R.id.avatar_image).setOnClickListener(view -> {
            Log.d("lanvavex", "On name click");
            mapPresenter.onUserNameClick();
        });
        infoUserView.setOnClickListener(view -> {
            Log.d("lanvavex", "On name click");
            mapPresenter.onUserNameClick();
        });
        this._TextUserName.setOnClickListener(view -> {
            Log.d("lanvavex", "On name click");
            mapPresenter.onUserNameClick();
        });
        this._TextBonuses = (TextView) findViewById(R.id.textBonuses);
        if (!getResources().getBoolean(R.bool.boldTextBonuses)) {
            this._TextBonuses.setTypeface(fontRobotoLight);
        }
        this._TextBonuses.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        this._TextRides = (TextView) findViewById(R.id.textRides);
        this._TextRun = (TextView) findViewById(R.id.textRun);
        // Tech and logout items start hidden; showTechMenu and enableBetaFunctions show them
        // later.
        this.mNavigationView.getMenu().findItem(R.id.nav_tech_menu).setVisible(false);
        this.mNavigationView.getMenu().findItem(R.id.nav_logout).setVisible(false);
        this._DrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float f) {
            }

            @Override
            public void onDrawerOpened(View view) {
                // Opening the drawer tells the presenter, and with is_any_time also refreshes the
                // tariff labels.
                MapActivity.this.mapPresenter.onDrawerOpen();
                if (MapActivity.this.getResources().getBoolean(R.bool.is_any_time)) {
                    MapActivity.this.mapPresenter.displayTariffsLabel();
                }
            }

            public void onDrawerClosed(View view) {
            }

            public void onDrawerStateChanged(int i) {
            }
        });
        this.mNavigationViewFooter = findViewById(R.id.nav_footer_main);
        this._TextPromoCode = (TextView) mNavigationViewFooter.findViewById(R.id.textPromoCode);
        this._TextPromoCode.setOnClickListener(view -> {
            try {
                // Copies the promo URL to the clipboard as plain text; the 1 passed to the toast
                // is Toast.LENGTH_LONG. Errors are printed and the tap has no further effect.
                ClipboardManager clipboardManager = (ClipboardManager) MapActivity.this.getSystemService("clipboard");
                String promoUrl = Constants.getPromoUrl(MapActivity.this.getResources());
                clipboardManager.setPrimaryClip(ClipData.newPlainText(promoUrl, promoUrl));
                Toast.makeText(MapActivity.this, MapActivity.this.getString(R.string.promo_link_copied), 1).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        ImageView vkButton = (ImageView) this.mNavigationViewFooter.findViewById(R.id.buttonVk);
        if (vkButton != null) {
            vkButton.setOnClickListener(view -> {
                try {
                    // Shares at once when logged in; otherwise it starts a login with wall access,
                    // and onActivityResult's VK callback then does the share.
                    if (VKSdk.isLoggedIn()) {
                        new VkSharingService(MapActivity.this).shareWithDialog(Constants.getPromoUrl(MapActivity.this.getResources()), MapActivity.this.getString(R.string.promo_post_text));
                    } else {
                        VKSdk.login(MapActivity.this, "wall");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        ImageView facebookButton = (ImageView) this.mNavigationViewFooter.findViewById(R.id.buttonFacebook);
        if (facebookButton != null) {
            facebookButton.setOnClickListener(view -> {
                try {
                    FacebookSharingService.INSTANCE.share(MapActivity.this, Constants.getPromoUrl(MapActivity.this.getResources()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        if (getResources().getBoolean(R.bool.showNavDrawerVersion)) {
            ((TextView) findViewById(R.id.version_label)).setText(getString(R.string.version_label, "22.5322"));
        }
    }

    public void setActionBarTitle(CharSequence title) {
        // Used for the order state, account problems, ticket expiry and the free booking
        // countdown.
        _TextToolBarTitle.setText(title);
    }

    //--------------------- for map -----------------------

    private void setUpMap() {
        // Runs from the map-ready callback, so these listeners exist only once the map does. A map
        // tap closes a hideable, shown car sheet and drops the selection and walk route; without
        // an order it also hides the navigation button.
        mapActivityKt.onMapReady();
        // Hide the bottom sheet when user clicks somewhere else but not on Map object
        mMapViewWidget.setOnMapClickListener(latLng -> {
            if (bottomSheetBehavior.isHideable() && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehavior.setHideable(true);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                mapPresenter.onCarSelected(null, "setOnMapClickListener");
                mMapViewWidget.removeWalkRoute();
            }
            if (!sessionRepository.hasOrder()) {
                mMapButtonNavigation.setVisibility(View.GONE);
            }
        });

        // Open car details screen when user clicks on Map marker
        mMapViewWidget.setOnCarMarkerClickListener(new AbstractMapView.MarkerClickListener() {
            @Override
            public void onMarkerClick(CarData item) {
                // A marker tap over an open, hideable sheet first clears the old selection and
                // route, then the presenter handles the new car.
                if (bottomSheetBehavior.isHideable() && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetBehavior.setHideable(true);
                    mapPresenter.onCarSelected(null, "onMarkerClick");
                    mMapViewWidget.removeWalkRoute();
                }
                mapPresenter.onCarMarkerClick(item);
            }

            @Override
            public void onMarkerFuelStationClick(FuelStationData item) {
                mapPresenter.onFuelStationMarkerClick(item);
            }

            @Override
            public void onLoadingFuelStation() {
                // The widget calls this when station loading ends; it hides both the loading
                // dialog and the load indicator.
                MapActivity.this.showLoading(false);
                _IndicatorLoadData.setVisibility(View.INVISIBLE);
            }
        });

        mMapViewWidget.setOnZoneClickListener(clickedZone -> {

            // A zone tap closes whichever sheets can hide, re-expands the car sheet during a rent,
            // and shows a long toast for zones marked with an end-of-rent bonus.
            if (bottomSheetBehavior.isHideable() && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehavior.setHideable(true);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                mapPresenter.onCarSelected(null, "setOnZoneClickListener");
                mMapViewWidget.removeWalkRoute();
            }

            BottomSheetBehavior bhfs = BottomSheetBehavior.from(_BottomSheetFuelStation);
            if (bhfs.isHideable() && bhfs.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                bhfs.setHideable(true);
                bhfs.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
            if (_IsRentCar) {
                bottomSheetBehavior.setHideable(false);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            }

            if (clickedZone.getHasBonus()) {
                Toast.makeText(
                        MapActivity.this,
                        getString(R.string.zone_type_rent_end_bonus),
                        Toast.LENGTH_LONG
                ).show();
            }
        });
    }

    /**
     * true gives the positive toolbar colours. false gives the colours used for account problems,
     * with custom_toolbar_color when is_custom_toolbar is set. The status bar colour is the same
     * either way.
     */
    public void setPositiveStateUI(boolean currentState) {
        if (currentState) {
            mDrawerToggle.getDrawerArrowDrawable().setColor(ContextCompat.getColor(this, R.color.toolbarPositiveStateColorText));
            _ToolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbarPositiveStateColor));
            _TextToolBarTitle.setTextColor(ContextCompat.getColor(this, R.color.toolbarPositiveStateColorText));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
            }
        } else {
            mDrawerToggle.getDrawerArrowDrawable().setColor(ContextCompat.getColor(this, R.color.colorOnAccent));
            if(getResources().getBoolean(R.bool.is_custom_toolbar)) {
                _ToolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.custom_toolbar_color));
            } else {
                _ToolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
            }
            _TextToolBarTitle.setTextColor(ContextCompat.getColor(this, R.color.colorOnAccent));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
            }
        }

        // With is_any_time the toolbar shows only while there is an account problem: documents
        // needed, no bank card, negative cash balance, blocked or not validated. With no user data
        // its visibility is left as it was.
        if (getResources().getBoolean(R.bool.is_any_time)) {
            UserData fsUserData = sessionRepository.getUserData();
            if(fsUserData != null) {
                if (fsUserData.needUploadDocuments || !fsUserData.hasBankCard ||
                        fsUserData.getCashBalance() < 0 || fsUserData.customerIsBlocked || !fsUserData.isValidatedBySecurity) {
                    _ToolBar.setVisibility(View.VISIBLE);
                } else {
                    _ToolBar.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setupOrderState(boolean hasCar, UserData userData, BrandingInfo lanvavexBrandingInfo) {
        // hasCar: fuel sheet hidden, rent buttons shown, car sheet locked open, and the title
        // shows ticket expiry or order total and state. Without a car the title names the first
        // account problem and turns the toolbar negative, or invites booking.
        _IsRentCar = userData.orders.size() > 0;
        if (hasCar) {
            BottomSheetBehavior bhfs = BottomSheetBehavior.from(_BottomSheetFuelStation);
            bhfs.setHideable(true);
            bhfs.setState(BottomSheetBehavior.STATE_HIDDEN);
            mMapButtonNavigation.setVisibility(View.GONE);
            _ButtonBookTheCar.setVisibility(View.INVISIBLE);
            showRentButtons(true);
            bottomSheetBehavior.setHideable(false);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            if (userData.getCarTicket() != null) {
                // The title reads day, the first three letters of the month name in the default
                // locale, and zero-padded time; a ticket valid until 5 March 09:07 shows 5 Mar
                // 09:07.
                Date date = new Date(userData.getCarTicket().getValidUntil().getTime());
                DateFormat format = new SimpleDateFormat("MMMM");
                String monthName = format.format(date).substring(0, 3);

                setActionBarTitle(getString(R.string.ticket_until) + ": " + date.getDate() + " " + monthName + " " + String.format("%02d", date.getHours()) + ":" + String.format("%02d", date.getMinutes()));
            } else {
                // With show_total_cost_in_card_view the cost goes to the card and the title shows
                // only the state; without a card the method returns here.
                if (getResources().getBoolean(R.bool.show_total_cost_in_card_view)) {
                    if (carCardView == null) {
                        return;
                    }
                    carCardView.updateTotalCost(String.format("%s %s", userData.getOrder().getTotalCost(), lanvavexBrandingInfo.getCurrency()), String.format("%s %s", userData.getOrder().getRate(), lanvavexBrandingInfo.getCurrencyMin()));
                    // The state name comes from a string resource named orderStateName followed by
                    // the state, such as orderStateNameDrive, with empty text when no such
                    // resource exists.
                    setActionBarTitle(getString(R.string.state) + ": " + Utils.getStringByName(this, "orderStateName" + userData.getOrder().getState(), ""));
                } else {
                    setActionBarTitle(getString(R.string.order_total) + ": " + userData.getOrder().getTotalCost() + " " + lanvavexBrandingInfo.getCurrency() + "    "
                            + getString(R.string.state) + ": " + Utils.getStringByName(this, "orderStateName" + userData.getOrder().getState(), ""));
                }
            }

        } else {
            // Problems are checked in a fixed order, documents, blocked, validation, bank card,
            // and only the first one found is shown.
            if (userData.needUploadDocuments) {
                setActionBarTitle(getString(R.string.pleaseUploadYourDocuments));
                setPositiveStateUI(false);
            } else if (userData.customerIsBlocked) {
                setActionBarTitle(getString(R.string.account_is_blocked));
                setPositiveStateUI(false);
            } else if (!userData.isValidatedBySecurity) {
                setActionBarTitle(getString(R.string.account_awaits_validation));
                setPositiveStateUI(false);
            } else if (!userData.hasBankCard) {
                setActionBarTitle(Html.fromHtml(getString(R.string.account_has_no_bank_card)));
                setPositiveStateUI(false);
            } else {
                setActionBarTitle(getString(R.string.book_a_car));
            }
            if (mapPresenter.getSelectedCar() == null) mMapButtonNavigation.setVisibility(View.GONE);
            _LayoutRentButtons.setVisibility(View.INVISIBLE);
            _ButtonBookTheCar.setVisibility(View.VISIBLE);
            // Without a car the sheet is made hideable and hidden, whatever _IsRentCar is.
            _IsRentCar = userData.orders.size() > 0;
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    public void showRentButtons(boolean isShow) {
        // The book button and the rent buttons take turns in the same space; INVISIBLE keeps their
        // layout size.
        if (isShow) {
            _ButtonBookTheCar.setVisibility(View.INVISIBLE);
            _LayoutRentButtons.setVisibility(View.VISIBLE);
            _ButtonBeepHorn.setVisibility(View.VISIBLE);
        } else {
            _ButtonBookTheCar.setVisibility(View.VISIBLE);
            _LayoutRentButtons.setVisibility(View.INVISIBLE);
            _ButtonBeepHorn.setVisibility(View.INVISIBLE);
        }
    }

    private void showIndicators(boolean isShow) {
        // Fuel, rate and under-rate blocks show and hide together; INVISIBLE keeps the sheet's
        // height stable.
        if (isShow) {
            mFuelIndicator.setVisibility(View.VISIBLE);
            _LayoutRates.setVisibility(View.VISIBLE);
            _LayoutUnderRate.setVisibility(View.VISIBLE);
        } else {
            mFuelIndicator.setVisibility(View.INVISIBLE);
            _LayoutRates.setVisibility(View.INVISIBLE);
            _LayoutUnderRate.setVisibility(View.INVISIBLE);
        }
    }

    private void geocodeAddressOfCar(CarData car) {
        // Clears the old address, then skips a null car or one whose latitude is -90, the value
        // this class treats as having no position.
        mCarInfoTextAddress.setText("");
        final double nullLatLong = -90;
        if (car == null || car.getLat() == nullLatLong) return;
        // Geocoding runs on a new thread and the text is set on the UI thread. IOException is
        // dropped silently; other errors are logged.
        Thread st = new Thread(() -> {
            try {
                Geocoder geocoder = new Geocoder(this);
                List<Address> addressList = geocoder.getFromLocation(car.getLat(), car.getLon(), 1);
                if (addressList.isEmpty()) return;
                Address carAddress = addressList.get(0);
                // The house number is shown only together with a named street
                final boolean hasThoroughfare = (carAddress.getThoroughfare() != null) && (!carAddress.getThoroughfare().equals("Unnamed Road"));
                final String address = (hasThoroughfare && carAddress.getSubThoroughfare() != null ? carAddress.getSubThoroughfare() : "") + " " +
                        (hasThoroughfare ? carAddress.getThoroughfare() : "");
                this.runOnUiThread(() -> {
                    try {
                        mCarInfoTextAddress.setText(address);
                    }catch (Exception e) {
                        Log.e("lanvavex", e.getMessage());
                    }
                });
            } catch (Exception e) {
                if (!(e instanceof IOException)) {
                    KotlinUtils.logException(e);
                }
            }
        });
        st.start();
    }


    @Override
    public void disableNavigationMenu() {
        // Preview mode: hides the user block, swaps in the preview menu, removes the first header
        // and hides the footer content.
        final View userView = mNavigationView.findViewById(R.id.info_user);
        if (userView != null) {
            userView.setVisibility(View.GONE);
        }
        mNavigationView.getMenu().clear();
        mNavigationView.removeHeaderView(mNavigationView.getHeaderView(0));
        mNavigationView.inflateMenu(R.menu.preview_main_menu);
        mNavigationViewFooter.findViewById(R.id.footer_content).setVisibility(View.GONE);
    }

    @Override
    public void setupBrandingInfo(BrandingInfo brandingInfo) {
        if (carCardView != null && brandingInfo != null) {
            carCardView.setBrandingInfo(brandingInfo);
        }
        mBrandingInfo = brandingInfo;
        KotlinUtils.log("MapActivity.setupBrandingInfo " + brandingInfo);
        MapActivity.this.setXmlLicencePlate();
        mNavigationView.getMenu().findItem(R.id.nav_help);
        mNavigationView.getMenu().findItem(R.id.nav_contacts);
        // The agreement page opens when branding has a non-empty agreement URL that differs from
        // the one stored under use_agreement and this instance has not opened one yet; the dialog
        // gets the preferences.
        if (!(brandingInfo.getLicenceAgreementUrl() == null) &&
                !brandingInfo.getLicenceAgreementUrl().isEmpty() &&
                !mSharedPreferencesInstance.getString("use_agreement", "")
                        .equals(brandingInfo.getLicenceAgreementUrl()) &&
                        (!isOpenWebView)) {
            isOpenWebView = true;
            WebPageDialogFragment.Companion.show(
                    brandingInfo.getLicenceAgreementUrl(),
                    getSupportFragmentManager(),
                    null, true, mSharedPreferencesInstance
            );
        }

        if (mBrandingInfo != null) {
            if (mBrandingInfo.getSocialMedia() != null) {
                // A link that is non-empty and not the text "null" wires its button; otherwise the
                // button is hidden. The listener re-reads mBrandingInfo on click and uses the
                // url_vk resource if the value has become empty.
                if(!TextUtils.isEmpty(mBrandingInfo.getSocialMedia().getVk()) && !mBrandingInfo.getSocialMedia().getVk().equals("null")) {
                    _DrawerLayout.findViewById(R.id.footer_view).findViewById(R.id.vk_btn).setOnClickListener(
                            v -> {
                                if (TextUtils.isEmpty(mBrandingInfo.getSocialMedia().getVk())) {
                                    if(!getString(R.string.url_vk).isEmpty()) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_vk))));
                                    }
                                } else {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mBrandingInfo.getSocialMedia().getVk())));
                                }

                            }
                    );
                } else {
                    _DrawerLayout.findViewById(R.id.footer_view).findViewById(R.id.vk_btn).setVisibility(View.GONE);
                }



                if (mBrandingInfo.getSocialMedia() != null) {
                    // Facebook button follows the same rule as the VK button: wired to branding's
                    // link when set, hidden otherwise, with url_fb as the click-time fallback.
                    if(!TextUtils.isEmpty(mBrandingInfo.getSocialMedia().getFb()) && !mBrandingInfo.getSocialMedia().getFb().equals("null")) {
                        _DrawerLayout.findViewById(R.id.footer_view).findViewById(R.id.fb_btn).setOnClickListener(v -> {
                            if (TextUtils.isEmpty(mBrandingInfo.getSocialMedia().getFb())) {
                                if(!getString(R.string.url_fb).isEmpty()) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_fb))));
                                }
                            } else {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mBrandingInfo.getSocialMedia().getFb())));
                            }
                        });
                    } else {
                        _DrawerLayout.findViewById(R.id.footer_view).findViewById(R.id.fb_btn).setVisibility(View.GONE);
                    }
                }


                if (mBrandingInfo.getSocialMedia() != null) {
                    // Telegram button follows the same rule, with url_telegram as the click-time
                    // fallback.
                    if(!TextUtils.isEmpty(mBrandingInfo.getSocialMedia().getTelegram()) && !mBrandingInfo.getSocialMedia().getTelegram().equals("null")) {
                        _DrawerLayout.findViewById(R.id.footer_view).findViewById(R.id.telegram_btn).setOnClickListener(v -> {
                            if (TextUtils.isEmpty(mBrandingInfo.getSocialMedia().getTelegram())) {
                                if(!getString(R.string.url_telegram).isEmpty()) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_telegram))));
                                }
                            } else {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mBrandingInfo.getSocialMedia().getTelegram())));
                            }

                        });
                    } else {
                        _DrawerLayout.findViewById(R.id.footer_view).findViewById(R.id.telegram_btn).setVisibility(View.GONE);
                    }
                }

                if (mBrandingInfo.getSocialMedia() != null) {
                    // Instagram button follows the same rule, with url_instagram as the click-time
                    // fallback.
                    if(!TextUtils.isEmpty(mBrandingInfo.getSocialMedia().getInstagram()) && !mBrandingInfo.getSocialMedia().getInstagram().equals("null")) {
                        _DrawerLayout.findViewById(R.id.footer_view).findViewById(R.id.instagram_btn).setOnClickListener(v -> {
                            if (TextUtils.isEmpty(mBrandingInfo.getSocialMedia().getInstagram())) {
                                if(!getString(R.string.url_instagram).isEmpty()) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_instagram))));
                                }
                            } else {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mBrandingInfo.getSocialMedia().getInstagram())));
                            }

                        });
                    } else {
                        _DrawerLayout.findViewById(R.id.footer_view).findViewById(R.id.instagram_btn).setVisibility(View.GONE);
                    }
                }
            } else {
                // Without social media data, each button opens its string resource link and is
                // hidden when that resource is empty.
                if(!getString(R.string.url_vk).isEmpty()) {
                    _DrawerLayout.findViewById(R.id.footer_view).findViewById(R.id.vk_btn).setOnClickListener(v -> {
                        if(!getString(R.string.url_vk).isEmpty()) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_vk))));
                        }
                    });
                } else {
                    _DrawerLayout.findViewById(R.id.footer_view).findViewById(R.id.vk_btn).setVisibility(View.GONE);
                }


                if(!getString(R.string.url_fb).isEmpty()) {
                    _DrawerLayout.findViewById(R.id.footer_view).findViewById(R.id.fb_btn).setOnClickListener(v -> {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_fb))));
                    });
                } else {
                    _DrawerLayout.findViewById(R.id.footer_view).findViewById(R.id.fb_btn).setVisibility(View.GONE);
                }

                if(!getString(R.string.url_telegram).isEmpty()) {
                    _DrawerLayout.findViewById(R.id.footer_view).findViewById(R.id.telegram_btn).setOnClickListener(v -> {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_telegram))));
                    });
                } else {
                    _DrawerLayout.findViewById(R.id.footer_view).findViewById(R.id.telegram_btn).setVisibility(View.GONE);
                }

                if(!getString(R.string.url_instagram).isEmpty()) {
                    _DrawerLayout.findViewById(R.id.footer_view).findViewById(R.id.instagram_btn).setOnClickListener(v -> {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_instagram))));
                    });
                } else {
                    _DrawerLayout.findViewById(R.id.footer_view).findViewById(R.id.instagram_btn).setVisibility(View.GONE);
                }


            }
        }

        // CustomMenuModule hides the drawer items this branding does not offer.
        CustomMenuModule.hideUnavailableItems(this, brandingInfo);
        // The insurance button shows only when branding settings enable insurance.
        imageViewInsuranceButton.setVisibility(brandingInfo.getSettings().isInsuranceEnabled() ? View.VISIBLE : View.GONE);
        mapActivityKt.setBrandingInfo(brandingInfo);
    }


    @Override
    public void onBackPressed() {
        // With a fuel station or car selected Back does nothing here; otherwise the home screen is
        // brought to the front and this activity stays alive.
        if (_SelectedFuelStation != null || mapPresenter.getSelectedCar() != null) {
            return;
        }
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MapActivity.this.startActivity(homeIntent);
    }

    @Override
    public void showRatePickDialog() {

        // The inspection start is stored as epoch seconds and the timer started before the inspect
        // fragment opens.
        long timerStart = Calendar.getInstance().getTimeInMillis() / 1000;

        Preferences.INSTANCE.setTimerInspect(timerStart);
        mapActivityKt.startInspectionTimer();

        // Confirming sends the inspect request behind the loading dialog. Success stores a new
        // start time, opens the condition dialog with the returned images and restarts the timer;
        // failure shows the message.
        InspectCarFragment.show(getSupportFragmentManager(), () -> {
            showLoading(true);
            Analytics analytics = Analytics.INSTANCE;
            analytics.event(Analytics.AnalyticsEvent.ride_inspect_tap, "", 0);
            analytics.event(Analytics.AnalyticsEvent.ride_inspect_sent, "", 0);
            mapPresenter.inspect(new CarBookingInteractor.InspectCallback() {

                @Override
                public void onSuccess(List<GalleryImage> inspectiongalleryImage) {

                    Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_inspect_ok, "", 0);

                    long timerStart = Calendar.getInstance().getTimeInMillis() / 1000;

                    Preferences.INSTANCE.setTimerInspect(timerStart);

                    showLoading(false);
                    initInspectCondition(inspectiongalleryImage);
                    mapActivityKt.startInspectionTimer();

                }

                @Override
                public void onFail(int code, String message) {
                    Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_inspect_error, "", 0);
                    showAlert(message);
                    showLoading(false);

                }
            });
        }, sessionRepository);
    }

    public void initInspectCondition(List<GalleryImage> galleryImages) {

        // Runs on the UI thread, so inspect callbacks from other threads can use it. Any error
        // while showing the fragment is logged instead of thrown.
        runOnUiThread(() -> {
            try {
                InspectConditionFragment inspectConditionFragment = InspectConditionFragment.newInstance();
                inspectConditionFragment.init(new InspectConditionFragment.InspectConditionHandler() {

                    @Override
                    public void OnAccept() {
                        // On accept: abonement users confirm the car first, then the inspection
                        // timer stops and a rate is chosen.
                        if (mapPresenter.isAbonement) {
                            mapPresenter.onAcceptCarClick();
                        }
                        stopTimer();
                        // With select_rate_after_inspect and no pack chosen, is_any_time passes
                        // the empty pack on at once, while other builds open the rate dialog.
                        // There, finishing ends the booking and closing reopens this condition
                        // dialog. With a pack, or without the flag, the pack goes straight on.
                        if (getResources().getBoolean(R.bool.select_rate_after_inspect)) {
                            if (mapPresenter.getmSelectedRatePackId() == null || mapPresenter.getmSelectedRatePackId().isEmpty()) {
                                if (getResources().getBoolean(R.bool.is_any_time)) {
                                    onRateSelected(mapPresenter.getmSelectedRatePackId());
                                }

                                if (!getResources().getBoolean(R.bool.is_any_time)) {
                                    if (getResources().getBoolean(R.bool.select_rate_after_inspect)) {
                                        FragmentManager fragmentManager = getSupportFragmentManager();
                                        rateSelectDialogFragment = RateSelectDialogFragment.newInstance(false);
                                        rateSelectDialogFragment.setDelegate(new RateSelectDialogFragment.RateSelectCallback() {
                                            @Override
                                            public void onFinisBook() {
                                                mapPresenter.onFinishRentButtonClick();
                                                stopTimer();
                                            }

                                            @Override
                                            public void onCLoseRate() {
                                                initInspectCondition(galleryImages);
                                                mapActivityKt.startInspectionTimer();
                                            }

                                        });
                                        rateSelectDialogFragment.show(fragmentManager, "RateSelectDialogFragmentTag");
                                    }
                                }
                                // The inspection timer restarts after the rate dialog opens,
                                // because accepting stopped it.
                                mapActivityKt.startInspectionTimer();


                            } else {
                                onRateSelected(mapPresenter.getmSelectedRatePackId());
                            }

                        } else {
                            onRateSelected(mapPresenter.getmSelectedRatePackId());
                        }
                    }

                    @Override
                    public void OnFail() {
                        // Rejecting the car shows the existing damage dialog with the images from
                        // the inspection.
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        existingDamageDialogFragment = ExistingDamageDialogFragment.Companion.newInstance(galleryImages);
                        existingDamageDialogFragment.show(fragmentManager, "existingDamageDialogFragment");
                    }

                    @Override
                    public void OpenDocumentsDialog() {
                        // The presenter builds the documents check, which reaches
                        // showCheckDocumentsDialog.
                        mapPresenter.showCheckDocumentsDialog();
                    }
                });
                inspectConditionFragment.show(getSupportFragmentManager(), "inspectCondition");
            } catch (Throwable e) {
                KotlinUtils.logException(e);
            }
        });

    }

    @Override
    public void showCarConditionDialog() {
        // Opening the condition dialog is handled by the presenter's accept flow.
        mapPresenter.onAcceptCarClick();
    }

    @Override
    public void showRefreshButton(boolean isNeedShow) {
        // GONE frees the button's space when the presenter hides it.
        if (isNeedShow) {
            mapRefresh.setVisibility(View.VISIBLE);
        } else {
            mapRefresh.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAttachCardScreen(String value) {
        // The card screen opens with the value the presenter passes, such as a payment URI.
        AttachCardViewDelegate.showAttachCardScreen(this, value);
    }

    @Override
    public void attachCardSuccess() {
        showMessage(getString(R.string.bank_card_attached_success_message));
    }

    @Override
    public void showPenaltyDialog() {

        View layout = getLayoutInflater().inflate(R.layout.dialog_penalty_warning, null);
        // The rules button opens branding's refuelling rules link, or the server's default rules
        // page when it is empty.
        final Button serviceRules = layout.findViewById(R.id.service_rules);
        serviceRules.setOnClickListener(v -> {
            String url = mBrandingInfo.getLinks().getRefuelingRulesUrl();
            ShowUrlService.showUrl(this, TextUtils.isEmpty(url) ? Constants.getServerUrl() + "/docs/refueling-rules" : url);
        });

        final AlertDialog.Builder penaltyDialog = new AlertDialog.Builder(this);
        penaltyDialog.setView(layout)
                .setTitle(R.string.penalty_dialog_title)
                .setNegativeButton(R.string.finish_rent_penalty_dialog_button, (di, i) -> {
                    mapPresenter.onFinishRentWithPenalties();
                })
                .setPositiveButton(R.string.refuel, null)
                .show();
    }

    @Override
    public void showConfirmDialog(int confirmMessageCode, int bluetoothState, int freeBookMinutes) {
        // Every confirm dialog is built by mapActivityKt from the code, Bluetooth state and free
        // minutes.
        mapActivityKt.showConfirmDialog(confirmMessageCode, bluetoothState, freeBookMinutes);
    }

    @Override
    public void showNetworkState(boolean isConnected) {
        // The banner shows while offline and hides when connected.
        final View internetLostMessage = findViewById(R.id.internet_lost_message);
        if (isConnected) {
            internetLostMessage.setVisibility(View.GONE);
        } else {
            internetLostMessage.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void showMapLoading(boolean isLoading) {
        // Loading disables the button, spins it and halves its alpha. Done enables it, cancels and
        // clears the animation and restores full alpha.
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
            if (anim != null) {
                anim.cancel();
            }
            mapRefresh.clearAnimation();
            mapRefresh.setAlpha(1f);
        }
    }

    @Override
    public void selectCar(BrandingInfo brandingInfo, CarData carData) {
        // Selection from the presenter without a user tap.
        selectCar(brandingInfo, carData, false);
    }

    @Override
    public void selectCar(BrandingInfo brandingInfo, CarData carData, boolean isClick) {


        // Refreshes the tariff labels, hides the fuel sheet, tells the presenter, builds the card
        // model, fills the legacy sheet, starts geocoding, wires the route button, sets
        // hideability and, if the sheet is hidden, expands it after 200 ms.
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

        // The presenter's selected car is set here, before getSelectedCar is read below for the
        // name and image.
        mapPresenter.onCarSelected(carData, "selectCar");

        // read userData from sessionRepotory
        UserData userData = sessionRepository.getUserData();
        CarCardModel carCardModel;
        if (null != userData && sessionRepository.getOrderState() != null) {
            if (null != userData.getOrder()) {
                // When the order's car has this id, the card model is built from the order, with
                // its state, ticket and user data.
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
        // The card also gets the session repository so it can read the current user and order
        // itself.
        carCardView.setState(carCardModel);
        carCardView.setSessionRepository(mapPresenter.sessionRepository);

        mMapViewWidget.removeWalkRoute();


        // The book button asks for confirmation with no free minutes shown.
        _ButtonBookTheCar.setOnClickListener(v -> {
            Analytics.INSTANCE.event(Analytics.AnalyticsEvent.ride_book_tap, "", 0);

            showConfirmDialog(MapView.ConfirmCode.BOOK_THE_CAR, 0, 0);
        });


        _ButtonOpenCloseCar.setOnClickListener(v -> mapPresenter.onOpenCloseCarClick());
        // The horn button does refuelling instead when use_refueling is set.
        _ButtonBeepHorn.setOnClickListener(v -> mapPresenter.onBeepHornClick(getResources().getBoolean(R.bool.use_refueling)));

        String carName = mapPresenter.getSelectedCar().getBrand() + " " + mapPresenter.getSelectedCar().getModel();
        String color = carData.getColor();
        // Colour names are translated through a resource named colorname_ plus the trimmed,
        // lowercased colour, so ' Red ' looks up colorname_red. An unknown name keeps the raw
        // text, and "null" or empty becomes empty. The passed CarData is changed.
        if (!carData.getColor().equals("null") && !carData.getColor().isEmpty()) {
            int resId = Utils.getResId("colorname_" + color.trim().toLowerCase(), R.string.class);
            if (resId > 0)
                carData.setColor(getResources().getString(resId));
        } else {
            carData.setColor("");
        }

        // Transmission code 2 shows AT and 1 shows MT; other codes leave the earlier text.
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

        // The image is set from the model image id through the shared cache.
        CarImageCache.setCarImage(mapPresenter.getSelectedCar().getModelImageId(), _ImageCar);
        _TextViewPartnerName.setText(carData.getPartnerName());
        redrawRateData(brandingInfo, carData);

        _ImageCar.setOnClickListener(l -> {
            // A latitude of -90 means no position, so tapping the image then does nothing;
            // otherwise the camera moves to street zoom on the car.
            if (carData.getLat() != -90)
                mMapViewWidget.focusPoint(new Coordinates(carData.getLat(), carData.getLon()), AbstractMapView.ZoomLevel.STREETS);
        });

        updateCarFuelInfo(carData);

        currentCar = carData;

        if (null != _LicencePlateFragment) {
            // An empty registration hides the plate.
            _LicencePlateFragment.setCarNumber(carData.getRegNumber());

            if (carData.getRegNumber().isEmpty())
                _LicencePlateFragment.setVisibility(View.GONE);
        }


        // Address of Car
        geocodeAddressOfCar(carData);


        // Route button of the legacy sheet. It builds the same three intents as the navigation
        // button and offers them in one chooser.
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
                choiceIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentYandexNavi, intentYandexMaps});
                startActivity(choiceIntent);
            }

            // Resolves the first launcher activity of the package into an explicit new-task
            // launch; when nothing resolves, the input intent comes back with package and category
            // added.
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

        List<OrderData> orders;
        // Any order keeps the car sheet from being hidden; no orders let it hide.
        if (userData != null && (orders = userData.orders) != null && orders.size() != 0) {
            bottomSheetBehavior.setHideable(false);
        } else {
            bottomSheetBehavior.setHideable(true);
        }

        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            // A hidden sheet is expanded 200 ms later through the handler on the UI thread.
            handler.postDelayed(() -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED), 200);
        }

        mMapButtonNavigation.setVisibility(View.GONE);

        AbstractMapView.ZoomLevel zoomLevel;
        if (isClick) {
            zoomLevel = AbstractMapView.ZoomLevel.STREETS;
        } else {
            zoomLevel = AbstractMapView.ZoomLevel.CURRENT;
        }

        // The toolbar title is recomputed by mapActivityKt for the new selection.
        mapActivityKt.refreshToolbarTitle();
    }

    @Override
    public void selectFuelStation(FuelStationData fuelStationData) {
        //set data for this mFuelStation
        _SelectedFuelStation = fuelStationData;
        if (_IsRentCar) {
            bottomSheetBehavior.setHideable(true);
            if (bottomSheetBehavior.isHideable())
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            mMapButtonNavigation.setVisibility(View.GONE);
        }

        mNameFuelStation.setText(fuelStationData.name);
        // The type line is the fixed fuel station label.
        mTypeFuelStation.setText(getString(R.string.fuel_station));
        mAddressFuelStation.setText(fuelStationData.address);

        _BottomSheetFuelStation.findViewById(R.id.build_route_fuel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same route rules as the other route buttons: a car route needs a booking or no
                // order, else the selected station, else plain app launches.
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

            // Resolves the first launcher activity of the package into an explicit new-task
            // launch, or returns the input intent with package and category added.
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

        // The fuel sheet is made hideable so Back, zone taps and a car selection can hide it
        // again.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(_BottomSheetFuelStation);
        behavior.setHideable(true);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);


    }

    //region Model Changes

    @Override
    public void refreshUserData(UserData userData) {
        // Null user data locks the drawer and stops here; otherwise the drawer unlocks and the
        // header and footer are filled.
        KotlinUtils.log("MapActivity.refreshUserData");
        if (userData != null) {
            unlockDrawer();
        } else {
            lockDrawer();
            return;
        }

        _TextUserName.setText(userData.name);

        // Without is_show_otchestvo a three-part name keeps the first and third parts, so 'A B C'
        // shows 'A C'; names with another number of parts show in full.
        if (!getResources().getBoolean(R.bool.is_show_otchestvo)) {
            String[] name = userData.name.split(" ");
            if (name.length == 3) {
                _TextUserName.setText(name[0] + " " + name[2]);
            }
        }
        if (getResources().getBoolean(R.bool.doNotAppendCurrencySymbolToBonuses)) { //не показывать значек валюты после баланаса
            // bonus keeps the raw balance for showPersonalAccountPage.
            bonus = userData.customersBalance;
            _TextBonuses.setText(userData.customersBalance);
        } else {
            // Kept in both branches, so bonus is updated whether or not the currency symbol is
            // shown.
            bonus = userData.customersBalance;

            // The symbol comes from branding's i18n when set and not empty, otherwise from the
            // bonuses_symbol resource.
            if (mBrandingInfo != null) {
                if (!mBrandingInfo.getI18n().getCurrencySymbol().isEmpty()) {
                    _TextBonuses.setText(userData.customersBalance + " " + mBrandingInfo.getI18n().getCurrencySymbol());
                } else
                    _TextBonuses.setText(userData.customersBalance + " " + getString(R.string.bonuses_symbol));
            } else
                _TextBonuses.setText(userData.customersBalance + " " + getString(R.string.bonuses_symbol));
        }

        // Rides and total run are set only when the views exist and the values are not null, so
        // old numbers stay otherwise.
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
        // The promo code shown in the footer; tapping it copies the promo URL, not this code.
        _TextPromoCode.setText(userData.promoCode);
    }


    //endregion


	@Override
	public void showNegativeBalanceWarning() {
		// Next closes the dialog. Pay now logs a tap and an ecommerce_purchase event with
		// indebtedness=pay, then the presenter handles the payment.
		new AlertDialog.Builder(this)
				.setTitle(R.string.negative_balance_dialog_title)
				.setIcon(R.drawable.ic_credit_card)
				.setMessage(R.string.negative_balance_dialog_message)
				.setNeutralButton(R.string.next, null)
				.setPositiveButton(R.string.pay_now, (dialog, id) -> {
					Analytics.INSTANCE.event(Analytics.AnalyticsEvent.bankcards_debt_tap, "", 0);
					if (mAnalyticAggregator != null) {
						Bundle params = new Bundle();
						params.putString("indebtedness", "pay");
						mAnalyticAggregator.logEvent("ecommerce_purchase", params);
					}
					mapPresenter.onPayDebtClick();
				})
				.show();
		Log.d("lanvavex", "Show negative balance dialog");
	}



	/**
	 * Sets the legacy sheet buttons for a control state: PREVIEW sign-in, FREE booking, BOOK and
	 * INSPECT start or cancel booking, PARK open or finish, DRIVE close or finish. vezuha and
	 * mangoo only change the horn colour and QR button. An unknown state is reported to analytics,
	 * not thrown.
	 */
	public void refreshControlsToOrderState(ControlState controlState,
											UserData userData, boolean doStartInspectionImmediately) {
		boolean vezuha = getResources().getBoolean(R.bool.vezuha);
		boolean mangoo = getResources().getBoolean(R.bool.mangoo);
		// With is_any_time the card gets the user data when the order has a car.
		if (userData != null && userData.getOrder() != null) {
			if (getResources().getBoolean(R.bool.is_any_time) && userData.getOrder().getCar() != null) {
				carCardView.setUserData(userData);
			}
		}

		switch (controlState) {
			case PREVIEW: {
				Log.i("lanvavex", "Set controls state - PREVIEW");
				showIndicators(false);
				showRentButtons(false);

				_ButtonBookTheCar.setText(getString(R.string.action_sign_in_short));
				// mangoo shows the QR button when no order is running (PREVIEW and FREE) and hides
				// it in the order states.
				if (mangoo) {
					mapQrButton.setVisibility(View.VISIBLE);
				}
			}
			break;

			case BOOK:
				Log.i("lanvavex", "Set controls state - BOOK");
				showIndicators(true);
				showRentButtons(true);

				mapActivityKt.setButtonNegative(_ButtonOpenCloseCar);
				_ButtonOpenCloseCar.setVisibility(View.VISIBLE);
				_ButtonOpenCloseCar.setText(getString(R.string.start_the_rent));

				mapActivityKt.setButtonNeutral(_ButtonFinishRent);
				_ButtonFinishRent.setText(getString(R.string.cancel_booking));
				_ButtonFinishRent.setVisibility(View.VISIBLE);
				// The finish button follows the ticket rule in setupFinishRentButton.
				setupFinishRentButton(userData);

				_ButtonBeepHorn.setText(R.string.beep_horn);

				if (vezuha) {
					_ButtonBeepHorn.setTextColor(ContextCompat.getColor(this, R.color.advancedColor));
				} else {
					_ButtonBeepHorn.setTextColor(ContextCompat.getColor(this, R.color.neutralButton));
				}

				if (mangoo) {
					mapQrButton.setVisibility(View.GONE);
				}

				break;

			case PARK:
				Log.i("lanvavex", "Set controls state - PARK");
				showIndicators(true);
				showRentButtons(true);

				mapActivityKt.setButtonNeutral(_ButtonOpenCloseCar);
				_ButtonOpenCloseCar.setText(getString(R.string.open_the_car));

				mapActivityKt.setButtonNegative(_ButtonFinishRent);
				_ButtonFinishRent.setText(getString(R.string.finish_rent));
				_ButtonFinishRent.setVisibility(View.VISIBLE);

				if (vezuha) {
					_ButtonBeepHorn.setTextColor(ContextCompat.getColor(this, R.color.advancedColor));
				} else {
					_ButtonBeepHorn.setTextColor(ContextCompat.getColor(this, R.color.neutralButton));
				}

				setupFinishRentButton(userData);

				_ButtonBeepHorn.setText(R.string.beep_horn);

				if (mangoo) {
					mapQrButton.setVisibility(View.GONE);
				}
				break;

			case FREE:
				Log.i("lanvavex", "Set controls state - FREE");
				showIndicators(true);
				showRentButtons(false);

				_ButtonBookTheCar.setText(R.string.book_the_car_now);
				_ButtonBeepHorn.setText(R.string.beep_horn);
				if (mangoo) {
					mapQrButton.setVisibility(View.VISIBLE);
				}
				break;
			case DRIVE:
				showIndicators(true);
				showRentButtons(true);
				// With use_refueling the horn button becomes refuelling, and a car with lock
				// parameters has no open and close button. Without it, model types ES and EP hide
				// the close button.
				if (getResources().getBoolean(R.bool.use_refueling)) {
					Log.i("lanvavex", "Set controls state - DRIVE");
					// кнопка открытия и закрытия
					if (userData.getOrder().getCar().getLockParameters() != null) {
						_ButtonOpenCloseCar.setVisibility(View.GONE);
					} else {
						mapActivityKt.setButtonNeutral(_ButtonOpenCloseCar);
						_ButtonOpenCloseCar.setVisibility(View.VISIBLE);
						_ButtonOpenCloseCar.setText(
								getString(R.string.close_the_car));
					}
					// кнопка для завершения аренды
					mapActivityKt.setButtonNegative(_ButtonFinishRent);
					_ButtonFinishRent.setText(getString(R.string.finish_rent));

					setupFinishRentButton(userData);

					_ButtonBeepHorn.setText(R.string.refueling);
					if (vezuha) {
						_ButtonBeepHorn.setTextColor(
								ContextCompat.getColor(this, R.color.advancedColor)
						);
					} else {
						_ButtonBeepHorn.setTextColor(ContextCompat.getColor(this, R.color.neutralButton));
					}


				} else {
					Log.i("lanvavex", "Set controls state - DRIVE");
					// кнопка открытия и закрытия
					mapActivityKt.setButtonNeutral(_ButtonOpenCloseCar);
					_ButtonOpenCloseCar.setText(getString(R.string.close_the_car));
					if (userData.getOrder().getCar().getModelType().equalsIgnoreCase("ES") ||
							userData.getOrder().getCar().getModelType().equalsIgnoreCase("EP")) {
						_ButtonOpenCloseCar.setVisibility(View.GONE);
					}
					// кнопка для завершения аренды
					mapActivityKt.setButtonNegative(_ButtonFinishRent);
					_ButtonFinishRent.setText(getString(R.string.finish_rent));
					_ButtonFinishRent.setVisibility(View.VISIBLE);

					setupFinishRentButton(userData);

					_ButtonBeepHorn.setText(R.string.beep_horn);
					if (vezuha) {
						_ButtonBeepHorn.setTextColor(ContextCompat.getColor(this, R.color.advancedColor));
					} else {
						_ButtonBeepHorn.setTextColor(ContextCompat.getColor(this, R.color.neutralButton));
					}
				}
				if (mangoo) {
					mapQrButton.setVisibility(View.GONE);
				}
				break;
			case INSPECT:
				// INSPECT can open the condition dialog at once; its buttons otherwise mirror
				// BOOK.
				if (doStartInspectionImmediately) {
					initInspectCondition(new ArrayList<>());
					mapActivityKt.startInspectionTimer();
				}

				Log.i("lanvavex", "Set controls state - BOOK");
				showIndicators(true);
				showRentButtons(true);

				mapActivityKt.setButtonNegative(_ButtonOpenCloseCar);
				_ButtonOpenCloseCar.setText(getString(R.string.start_the_rent));

				mapActivityKt.setButtonNeutral(_ButtonFinishRent);
				_ButtonFinishRent.setText(getString(R.string.cancel_booking));
				_ButtonFinishRent.setVisibility(View.VISIBLE);

				setupFinishRentButton(userData);

				_ButtonBeepHorn.setText(R.string.beep_horn);
				_ButtonBeepHorn.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

				setupFinishRentButton(userData);

				_ButtonBeepHorn.setText(R.string.beep_horn);
				if (vezuha) {
					_ButtonBeepHorn.setTextColor(ContextCompat.getColor(this, R.color.advancedColor));
				} else {
					_ButtonBeepHorn.setTextColor(ContextCompat.getColor(this, R.color.neutralButton));
				}

				if (mangoo) {
					mapQrButton.setVisibility(View.GONE);
				}
				break;
			default:
				// Thrown and caught at once so analytics gets an exception with a stack trace.
				try {
					throw new IllegalStateException("Unexpected ControlStateCode code: "
							+ controlState + "; Occurred in " + MapActivity.this.getClass().getSimpleName()
							+ " refreshControlsToOrderState()");
				} catch (IllegalStateException e) {
					mAnalyticAggregator.logException(e, null);
				}
				break;
		}

	}

	private void setupFinishRentButton(UserData userData)
	{
		// With a car ticket and disable_rent_complete_button_during_subscription the button is
		// dimmed and only shows a short toast.
		if (userData != null  &&
				userData.getCarTicket() != null &&
				getResources().getBoolean(R.bool.disable_rent_complete_button_during_subscription)
		) {
			_ButtonFinishRent.setAlpha(0.5f);
			_ButtonFinishRent.setOnClickListener(v -> {
				Toast.makeText(
						MapActivity.this,
						getString(R.string.finish_rent_on_subscription_message),
						Toast.LENGTH_SHORT
				).show();
			});
		} else {
			_ButtonFinishRent.setAlpha(1f);
			_ButtonFinishRent.setOnClickListener(v -> {
				// The order state is read at click time, not when the listener is set. Confirm
				// dialog FINISH_BOOK is used while the order is booked and FINISH_RENT otherwise.
				// This branch dereferences userData and its order without a null check.
				if (userData.getOrder().getState() == OrderState.Book) {
					showConfirmDialog(MapView.ConfirmCode.FINISH_BOOK, 0, 0);
				} else {
					showConfirmDialog(MapView.ConfirmCode.FINISH_RENT, 0, 0);
				}
			});
		}
	}

	@Override
	public void refreshCars(List<CarData> carDatas) {
		// Publishes the list to mapActivityKt's relay. When filters are allowed, the filter button
		// hides for exactly one car and shows otherwise; regrouping then redraws the markers.
		mapActivityKt.getCarDatasRelay().accept(carDatas);
		if (carDatas.size() != 1) {
			if (mapPresenter.isAllowShowingFiltersButton()) {
				findViewById(R.id.button_filters).setVisibility(View.VISIBLE);
			}
		} else {
			if (mapPresenter.isAllowShowingFiltersButton()) {
				findViewById(R.id.button_filters).setVisibility(View.GONE);
			}
		}
		sortCarsForFilters(carDatas);
	}

	public void sortCarsForFilters(List<CarData> carDatas) {
		// Groups cars by brand, model and partner with quotes and spaces stripped; Kia, Rio and
		// partner X "Y" give KiaRioXY. The first car of a group holds its count. A known group
		// keeps its checked flag and stays in _CarsFilter only if checked; a new group is added to
		// the filter.
		Map<String, CarData> carsList = new HashMap<>();
		for (CarData carData : carDatas) {
			String carDataName = (carData.getBrand() + " " + carData.getModel() + " " + carData.getPartnerName())
					.replace("\"", "")
					.replace(" ", "");
			if (carsList.get(carDataName) != null) {
				CarData countedCar = carsList.get(carDataName);
				countedCar.setCount(countedCar.getCount() + 1);
			} else {
				carData.setCount(1);
				CarData countedCar = carDataList.get(carDataName);
				// Removing before adding again keeps one entry for the group when it was already
				// in the filter.
				_CarsFilter.remove(carDataName);
				if (countedCar != null){
					carData.setChecked(countedCar.isChecked());
					if (countedCar.isChecked()) {
						_CarsFilter.add(carDataName);
					}
				} else {
					_CarsFilter.add(carDataName);
				}
				carsList.put(carDataName, carData);
			}
		}

		// The old map is cleared and replaced by this call's groups, so groups no longer present
		// drop out.
		carDataList.clear();
		carDataList = carsList;

		carFilterUpdates.accept(Unit.INSTANCE);
		// Markers are redrawn with the updated filter list.
		showCarsWithFilters(_CarsFilter);
	}

	// --- Места заправок, то что справа внизу ---

	/**
	 * Показать кнопку "Места заправок".
	 * <p>
	 * По нажатию маркеры заправок на карте поочерёдно рисуются и убираются.
	 */
	@Override
	public void refreshFuelStation(List<FuelStationData> fuelStationMarkers) {
		_ButtonFuelstation.setVisibility(View.VISIBLE);
		_ButtonFuelstation.setEnabled(true);
		_ButtonFuelstation.setAlpha(0.7f);
		// The listener captures this call's list, so a tap draws or clears the stations from the
		// latest refresh; the toggle flag is shared across refreshes.
		_ButtonFuelstation.setOnClickListener(view -> {
			if(!mIsVisibleFuelStationMarkers) {
				mIsVisibleFuelStationMarkers = true;
				mMapViewWidget.drawFuelStationsMarkers(fuelStationMarkers);
			} else {
				mIsVisibleFuelStationMarkers = false;
				mMapViewWidget.clearFuelStationMarkers();
			}
		});
	}

	/**
	 * Убрать кнопку "Места заправок"
	 */
	@Override
	public void disableFuelStationsButton() {
		_ButtonFuelstation.setVisibility(View.GONE);
		_ButtonFuelstation.setAlpha(1);
		// Removing the listener keeps a hidden button from toggling markers.
		_ButtonFuelstation.setOnClickListener(null);
	}


	// --- Places ---

	@Override
	public void refreshPlaces(List<Place> placeMarkers) {
		// Place markers are drawn by the map widget.
		mMapViewWidget.drawPlaceMarkers(placeMarkers);
	}

	/**
	 * Нарисовать драйв зоны на карте.
	 */
	@Override
	public void refreshDriveZones(List<Zone> driveZones) {
		mMapViewWidget.drawDriveZones(driveZones);
	}


	/**
	 * Нарисовать RentEnd зоны и RentEnd полигоны.
	 */
	@Override
	public void refreshRentEndZones(List<Zone> rentEndZones, List<Zone> rentEndDraftZones) {
		mMapViewWidget.drawRentEndZones(rentEndZones, rentEndDraftZones);
	}

	// ----------------------------------------------------------------------------------------------------

	@Override
	public void showPersonalAccountPage(String personalAccountUrl) {
		// All three branches open the same personal data screen: type 1 when the access level
		// contains Operator, otherwise 0, plus whether a ticket is active.
		if (getResources().getBoolean(R.bool.anytime_kz)) {
			Intent intent = new Intent(this, PersonalDataActivityLK.class);
			if (sessionRepository.getUserData().accessLevel.contains("Operator")) {
				intent.putExtra("type", 1);
			} else {
				intent.putExtra("type", 0);
			}
			intent.putExtra("is_active_order", sessionRepository.getUserData().getCarTicket() != null);
			// The field this.bonus is passed; the personalAccountUrl parameter is not read.
			intent.putExtra("bonus", this.bonus);
			startActivity(intent);
		} else if (getResources().getBoolean(R.bool.new_lk)) {
			Intent intent = new Intent(this, PersonalDataActivityLK.class);
			if (sessionRepository.getUserData().accessLevel.contains("Operator")) {
				intent.putExtra("type", 1);
			} else {
				intent.putExtra("type", 0);
			}
			intent.putExtra("is_active_order", sessionRepository.getUserData().getCarTicket() != null);
			intent.putExtra("bonus", this.bonus);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, PersonalDataActivityLK.class);
			if (sessionRepository.getUserData().accessLevel.contains("Operator")) {
				intent.putExtra("type", 1);
			} else {
				intent.putExtra("type", 0);
			}
			intent.putExtra("is_active_order", sessionRepository.getUserData().getCarTicket() != null);
			intent.putExtra("bonus", this.bonus);
			startActivity(intent);
		}
	}

	@Override
	public void redrawRateData(
			BrandingInfo brandingInfo,
			CarData selectedCarData
	) {
		// With a ticket, shows the time left in the largest non-zero unit, with the next unit in
		// the measure; 0 days, 2 h, 15 min shows 2 and "h 15 min remaining". Otherwise it shows
		// the order's rate or fetches the car's rate, and the measure becomes branding's
		// per-minute currency.
		UserData userData = sessionRepository.getUserData();
		if (userData != null && userData.getCarTicket() != null){
			TimeSpanStruct span = userData.getCarTicket().getValidFor();
			int days = span.getDays();
			int hours = span.getHours();
			int minutes = span.getMinutes();
			int seconds = span.getSeconds();


			if (days > 0){
				_TextRate.setText(String.valueOf(days));
				_TextRateMeasure.setText(getString(R.string.days) + " " + hours + " " + getString(R.string.h) + " " + getString(R.string.remaining));
			} else if (hours > 0){
				_TextRate.setText(String.valueOf(hours));
				_TextRateMeasure.setText(getString(R.string.h) + " " + minutes + " " + getString(R.string.min) + " " + getString(R.string.remaining));
			} else if (minutes > 0){
				_TextRate.setText(String.valueOf(minutes));
				_TextRateMeasure.setText(getString(R.string.min) + " " + seconds + " " + getString(R.string.sec) + " " + getString(R.string.remaining));
			} else {
				_TextRate.setText(String.valueOf(seconds));
				_TextRateMeasure.setText(getString(R.string.sec) +" "+ getString(R.string.remaining));
			}
			_TextRateComment.setText(getString(R.string.car_ticket));
		} else {
			// Если у пользователя есть заказ, то показываем его тариф.
			if (userData != null && userData.getOrder() != null)
			{
				try {
					// get rate value
					float rate = Float.parseFloat(
							userData.getOrder().getRate()
									.replace(",", ".")
					);

					// A comma is read as a decimal point. Whole rates show without decimals, so
					// "12,0" shows 12, while "12,5" uses the currency_format resource.
					if (rate % 1 == 0){
						// set text without dots
						_TextRate.setText(String.format(
								Locale.getDefault(),
								"%d",
								Math.round(rate)
						));
					} else {
						// get string text format
						String valueFormat = getString(R.string.currency_format);

						// set text with the currency format
						_TextRate.setText(String.format(
								Locale.getDefault(),
								valueFormat,
								rate
						));
					}
					_TextRateComment.setText(getString(R.string.current_rate));
				} catch (Exception ignore){
					Log.e("lanvavex", ignore.toString());

					if (userData.getOrder().getRate().isEmpty()) {
						_TextRate.setText("");
						_TextRateComment.setText(getString(R.string.current_rate));
					} else {
						_TextRate.setText(userData.getOrder().getRate());
						_TextRateComment.setText((getString(R.string.current_rate)));
					}
				}
			}
			else if (!selectedCarData.getId().isEmpty())
			{
				// The fetcher fills the rate texts only when there is user data.
				if (userData != null) {
					_CarPerMinuteRateFetcher.setRatesText(selectedCarData.getId(), _TextRate, _TextRateComment, userData, brandingInfo);
				}
			}
			else
			{
				try {
					// A user with no order and an empty car id is reported to analytics with the
					// user data serialised as JSON.
					throw new IllegalArgumentException("CarData.id is empty!");
				} catch (Exception e) {
					Gson gson = new Gson();
					mAnalyticAggregator.logException(e, "UserData: " + gson.toJson(userData));
				}
			}

			_TextRateMeasure.setText(
					brandingInfo.getCurrencyMin()
			);
		}
	}

	// ----------------------------------------------------------------------------------------------------


    // ----------------------------------------------------------------------------------------------------
    // MVP delegate, driven by hand from the lifecycle methods above.

    public MvpDelegate getMvpDelegate() {
        // Created on first call; the getMvpDelegate().onCreate in onCreate is normally that first
        // call.
        if (mMvpDelegate == null) {
            mMvpDelegate = new MvpDelegate<>(this);
        }
        return mMvpDelegate;
    }

    // --- MapView: screens ---

    @Override
    public void showLoginScreen() {
        // The login screen is opened by the base class helper.
        BaseLanvavexActivity.showLoginScreen(this);
    }

    @Override
    public void showRefuelingScreen() {
        // Opens the refuelling screen as a new activity on top of the map.
        startActivity(new Intent(this, RefuelingActivity.class));
    }

    @Override
    public void showOrderCompleteScreen(RentReport rentReport) {
        // The intent carries the rent report through OrderCompleteActivity's companion helper.
        startActivity(OrderCompleteActivity.Companion.newIntent(this, rentReport));
    }

    @Override
    public void showPinScreen(String pin) {
        // The PIN is passed as an extra under PinActivity.PIN_ARG.
        Intent intent = new Intent(this, PinActivity.class);
        intent.putExtra(PinActivity.PIN_ARG, pin);
        startActivity(intent);
    }

    @Override
    public void showUrl(String url, Function0<Unit> onDismiss) {
        // onDismiss runs when the shown page is closed.
        ShowUrlService.showUrl(this, url, onDismiss);
    }

    @Override
    public void showTechMenu(boolean isNeedShow) {
        // The menu exists only after initDrawerAndToolBar, hence the check.
        if (mNavigationView != null) {
            mNavigationView.getMenu().findItem(R.id.nav_tech_menu).setVisible(isNeedShow);
        }
    }

    /**
     * Beta testers also see the places on the map (the presenter sends them only in beta) and the
     * logout item of the drawer.
     */
    @Override
    public void enableBetaFunctions(boolean isEnabled) {
        // The logout item follows the beta switch.
        if (mNavigationView != null) {
            mNavigationView.getMenu().findItem(R.id.nav_logout).setVisible(isEnabled);
        }
    }

    @Override
    public void showDebtDialog() {
        // The debt dialog is built by mapActivityKt.
        mapActivityKt.showDebtDialog();
    }

    // --- MapView: messages ---

    @Override
    public void showLoading(boolean isNeedShow) {
        // One non-cancelable dialog is reused. It shows only when not already showing and the
        // activity is not finishing; hiding before it was ever created does nothing.
        if (isNeedShow) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new RoundedProgressDialog(this);
                mLoadingDialog.setCancelable(false);
            }
            if (!mLoadingDialog.isShowing() && !isFinishing()) {
                mLoadingDialog.show();
            }
        } else if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void showLoadingDialog(boolean isNeedShow) {
        // A visible card shows its own loading state; otherwise the shared loading dialog is used.
        if (carCardView != null && carCardView.getVisibility() == View.VISIBLE) {
            carCardView.showLoadingDialog(isNeedShow);
        } else {
            showLoading(isNeedShow);
        }
    }

    @Override
    public void showMessage(String message) {
        // Empty or null messages are ignored; others show in a dialog with a single OK button.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        DialogAndroidAlert.Companion.getDialogAlertAndroid(message, getString(R.string.ok), null, null)
                .show(getSupportFragmentManager(), "messageDialog");
    }

    @Override
    public void showAlert(String message) {
        // An empty message is replaced by the generic unknown error text.
        showMessage(TextUtils.isEmpty(message) ? getString(R.string.unknown_error) : message);
    }

    /**
     * The message code is one of MapView.AlertCode; the type says whether it comes as a dialog or
     * as a toast.
     */
    @Override
    public void showAlert(int messageCode, int alertType) {
        int textId;
        // Each known alert code maps to one string; any other code shows the unknown error text.
        // The TOAST type shows a long toast, any other type a dialog.
        switch (messageCode) {
            case MapView.AlertCode.RENT_FINISH_FAILED: textId = R.string.alert_rent_finish_failed; break;
            case MapView.AlertCode.BOOK_FAILED: textId = R.string.alert_book_failed; break;
            case MapView.AlertCode.CAR_NOT_SELECTED: textId = R.string.alert_car_not_selected; break;
            case MapView.AlertCode.UNEXPECTED_ORDER_STATE: textId = R.string.alert_unexpected_order_state; break;
            case MapView.AlertCode.START_RENT_FAILED: textId = R.string.alert_start_rent_failed; break;
            case MapView.AlertCode.PARK_CAR_SUCCESS: textId = R.string.park_ok; break;
            case MapView.AlertCode.PARK_CAR_FAILED: textId = R.string.park_failed; break;
            case MapView.AlertCode.BEEP_HORN_FAILED: textId = R.string.alert_beep_horn_failed; break;
            case MapView.AlertCode.BEEP_HORN_SUCCESS: textId = R.string.alert_beep_horn_success; break;
            case MapView.AlertCode.PAY_DEBT_SUCCESS: textId = R.string.pay_debt_success_message; break;
            case MapView.AlertCode.PAY_DEBT_FAIL: textId = R.string.pay_debt_fail_message; break;
            case MapView.AlertCode.START_ENGINE_SUCCESS: textId = R.string.alert_start_engine_success; break;
            case MapView.AlertCode.START_ENGINE_FAILED: textId = R.string.alert_start_engine_failed; break;
            default: textId = R.string.unknown_error; break;
        }
        if (alertType == MapView.AlertType.TOAST) {
            Toast.makeText(this, textId, Toast.LENGTH_LONG).show();
        } else {
            showMessage(getString(textId));
        }
    }

    /**
     * Offers to attach a card; the card page comes from the presenter's attach flow.
     */
    @Override
    public void showNoCardsAlert(String message, String paymentUri) {
        // An empty message uses the default no-cards text. Attaching opens the payment page when
        // paymentUri is set, otherwise the bank cards screen.
        DialogAndroidAlert.Companion.getDialogAlertAndroid(
                TextUtils.isEmpty(message) ? getString(R.string.no_bank_cards_message) : message,
                getString(R.string.no_cards_attach_button),
                getString(R.string.cancel),
                new DialogAndroidAlert.DelegateDialogAndroid() {
                    @Override
                    public void onSuccess() {
                        if (!TextUtils.isEmpty(paymentUri)) {
                            showAttachCardScreen(paymentUri);
                        } else {
                            startActivity(new Intent(MapActivity.this, BankCardsActivity.class));
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show(getSupportFragmentManager(), "noCardsDialog");
    }

    @Override
    public void showCheckDocumentsDialog(CarData carData, String supportPhoneNumber, String telegramContact) {
        // The phone number is used when set, else the telegram contact; when both are missing the
        // message gets an empty contact.
        String contact = !TextUtils.isEmpty(supportPhoneNumber) ? supportPhoneNumber : telegramContact;
        showMessage(getString(R.string.check_documents_message, contact == null ? "" : contact));
    }

    @Override
    public void logBook(String id) {
        // Logs book_car with the car id when analytics is available.
        if (mAnalyticAggregator != null) {
            Bundle params = new Bundle();
            params.putString("car_id", id);
            mAnalyticAggregator.logEvent("book_car", params);
        }
    }

    // --- MapView: timers ---

    /**
     * Counts the free booking time down on the car card (and the toolbar title of the old sheet).
     */
    @Override
    public void showFreeBookTimer(OrderData orderData) {
        // Time left is the free seconds minus the time already spent in the state, floored at 0:
        // 900 free and 120 spent gives 780 s. Inspect uses the free inspect seconds, other states
        // the free book seconds or 0.
        if (mFreeBookCountDownTimer != null) {
            mFreeBookCountDownTimer.cancel();
        }
        long freeSeconds = orderData.getState() == OrderState.Inspect
                ? orderData.getFreeInspectSeconds()
                : (orderData.getFreeBookSeconds() != null ? orderData.getFreeBookSeconds() : 0);
        long leftMillis = Math.max(0, freeSeconds - orderData.getStateDuration()) * 1000L;
        mFreeBookCountDownTimer = new CountDownTimer(leftMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                if (carCardView != null) {
                    carCardView.updateTimer(seconds);
                }
                if (carCardView == null || carCardView.getVisibility() != View.VISIBLE) {
                    // When no visible card shows, the title carries the countdown as mm:ss, so 780
                    // s shows 13:00 and 65 s shows 01:05.
                    setActionBarTitle(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
                }
            }

            @Override
            public void onFinish() {
                // At zero the field is cleared and the presenter reloads user data to pick up the
                // new order state.
                mFreeBookCountDownTimer = null;
                mapPresenter.refreshUserData();
            }
        };
        mFreeBookCountDownTimer.start();
    }

    @Override
    public void hideFreeBookTimer(OrderData orderData) {
        // orderData is not read; any running countdown is cancelled and dropped.
        if (mFreeBookCountDownTimer != null) {
            mFreeBookCountDownTimer.cancel();
            mFreeBookCountDownTimer = null;
        }
    }

    @Override
    public void stopTimer() {
        // The inspection timer is kept by mapActivityKt.
        mapActivityKt.stopInspectionTimer();
    }

    @Override
    public void stopDriveTimer() {
        if (carCardView != null) {
            // Drive and chronometer timers live in the card; with the legacy sheet these calls do
            // nothing.
            carCardView.stopDriveTimer();
        }
    }

    @Override
    public void stopChronometer() {
        if (carCardView != null) {
            carCardView.stopChronometer();
        }
    }

    // --- MapView: car sheet ---

    @Override
    public void updateCarFuelInfo(CarData carData) {
        // Skips a null car or a layout without the indicator.
        if (mFuelIndicator != null && carData != null) {
            mFuelIndicator.setCarData(carData);
        }
    }

    @Override
    public void showOverrun(OrderData order, BrandingInfo brandingInfo) {
        if (mOverrunText != null) {
            // The message gets the overrun distance in km, its cost and branding's currency.
            mOverrunText.setText(getString(R.string.overrun_message, order.getOverrunForCurrentOrderInKm(), order.getOverrunCost(), brandingInfo.getCurrency()));
            mOverrunText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideOverrun(BrandingInfo brandingInfo) {
        if (mOverrunText != null) {
            mOverrunText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTaxiButton(boolean isNeedShow) {
        if (mCallTaxiCard != null) {
            // The taxi card also needs call_taxi_button; otherwise it stays hidden whatever the
            // presenter asks.
            mCallTaxiCard.setVisibility(isNeedShow && getResources().getBoolean(R.bool.call_taxi_button) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void switchInsuranceButton(boolean isEnabled) {
        if (imageViewInsuranceButton != null) {
            // The insurance button is dimmed to half alpha when insurance is off.
            imageViewInsuranceButton.setAlpha(isEnabled ? 1f : 0.5f);
        }
    }

    /**
     * The info button opens the magic button's popup page.
     */
    @Override
    public void displayInfoButton(MagicButton magicButton) {
        // Without an icon URL the button keeps its earlier image; a tap opens the popup URL.
        if (imageViewInfoButton == null) {
            return;
        }
        imageViewInfoButton.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(magicButton.getIconUrl())) {
            Glide.with(this).load(magicButton.getIconUrl()).into(imageViewInfoButton);
        }
        imageViewInfoButton.setOnClickListener(v -> ShowUrlService.showUrl(this, magicButton.getPopupUrl()));
    }

    @Override
    public void hideInfoButton() {
        if (imageViewInfoButton != null) {
            imageViewInfoButton.setVisibility(View.GONE);
            // Removing the listener stops a hidden button from opening an old popup.
            imageViewInfoButton.setOnClickListener(null);
        }
    }

    // --- MapView: tariffs ---

    @Override
    public void showCorporateTariffInDrawer() {
        // Tariff views exist only when onCreate found them, so these calls do nothing otherwise.
        if (tariffsContainer != null) {
            tariffsContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showCorporateTariffInCard(boolean show) {
        if (carCardView != null) {
            // The card marks the corporate tariff itself.
            carCardView.showCorporateLabel(show);
        }
    }

    @Override
    public void hideTariffLabels() {
        if (tariffsContainer != null) {
            tariffsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void switchToCorporateTariffLabel() {
        setTariffLabel(true);
    }

    @Override
    public void switchToPersonalTariffLabel() {
        setTariffLabel(false);
    }

    /**
     * The chosen tariff is underlined and in the medium font, the other one dimmed.
     */
    private void setTariffLabel(boolean corporate) {
        // The labels are null unless both showNavigationDrawerIcon and is_any_time were set in
        // onCreate, which also found the underline views.
        if (textViewCorporateTariff == null || textViewPersonalTariff == null) {
            return;
        }
        textViewCorporateTariff.setTypeface(corporate ? fontRobotoMedium : fontRobotoLight);
        textViewPersonalTariff.setTypeface(corporate ? fontRobotoLight : fontRobotoMedium);
        textViewCorporateTariff.setAlpha(corporate ? 1f : 0.5f);
        textViewPersonalTariff.setAlpha(corporate ? 0.5f : 1f);
        viewCorporateTariffLine.setVisibility(corporate ? View.VISIBLE : View.INVISIBLE);
        viewPersonalTariffLine.setVisibility(corporate ? View.INVISIBLE : View.VISIBLE);
    }

    // --- MapView: Bluetooth key ---

    @Override
    public void setBluetoothControlState(int state) {
        // The Bluetooth button is not assigned in this class, so this call does nothing while it
        // is null.
        if (mAlertBluetoothButton != null) {
            mAlertBluetoothButton.setState(state);
        }
    }

    @Override
    public void showCarBluetoothError(int errorCode) {
        // Error texts for each code come from CarBluetoothControlUtil.
        CarBluetoothControlUtil.showCarBluetoothError(this, errorCode);
    }

    @Override
    public void requestBluetoothPermission() {
        // Fine and coarse location are requested together, giving the two results that
        // onRequestPermissionsResult expects.
        CarBluetoothControlUtil.showBluetoothPermissionRationaleDialog(this, (dialog, which) ->
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_BLUETOOTH_LOCATION_PERMISSION));
    }

    @Override
    public void requestEnableLocation() {
        // Asks the user to turn on location through CarBluetoothControlUtil.
        CarBluetoothControlUtil.requestEnableLocation(this);
    }

    // --- MapView: map ---

    @Override
    public void showWalkRoute(Route route) {
        // The walk route is drawn by the widget; hiding the sheet or a new selection removes it.
        mMapViewWidget.drawWalkRoute(route);
    }

    @Override
    public void focusArea(List<Coordinates> coordinates) {
        mMapViewWidget.focusArea(coordinates);
    }

    @Override
    public void focusInitial(List<Coordinates> coordinates) {
        mMapViewWidget.focusInitial(coordinates);
    }

    /**
     * The route is framed above the car sheet, so the sheet's height goes in as padding.
     */
    @Override
    public void focusRoute(List<Coordinates> coordinates) {
        // The padding is the peek height while the sheet shows, and 0 when it is hidden or no
        // behaviour exists.
        int sheetHeight = bottomSheetBehavior != null && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN
                ? bottomSheetBehavior.getPeekHeight() : 0;
        mMapViewWidget.focusRoute(coordinates, sheetHeight);
    }

    @Override
    public void focusPoint(Coordinates coordinates, AbstractMapView.ZoomLevel zoomLevel) {
        mMapViewWidget.focusPoint(coordinates, zoomLevel);
    }

    /**
     * Restores the user's last zoom around the current camera target.
     */
    @Override
    public void setMapZoom(float userMapZoomLevel) {
        // Zero or negative zoom, or a map not yet ready, leaves the camera alone; otherwise the
        // camera keeps its target and changes only the zoom.
        if (userMapZoomLevel <= 0 || !mMapViewWidget.isMapReady()) {
            return;
        }
        CameraInfo current = mMapViewWidget.getCameraInfo();
        mMapViewWidget.setCameraInfo(new CameraInfo(current.getLat(), current.getLng(), userMapZoomLevel));
    }

    /**
     * Draws the cars of the last list whose title is among the given ones.
     */
    @Override
    public void showCarsWithFilters(List<String> cars) {
        // The given list is copied unless it is the filter list itself, so later changes by the
        // caller do not reach the filter.
        if (cars != _CarsFilter) {
            _CarsFilter = new ArrayList<>(cars);
        }
        // The count pushed is the number of groups left out: 5 groups with 3 in the filter gives
        // 2.
        carFilterCount.accept(carDataList.size() - countChecked());
        mMapViewWidget.drawCarMarkers(mapActivityKt.getCarDatasRelay().getValue(), _CarsFilter, _IsRentCar);
    }

    private int countChecked() {
        // Builds the same key as sortCarsForFilters, since stripping spaces makes the separators
        // irrelevant, and counts the groups whose key is in the filter.
        int checked = 0;
        for (CarData carData : carDataList.values()) {
            if (_CarsFilter.contains((carData.getBrand() + carData.getModel() + carData.getPartnerName()).replace("\"", "").replace(" ", ""))) {
                checked++;
            }
        }
        return checked;
    }

    @Override
    public void setMapConfig(List<MapPresenterKt.City> cities, Global global, ConfigRepository configRepository) {
        // Cities, global settings and config go to the widget, which keeps them for drawing.
        mMapViewWidget.setConfig(cities, global, configRepository);
    }

    @Override
    public void setSelectedCar(CarData selectedCar) {
        // The widget marks the selected car; calls before the widget exists are skipped.
        if (mMapViewWidget != null) {
            mMapViewWidget.setSelectedCar(selectedCar);
        }
    }

    // --- MapView: rent steps ---

    @Override
    public void onAfterStartRent() {
        // Stops the inspection timer and resets the stored start to 0, marks the rent active,
        // closes the rate, condition and damage dialogs, then reloads data.
        stopTimer();
        Preferences.INSTANCE.setTimerInspect(0);
        _IsRentCar = true;
        // The rent has begun: the rate, condition and existing-damage dialogs close, and the ride shows at once.
        for (String tag : new String[]{RateSelectDialogFragment.TAG, INSPECT_CONDITION_TAG, "existingDamageDialogFragment"}) {
            Fragment dialog = getSupportFragmentManager().findFragmentByTag(tag);
            // dismissAllowingStateLoss lets the dialogs close even after the state has been saved.
            if (dialog instanceof DialogFragment) ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
        mapPresenter.refreshData("MapActivity.onAfterStartRent");
    }

    @Override
    public void onAfterFinishRent() {
        // Ends the rent state, drops the countdown and walk route, and lets the car sheet hide.
        _IsRentCar = false;
        hideFreeBookTimer(null);
        mMapViewWidget.removeWalkRoute();
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Shows the car sheet for the order state of the given user (called by MapActivityKt when the
     * order state changes).
     */
    public void applyOrderState(boolean hasCar, UserData userData, BrandingInfo brandingInfo) {
        setupOrderState(hasCar, userData, brandingInfo);
    }

    // --- Dialog listeners ---

    @Override
    public void setCarProblems(CarCondition carCondition, List<Uri> imageUris) {
        // The reported condition and photos go to the presenter unchanged.
        mapPresenter.onReportCarProblems(carCondition, imageUris);
    }

    @Override
    public void onRateSelected(String rateId) {
        // A null rate becomes an empty string before it reaches the presenter.
        mapPresenter.onRatePicked(rateId == null ? "" : rateId);
    }

    @Override
    public void buyTicket() {
        // Buying a ticket reloads data so the ticket shows in the sheet and title.
        mapPresenter.refreshData("MapActivity.buyTicket");
    }

    @Override
    public void startRent() {
        // Starting the rent from the rejection dialog goes through the same accept flow as the
        // condition dialog.
        mapPresenter.onAcceptCarClick();
    }

}
