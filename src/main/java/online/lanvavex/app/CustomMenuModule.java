/*
 * Drives the map screen's navigation drawer and its rules dialog. clickMenuItem maps a selected
 * item id to an action, such as starting an activity, calling the map presenter, opening a dialog
 * or opening a browser, and then closes the drawer. hideUnavailableItems toggles the radar entry
 * from the brand settings. showRulesMenuDialog builds a dialog of link rows, showing a row only
 * when its URL from the branding links or a string resource is non-empty, and routes every row
 * click through one shared listener. All three methods work on state held in MapActivity's fields:
 * mBrandingInfo, mAnalyticAggregator, mapPresenter and the drawer layout.
 */
package online.lanvavex.app;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;

import online.lanvavex.app.Activities.MapActivity;
import online.lanvavex.app.Activities.TechActivity;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.DataModels.brandinginfo.Links;
import online.lanvavex.app.carRejection.DialogAbout;
import online.lanvavex.app.presentation.activity.BankCardsActivity;
import online.lanvavex.app.presentation.activity.MyTripsActivity;
import online.lanvavex.app.presentation.activity.PromoActivity;
import online.lanvavex.app.presentation.activity.VoucherActivity;
import online.lanvavex.app.radar.RadarActivity;

public class CustomMenuModule {

    /**
     * Runs the action for itemId, then closes the drawer and returns true for every id that gets
     * that far. Unknown ids reach the default branch, which logs an IllegalStateException through
     * the analytics aggregator instead of throwing, so the drawer still closes.
     */
    public static boolean clickMenuItem(MapActivity activity, Integer itemId) {
        switch (itemId) {
            case R.id.promo_brand: {
                // Nothing is opened unless SettingsController enables the custom menu; the drawer
                // is closed either way.
                if (SettingsController.getInstance().isShowCustomMenu()) {
                    // The link must be non-empty because its first character is read. A link not
                    // starting with '/' is opened as given. A link starting with '/' is a server
                    // path prefixed with Constants.getServerUrl(), so "/promo" becomes the server
                    // URL followed by "/promo".
                    if (SettingsController.getInstance().getLink().charAt(0) != '/') {
                        String url = SettingsController.getInstance().getLink();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                    } else {
                        String url = Constants.getServerUrl() + "" + SettingsController.getInstance().getLink();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
                break;
            }
            case R.id.nav_login: {
                // Login is handed to the map presenter; this class does not start any screen
                // itself for it.
                activity.mapPresenter.onLoginClick();
                break;
            }
            case R.id.nav_tech_menu: {
                // Only a SecurityException from starting the activity is caught and logged. Any
                // other exception leaves this method before the drawer is closed.
                try {
                    activity.startActivity(new Intent(activity, TechActivity.class));
                } catch (SecurityException ex) {
                    Log.e("lanvavex", "", ex);
                    activity.mAnalyticAggregator.logException(ex, "Error while trying show TechActivity.class");
                }
                break;
            }
            case R.id.nav_my_trips: {
                try {
                    activity.startActivity(new Intent(activity, MyTripsActivity.class));
                    // The app_open event with activity=trips is logged only after startActivity
                    // has returned without throwing.
                    Bundle bundle = new Bundle();
                    bundle.putString("activity", "trips");
                    activity.mAnalyticAggregator.logEvent("app_open", bundle);
                } catch (Exception ex) {
                    Log.e("lanvavex", "", ex);
                    activity.mAnalyticAggregator.logException(ex, "Error while trying show MyTripsActivity.class");
                }
                break;
            }
            case R.id.nav_car_radar: {
                // The radar screen's intent carries the brand's car-radar settings and the map
                // widget's current camera info.
                activity.startActivity(RadarActivity.Companion.newIntent(
                        activity.mBrandingInfo.getSettings().getCarRadar(), activity.mMapViewWidget.getCameraInfo()));
                break;
            }
            case R.id.nav_bank_cards: {
                try {
                    activity.startActivity(new Intent(activity, BankCardsActivity.class));
                } catch (Exception ex) {
                    Log.e("lanvavex", "", ex);
                    activity.mAnalyticAggregator.logException(ex, "Error while trying show bank cards");
                }
                break;
            }
            case R.id.nav_voucher: {
                try {
                    activity.startActivity(new Intent(activity, VoucherActivity.class));
                } catch (Exception ex) {
                    Log.e("lanvavex", "", ex);
                    activity.mAnalyticAggregator.logException(ex, "Error while trying show voucher screen");
                }
                break;
            }
            case R.id.nav_promo: {
                try {
                    activity.startActivity(new Intent(activity, PromoActivity.class));
                } catch (Exception ex) {
                    Log.e("lanvavex", "", ex);
                    activity.mAnalyticAggregator.logException(ex, "Error while trying show promo screen");
                }
                break;
            }
            // Help and contacts share one action.
            case R.id.nav_help:
            case R.id.nav_contacts: {
                activity.openContacts();
                break;
            }
            case R.id.nav_purchase_bonuses: {
                // Purchasing bonuses is delegated to NextApp with the activity.
                NextApp.goToPurchaseBonuses(activity);
                break;
            }
            case R.id.nav_logout: {
                // As with the tech menu, only a SecurityException is caught here.
                try {
                    activity.mapPresenter.onLogoutClick();
                } catch (SecurityException ex) {
                    Log.e("lanvavex", "", ex);
                    activity.mAnalyticAggregator.logException(ex, "Error while trying show TechActivity.class");
                }
                break;
            }
            case R.id.nav_about: {
                // The about dialog receives the activity and both agreement URLs through its
                // fields before show() is called.
                DialogAbout dialog = new DialogAbout();
                dialog.activity = activity;
                dialog.mUserAgreement = activity.mBrandingInfo.getLinks().getLicenceAgreementUrl();
                dialog.mPrivacyPolice = activity.mBrandingInfo.getLinks().getPrivacyPolicyUrl();
                dialog.show(activity.getSupportFragmentManager(), "");
                break;
            }
            case R.id.nav_service_rules: {
                activity.showRulesMenuDialog();
                break;
            }
            case R.id.nav_rates: {
                // The rates page comes from a string resource, not from branding links, in this
                // path.
                String url = activity.getString(R.string.support_rates_uri);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
            }
            // The exception is thrown and caught at once only so that a stack trace reaches the
            // analytics log.
            default: {
                try {
                    throw new IllegalStateException("Unexpected menu item -" + itemId + "; Title - " + "" + "; Occurred in " + activity.getClass().getSimpleName() + " onNavigationItemSelected()");
                } catch (IllegalStateException ex) {
                    activity.mAnalyticAggregator.logException(ex, null);
                }
            }
        }

        // Reached for every handled id and for unknown ids alike.
        activity._DrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shows the car radar item only when the brand's settings enable the radar. The preview menu
     * has no such item.
     */
    public static void hideUnavailableItems(MapActivity activity, BrandingInfo brandingInfo) {
        NavigationView navigationView = activity.findViewById(R.id.navigation_view);
        MenuItem radarItem = navigationView.getMenu().findItem(R.id.nav_car_radar);
        if (radarItem != null) {
            // A null brandingInfo hides the item; otherwise visibility follows the radar enabled
            // flag.
            radarItem.setVisible(brandingInfo != null && brandingInfo.getSettings().getCarRadar().getEnabled());
        }
    }

    /**
     * Each row's visibility is settled before the dialog is shown. The licence, privacy, rates and
     * parking URLs are captured in final locals now. The service rules, contract and refuelling
     * rows re-read mBrandingInfo when clicked, and the fines row re-reads its string resource.
     */
    public static void showRulesMenuDialog(MapActivity activity) {
        // One typeface instance is loaded from assets and reused for the row labels below.
        final Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        // Inflated with a null parent because the AlertDialog builder attaches the view through
        // setView.
        View view = activity.getLayoutInflater().inflate(R.layout.rules_menu_dialog_view, null);

        View serviceRulesView = view.findViewById(R.id.service_rules);
        // Each label is looked up inside its own row view, not in the whole dialog layout.
        TextView serviceRulesTextView = serviceRulesView.findViewById(R.id.service_rules_text_view);
        serviceRulesTextView.setTypeface(typeface);
        // Without branding or links, this row keeps the visibility set in the layout. Clicking it
        // then opens a fallback terms page.
        if (activity.mBrandingInfo != null && activity.mBrandingInfo.getLinks() != null) {
            if (activity.mBrandingInfo.getLinks().getRulesUrl().isEmpty()) {
                serviceRulesView.setVisibility(View.GONE);
            } else {
                serviceRulesView.setVisibility(View.VISIBLE);
            }
        }

        View licenceAgreementView = view.findViewById(R.id.licence_agreement);
        TextView licenceAgreementTextView = licenceAgreementView.findViewById(R.id.licence_agreement_text_view);
        licenceAgreementTextView.setTypeface(typeface);

        // The licence and privacy rows start hidden and become visible only with a non-empty URL,
        // which is then kept for the click handler; otherwise the kept URL stays empty.
        licenceAgreementView.setVisibility(View.GONE);
        String licenceAgreementUrl = "";
        if (activity.mBrandingInfo.getLinks() != null && !activity.mBrandingInfo.getLinks().getLicenceAgreementUrl().isEmpty()) {
            licenceAgreementUrl = activity.mBrandingInfo.getLinks().getLicenceAgreementUrl();
            licenceAgreementView.setVisibility(View.VISIBLE);
        }
        // The anonymous listener can only capture effectively final locals, and
        // licenceAgreementUrl is reassigned above, hence this copy.
        final String finalLicenceAgreement = licenceAgreementUrl;

        View privacyPolicyView = view.findViewById(R.id.privace_policy);
        TextView privacyPolicyTextView = privacyPolicyView.findViewById(R.id.privace_policy_text_view);
        privacyPolicyTextView.setTypeface(typeface);

        privacyPolicyView.setVisibility(View.GONE);
        String privacyPolicyUrl = "";
        if (activity.mBrandingInfo.getLinks() != null && !activity.mBrandingInfo.getLinks().getPrivacyPolicyUrl().isEmpty()) {
            privacyPolicyUrl = activity.mBrandingInfo.getLinks().getPrivacyPolicyUrl();
            privacyPolicyView.setVisibility(View.VISIBLE);
        }
        final String privacyPolicyFinal = privacyPolicyUrl;

        View ratesView = view.findViewById(R.id.rates);
        TextView ratesTextView = ratesView.findViewById(R.id.rates_text_view);
        ratesTextView.setTypeface(typeface);
        String ratesUrl = "";

        // A links object wins even when its rates URL is empty. The string resource is used only
        // when branding or links are absent. For example, links present with a rates URL of ""
        // hide the row even if the resource is set.
        if (activity.mBrandingInfo != null && activity.mBrandingInfo.getLinks() != null) {
            ratesUrl = activity.mBrandingInfo.getLinks().getRatesUrl();
        } else if (!activity.getString(R.string.support_rates_uri).isEmpty()) {
            ratesUrl = activity.getString(R.string.support_rates_uri);
        }

        if (ratesUrl.isEmpty()) {
            ratesView.setVisibility(View.GONE);
        } else {
            ratesView.setVisibility(View.VISIBLE);
        }

        final String ratesUriFinal = ratesUrl;

        View finesView = view.findViewById(R.id.fines);
        TextView finesTextView = finesView.findViewById(R.id.fines_text_view);
        finesTextView.setTypeface(typeface);
        // Fines visibility depends only on the string resource, never on branding.
        if (activity.getString(R.string.support_fines_uri).isEmpty()) {
            finesView.setVisibility(View.GONE);
        } else {
            finesView.setVisibility(View.VISIBLE);
        }

        Links links = activity.mBrandingInfo.getLinks();
        View refuelingRulesView = view.findViewById(R.id.refueling_rules);
        // The refuelling row is hidden when links are null or the refuelling URL is empty.
        if (links != null) {
            if (links.getRefuelingRulesUrl().isEmpty()) {
                refuelingRulesView.setVisibility(View.GONE);
            } else {
                refuelingRulesView.setVisibility(View.VISIBLE);
            }
        } else {
            refuelingRulesView.setVisibility(View.GONE);
        }
        TextView refuelingRulesTextView = refuelingRulesView.findViewById(R.id.refueling_rules_text_view);
        refuelingRulesTextView.setTypeface(typeface);

        View parkingRulesView = view.findViewById(R.id.parking_rules);

        View contractView = view.findViewById(R.id.contract);
        // The contract row starts hidden and is shown only for a non-empty contract URL; that URL
        // is fetched again when the row is clicked.
        contractView.setVisibility(View.GONE);

        TextView contractTextView = view.findViewById(R.id.contract_text_view);
        contractTextView.setTypeface(typeface);
        if (activity.mBrandingInfo.getLinks() != null && !activity.mBrandingInfo.getLinks().getContractUrl().isEmpty()) {
            activity.mBrandingInfo.getLinks().getContractUrl();
            contractView.setVisibility(View.VISIBLE);
        }

        // The parking URL comes from a string resource and is captured for the listener.
        final String parkingUri = activity.getString(R.string.support_parking_uri);
        if (parkingUri.isEmpty()) {
            parkingRulesView.setVisibility(View.GONE);
        } else {
            parkingRulesView.setVisibility(View.VISIBLE);
        }

        // One listener serves all eight rows wired below and dispatches on the clicked view's id.
        // Ids not in the switch are logged as an IllegalStateException rather than thrown.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.service_rules: {
                        if (activity.mBrandingInfo.getLinks() != null) {
                            // A link ending in .pdf goes to an ACTION_VIEW intent so that another
                            // app opens it. Any other link goes through ShowUrlService. The
                            // licence and privacy rows follow the same rule.
                            if (isCheckPdf(activity.mBrandingInfo.getLinks().getRulesUrl())) {
                                Uri file = Uri.parse(activity.mBrandingInfo.getLinks().getRulesUrl());
                                Intent intent = new Intent(Intent.ACTION_VIEW, file);
                                activity.startActivity(intent);
                            } else {
                                ShowUrlService.showUrl(activity, activity.mBrandingInfo.getLinks().getRulesUrl());
                            }
                        } else {
                            // Without branding links, a boolean resource chooses the fallback:
                            // either a fixed page or the terms page under
                            // Constants.getServerUrl().
                            if (activity.getResources().getBoolean(R.bool.anytime_kz)) {
                                ShowUrlService.showUrl(activity, "https://carsharing.example/contract.html");
                            } else {
                                ShowUrlService.showUrl(activity, Constants.getServerUrl() + "/Content/profile/tpl/profile.terms.html");
                            }
                        }
                        break;
                    }
                    case R.id.licence_agreement: {
                        if (isCheckPdf(finalLicenceAgreement)) {
                            Uri file = Uri.parse(finalLicenceAgreement);
                            Intent intent = new Intent(Intent.ACTION_VIEW, file);
                            activity.startActivity(intent);
                        } else {
                            ShowUrlService.showUrl(activity, finalLicenceAgreement);
                        }

                        break;
                    }
                    case R.id.privace_policy: {
                        if (isCheckPdf(privacyPolicyFinal)) {
                            Uri file = Uri.parse(privacyPolicyFinal);
                            Intent intent = new Intent(Intent.ACTION_VIEW, file);
                            activity.startActivity(intent);
                        } else {
                            ShowUrlService.showUrl(activity, privacyPolicyFinal);
                        }

                        break;
                    }
                    // The rates, fines and parking rows open through ACTION_VIEW whatever the
                    // extension, never through ShowUrlService.
                    case R.id.rates: {
                        Uri uri = Uri.parse(ratesUriFinal);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                        break;
                    }
                    case R.id.fines: {
                        // Reads the fines resource again at click time instead of capturing it.
                        Uri uri = Uri.parse(activity.getString(R.string.support_fines_uri));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                        break;
                    }
                    case R.id.contract: {
                        // The contract and refuelling rows re-read branding links at click time,
                        // so they see links set after the dialog was built.
                        if (activity.mBrandingInfo.getLinks() != null) {
                            ShowUrlService.showUrl(activity, activity.mBrandingInfo.getLinks().getContractUrl());
                        }

                        break;
                    }
                    case R.id.refueling_rules: {
                        if (activity.mBrandingInfo != null && activity.mBrandingInfo.getLinks() != null) {
                            ShowUrlService.showUrl(activity, activity.mBrandingInfo.getLinks().getRefuelingRulesUrl());
                        }

                        break;
                    }
                    case R.id.parking_rules: {
                        Uri uri = Uri.parse(parkingUri);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                        break;
                    }
                    case R.id.promo_brand: {
                        if (SettingsController.getInstance().isShowCustomMenu()) {
                            if (SettingsController.getInstance().getLink().charAt(0) != '/') {
                                Uri uri = Uri.parse(SettingsController.getInstance().getLink());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(intent);
                            } else {
                                Uri uri = Uri.parse(Constants.getServerUrl() + SettingsController.getInstance().getLink());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(intent);
                            }
                        }
                        break;
                    }
                    default: {
                        try {
                            throw new IllegalStateException("Unexpected rules menu item - " + v.getId() + "; Occurred in " + getClass().getSimpleName() + " onClick");
                        } catch (IllegalStateException ex) {
                            activity.mAnalyticAggregator.logException(ex, null);
                        }
                    }
                }
            }
        };

        // Listeners are attached even to hidden rows; a GONE view receives no clicks, so only the
        // visible rows act.
        serviceRulesView.setOnClickListener(onClickListener);
        ratesView.setOnClickListener(onClickListener);
        finesView.setOnClickListener(onClickListener);
        refuelingRulesView.setOnClickListener(onClickListener);
        parkingRulesView.setOnClickListener(onClickListener);
        privacyPolicyView.setOnClickListener(onClickListener);
        licenceAgreementView.setOnClickListener(onClickListener);
        contractView.setOnClickListener(onClickListener);

        // The close button has a null listener, which only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rules_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.close, null)
                .show();
    }

    /**
     * The suffix test is case-insensitive, so "Rules.PDF" counts as a PDF. A query after the
     * extension, as in "a.pdf?x=1", does not match.
     */
    public static boolean isCheckPdf(String url) {
        if (url.toLowerCase().endsWith(".pdf")) {
            return true;
        } else {
            return false;
        }
    }
}
