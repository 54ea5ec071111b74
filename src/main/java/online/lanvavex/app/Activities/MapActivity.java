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

/**
 * The activity itself is registered as the callback target for the navigation drawer and for the
 * report, rate, rejection and ticket dialogs.
 */
public class MapActivity extends BaseLanvavexActivity
        implements MapView,
        NavigationView.OnNavigationItemSelectedListener,
        CarReportDialogFragment.CarReportInteractionListener,
        RateSelectDialogFragment.InteractionListener,
        RejectCarDialog.OnStartRentListener,
        RateSelectDialogFragment.OnBuyTicketListener {

    /**
     * Request codes must stay distinct so results can be told apart. This one is public so other
     * classes can start the damage-photo request with the same code.
     */
    public static final int REQUEST_CODE_DAMAGE_PHOTO = 0;
    private static final int REQUEST_BLUETOOTH_LOCATION_PERMISSION = 2;
    private static final int REQUEST_IMAGE_CAPTURE = 3;

    private MvpDelegate<? extends MapActivity> mMvpDelegate;
    public static MapActivity mapActivity;

    private ViewGroup mMainViewContainer;
    private NetworkConnectivityReceiver mNetworkConnectivityReceiver;

    public MapPresenter mapPresenter;
    public SessionRepository sessionRepository;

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
    public static Uri mOutputFileUri;
    private RoundedProgressDialog mLoadingDialog;


    private Toolbar _ToolBar = null;


    private RelativeLayout _IndicatorLoadData = null;

    public NestedScrollView _BottomSheet = null;

    public NestedScrollView _BottomSheetFuelStation = null;

    private Button mapQrButton;

    public ImageView _nonPhoto=null;
    public Button _ButtonTakePhoto=null;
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

    public List<String> _CarsFilter = new ArrayList<>();

    public CarBluetoothControlButton mAlertBluetoothButton;
    private static final String INSPECT_CONDITION_TAG = "inspectCondition";
    private static final String TAG_CAR_FILTER = "carFilter";



    final String USE_AGREEMENT  = "use_agreement";

    private boolean mIsVisibleFuelStationMarkers = false;

    /**
     * Static, so the zoom level is shared by every instance of this activity and outlives any
     * single one. It starts at 8.0.
     */
    private static double _Zoom = 8.0;

    /**
     * Keyed by string, so putting a second car under an existing key replaces the first. A plain
     * HashMap gives no protection for access from more than one thread.
     */
    public Map<String,CarData> carDataList = new HashMap<String, CarData>();

    /**
     * Stays null until it is assigned, so callers must check it before subscribing or emitting.
     */
    public PublishSubject<ObjectInspect> subject = null;

    /**
     * Created with no initial value, so subscribers receive nothing until the first accept().
     * After that, late subscribers immediately get the latest signal.
     */
    private BehaviorRelay<Unit> mapReady = BehaviorRelay.create();
    /**
     * Built during field initialisation, before onCreate(), so its constructor must not touch
     * views of this activity.
     */
    public MapActivityKt mapActivityKt = new MapActivityKt(this);

    public AbstractMapView mMapViewWidget;
    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, so
     * posted work runs on that thread.
     */
    private Handler handler = new  Handler();

    public boolean _IsRentCar=false;
    public Boolean isOpenWebView=false;

    CarData currentCar = null;

    /**
     * Seeded with Unit, so every new subscriber gets one emission at once and can apply the
     * current filter without waiting for a change.
     */
    public BehaviorRelay<Unit> carFilterUpdates = BehaviorRelay.createDefault(Unit.INSTANCE);

    private String bonus = "0";

    boolean isInspect = false;

    /**
     * A dedicated final lock object, so synchronised blocks on it always use the same monitor.
     */
    private final Object _Locker = new Object();

    public List<String> newArray = new ArrayList<>();

    /**
     * Starts at 0, and new subscribers immediately receive the latest count.
     */
    public BehaviorRelay<Integer> carFilterCount = BehaviorRelay.createDefault(0);

    private BroadcastReceiver mBluetoothStateReceiver;


    PhotoRecyclerViewAdapter mDamagesPhotoRecyclerViewAdapter;
    RecyclerView mDamagePhotosRecyclerView;
    private CountDownTimer mFreeBookCountDownTimer;
    private CardView mCallTaxiCard;
    private TextView mOverrunText;
    public ImageView mMapButtonNavigation;
    private Button functionalSquareButton;

    private ImageView imageViewInfoButton;
    private ImageView imageViewInsuranceButton;

    public BottomSheetBehavior bottomSheetBehavior;
    public CarCardView carCardView;
    private ViewPropertyAnimator mAnimator;
    /* widgets for car info place holder */
    private TextView mCarInfoTransmission;
    private TextView mCarInfoColor;
    public BrandingInfo mBrandingInfo;

    /**
     * Each call goes through the Injector singleton's map component.
     */
    public MapPresenter provideMapPresenter() {
        return Injector.getInstance().provideMapComponent().getMapPresenter();
    }

}
