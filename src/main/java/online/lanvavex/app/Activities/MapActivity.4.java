package online.lanvavex.app.Activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.core.widget.TextViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.vk.sdk.VKSdk;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import online.lanvavex.app.Constants;
import online.lanvavex.app.CustomMenuModule;
import online.lanvavex.app.DataModels.CarData;
import online.lanvavex.app.DataModels.FuelStationData;
import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.FacebookSharingService;
import online.lanvavex.app.R;
import online.lanvavex.app.RateSelector.RateSelectDialogFragment;
import online.lanvavex.app.ServerConnectors.CarImageCache;
import online.lanvavex.app.SettingsController;
import online.lanvavex.app.ShowUrlService;
import online.lanvavex.app.TranslationsXmlProcessor;
import online.lanvavex.app.Utils;
import online.lanvavex.app.VkSharingService;
import online.lanvavex.app.carRejection.RejectCarDialog;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.presentation.activity.CarReportDialogFragment;
import online.lanvavex.app.presentation.presenter.MapPresenter;
import online.lanvavex.app.presentation.view.MapView;
import online.lanvavex.app.utils.KotlinUtilsKt;
import online.lanvavex.app.widgets.CarCard.CarCardView;
import online.lanvavex.app.widgets.FuelIndicator;
import online.lanvavex.app.widgets.SpaceDividerItemDecoration;
import online.lanvavex.app.widgets.map.AbstractMapView;

public class MapActivity extends BaseLanvavexActivity
    implements MapView, NavigationView.OnNavigationItemSelectedListener,
    CarReportDialogFragment.CarReportInteractionListener,
    RateSelectDialogFragment.InteractionListener,
    RejectCarDialog.OnStartRentListener,
    RateSelectDialogFragment.OnBuyTicketListener {

    public Button _ButtonBookTheCar = null;
    private Button _ButtonBeepHorn = null;
    public NestedScrollView _BottomSheetFuelStation = null;
    public LinearLayout _LayoutRentButtons = null;
    private LinearLayout _LayoutRates = null;
    private FuelIndicator mFuelIndicator = null;
    private LinearLayout _LayoutUnderRate = null;
    public DrawerLayout _DrawerLayout = null;
    private RelativeLayout _IndicatorLoadData = null;
    public boolean _IsRentCar;

    private ActionBarDrawerToggle mDrawerToggle;
    private ImageView drawerBackground;

    public BottomSheetBehavior bottomSheetBehavior;
    public AbstractMapView mMapViewWidget;

    private NavigationView mNavigationView;
    private View mNavigationViewFooter;
    private TextView _TextPromoCode = null;
    private TextView _TextToolBarTitle = null;
    private TextView _TextBonuses = null;
    private TextView _TextUserName = null;
    private TextView _TextRides = null;
    private TextView _TextRun = null;
    private Toolbar _ToolBar = null;

    public MapPresenter mapPresenter;
    public ImageView mMapButtonNavigation;
    public BrandingInfo mBrandingInfo;
    public CarCardView carCardView;

    public SessionRepository sessionRepository;

    private Typeface fontRobotoLight;
    private Typeface fontRobotoMedium;

    public MapActivityKt mapActivityKt;

    /**
     * Uses the branded help link when links exist. Otherwise it uses a fixed help page under the
     * anytime_kz flag, or falls back to contacts.
     */
    public void showHelpMenuDialog() {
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

    /**
     * Binds the drawer, toolbar title and footer, and applies the per-build resource flags to the
     * menu. mNavigationView is assigned early because the rest of the method depends on it.
     */
    private void initDrawerAndToolBar() {
        CarImageCache carImageCache = new CarImageCache(this);
        this._TextToolBarTitle = (TextView) findViewById(R.id.toolbar_title);
        if (!getResources().getBoolean(R.bool.use_default_theme_font)) {
            this._TextToolBarTitle.setTypeface(this.fontRobotoMedium);
        } else {
            TextViewCompat.setTextAppearance(this._TextToolBarTitle, R.style.ToolBarTextAppearance);
        }
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        this.mNavigationView = navigationView;
        // Menu titles are translated before capitalising or upper-casing, so those changes apply
        // to the translated text.
        TranslationsXmlProcessor.INSTANCE.processMenuXml(R.menu.main_drawer_menu, navigationView.getMenu());
        // This relies on the first child of NavigationView being its internal menu list; the cast
        // fails otherwise.
        NavigationMenuView navigationMenuView = (NavigationMenuView) this.mNavigationView.getChildAt(0);
        SpaceDividerItemDecoration spaceDividerItemDecoration = new SpaceDividerItemDecoration(this, 1);
        spaceDividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.navigation_view_item_decoration));
        navigationMenuView.addItemDecoration(spaceDividerItemDecoration);
        if (getResources().getBoolean(R.bool.capitalizeMenu)) {
            KotlinUtilsKt.capitalize(this.mNavigationView.getMenu());
        } else if (getResources().getBoolean(R.bool.uppercaseMenu)) {
            KotlinUtilsKt.uppercase(this.mNavigationView);
        }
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
            // The icon path must be non-empty, since charAt(0) is read. A leading '/' marks a path
            // relative to the server; anything else is used as it stands.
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
        // Hiding comes before the visibility check below, so the background image is loaded only
        // when it is shown.
        if (!getResources().getBoolean(R.bool.is_show_bacground_image_menu)) {
            this.drawerBackground.setVisibility(View.GONE);
        }
        if (this.drawerBackground.getVisibility() == View.VISIBLE) {
            Glide.with(this).load(Integer.valueOf(R.drawable.background)).into(this.drawerBackground);
        }
        this._TextUserName = (TextView) infoUserView.findViewById(R.id.textUserName);
        // The avatar, the user info block and the name all open the same user screen.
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
        // The tech menu and logout are always hidden when the drawer is set up.
        this.mNavigationView.getMenu().findItem(R.id.nav_tech_menu).setVisible(false);
        this.mNavigationView.getMenu().findItem(R.id.nav_logout).setVisible(false);
        this._DrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float f) {
            }

            @Override
            public void onDrawerOpened(View view) {
                MapActivity.this.mapPresenter.onDrawerOpen();
                // The tariffs label is refreshed on every opening, but only in is_any_time builds.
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
                // Failures are caught and logged so a clipboard error cannot crash the activity.
                // The duration 1 equals Toast.LENGTH_LONG.
                ClipboardManager clipboardManager = (ClipboardManager) MapActivity.this.getSystemService("clipboard");
                String promoUrl = Constants.getPromoUrl(MapActivity.this.getResources());
                clipboardManager.setPrimaryClip(ClipData.newPlainText(promoUrl, promoUrl));
                Toast.makeText(MapActivity.this, MapActivity.this.getString(R.string.promo_link_copied), 1).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        ImageView vkButton = (ImageView) this.mNavigationViewFooter.findViewById(R.id.buttonVk);
        // Footer share buttons are optional in the layout, hence the null checks.
        if (vkButton != null) {
            vkButton.setOnClickListener(view -> {
                try {
                    // Sharing needs a VK session. Without one, this tap only starts login with the
                    // "wall" scope, and sharing takes a later tap.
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
        _TextToolBarTitle.setText(title);
    }

    //--------------------- for map -----------------------

    private void setUpMap() {
        mapActivityKt.onMapReady();
        // Hide the bottom sheet when user clicks somewhere else but not on Map object
        mMapViewWidget.setOnMapClickListener(latLng -> {
            // A sheet that is not hideable is the pinned rent sheet, so map taps never dismiss it
            // during a rent.
            if (bottomSheetBehavior.isHideable() && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehavior.setHideable(true);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                // Clears the presenter's selection so it matches the hidden sheet.
                mapPresenter.onCarSelected(null, "setOnMapClickListener");
                mMapViewWidget.removeWalkRoute();
            }
            // The navigation button is kept while an order exists.
            if (!sessionRepository.hasOrder()) {
                mMapButtonNavigation.setVisibility(View.GONE);
            }
        });

        // Open car details screen when user clicks on Map marker
        mMapViewWidget.setOnCarMarkerClickListener(new AbstractMapView.MarkerClickListener() {
            @Override
            public void onMarkerClick(CarData item) {
                // The sheet is not hidden here because the marker click that follows selects and
                // shows the new car.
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
                // Fuel station loading ends the general progress display as well as the data
                // indicator.
                MapActivity.this.showLoading(false);
                _IndicatorLoadData.setVisibility(View.INVISIBLE);
            }
        });

        mMapViewWidget.setOnZoneClickListener(clickedZone -> {

            if (bottomSheetBehavior.isHideable() && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehavior.setHideable(true);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                mapPresenter.onCarSelected(null, "setOnZoneClickListener");
                mMapViewWidget.removeWalkRoute();
            }

            // A zone tap also closes the fuel station sheet.
            BottomSheetBehavior bhfs = BottomSheetBehavior.from(_BottomSheetFuelStation);
            if (bhfs.isHideable() && bhfs.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                bhfs.setHideable(true);
                bhfs.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
            // During a rent the car sheet, just hidden above, is put back pinned open.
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
     * true gives positive-state colours. false gives accent colours, or the custom toolbar colour
     * when is_custom_toolbar is set.
     */
    public void setPositiveStateUI(boolean currentState) {
        if (currentState) {
            mDrawerToggle.getDrawerArrowDrawable().setColor(ContextCompat.getColor(this, R.color.toolbarPositiveStateColorText));
            _ToolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbarPositiveStateColor));
            _TextToolBarTitle.setTextColor(ContextCompat.getColor(this, R.color.toolbarPositiveStateColorText));
            // Window.setStatusBarColor exists only from API 21.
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

        if (getResources().getBoolean(R.bool.is_any_time)) {
            UserData fsUserData = sessionRepository.getUserData();
            if(fsUserData != null) {
                // With is_any_time on, the toolbar is visible only while the account has an
                // unresolved problem, such as a negative cash balance. When there is no user data,
                // its visibility is left unchanged.
                if (fsUserData.needUploadDocuments || !fsUserData.hasBankCard ||
                        fsUserData.getCashBalance() < 0 || fsUserData.customerIsBlocked || !fsUserData.isValidatedBySecurity) {
                    _ToolBar.setVisibility(View.VISIBLE);
                } else {
                    _ToolBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Applies the current order state to the screen. With a car in rent, the bottom sheet is
     * pinned open and the rent buttons are shown. Without one, the title explains the first
     * account problem found, or invites booking.
     */
    private void setupOrderState(boolean hasCar, UserData userData, BrandingInfo lanvavexBrandingInfo) {
        // Set from the order count whether or not a car is present. The zone click handler reads
        // it to re-expand the sheet during a rent.
        _IsRentCar = userData.orders.size() > 0;
        if (hasCar) {
            // The fuel station sheet is closed so it cannot cover the rent sheet.
            BottomSheetBehavior bhfs = BottomSheetBehavior.from(_BottomSheetFuelStation);
            bhfs.setHideable(true);
            bhfs.setState(BottomSheetBehavior.STATE_HIDDEN);
            mMapButtonNavigation.setVisibility(View.GONE);
            _ButtonBookTheCar.setVisibility(View.INVISIBLE);
            showRentButtons(true);
            // Not hideable, so map and zone taps leave the rent sheet open.
            bottomSheetBehavior.setHideable(false);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            if (userData.getCarTicket() != null) {
                Date date = new Date(userData.getCarTicket().getValidUntil().getTime());
                DateFormat format = new SimpleDateFormat("MMMM");
                // The month name comes from the default locale, and only its first three
                // characters are kept, e.g. "March" becomes "Mar". The name must be at least three
                // characters long, or substring throws.
                String monthName = format.format(date).substring(0, 3);

                // %02d pads the hour and minutes, so a ticket valid until 5 March 9:07 reads "...:
                // 5 Mar 09:07".
                setActionBarTitle(getString(R.string.ticket_until) + ": " + date.getDate() + " " + monthName + " " + String.format("%02d", date.getHours()) + ":" + String.format("%02d", date.getMinutes()));
            } else {
                if (getResources().getBoolean(R.bool.show_total_cost_in_card_view)) {
                    // Returning here leaves the action bar title as it was.
                    if (carCardView == null) {
                        return;
                    }
                    carCardView.updateTotalCost(String.format("%s %s", userData.getOrder().getTotalCost(), lanvavexBrandingInfo.getCurrency()), String.format("%s %s", userData.getOrder().getRate(), lanvavexBrandingInfo.getCurrencyMin()));
                    // The state label is looked up by resource name, e.g. state 2 uses
                    // "orderStateName2". An empty string is shown when there is no such resource.
                    setActionBarTitle(getString(R.string.state) + ": " + Utils.getStringByName(this, "orderStateName" + userData.getOrder().getState(), ""));
                } else {
                    setActionBarTitle(getString(R.string.order_total) + ": " + userData.getOrder().getTotalCost() + " " + lanvavexBrandingInfo.getCurrency() + "    "
                            + getString(R.string.state) + ": " + Utils.getStringByName(this, "orderStateName" + userData.getOrder().getState(), ""));
                }
            }

        } else {
            // The order of these checks decides which message wins when several problems apply.
            // Documents come first, then blocking, security validation and bank card.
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
            // The navigation button stays visible while a car is still selected.
            if (mapPresenter.getSelectedCar() == null) mMapButtonNavigation.setVisibility(View.GONE);
            _LayoutRentButtons.setVisibility(View.INVISIBLE);
            _ButtonBookTheCar.setVisibility(View.VISIBLE);
            _IsRentCar = userData.orders.size() > 0;
            // Hideable must be true before STATE_HIDDEN, or the behaviour will not hide the sheet.
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Rent buttons and the book button are mutually exclusive. INVISIBLE keeps their layout space,
     * so the sheet does not change size.
     */
    public void showRentButtons(boolean isShow) {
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

    /**
     * Fuel and rate indicators are shown or hidden together, again with INVISIBLE so their space
     * is kept.
     */
    private void showIndicators(boolean isShow) {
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
}
