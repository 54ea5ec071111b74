/*
 * Runs the password login screen as the view half of an MVP pair: every edit to the login and
 * password fields goes to PasswordLoginPresenter. The presenter answers through the LoginView
 * methods below, which recolor fields, show errors and progress, swap between phone and email
 * input, or open the map. The sign-in button's enabled state is recomputed from the two consent
 * switches and the last reported password validity. The anytime_kz resource flag drops the
 * password condition and sends sign-in to SMS login instead. A car Bluetooth button shares the
 * presenter and drives a two-permission location request whose result returns through
 * onRequestPermissionsResult.
 */
package online.lanvavex.app.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;

import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.Analytics;
import online.lanvavex.app.Constants;
import online.lanvavex.app.DataModels.brandinginfo.Links;
import online.lanvavex.app.DataModels.brandinginfo.SignUpDocuments;
import online.lanvavex.app.R;
import online.lanvavex.app.ShowUrlService;
import online.lanvavex.app.carRejection.DialogDogovor;
import online.lanvavex.app.data.carBluetooth.CarBluetoothControlUtil;
import online.lanvavex.app.presentation.activity.BaseLanvavexMvpActivity;
import online.lanvavex.app.presentation.activity.RegistrationActivity;
import online.lanvavex.app.presentation.activity.SmsLoginActivity;
import online.lanvavex.app.presentation.di.Injector;
import online.lanvavex.app.presentation.presenter.PasswordLoginPresenter;
import online.lanvavex.app.presentation.view.LoginView;
import online.lanvavex.app.utils.KotlinUtils;
import online.lanvavex.app.utils.PhoneNumberTextWatcher;
import online.lanvavex.app.utils.PhoneUtils;
import online.lanvavex.app.widgets.CarBluetoothControlButton;
import online.lanvavex.app.widgets.RoundedProgressDialog;

public class PasswordLoginActivity extends BaseLanvavexMvpActivity implements LoginView {

    /**
     * Request code sent with the location permission request; onRequestPermissionsResult uses it
     * to pick out that result and hands every other code to the superclass.
     */
    private static final int REQUEST_BLUETOOTH_LOCATION_PERMISSION = 1;

    // UI references.
    private EditText mLoginField;
    private EditText mPasswordField;
    private TextView mSupportPhoneNumber;
    private RoundedProgressDialog mOperationProgressDialog;
    private SwitchCompat mContractCheckBox;
    private SwitchCompat mPersonalDataAgreeCheckBox;
    private Button mSignInButton;

    private TextWatcher mEmailTextWatcher;
    private TextWatcher mPhoneNumberTextWatcher;

    private TextView mTechMenu;

    private TextView mChangeLoginType;

    private CarBluetoothControlButton mCarBluetoothControlButton;

    /**
     * Last validity reported through showPasswordValidity, false until the first report; the
     * consent switch listeners read it, so checking both switches cannot enable sign-in while the
     * password is invalid unless anytime_kz is set.
     */
    private boolean mPasswordValid;

    /**
     * Public because the presenter binder in this package assigns it directly by name.
     */
    @InjectPresenter
    public PasswordLoginPresenter mPasswordLoginPresenter;

    @ProvidePresenter
    public PasswordLoginPresenter providePresenter() {
        return Injector.getInstance().provideLoginComponent().getLoginPresenter();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mLoginField = findViewById(R.id.signInPhoneNumber);
        // Moving the cursor to the end on focus lets the user keep typing after prefilled text,
        // for instance text placed by setInputData.
        mLoginField.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                mLoginField.setSelection(mLoginField.getText().length());
            }
        });

        // The view is looked up and checked for null because the layout in use may not contain it;
        // when present, a click opens DialogDogovor filled with the licence and personal-data
        // consent links from the presenter's branding.
        if (findViewById(R.id.dogovor_btn) != null) {
            findViewById(R.id.dogovor_btn).setOnClickListener(view -> {
                Links links = mPasswordLoginPresenter.getBranding().getLinks();
                DialogDogovor dlg = new DialogDogovor();
                dlg.mAgreement = links.getLicenceAgreementUrl();
                dlg.mTermUse = links.getPrivateDataProcessingConsent();
                dlg.license = "";
                dlg.show(getSupportFragmentManager(), "");
            });
        }
        // Email input type and a combined email-or-phone hint are only the starting state;
        // setupLoginMethod replaces both, along with the length filter and the text watcher.
        mLoginField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mLoginField.setHint(getString(R.string.email_or_phone));

        mSupportPhoneNumber = findViewById(R.id.support_phone_number);

        mTechMenu = findViewById(ru.maturcar.app.R.id.buttonTechMenu);
        // A SecurityException while starting TechActivity is logged instead of crashing the
        // screen; showTechMenu decides whether this entry is visible at all.
        mTechMenu.setOnClickListener(view -> {
            try {
                Intent intent = new Intent(this, TechActivity.class);
                startActivity(intent);
            } catch (SecurityException e) {
                Log.e("lanvavex", e.getMessage());
            }
        });

        mPasswordField = findViewById(R.id.password);

        // Either the IME action with id R.id.login or IME_NULL, which a hardware Enter key
        // delivers, submits the form; returning false for other ids leaves them to the default
        // handling.
        mPasswordField.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == R.id.login || id == EditorInfo.IME_NULL) {
                mPasswordLoginPresenter.onLoginClick();
                return true;
            }
            return false;
        });

        // Each change passes the whole current password text, not just the edited part, to the
        // presenter.
        mPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPasswordLoginPresenter.onPasswordChanged(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mPersonalDataAgreeCheckBox = findViewById(R.id.personal_data_check_box);
        mContractCheckBox = findViewById(R.id.contract_check_box);

        mSignInButton = findViewById(R.id.sign_in_button);

        mSignInButton.setTypeface(Typeface.DEFAULT_BOLD);
        // The initial state ignores password validity: the button starts enabled when at least one
        // consent switch is not visible and disabled only when both are visible. For example, a
        // hidden contract switch gives true and both switches shown gives false.
        mSignInButton.setEnabled(mPersonalDataAgreeCheckBox.getVisibility() != View.VISIBLE || mContractCheckBox.getVisibility() != View.VISIBLE);
        // Each click is reported to Analytics first; with anytime_kz set, the password flow is
        // skipped and this screen is replaced by SmsLoginActivity.
        mSignInButton.setOnClickListener(view -> {
            Analytics.INSTANCE.event(Analytics.AnalyticsEvent.signin_first_click, "", 0);
            if(getResources().getBoolean(R.bool.anytime_kz)){
                startActivity(new Intent(this, SmsLoginActivity.class));
                finish();
            }
            else{
                mPasswordLoginPresenter.onLoginClick();
            }
        });

        // Read once here and captured by the listeners below; the label fallbacks use entry 0 for
        // the licence and entry 1 for personal-data consent, each guarded by a size check.
        List<SignUpDocuments> signUpDocuments = mPasswordLoginPresenter.getSignUpDocuments();

        TextView viewContractButton = findViewById(R.id.login_data_agive_label);
        viewContractButton.setPaintFlags(viewContractButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mContractCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
            // Enables sign-in only when both switches are checked and the password is valid or
            // anytime_kz is set. For example, both switches checked with mPasswordValid false and
            // the flag off leaves it disabled, and unchecking either switch disables it again.
            mSignInButton.setEnabled(mContractCheckBox.isChecked() && mPersonalDataAgreeCheckBox.isChecked() && (mPasswordValid || getResources().getBoolean(R.bool.anytime_kz)));
            // The span is built only when the document list has entries; it is never applied to a
            // view.
            if (signUpDocuments != null && !signUpDocuments.isEmpty()) {
                SpannableString content = new SpannableString(signUpDocuments.get(0).getConfirmationString());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            }
        });

        // Consent link: the branding URL opens through ShowUrlService when non-empty. Otherwise
        // the second sign-up document's URL goes to an ACTION_VIEW intent, and with fewer than two
        // documents the click does nothing.
        viewContractButton.setOnClickListener(view -> {
            if(!TextUtils.isEmpty(mPasswordLoginPresenter.getBranding().getLinks().getPrivateDataProcessingConsent())) {
                ShowUrlService.showUrl(this, mPasswordLoginPresenter.getBranding().getLinks().getPrivateDataProcessingConsent());
            } else if (signUpDocuments != null && signUpDocuments.size() > 1) {
                Intent openUrlIntent;
                openUrlIntent = new Intent(Intent.ACTION_VIEW);
                openUrlIntent.setData(Uri.parse(signUpDocuments.get(1).getUrl())); //Сылка документы
                startActivity(openUrlIntent);
            }
        });

        TextView viewContractText = findViewById(R.id.login_data_agree_label);
        viewContractText.setPaintFlags(viewContractText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Same enable rule as the contract switch, so the result does not depend on which switch
        // is toggled last; the two listeners must be changed together.
        mPersonalDataAgreeCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
            mSignInButton.setEnabled(mContractCheckBox.isChecked() && mPersonalDataAgreeCheckBox.isChecked() && (mPasswordValid || getResources().getBoolean(R.bool.anytime_kz)));
            if (signUpDocuments != null && !signUpDocuments.isEmpty()) {
                SpannableString content = new SpannableString(signUpDocuments.get(0).getConfirmationString());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            }
        });

        // Licence link: the branding licence URL is used when non-empty. Otherwise the first
        // sign-up document's URL is opened, and with a null or empty list nothing happens.
        viewContractText.setOnClickListener(view -> {
            if(!TextUtils.isEmpty(mPasswordLoginPresenter.getBranding().getLinks().getLicenceAgreementUrl())) {
                ShowUrlService.showUrl(this, mPasswordLoginPresenter.getBranding().getLinks().getLicenceAgreementUrl());
            } else if (signUpDocuments != null && signUpDocuments.size() > 0) {
                Intent openUrlIntent;
                openUrlIntent = new Intent(Intent.ACTION_VIEW);
                openUrlIntent.setData(Uri.parse(signUpDocuments.get(0).getUrl())); //Сылка документы
                startActivity(openUrlIntent);
            }
        });

        Button viewMapButton = findViewById(R.id.view_map);

        // INVISIBLE rather than GONE hides the button while keeping its space in the layout when
        // the is_show_cars resource is false.
        if(!getResources().getBoolean(R.bool.is_show_cars))
        {
            viewMapButton.setVisibility(View.INVISIBLE);
        }

        viewMapButton.setTypeface(Typeface.DEFAULT_BOLD);

        // Opens the map with the preview-mode extra and without finishing, so Back returns here;
        // showMap, used after login, finishes this screen instead.
        viewMapButton.setOnClickListener((View view) -> {
            KotlinUtils.log("PasswordLoginActivity.viewMapButton.onClick");

            Intent intent = new Intent(this, MapActivity.class);
            intent.putExtra("preview-mode", true);
            startActivity(intent);
        });

        // The email watcher forwards the raw text on every change; it and the phone watcher are
        // not attached together, because setupLoginMethod removes both before adding one.
        mEmailTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPasswordLoginPresenter.onLoginChanged(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // The phone watcher reports through this listener, so the presenter receives login changes
        // through the same onLoginChanged call in both modes.
        PhoneNumberTextWatcher.ChangeListener changeListener = s -> mPasswordLoginPresenter.onLoginChanged(s.toString());

        mPhoneNumberTextWatcher = new PhoneNumberTextWatcher(mLoginField, changeListener);

        Button signUpButton = findViewById(R.id.buttonSignUp);
        signUpButton.setTextColor(ContextCompat.getColor(this, R.color.colorDrawerLabelText));
        // Starting registration is wrapped in a catch-all, so a failure is only logged and the
        // login screen stays.
        signUpButton.setOnClickListener(v -> {
            try {
                Analytics.INSTANCE.event(Analytics.AnalyticsEvent.signup_register_tap, "", 0);
                startActivity(RegistrationActivity.Companion.newIntent());
            } catch (Exception e) {
                Log.e("lanvavex", e.getMessage());
            }
        });

        TextView restorePassword = findViewById(R.id.restore_password);

        // Opens the restore-password URL in an outside app; a failure, such as no app able to
        // handle the intent, is caught and logged.
        restorePassword.setOnClickListener(v -> {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.getPasswordRestoreUrl()));
                startActivity(i);
            } catch (Exception e) {
                Log.e("lanvavex", e.getMessage());
            }
        });

        mChangeLoginType = findViewById(R.id.change_login_type);

        // Clearing the field after the presenter switches method stops text typed for one format,
        // such as an email, from staying in the phone field.
        mChangeLoginType.setOnClickListener(view -> {
            mPasswordLoginPresenter.onLoginMethodChanged();
            mLoginField.setText("");
        });

        mCarBluetoothControlButton = findViewById(ru.maturcar.app.R.id.bluetoothControlButton);
        // Bluetooth clicks go to the presenter; the button's look changes only through
        // setBluetoothControlState.
        mCarBluetoothControlButton.setOnClickListener(view -> mPasswordLoginPresenter.onBluetoothButtonClick());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, not once, so the presenter is re-attached each time the screen
        // becomes visible again, for example after returning from the map preview.
        mPasswordLoginPresenter.onAttach();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_BLUETOOTH_LOCATION_PERMISSION:
                /*
                If request is cancelled, the result arrays are empty.
                 */
                if (grantResults.length == 2) {

                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        mPasswordLoginPresenter.onBluetoothPermissionGranted();
                    } else {
                        CarBluetoothControlUtil.showLocationSettingsSnackbar(mCarBluetoothControlButton, this);
                    }
                }
                // Returning here keeps the handled code from falling through to the superclass
                // call.
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // isFinishing separates final closing from destruction for a configuration change, so the
        // login component is released only when the screen is really left and not on a rotation.
        if (isFinishing()) {
            Injector.getInstance().destroyLoginComponent();
        }
    }

    /**
     * Устанавливает в поля ввод значения email-адреса и пароля
     *
     * @param email    email-адрес
     * @param password пароль
     */
    @Override
    public void setInputData(@NonNull String email, @NonNull String password) {
        mLoginField.setText(email);
        // Setting the selection after setText puts the cursor after the filled email, matching the
        // focus listener in onCreate.
        mLoginField.setSelection(mLoginField.getText().length());
        mPasswordField.setText(password);
    }

    @Override
    public void showLoginValidity(boolean isValid) {
        // A valid login gets the positive color only when change_text_color is true; every other
        // case uses the primary text color, so an invalid login is never colored specially.
        if(isValid) {
            if(getResources().getBoolean(R.bool.change_text_color)) {
                mLoginField.setTextColor(ContextCompat.getColor(this, R.color.positiveStateColor));
            }
            else {
                mLoginField.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText));
            }
        }
        else {
            mLoginField.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryText));
        }
    }

    @Override
    public void showPasswordValidity(boolean isValid) {
        // Stored first so the switch listeners can read it later; the button is updated here only
        // when anytime_kz is off. It is enabled for a valid password when either switch is hidden
        // or both are checked; for example, a valid password with both switches visible and only
        // the contract checked stays disabled.
        mPasswordValid = isValid;
        if(!getResources().getBoolean(R.bool.anytime_kz)){
            mSignInButton.setEnabled(isValid && (mPersonalDataAgreeCheckBox.getVisibility() != View.VISIBLE || mContractCheckBox.getVisibility() != View.VISIBLE
                    || (mContractCheckBox.isChecked() && mPersonalDataAgreeCheckBox.isChecked())));
        }
    }

    @Override
    public void showSupportPhoneNumber(@NonNull String phoneNumber, @NonNull String phoneMask) {
        mSupportPhoneNumber.setText(PhoneUtils.getMaskedPhoneNumber(phoneNumber, phoneMask));
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            Log.i("lanvavex", "Show loading");
            // The dialog is created on first use and then reused. The isShowing check makes
            // repeated show requests harmless, and the dialog is not cancelable, so the user
            // cannot dismiss it while a request runs. Hiding before any show does nothing.
            if (mOperationProgressDialog == null)
                mOperationProgressDialog = new RoundedProgressDialog(this);
            if (!mOperationProgressDialog.isShowing()) {
                mOperationProgressDialog.setMessage(getString(R.string.processing_request));
                mOperationProgressDialog.setCancelable(false);
                mOperationProgressDialog.show();
            }
        } else {
            Log.i("lanvavex", "Hide loading");

            if (mOperationProgressDialog != null && mOperationProgressDialog.isShowing()) {
                mOperationProgressDialog.dismiss();
            }
        }
    }

    @Override
    protected boolean getStartReceiver() {
        return false;
    }

    @Override
    public void setupLoginMethod(int loginMethod) {
        // Method 0 selects phone input and 1 selects email; any other value changes nothing. Each
        // branch first removes both watchers so only one stays attached. It then sets the hint,
        // the input type, and a length limit of 18 for phone or 50 for email, and relabels the
        // switch link to offer the other method.
        if (loginMethod == 0) { // phone
            clearLoginFieldListeners();
            mLoginField.addTextChangedListener(mPhoneNumberTextWatcher);
            mLoginField.setHint(R.string.enter_phone_hint);
            mLoginField.setInputType(InputType.TYPE_CLASS_PHONE);
            mLoginField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
            mChangeLoginType.setText(R.string.email_login_type);
            mChangeLoginType.setTextColor(ContextCompat.getColor(this, R.color.textColorLogin));
        } else if(loginMethod == 1) { // email
            clearLoginFieldListeners();
            mLoginField.addTextChangedListener(mEmailTextWatcher);
            mLoginField.setHint(R.string.enter_email_hint);
            mLoginField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mLoginField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            mChangeLoginType.setText(R.string.phone_login_type);
            mChangeLoginType.setTextColor(ContextCompat.getColor(this, R.color.textColorLogin));
        }
    }

    /**
     * Removing a watcher that is not attached has no effect, so both can be removed regardless of
     * the current mode.
     */
    private void clearLoginFieldListeners() {
        mLoginField.removeTextChangedListener(mEmailTextWatcher);
        mLoginField.removeTextChangedListener(mPhoneNumberTextWatcher);
    }

    @Override
    public void showTechMenu(boolean isShow) {
        // GONE also frees the entry's layout space.
        if (!isShow) {
            mTechMenu.setVisibility(View.GONE);
        } else {
            mTechMenu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoginInputErrors(ArrayList<LoginInputError> inputErrorsList) {
        // Errors are checked independently, so several can show at once. WrongCredentials is
        // checked after EmptyPassword, so its message replaces the required-field error on the
        // password field and moves focus there.
        if (inputErrorsList.contains(LoginInputError.EmptyLogin)) {
            mLoginField.setError(getString(R.string.error_field_required));
        }

        if (inputErrorsList.contains(LoginInputError.EmptyPassword)) {
            mPasswordField.setError(getString(R.string.error_field_required));
        }

        if (inputErrorsList.contains(LoginInputError.WrongCredentials)) {
            mPasswordField.setError(getString(R.string.error_incorrect_password));
            mPasswordField.requestFocus();
        }
    }

    @Override
    public void showSignInError(String errorMessage) {
        // A null message falls back to a generic please-try-again text.
        Toast.makeText(this, (errorMessage != null) ? errorMessage : getString(R.string.please_try_again_later), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMap() {
        KotlinUtils.log("PasswordLoginActivity.showMap");

        // Finishing after starting the map removes login from the back stack, unlike the preview
        // button.
        startActivity(new Intent(this, MapActivity.class));
        finish();
    }

    @Override
    public void setBluetoothControlState(int state) {
        mCarBluetoothControlButton.setState(state);
    }

    @Override
    public void showCarBluetoothError(int errorCode) {
        CarBluetoothControlUtil.showCarBluetoothError(this, errorCode);
    }

    @Override
    public void requestBluetoothPermission() {
        String[] locationPermissionsList = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        // Only the coarse location permission is checked for a rationale. When one should be
        // shown, the dialog's click callback makes the request; otherwise the request is made at
        // once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, locationPermissionsList[1])) {
            CarBluetoothControlUtil.showBluetoothPermissionRationaleDialog(this, (dialogInterface, i) -> requestLocationPermission(locationPermissionsList));
        } else {
            requestLocationPermission(locationPermissionsList);
        }
    }

    private void requestLocationPermission(String[] locationPermissionsList) {
        // Both permissions are requested together under one code, which is why the result handler
        // expects two entries.
        ActivityCompat.requestPermissions(this, locationPermissionsList, REQUEST_BLUETOOTH_LOCATION_PERMISSION);
    }

    @Override
    public void requestEnableLocation() {
        CarBluetoothControlUtil.requestEnableLocation(this);
    }
}
