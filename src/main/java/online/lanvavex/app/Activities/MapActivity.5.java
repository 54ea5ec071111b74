package online.lanvavex.app.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import online.lanvavex.app.Analytics;
import online.lanvavex.app.Constants;
import online.lanvavex.app.CustomMenuModule;
import online.lanvavex.app.DataModels.CarData;
import online.lanvavex.app.DataModels.FuelStationData;
import online.lanvavex.app.DataModels.GalleryImage;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.ExistingDamage.ExistingDamageDialogFragment;
import online.lanvavex.app.InspectCar.InspectCarFragment;
import online.lanvavex.app.InspectCar.InspectConditionFragment;
import online.lanvavex.app.Preferences;
import online.lanvavex.app.R;
import online.lanvavex.app.RateSelector.RateSelectDialogFragment;
import online.lanvavex.app.ShowUrlService;
import online.lanvavex.app.WebPageDialog.WebPageDialogFragment;
import online.lanvavex.app.carRejection.RejectCarDialog;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.domain.interactor.CarBookingInteractor;
import online.lanvavex.app.presentation.activity.CarReportDialogFragment;
import online.lanvavex.app.presentation.presenter.MapPresenter;
import online.lanvavex.app.presentation.view.MapView;
import online.lanvavex.app.utils.AttachCardViewDelegate;
import online.lanvavex.app.utils.KotlinUtils;
import online.lanvavex.app.widgets.CarCard.CarCardView;

/**
 * Main map screen: acts as the MapView for MapPresenter and receives callbacks from the car
 * report, rate selection and car rejection dialogs; much of the work is passed on to
 * mapActivityKt.
 */
public class MapActivity
        extends BaseLanvavexActivity
        implements MapView,
        NavigationView.OnNavigationItemSelectedListener,
        CarReportDialogFragment.CarReportInteractionListener,
        RateSelectDialogFragment.InteractionListener,
        RejectCarDialog.OnStartRentListener,
        RateSelectDialogFragment.OnBuyTicketListener {

    public SessionRepository sessionRepository;
    private SharedPreferences mSharedPreferencesInstance;
    public BrandingInfo mBrandingInfo;
    public Boolean isOpenWebView;


    private RateSelectDialogFragment rateSelectDialogFragment;
    private ExistingDamageDialogFragment existingDamageDialogFragment;
    public CarCardView carCardView;
    public MapPresenter mapPresenter;

    public MapActivityKt mapActivityKt;


    private FuelStationData _SelectedFuelStation = null;
    private ImageView mapRefresh = null;
    private TextView mCarInfoTextAddress = null;
    /**
     * Clears the address label at once, then fills it from a reverse geocode on a background
     * thread, so a stale address never stays on screen while the lookup runs.
     */
    private void geocodeAddressOfCar(CarData car) {
        mCarInfoTextAddress.setText("");
        // A latitude of exactly -90 is treated as "no position", and no lookup is made for it.
        final double nullLatLong = -90;
        if (car == null || car.getLat() == nullLatLong) return;
        Thread st = new Thread(() -> {
            try {
                // Geocoder.getFromLocation blocks on I/O, which is why this runs off the main
                // thread.
                Geocoder geocoder = new Geocoder(this);
                List<Address> addressList = geocoder.getFromLocation(car.getLat(), car.getLon(), 1);
                // Some geocoder backends may return null rather than an empty list; a null here
                // would throw, and the catch below would log it as an exception.
                if (addressList.isEmpty()) return;
                Address carAddress = addressList.get(0);
                // The house number is shown only together with a named street
                final boolean hasThoroughfare = (carAddress.getThoroughfare() != null) && (!carAddress.getThoroughfare().equals("Unnamed Road"));
                // The result is "<number> <street>" when a named street exists and a single space
                // otherwise. For example, subThoroughfare "12" and thoroughfare "Main St" give "12
                // Main St".
                final String address = (hasThoroughfare && carAddress.getSubThoroughfare() != null ? carAddress.getSubThoroughfare() : "") + " " +
                        (hasThoroughfare ? carAddress.getThoroughfare() : "");
                // Views may only be touched on the UI thread, so the label is set there.
                this.runOnUiThread(() -> {
                    try {
                        mCarInfoTextAddress.setText(address);
                    }catch (Exception e) {
                        Log.e("lanvavex", e.getMessage());
                    }
                });
            } catch (Exception e) {
                // IOException covers expected failures such as no network or no geocoder service;
                // only other exceptions are reported.
                if (!(e instanceof IOException)) {
                    KotlinUtils.logException(e);
                }
            }
        });
        st.start();
    }

    private NavigationView mNavigationView;
    private View mNavigationViewFooter;
    public DrawerLayout _DrawerLayout = null;

    /**
     * Switches the drawer to the preview menu: it hides the user info, drops the first header and
     * hides the footer content.
     */
    @Override
    public void disableNavigationMenu() {
        final View userView = mNavigationView.findViewById(R.id.info_user);
        if (userView != null) {
            userView.setVisibility(View.GONE);
        }
        mNavigationView.getMenu().clear();
        // getHeaderView(0) is the first header; this assumes at least one header is still
        // attached.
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
        // The agreement dialog opens only when the URL differs from the one stored under
        // "use_agreement" and no web view has been opened yet. isOpenWebView is a Boolean, so it
        // must be set before this call or unboxing it throws.
        if (!(brandingInfo.getLicenceAgreementUrl() == null) &&
                !brandingInfo.getLicenceAgreementUrl().isEmpty() &&
                !mSharedPreferencesInstance.getString("use_agreement", "")
                        .equals(brandingInfo.getLicenceAgreementUrl()) &&
                        (!isOpenWebView)) {
            // The flag is set before the dialog is shown, so repeated branding updates do not
            // stack more dialogs on top of it.
            isOpenWebView = true;
            WebPageDialogFragment.Companion.show(
                    brandingInfo.getLicenceAgreementUrl(),
                    getSupportFragmentManager(),
                    null, true, mSharedPreferencesInstance
            );
        }

        if (mBrandingInfo != null) {
            if (mBrandingInfo.getSocialMedia() != null) {
                // The literal string "null" counts as missing as well as an empty value, since a
                // serialized null can arrive as text. Such a button is hidden.
                if(!TextUtils.isEmpty(mBrandingInfo.getSocialMedia().getVk()) && !mBrandingInfo.getSocialMedia().getVk().equals("null")) {
                    _DrawerLayout.findViewById(R.id.footer_view).findViewById(R.id.vk_btn).setOnClickListener(
                            v -> {
                                // This check only matters if the branding value is changed after
                                // the listener was attached. In that case the click falls back to
                                // the bundled resource URL, when that URL is not empty.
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

        // Runs after the footer setup and relies on brandingInfo as passed in, which may differ
        // from a later reassigned mBrandingInfo.
        CustomMenuModule.hideUnavailableItems(this, brandingInfo);
        mapActivityKt.setBrandingInfo(brandingInfo);
    }


    @Override
    public void onBackPressed() {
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

        long timerStart = Calendar.getInstance().getTimeInMillis() / 1000;

        Preferences.INSTANCE.setTimerInspect(timerStart);
        mapActivityKt.startInspectionTimer();

        InspectCarFragment.show(getSupportFragmentManager(), () -> {
            showLoading(true);
            Analytics analytics = Analytics.INSTANCE;
            // Both the tap event and the sent event are logged together, before the request result
            // is known.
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

    /**
     * Posted to the UI thread because the inspect callbacks may arrive on another thread.
     * Exceptions thrown while the fragment is built or shown are logged, not rethrown.
     */
    public void initInspectCondition(List<GalleryImage> galleryImages) {

        runOnUiThread(() -> {
            try {
                InspectConditionFragment inspectConditionFragment = InspectConditionFragment.newInstance();
                inspectConditionFragment.init(new InspectConditionFragment.InspectConditionHandler() {

                    @Override
                    public void OnAccept() {
                        if (mapPresenter.isAbonement) {
                            mapPresenter.onAcceptCarClick();
                        }
                        stopTimer();
                        if (getResources().getBoolean(R.bool.select_rate_after_inspect)) {
                            if (mapPresenter.getmSelectedRatePackId() == null || mapPresenter.getmSelectedRatePackId().isEmpty()) {
                                if (getResources().getBoolean(R.bool.is_any_time)) {
                                    onRateSelected(mapPresenter.getmSelectedRatePackId());
                                }

                                if (!getResources().getBoolean(R.bool.is_any_time)) {
                                    // This repeats the outer select_rate_after_inspect check, so
                                    // it is always true when reached.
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
                                // Runs on both is_any_time paths, including right after
                                // onRateSelected.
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
                        // A failed condition check opens the existing-damage dialog with the same
                        // gallery images.
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        existingDamageDialogFragment = ExistingDamageDialogFragment.Companion.newInstance(galleryImages);
                        existingDamageDialogFragment.show(fragmentManager, "existingDamageDialogFragment");
                    }

                    @Override
                    public void OpenDocumentsDialog() {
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
        mapPresenter.onAcceptCarClick();
    }

    @Override
    public void showRefreshButton(boolean hasLocation) {
        if (hasLocation) {
            mapRefresh.setVisibility(View.VISIBLE);
        } else {
            mapRefresh.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAttachCardScreen(String value) {
        AttachCardViewDelegate.showAttachCardScreen(this, value);
    }

    @Override
    public void attachCardSuccess() {
        showMessage(getString(R.string.bank_card_attached_success_message));
    }

    @Override
    public void showPenaltyDialog() {

        View layout = getLayoutInflater().inflate(R.layout.dialog_penalty_warning, null);
        final Button serviceRules = layout.findViewById(R.id.service_rules);
        serviceRules.setOnClickListener(v -> {
            // getLinks() is assumed non-null here. An empty refueling rules URL falls back to the
            // server's /docs/refueling-rules page.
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
    public void showConfirmDialog(int titleId, int positiveButtonId, int negativeButtonId) {
        mapActivityKt.showConfirmDialog(titleId, positiveButtonId, negativeButtonId);
    }

    @Override
    public void showNetworkState(boolean isConnected) {
        final View internetLostMessage = findViewById(R.id.internet_lost_message);
        if (isConnected) {
            internetLostMessage.setVisibility(View.GONE);
        } else {
            internetLostMessage.setVisibility(View.VISIBLE);
        }
    }
}
