/*
 * Drives the login screen: it keeps the typed login, the password and the chosen login method,
 * validates each edit through LoginInteractor, and on click runs LoginUseCase, storing the
 * resulting access level and credentials in UserSettingsRepository. It also relays car Bluetooth
 * controller events to the view through one observer that is subscribed in onAttach and after
 * permission is granted, and unsubscribed in onDestroy. Branding data comes only from the
 * repository's cache, so the support phone and sign-up documents are absent when nothing is
 * cached. onAttach pushes the saved input back into the view.
 */
package online.lanvavex.app.presentation.presenter;

import android.util.Log;

import com.arellomobile.mvp.MvpPresenter;

import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.Analytics;
import online.lanvavex.app.DataModels.CarBluetoothState;
import online.lanvavex.app.DataModels.SessionData;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.DataModels.brandinginfo.SignUpDocuments;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.carBluetooth.BluetoothControlState;
import online.lanvavex.app.data.carBluetooth.CarBluetoothController;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.domain.interactor.LoginInteractor;
import online.lanvavex.app.domain.interactor.LoginUseCase;
import online.lanvavex.app.presentation.view.LoginView;

public class PasswordLoginPresenter extends MvpPresenter<LoginView> {

    private final UserSettingsRepository mUserSettingsRepository;
    private final BrandingDataRepository mBrandingDataRepository;
    private final LoginUseCase mLoginUseCase;
    private final LoginInteractor mLoginInteractor;
    private final CarBluetoothController mCarBluetoothController;

    private final AnalyticAggregator mAnalyticAggregator;

    // Bluetooth control states: 0 unavailable, 1 disconnected, 2 connecting, 3 connected
    private final CarBluetoothController.Observer mBluetoothObserver = new CarBluetoothController.Observer() {
        @Override
        public void onConnecting() {
            getViewState().setBluetoothControlState(BluetoothControlState.CONNECTING);
        }

        @Override
        public void onDisconnect() {
            getViewState().setBluetoothControlState(BluetoothControlState.NEED_CONNECT);
        }

        @Override
        public void onUnavailable() {
            getViewState().setBluetoothControlState(BluetoothControlState.UNAVAILABLE);
        }

        @Override
        public void onCarStateChanged(CarBluetoothState carState) {
            // Any car state change is shown as OPEN_CLOSER_CAR; the carState value itself is not
            // passed to the view.
            getViewState().setBluetoothControlState(BluetoothControlState.OPEN_CLOSER_CAR);
        }

        @Override
        public void onError(int errorCode) {
            // The controller's error code reaches the view unmapped.
            getViewState().showCarBluetoothError(errorCode);
        }

        @Override
        public void onRequestPermission() {
            // The view asks for permission; onBluetoothPermissionGranted then subscribes the
            // observer again.
            getViewState().requestBluetoothPermission();
        }

        @Override
        public void onRequestEnableLocation() {
            getViewState().requestEnableLocation();
        }
    };

    public PasswordLoginPresenter(
            UserSettingsRepository userSettingsRepository,
            BrandingDataRepository brandingDataRepository,
            LoginUseCase loginUseCase,
            LoginInteractor loginInteractor,
            CarBluetoothController carBluetoothController,
            AnalyticAggregator analyticAggregator) {
        mUserSettingsRepository = userSettingsRepository;
        mBrandingDataRepository = brandingDataRepository;
        mLoginUseCase = loginUseCase;
        mLoginInteractor = loginInteractor;
        mCarBluetoothController = carBluetoothController;
        mAnalyticAggregator = analyticAggregator;
    }

    /**
     * Replays the presenter's state into the view each time it runs: support phone, Bluetooth
     * subscription, login method, tech menu flag and typed input.
     */
    public void onAttach() {
        BrandingInfo branding = mBrandingDataRepository.getCachedBrandingInfo();

        // Without cached branding the support phone is simply not shown; nothing is fetched here.
        if (branding != null) {
            getViewState().showSupportPhoneNumber(
                    branding.getCompany().getPhoneNumber(),
                    branding.getI18n().getPhoneNumberMask());
        }
        mCarBluetoothController.subscribe(mBluetoothObserver);
        getViewState().setupLoginMethod(mSelectedLoginMethod);
        // Tech menu visibility follows the stored access level flag, which onLoginClick sets from
        // the operator check.
        getViewState().showTechMenu(mUserSettingsRepository.isHasAccessLevel());
        getViewState().setInputData(mLogin, mPassword);

    }

    public BrandingInfo getBranding() {
        return mBrandingDataRepository.getCachedBrandingInfo();
    }

    /**
     * 0 means phone-number login and 1 means e-mail login, as onLoginChanged picks its validator
     * by this value; onLoginMethodChanged toggles it.
     */
    int mSelectedLoginMethod = 0;

    /**
     * Current input, updated on every edit and sent to LoginUseCase as is on click; both start
     * empty, so setInputData never receives null from here.
     */
    String mLogin = "";
    String mPassword = "";

    public void onLoginClick() {
        // Progress is turned on before the call and turned off again in each of the three
        // callbacks.
        getViewState().showProgress(true);
        mLoginUseCase.execute(mLogin, mPassword, new LoginUseCase.LoginCallback() {
            @Override
            public void onSuccess(SessionData sessionData) {
                getViewState().showProgress(false);
                // The operator flag is true when accessLevel contains "Operator"; it is stored and
                // read back by onAttach for the tech menu.
                boolean isOperator = sessionData.user.accessLevel.contains("Operator");
                mUserSettingsRepository.setAccessLevel(isOperator);
                // Credentials are saved only after a successful login, never on input or failure.
                mUserSettingsRepository.setLogin(mLogin);
                mUserSettingsRepository.setPassword(mPassword);
                mAnalyticAggregator.setupUserInfo(sessionData.user);
                getViewState().showMap();

                Analytics.INSTANCE.event(Analytics.AnalyticsEvent.signin_result_ok, "", 0);
            }

            @Override
            public void onInputError(final ArrayList<LoginView.LoginInputError> errors) {
                getViewState().showProgress(false);
                getViewState().showLoginInputErrors(errors);
            }

            @Override
            public void onFail(String errorMessage) {
                getViewState().showProgress(false);
                // A general failure shows the message from the use case; saved settings are left
                // untouched.
                getViewState().showSignInError(errorMessage);
            }
        });
    }

    /**
     * Toggles 0 to 1 and any other value to 0, then clears the login, since text typed for one
     * method does not fit the other, and marks the login invalid; the password is kept.
     */
    public void onLoginMethodChanged() {
        if (mSelectedLoginMethod == 0) {
            mSelectedLoginMethod = 1;
            getViewState().setupLoginMethod(mSelectedLoginMethod);
        } else {
            mSelectedLoginMethod = 0;
            getViewState().setupLoginMethod(mSelectedLoginMethod);
        }
        mLogin = "";
        getViewState().showLoginValidity(false);
    }

    /**
     * The raw text is stored first, so a click submits it even when validation fails; validity
     * only changes what the view shows.
     */
    public void onLoginChanged(String newLogin) {
        mLogin = newLogin;
        if (mSelectedLoginMethod == 0) {
            if (mLoginInteractor.isValidPhoneNumber(newLogin)) {
                Log.d("Phone", "Valid");
                getViewState().showLoginValidity(true);
            } else {
                Log.d("Phone", "Invalid");
                getViewState().showLoginValidity(false);
            }
        } else {
            if (mLoginInteractor.isValidEmail(newLogin)) {
                getViewState().showLoginValidity(true);
            } else {
                getViewState().showLoginValidity(false);
            }
        }
    }

    /**
     * Like onLoginChanged, stores the text whatever the validation outcome, then updates the
     * view's validity mark.
     */
    public void onPasswordChanged(String newPassword) {
        mPassword = newPassword;
        if (mLoginInteractor.isValidPassword(newPassword)) {
            getViewState().showPasswordValidity(true);
        } else {
            getViewState().showPasswordValidity(false);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the observer added in onAttach or onBluetoothPermissionGranted, so the
        // controller stops calling into this presenter.
        mCarBluetoothController.unSubscribe(mBluetoothObserver);
    }

    public void onBluetoothButtonClick() {
        // The result arrives later through mBluetoothObserver, not as a return value.
        mCarBluetoothController.openCloseCar();
    }

    public void onBluetoothPermissionGranted() {
        mCarBluetoothController.subscribe(mBluetoothObserver);
    }

    public List<SignUpDocuments> getSignUpDocuments() {
        // Returns null when no branding is cached; callers must handle that case.
        if (mBrandingDataRepository.getCachedBrandingInfo() == null) return null;
        return mBrandingDataRepository.getCachedBrandingInfo().getSignUpDocuments();
    }
}
