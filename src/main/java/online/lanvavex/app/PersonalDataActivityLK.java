/*
 * Builds the signed-in user's profile screen: bonus balance, name and contacts, region, rate
 * multipliers, a password-change form, and links to cards, trips, vouchers and a tech menu.
 * onCreate reads branding, user data and multipliers straight from the injected presenter, so that
 * presenter must already be bound when super.onCreate returns. After that the presenter drives the
 * view through the PersonalDataViewLK callbacks, starting from onAttach in onStart. Password input
 * flows the other way: text watchers forward every edit to the presenter, and the change button's
 * listener switches between start and confirm as the presenter toggles the changing state.
 */
package online.lanvavex.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.NestedScrollView;
import androidx.transition.TransitionManager;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import online.lanvavex.app.Activities.LoadingActivity;
import online.lanvavex.app.Activities.TechActivity;
import online.lanvavex.app.DataModels.Country;
import online.lanvavex.app.DataModels.Location;
import online.lanvavex.app.DataModels.PersonalData;
import online.lanvavex.app.DataModels.RateMultiplier;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.location.LocationFragment;
import online.lanvavex.app.presentation.activity.BankCardsActivity;
import online.lanvavex.app.presentation.activity.BaseLanvavexMvpActivity;
import online.lanvavex.app.presentation.activity.DialogSelect;
import online.lanvavex.app.presentation.activity.MyTripsActivity;
import online.lanvavex.app.presentation.activity.VoucherActivity;
import online.lanvavex.app.presentation.di.Injector;
import online.lanvavex.app.presentation.presenter.PersonalDataPresenterLK;
import online.lanvavex.app.presentation.view.PersonalDataViewLK;
import online.lanvavex.app.widgets.RoundedProgressDialog;

public class PersonalDataActivityLK extends BaseLanvavexMvpActivity
        implements PersonalDataViewLK {

    @ProvidePresenter
    PersonalDataPresenterLK providePersonalDataPresenter() {
        return Injector.getInstance()
                .provideSessionComponent()
                .getPersonalDataPresenterLK();
    }

    @InjectPresenter
    PersonalDataPresenterLK mPersonalDataPresenter;

    /**
     * Snapshot of the password container as inflated; applying it leaves the changing state.
     */
    private ConstraintSet mPasswordDefaultConstraintState;
    /**
     * The same snapshot with both password input layouts forced visible; applying it enters the
     * changing state.
     */
    private ConstraintSet mPasswordChangingConstraintSet;
    private TextInputLayout mNewPasswordInputLayout;
    private TextInputLayout mPasswordConfirmationInputLayout;
    private TextView mChangePasswordButton;
    private ConstraintLayout mChangePasswordContainer;
    private NestedScrollView mNestedScrollView;
    private EditText mNewPasswordField;
    private EditText mPasswordConfirmationField;

    private AnalyticAggregator mAnalyticAggregator;

    private TextView mSurnameText;
    private TextView mNameText;
    private TextView mPatronymicText;
    private TextView mEmailText;
    private TextView mPhoneText;
    /**
     * Created on the first showLoading(true) and reused afterwards.
     */
    private RoundedProgressDialog mLoadingDialog;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base activity asks to abort, no layout is inflated and none of the view fields
        // below get assigned.
        if (shouldAbort()) return;

        setContentView(R.layout.activity_personal_data_lk);

        TextView currentBonuses = findViewById(R.id.bonuses_text_view);

        BrandingInfo brandingInfo = mPersonalDataPresenter.getBranding();
        // The balance string is shown as is, then a space and a symbol; for example "120" with
        // symbol "X" becomes "120 X".
        String bonuses = mPersonalDataPresenter.getUserData().customersBalance;

        // A present, non-empty branding currency symbol is used. A missing branding or an empty
        // symbol both fall back to the bonuses_symbol string.
        if (brandingInfo != null) {
            if (!brandingInfo.getI18n().getCurrencySymbol().isEmpty()) {
                currentBonuses.setText(bonuses + " " + brandingInfo.getI18n().getCurrencySymbol());
            } else {
                currentBonuses.setText(bonuses + " " + getString(R.string.bonuses_symbol));
            }
        } else {
            currentBonuses.setText(bonuses + " " + getString(R.string.bonuses_symbol));
        }

        mAnalyticAggregator = Injector.getInstance()
                .provideApplicationComponent()
                .getAnalyticAggregator();

        // Defaults to 0 when the launching intent has no "type" extra, and 0 hides the logout,
        // password and tech menu cards further down.
        int isLoginRegSocial = getIntent().getIntExtra("type", 0);

        Toolbar toolbar = findViewById(ru.maturcar.app.R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSurnameText = findViewById(R.id.surname_text);
        mNameText = findViewById(R.id.name_text);
        mPatronymicText = findViewById(R.id.patronymic_text);

        mEmailText = findViewById(R.id.email_text);
        mPhoneText = findViewById(R.id.phone_text);

        TextView regionTitle = findViewById(R.id.region_title);
        TextView regionChange = findViewById(R.id.region_change);
        // The listener is attached in every case, but the whole row is hidden below when region
        // selection is off.
        findViewById(R.id.region_container).setOnClickListener(view -> {
            LocationFragment.Companion.show(getSupportFragmentManager(), true, null);
        });
        if (Constants.isUseRegionSelection) {
            SharedPreferences sharedPreferences =
                    getApplicationContext().getSharedPreferences("Prefs", MODE_PRIVATE);
            // Country id saved in the "Prefs" file. The empty default matches no country, so
            // cityText stays empty.
            String mCountryCode = sharedPreferences.getString("country", "");
            String mCurrentLocationId = Preferences.INSTANCE.getCity();
            String lang = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
            String cityText = "";
            // Walks the countries and then their locations to find the saved city, and picks its
            // name in the device language. A name key matches when the language code contains it,
            // for example language "de" matches key "de". If no key matches, the "en" name is
            // taken.
            for (Country country : Constants.countries) {
                if (country.getId().equals(mCountryCode)) {
                    for (Location location : country.getLocations()) {
                        if (location.getId().equals(mCurrentLocationId)) {
                            for (String countryLang: location.getName().keySet()) {
                                if (lang.contains(countryLang)) {
                                    cityText = location.getName().get(countryLang);
                                    break;
                                }
                            }
                            if (TextUtils.isEmpty(cityText)) {
                                cityText = location.getName().get("en");
                            }
                        }
                    }
                }
            }
            // Removes every colon from the title's current text.
            regionTitle.setText(regionTitle.getText().toString().replace(":", ""));
            // Appends the city after a space; when nothing matched, the label ends in a bare
            // space.
            regionChange.setText(regionChange.getText() + " " + cityText);
        } else {
            findViewById(R.id.region_container).setVisibility(View.GONE);
            regionTitle.setVisibility(View.GONE);
            regionChange.setVisibility(View.GONE);
        }

        // Type 0, which is also the default, hides the logout, change-password and tech menu
        // cards.
        if (isLoginRegSocial == 0) {
            findViewById(R.id.logout_card).setVisibility(View.GONE);
            findViewById(R.id.change_password_card).setVisibility(View.GONE);
            findViewById(R.id.techmenu_card).setVisibility(View.GONE);
        }

        // The send-log button is kept only when the config repository's getShowSendLog returns
        // true.
        if (!providePersonalDataPresenter().getConfigRepository().getShowSendLog()) {
            findViewById(R.id.button_send_log).setVisibility(View.GONE);
        }

        View bankCard = findViewById(R.id.open_banck_card);

        bankCard.setOnClickListener(
                v -> startActivity(new Intent(this, BankCardsActivity.class))
        );

        View mytrips = findViewById(R.id.open_trips);

        mytrips.setOnClickListener(
                v -> startActivity(new Intent(this, MyTripsActivity.class))
        );

        View promo = findViewById(R.id.open_promo);

        promo.setOnClickListener(
                v -> startActivity(new Intent(this, VoucherActivity.class))
        );

        View exit = findViewById(R.id.btn_exit);
        // Logout is requested from the presenter first. The analytics event, with an empty
        // "success" value, is logged only when an aggregator was obtained.
        exit.setOnClickListener(v -> {
            mPersonalDataPresenter.logout();

            if (mAnalyticAggregator != null) {
                Bundle bParams = new Bundle();
                bParams.putString("success", "");
                mAnalyticAggregator.logEvent("logout", bParams);
            }
        });
        View toTech = findViewById(R.id.open_tech_menu);
        toTech.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), TechActivity.class);
            startActivity(intent);
        });

        // An absent extra means false, so the multiplier switches stay usable.
        boolean isActiveOrder = getIntent().getBooleanExtra("is_active_order", false);

        List<RateMultiplier> ratesMultiplier = mPersonalDataPresenter.getRatesMultipliers();
        LinearLayout linearRates = findViewById(R.id.linear_personal_rates);

        // A null or empty list adds no rows.
        if (ratesMultiplier != null && ratesMultiplier.size() > 0) {
            for (RateMultiplier item : ratesMultiplier) {
                // Inflated with attachToRoot false so each row can be filled in before addView
                // attaches it.
                View myLayout = getLayoutInflater().inflate(R.layout.rate_multiplier, linearRates, false);

                TextView currentStatus = (TextView) myLayout.findViewById(R.id.enabledTextView);

                Switch switchRate = myLayout.findViewById(R.id.switch_rate);

                // During an active order the switch is disabled and the status text shows on or
                // off; tapping that text shows a toast saying it cannot be switched. Outside an
                // order the status text is hidden.
                if (isActiveOrder) {
                    switchRate.setEnabled(false);

                    if (item.active) {
                        currentStatus.setText(getString(R.string.enebled_title));
                    } else {
                        currentStatus.setText(getString(R.string.turned_off_title));
                    }

                    currentStatus.setOnClickListener(view -> Toast.makeText(getApplicationContext(), getString(R.string.cannot_switch), Toast.LENGTH_LONG).show());
                } else {
                    currentStatus.setVisibility(View.GONE);
                }

                // The initial checked state mirrors item.active. item.active is the stored state
                // that the dialog callbacks below compare against and update.
                switchRate.setChecked(item.active);

                switchRate.setText(item.displayName);

                TextView description = (TextView) myLayout.findViewById(R.id.textView_description);
                description.setText(item.description);

                linearRates.addView(myLayout);


                // A click has already toggled the switch when this runs, so the dialog only
                // confirms. Example: with item.active true the switch now shows off. Success sends
                // setMultiplier(id, false), and on success item.active becomes false. Cancel puts
                // the switch back to checked.
                switchRate.setOnClickListener((view) -> {

                    DialogSelect dialog = DialogSelect.getDialogAlertAndroid(item.displayName, getString(R.string.yes), getString(R.string.no), new DialogSelect.DelegateDialogAndroid() {
                        @Override
                        public void Success() {
                            // The non-cancelable loading dialog stays up until one of the two
                            // callbacks hides it.
                            PersonalDataActivityLK.this.showLoading(true);
                            mPersonalDataPresenter.setMultiplier(item.id, !item.active, new PersonalDataPresenterLK.MultiplierCallback() {
                                @Override
                                public void onSuccess(String message) {
                                    // Hides the dialog and records the new state on the UI thread;
                                    // the switch already shows that state.
                                    PersonalDataActivityLK.this.runOnUiThread(() -> {
                                        PersonalDataActivityLK.this.showLoading(false);
                                        item.active = !item.active;
                                    });

                                }

                                @Override
                                public void onFail(String message) {
                                    // The change was rejected: keep the stored state and revert the switch
                                    PersonalDataActivityLK.this.runOnUiThread(() -> {
                                        PersonalDataActivityLK.this.showLoading(false);
                                        switchRate.setChecked(!switchRate.isChecked());
                                    });

                                }
                            });
                        }

                        @Override
                        public void Cancel() {
                            // Restores the switch to the stored state, undoing the toggle the
                            // click made.
                            switchRate.setChecked(item.active);
                        }
                    }, item.active);

                    dialog.show(getFragmentManager(), "sd");


                });
            }

        }

        mNewPasswordInputLayout = findViewById(R.id.new_password_inputLayout);
        mPasswordConfirmationInputLayout = findViewById(ru.maturcar.app.R.id.passwordConfirmationInputLayout);

        mNewPasswordField = findViewById(R.id.new_password_field);
        // Each edit is forwarded to the presenter and clears this field's error, so an error set
        // by showPasswordChangeError disappears as soon as the user types.
        mNewPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                mPersonalDataPresenter.onNewPasswordChanged(charSequence.toString());
                mNewPasswordInputLayout.setErrorEnabled(false);
                mNewPasswordInputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mPasswordConfirmationField = findViewById(R.id.password_confirmation_field);
        // Same as the watcher above, for the confirmation field and its layout.
        mPasswordConfirmationField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                mPersonalDataPresenter.onPasswordConfirmationChanged(charSequence.toString());
                mPasswordConfirmationInputLayout.setErrorEnabled(false);
                mPasswordConfirmationInputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mChangePasswordButton = findViewById(R.id.change_password_title);

        // This is the initial action; showPasswordChangingState replaces the listener each time
        // the state flips.
        mChangePasswordButton.setOnClickListener(v -> {
            mPersonalDataPresenter.onStartPasswordChangingClick();
        });

        mChangePasswordContainer = findViewById(R.id.change_password_container);
        // Both sets are cloned before anything changes the container, so the default set records
        // the layout as inflated.
        mPasswordDefaultConstraintState = new ConstraintSet();
        mPasswordDefaultConstraintState.clone(mChangePasswordContainer);

        mPasswordChangingConstraintSet = new ConstraintSet();
        mPasswordChangingConstraintSet.clone(mChangePasswordContainer);
        // Only visibility differs from the default set; applying this set reveals both inputs.
        mPasswordChangingConstraintSet.setVisibility(R.id.new_password_inputLayout, View.VISIBLE);
        mPasswordChangingConstraintSet.setVisibility(ru.maturcar.app.R.id.passwordConfirmationInputLayout, View.VISIBLE);

        PersonalDataUtils.INSTANCE.setupSystemLog(this, findViewById(R.id.personalDataSystemLog));

        // Boolean resources decide whether the patronymic, the discount card and the region card
        // are shown.
        mPatronymicText.setVisibility(getResources().getBoolean(R.bool.personalShowPatronymic) ? View.VISIBLE : View.GONE);
        findViewById(R.id.discount_card).setVisibility(getResources().getBoolean(R.bool.personalShowDiscount) ? View.VISIBLE : View.GONE);
        findViewById(R.id.region_card).setVisibility(getResources().getBoolean(R.bool.personalShowRegion) ? View.VISIBLE : View.GONE);

        if (getResources().getBoolean(R.bool.hidePersonalAvatarGray)) {
            // Resource id 0 clears the avatar's background.
            findViewById(R.id.personalDataAvatar).setBackgroundResource(0);
        }
    }

    @Override
    protected boolean getStartReceiver() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, including on return from the screens it links
        // to.
        mPersonalDataPresenter.onAttach();
    }

    @Override
    public void setupInput(String newPassword, String passwordConfirmation) {
        mNewPasswordField.setText(newPassword);
        mPasswordConfirmationField.setText(passwordConfirmation);
    }

    @Override
    public void showPersonalData(PersonalData personalData) {
        // With the flag set, names are upper-cased in the device's default locale; email and phone
        // are never altered.
        if (getResources().getBoolean(R.bool.uppercasePersonal)) {
            mNameText.setText(personalData.mName.toUpperCase());
            mSurnameText.setText(personalData.mSurname.toUpperCase());
            mPatronymicText.setText(personalData.mPatronymic.toUpperCase());
        } else {
            mNameText.setText(personalData.mName);
            mSurnameText.setText(personalData.mSurname);
            mPatronymicText.setText(personalData.mPatronymic);
        }

        mEmailText.setText(personalData.mEmail);
        mPhoneText.setText(personalData.mMobilePhoneNumber);
    }

    @Override
    public void showInvitationLink(String link) {

    }

    @Override
    public void showPasswordChangingState(boolean changing) {
        if (changing) {
            // beginDelayedTransition is called before applyTo so the visibility change is animated
            // rather than instant.
            TransitionManager.beginDelayedTransition(mChangePasswordContainer);
            mChangePasswordButton.setText(R.string.confirm_change_password_button_label);
            mPasswordChangingConstraintSet.applyTo(mChangePasswordContainer);
            // The same button now confirms; the else branch restores the start listener.
            mChangePasswordButton.setOnClickListener(v -> mPersonalDataPresenter
                    .onConfirmPasswordChangeClick());
            scrollToBottom();
        } else {
            TransitionManager.beginDelayedTransition(mChangePasswordContainer);
            mChangePasswordButton.setText(R.string.change_password_button_label);
            mPasswordDefaultConstraintState.applyTo(mChangePasswordContainer);
            mChangePasswordButton
                    .setOnClickListener(v -> mPersonalDataPresenter.onStartPasswordChangingClick());
        }
    }

    private void scrollToBottom() {
        // Looks up the scroll view on every call. The 200 ms delay lets the layout change settle
        // before scrolling to the end so the new inputs are in view.
        mNestedScrollView = findViewById(R.id.scroll_container);
        mNestedScrollView.postDelayed(() -> mNestedScrollView.fullScroll(View.FOCUS_DOWN), 200);
    }

    @Override
    public void showPasswordChangedSuccessfullyMessage() {
        Toast toast = Toast.makeText(this,
                getString(R.string.password_successfully_changed_message), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void showPasswordChangeError(int errorType, String serverErrorMessage) {
        // 0: too short, 1: too simple, 2: confirmation mismatch, 3: server error
        switch (errorType) {
            // Length and simplicity errors go on the new-password layout and a mismatch goes on
            // the confirmation layout; the text watchers clear them on the next edit.
            case PersonalDataViewLK.ErrorCode.PASSWORD_TOO_SHORT:
                mNewPasswordInputLayout.setErrorEnabled(true);
                mNewPasswordInputLayout.setError(getString(R.string.password_too_short_error_hint));
                break;
            case PersonalDataViewLK.ErrorCode.PASSWORD_TOO_SIMPLE:
                mNewPasswordInputLayout.setErrorEnabled(true);
                mNewPasswordInputLayout.setError(getString(R.string.password_too_simple_error_hint));
                break;
            case PersonalDataViewLK.ErrorCode.PASSWORDS_DO_NOT_MATCH:
                mPasswordConfirmationInputLayout.setErrorEnabled(true);
                mPasswordConfirmationInputLayout
                        .setError(getString(R.string.password_not_match_error_hint));
                break;
            // A null server message falls back to the please_try_again_later text. Any code not
            // listed here falls through the switch with no effect.
            case PersonalDataViewLK.ErrorCode.RESULT_FAIL:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.something_went_wrong)
                        .setMessage(serverErrorMessage == null ?
                                getString(R.string.please_try_again_later) : serverErrorMessage)
                        .setPositiveButton(R.string.close, null)
                        .show();
                break;
        }
    }

    @Override
    public void logout() {
        Intent mainIntent = LoadingActivity.Companion.newIntent();
        // NEW_TASK with CLEAR_TASK empties the task, so Back cannot return here after logout;
        // finish ends this instance as well.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }

    @Override
    public void showBonusesInfo(BrandingInfo brandingInfo) {

    }

    /**
     * A repeated show does not stack a second dialog because of the isShowing check. Hiding does
     * nothing when the dialog was never created or is already gone.
     */
    public void showLoading(boolean show) {
        if (show) {
            Log.i("lanvavex", "Show loading");
            if (mLoadingDialog == null)
                mLoadingDialog = new RoundedProgressDialog(PersonalDataActivityLK.this);
            if (!mLoadingDialog.isShowing()) {
                // With the promo flag, the title carries the processing text and the message is
                // the invite-by-promo text, bold and at 1.1 times size.
                if (getResources().getBoolean(R.bool.showPromoWhileProcessingOperation)) {
                    mLoadingDialog.setTitle(getString(R.string.processing_request));
                    Spannable spannable = new SpannableString(getString(R.string.invite_friend_by_promo));
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), 0,spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new RelativeSizeSpan(1.1f), 0,spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mLoadingDialog.setMessage(spannable);
                } else {
                    mLoadingDialog.setMessage(getString(R.string.processing_request));
                }
                // Not cancelable, so Back or outside taps cannot hide it while a request runs.
                mLoadingDialog.setCancelable(false);

                mLoadingDialog.show();
            }

        } else {
            Log.i("lanvavex", "Hide loading");
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }
}
