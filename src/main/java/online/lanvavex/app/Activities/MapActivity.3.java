package online.lanvavex.app.Activities;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import online.lanvavex.app.Constants;
import online.lanvavex.app.CustomMenuModule;
import online.lanvavex.app.DataModels.CarData;
import online.lanvavex.app.DataModels.FuelStationData;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.NetworkConnectivityReceiver;
import online.lanvavex.app.R;
import online.lanvavex.app.RateSelector.RateSelectDialogFragment;
import online.lanvavex.app.VkSharingService;
import online.lanvavex.app.carRejection.RejectCarDialog;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.carBluetooth.BluetoothStateReceiver;
import online.lanvavex.app.data.carBluetooth.CarBluetoothControlUtil;
import online.lanvavex.app.data.repository.OrderState;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.presentation.activity.CarReportDialogFragment;
import online.lanvavex.app.presentation.di.Injector;
import online.lanvavex.app.presentation.presenter.MapPresenter;
import online.lanvavex.app.presentation.view.MapView;
import online.lanvavex.app.utils.KotlinUtils;
import online.lanvavex.app.widgets.LicencePlate;
import online.lanvavex.app.widgets.LicencePlateBy;
import online.lanvavex.app.widgets.LicencePlateCz;
import online.lanvavex.app.widgets.LicencePlateEmpty;
import online.lanvavex.app.widgets.LicencePlateGe;
import online.lanvavex.app.widgets.LicencePlateKz;
import online.lanvavex.app.widgets.LicencePlateRus;
import online.lanvavex.app.widgets.LicencePlateUa;
import online.lanvavex.app.widgets.map.AbstractMapView;

public class MapActivity extends BaseLanvavexActivity
        implements MapView,
        NavigationView.OnNavigationItemSelectedListener,
        CarReportDialogFragment.CarReportInteractionListener, RateSelectDialogFragment.InteractionListener, RejectCarDialog.OnStartRentListener, RateSelectDialogFragment.OnBuyTicketListener {

    public static Uri mOutputFileUri = null;
    private static double _Zoom = 8;
    public BrandingInfo mBrandingInfo;
    public MapPresenter mapPresenter;
    private ImageView drawerMenuButton;
    private Button functionalSquareButton;
    private FuelStationData _SelectedFuelStation = null;
    public NestedScrollView _BottomSheet = null;
    public NestedScrollView _BottomSheetFuelStation = null;
    public ImageView _nonPhoto = null;
    public Button _ButtonTakePhoto = null;
    public DrawerLayout _DrawerLayout = null;
    public boolean _IsRentCar;
    private LicencePlate _LicencePlateFragment = null;
    private NetworkConnectivityReceiver mNetworkConnectivityReceiver;
    private BroadcastReceiver mBluetoothStateReceiver;
    private BehaviorRelay<Unit> mapReady;
    public MapActivityKt mapActivityKt;
    private ActionBarDrawerToggle mDrawerToggle;
    CarData currentCar;
    private ViewGroup mMainViewContainer;
    RecyclerView mDamagePhotosRecyclerView;
    PhotoRecyclerViewAdapter mDamagesPhotoRecyclerViewAdapter;

    public ImageView mMapButtonNavigation;

    public AbstractMapView mMapViewWidget;


    public SessionRepository sessionRepository;

    public AnalyticAggregator mAnalyticAggregator;

    public BottomSheetBehavior bottomSheetBehavior; // For bottomSheet with Car info

    @Override
    public void lockDrawer() {
        _DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerToggle.onDrawerStateChanged(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.syncState();


        //hide menu icon if any
        if (drawerMenuButton != null)
            drawerMenuButton.setVisibility(View.GONE);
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
     * Builds an explicit launcher intent for the given package. If the package has a launcher
     * activity, the first match is returned as a MAIN/LAUNCHER intent aimed at that component with
     * FLAG_ACTIVITY_NEW_TASK. Otherwise the caller's intent comes back with only the package and
     * LAUNCHER category added, so the passed intent is changed either way.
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

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The map widget's state is written into the same bundle before the MVP delegate saves its
        // own. The delegate is then detached, so no view commands arrive after state has been
        // saved.
        mMapViewWidget.onSaveInstanceState(outState);
        getMvpDelegate().onSaveInstanceState(outState);
        getMvpDelegate().onDetach();
    }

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
        View v = findViewById(ru.maturcar.app.R.id.mapQrButton);
        if (v != null) {
            v.callOnClick();
        }
    }

    /**
     * Rebuilds the licence plate widget from the branding's plate format on every call. The
     * container is emptied first so repeated calls, such as one per onResume, never stack several
     * plates.
     */
    void setXmlLicencePlate() {
        LinearLayout l = findViewById(ru.maturcar.app.R.id.reg_number_constraint);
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
                // Only the cz and ge plates set their flag image here. The other plate types keep
                // whatever their own layout shows.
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

        // The new plate is kept so later code can reach the widget that is on screen. The car
        // number is only filled in when a car is already selected.
        _LicencePlateFragment = lp;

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

        super.onStart();

        mMapViewWidget.onStart();

        // If the map is already ready, the delegate attaches right away. Otherwise attaching
        // happens through the mapReady relay, which as a BehaviorRelay also replays the last value
        // to the new subscriber.
        if (mMapViewWidget.isMapReady()) {
            getMvpDelegate().onAttach();
        }

        Intent intent = getIntent();
        // The subscription is added to the start disposable, and "preview-mode" is read from the
        // launching intent at the time of each emission, defaulting to false.
        getStartDisposable().add(mapReady
                .subscribe((u -> {
                    KotlinUtils.log("MapActivity: calling mapPresenter.onAttach");
                    mapPresenter.onAttach(intent.getBooleanExtra("preview-mode", false));
                })));

        mapActivityKt.onStart();

        // The square button text follows the order state. Park and Drive share the "finish rent"
        // label, and a null state leaves the text untouched.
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

        // The plate is rebuilt only once branding info is present. Until then the plate container
        // is left as it was.
        if (mBrandingInfo != null)
            setXmlLicencePlate();


        mMapViewWidget.onResume();

        if (mMapViewWidget.isMapReady()) {
            getMvpDelegate().onAttach();
        }

        // The connectivity receiver is only registered when none is held, so repeated resumes
        // without a stop don't register it twice. onStop clears the field so the next resume
        // registers again.
        if (mNetworkConnectivityReceiver == null) {
            mNetworkConnectivityReceiver = new NetworkConnectivityReceiver();
            registerReceiver(mNetworkConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            Log.d("lanvavex", this.getClass().getSimpleName() + " NetworkConnectivityReceiver registered");
        }

        if (mBluetoothStateReceiver == null) {
            mBluetoothStateReceiver = new BluetoothStateReceiver();
        }
        // The Bluetooth receiver is registered on every resume, not just when it is first created.
        // onStop unregisters it and sets the field to null.
        registerReceiver(mBluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        Log.d("lanvavex", this.getClass().getSimpleName() + " BluetoothStateReceiver registered");
    }

    @Override
    protected void onStop() {
        super.onStop();

        mMapViewWidget.onStop();
        getMvpDelegate().onDetach();
        // The map component is destroyed only when the activity is really finishing, not on a
        // plain stop such as going to the background.
        if (isFinishing()) {
            Injector.getInstance().destroyMapComponent();
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered.
        // That case is logged and reported instead of crashing the stop.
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

        mapActivityKt.onStop();
    }

    @Override
    protected void onPause() {
        try {
            // The camera zoom is stored both in the static field and through the presenter before
            // the map pauses. Any failure, such as a map that isn't ready yet, is only logged.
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
        super.onDestroy();

        if (mMapViewWidget != null)
            mMapViewWidget.onDestroy();
        // The presenters are destroyed only on a real finish. A NullPointerException from the
        // delegate at this point is swallowed.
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

            MenuItem item = menu.getItem(i);

            // Every item's title is re-set as a span with the Roboto Light typeface. The font is
            // loaded from assets once per item.
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

            SpannableString mNewTitle = new SpannableString(item.getTitle());

            mNewTitle.setSpan(font, 0, item.getTitle().length(), 0);
            item.setTitle(mNewTitle);


        }
        super.onCreateOptionsMenu(menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any options item opens the left drawer before the default handling runs.
        _DrawerLayout.openDrawer(Gravity.LEFT);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 2 expects exactly two results. Both must be granted to continue with
            // Bluetooth; otherwise the location settings snackbar is shown. A result with any
            // other length is ignored.
            case 2: {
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

        // VKSdk.onActivityResult gets the result first. Only when it does not handle it is the
        // result treated as a damage photo.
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
                // For request code 3, a result with no data URI, or one whose action is
                // IMAGE_CAPTURE, is read as a camera shot stored at mOutputFileUri. Otherwise the
                // returned data URI is a picked image.
                if (requestCode == 3) {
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

        // Request code 111 is checked whatever VK did with the result. The inspection timer starts
        // whenever an order exists, while the inspect conditions are only set up in the Inspect
        // state.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            if (sessionRepository.getUserData().getOrder() != null) {
                if (sessionRepository.getUserData().getOrder().getState() == OrderState.Inspect) {
                    initInspectCondition(new ArrayList<>());
                }

                mapActivityKt.startInspectionTimer();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back first closes an open car sheet, unless a car is rented, and then an open fuel
        // station sheet, consuming the key. During a rental the car sheet is forced to stay
        // expanded instead.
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
                // The car sheet is made hideable again once the fuel station sheet closes.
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

        // A back press that falls through sends the user to the home screen rather than finishing
        // the activity, so the map stays alive.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }

        // The menu key is always reported as handled.
        return (keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event));
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

         return CustomMenuModule.clickMenuItem(this, item.getItemId());

    }


    //Bottom menu with rules of rent sign bitton clicker
    public void showRulesMenuDialog() {
        CustomMenuModule.showRulesMenuDialog(this);
    }


    public void openContacts() {
        // The help view is inflated without a parent and handed to the Kotlin helper to set up.
        View v = getLayoutInflater().inflate(R.layout.help_menu_dialog_view, null);
        mapActivityKt.setupHelpDialogView(v);
    }

}
