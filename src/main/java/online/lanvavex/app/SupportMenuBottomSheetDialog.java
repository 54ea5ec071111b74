/*
 * Shows a bottom sheet of support actions: opening the refueling rules page, opening a parking
 * rules URI, dialing the support phone and composing an email to support. onCreateView injects the
 * branding repository before inflating, and onViewCreated then reads the cached branding info once
 * to fill the phone label and the email address, so injection must come first. Each click handler
 * starts an activity. The refueling and parking handlers dismiss the sheet after a successful
 * start, and a SecurityException in the rules or email handlers is logged and sent to the
 * analytics aggregator.
 */
package online.lanvavex.app;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import javax.inject.Inject;

import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.presentation.di.Injector;
import online.lanvavex.app.utils.PhoneUtils;

public class SupportMenuBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Set by the config component in onCreateView and still null before that call, so nothing may
     * read it earlier.
     */
    @Inject
    BrandingDataRepository mBrandingDataRepository;

    /**
     * Masked support number shown in the phone row and used by the dial handler; it keeps its
     * initial value when no branding info is cached.
     */
    private String mPhoneNumber = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Injector.getInstance().provideConfigComponent().inject(this);
        return inflater.inflate(R.layout.support_menu_bottom_sheet, container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Typeface fontRobotoRegular = Typeface.createFromAsset(requireContext().getAssets(), "fonts/Roboto-Regular.ttf");

        TextView textFuelingRules = (TextView)view.findViewById(R.id.textFuelingRules);
        textFuelingRules.setTypeface(fontRobotoRegular);

        LinearLayout floatingButtonFuelingRules = (LinearLayout)view.findViewById(R.id.layoutFuelingRules);

        // When this resource flag is true the refueling row is hidden, though its click listener
        // is still attached below.
        if (getResources().getBoolean(R.bool.anytime_kz)) {
            floatingButtonFuelingRules.setVisibility(View.GONE);
        }

        floatingButtonFuelingRules.setOnClickListener(v -> {
            try {
                // The page address is the server base URL plus the rules path; dismiss runs only
                // if showUrl returns without throwing, so on a SecurityException the sheet stays
                // open.
                ShowUrlService.showUrl(requireActivity(), Constants.getServerUrl() + "/docs/refueling-rules");
                dismiss();
            }
            catch (SecurityException ex) {
                Log.e("lanvavex", ex.getMessage());
                Injector.getInstance().provideApplicationComponent().getAnalyticAggregator()
                        .logException(ex, "Error when show /docs/refueling-rules");
            }
        });

        LinearLayout floatingButtonParkingRules = (LinearLayout)view.findViewById(R.id.layoutParkingRules);
        String parkingRulesUri = getString(R.string.support_parking_uri);
        // An empty parking URI resource hides the row and leaves it without a click listener;
        // otherwise the font, the listener and the visibility are set here.
        if (!parkingRulesUri.isEmpty()) {
            TextView textParkingRules = (TextView)view.findViewById(R.id.textParkingRules);
            textParkingRules.setTypeface(fontRobotoRegular);

            floatingButtonParkingRules.setOnClickListener(v -> {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(parkingRulesUri));
                    startActivity(intent);
                    dismiss();
                }
                catch (SecurityException ex) {
                    Log.e("lanvavex", ex.getMessage());
                    Injector.getInstance().provideApplicationComponent().getAnalyticAggregator()
                            .logException(ex, "Error when show parking rules");
                }
            });

            floatingButtonParkingRules.setVisibility(View.VISIBLE);
        }
        else {
            floatingButtonParkingRules.setVisibility(View.GONE);
        }

        TextView textPhoneCall = (TextView)view.findViewById(R.id.textPhoneCall);
        // Only the cached copy is read, with no fetch; when it is null the phone label keeps the
        // text from the layout.
        BrandingInfo brandingInfo = mBrandingDataRepository.getCachedBrandingInfo();
        if (brandingInfo != null) {
            mPhoneNumber = PhoneUtils.getMaskedPhoneNumber(brandingInfo.getCompany().getPhoneNumber(),
                    brandingInfo.getI18n().getPhoneNumberMask());

            textPhoneCall.setText(getString(R.string.phone_call, mPhoneNumber));
        }
        textPhoneCall.setTypeface(fontRobotoRegular);

        LinearLayout floatingButtonPhoneCall = (LinearLayout)view.findViewById(R.id.layoutPhoneCall);

        floatingButtonPhoneCall.setOnClickListener(v -> {
            // mPhoneNumber is read at click time, so the dial intent uses whatever onViewCreated
            // stored; unlike the rules handlers, this one does not dismiss the sheet.
            String phoneNumber = "tel:" + mPhoneNumber;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(phoneNumber));
            startActivity(intent);
        });



        TextView textEmail = (TextView)view.findViewById(ru.maturcar.app.R.id.textEmail);
        textEmail.setTypeface(fontRobotoRegular);

        LinearLayout floatingButtonEmail = (LinearLayout)view.findViewById(R.id.layoutEmail);

        floatingButtonEmail.setOnClickListener(v -> {
            try {
                // brandingInfo is captured from onViewCreated; when it was null the mail intent
                // opens with "mailto:" and no address.
                String email = brandingInfo != null ? brandingInfo.getCompany().getEmail() : "";
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));

                String emailSubject = "";
                // The subject is the user's name, with the car's registration number added after a
                // comma when the user has an order with a car, e.g. name N and plate P give "N,
                // P"; with no user data the subject stays empty.
                UserData userData = Injector.getInstance().provideSessionComponent().getSessionRepository().getUserData();
                if (userData != null) {
                    emailSubject = userData.name;
                    if (userData.getOrder() != null && userData.getOrder().getCar() != null) {
                        emailSubject = emailSubject + ", " + userData.getOrder().getCar().getRegNumber();
                    }
                }

                intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                intent.putExtra(Intent.EXTRA_TEXT, "");
                // Wrapping the intent in a chooser lets the user pick which mail app handles it.
                startActivity(Intent.createChooser(intent, "Send email..."));
            } catch (SecurityException ex) {
                Log.e("lanvavex", ex.getMessage());
                Injector.getInstance().provideApplicationComponent().getAnalyticAggregator()
                        .logException(ex, "Error when sending email to support");
            }
        });
    }
}
