/*
 * Stores user settings, session data and registration progress in the app's default
 * SharedPreferences, each value under its own fixed key. Getters read a single key and fall back
 * to a default when it is absent. Setters write with apply, which updates the in-memory
 * preferences at once and writes to disk in the background. Structured values, the car Bluetooth
 * settings and the registration model, are turned into JSON strings with Gson before they are
 * stored.
 */
package online.lanvavex.app.data.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import online.lanvavex.app.DataModels.CarBluetoothSettings;
import online.lanvavex.app.DevConfig;
import online.lanvavex.app.presentation.di.Injector;
import online.lanvavex.app.presentation.view.RegistrationView;

public class UserPreferencesRepositoryImpl implements UserSettingsRepository {

    /**
     * Serialises every field; used for CarBluetoothSettings.
     */
    private Gson gson = new Gson();
    /**
     * Only fields marked with Gson's Expose annotation are written or read, so the stored
     * registration JSON holds just those fields.
     */
    private Gson gsonExclusive = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    /**
     * Constant names and stored key strings differ in places; for example, ACCESS_LEVEL_KEY maps
     * to hasAccessToTechMenu. The string is what gets persisted, so changing a value orphans any
     * data already saved under it.
     */
    private static final String ACCESS_LEVEL_KEY = "hasAccessToTechMenu";
    private static final String SESSION_ID_KEY = "sessid";
    private static final String EMAIL_KEY = "email";
    private static final String PASSWORD_KEY = "password";
    private static final String REFERRER_PROMO_KEY = "referrerPromo";
    private static final String BETA_FUNCTIONS_KEY = "betaFunctions";
    private static final String TRANSLATIONS_CODES_KEY = "translationCodes";
    private static final String IS_APP_RATED_KEY = "isAppRated";
    private static final String NEXT_RATE_APP_REQUEST_IN_KEY = "nextRateAppAttemptIn";
    private static final String REGISTRATION_TIME_KEY = "registrationTime";
    private static final String BLUETOOTH_SETTINGS = "bluetoothCode";
    private static final String PUSH_NOTIFICATION_TOKEN = "pushNotificationToken";
    private static final String IS_NEED_REFRESH_TOKEN = "isNeedRefreshToken";
    private static final String REGISTRATION_DATA_KEY = "registrationData";
    private static final String REGISTRATION_SESSION_KEY = "registrationSession";
    private static final String IS_TECH_MENU_ENABLED = "isTechMenuEnable";
    private static final String SIGNUP_CHAT_IN_PROGRESS = "isSignupChatInProgress";
    private static final String TECH_BASE_URL = "techBASEUrl";
    private static final String ZOOM_LEVEL = "zoomLevel2";


    private final SharedPreferences mSharedPreferencesInstance;

    public UserPreferencesRepositoryImpl(Context context) {
        // The default preferences form one app-wide store, so any other code using it sees, and
        // can overwrite, these same keys.
        mSharedPreferencesInstance = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public boolean isHasAccessLevel() {
        return mSharedPreferencesInstance.getBoolean(ACCESS_LEVEL_KEY, false);
    }

    @Override
    public String getSessionId() {
        // An empty string, not null, means that no session is stored.
        return mSharedPreferencesInstance.getString(SESSION_ID_KEY, "");
    }

    @Override
    public void setSessionId(String sessionId) {
        mSharedPreferencesInstance.edit().putString(SESSION_ID_KEY, sessionId).apply();

    }

    @Override
    public void setAccessLevel(boolean hasAccessLevel) {
        mSharedPreferencesInstance.edit().putBoolean(ACCESS_LEVEL_KEY, hasAccessLevel).apply();
    }

    @Override
    public void setIsSignupChatInProgress(boolean progress) {
        mSharedPreferencesInstance.edit().putBoolean(SIGNUP_CHAT_IN_PROGRESS, progress).apply();
    }

    @Override
    public boolean getIsSignupChatInProgress() {
        return mSharedPreferencesInstance.getBoolean(SIGNUP_CHAT_IN_PROGRESS, false);
    }

    @Override
    public void setLogin(String login) {
        mSharedPreferencesInstance.edit().putString(EMAIL_KEY, login).apply();
    }

    @Override
    public String getEmail() {
        return mSharedPreferencesInstance.getString(EMAIL_KEY, "");
    }

    @Override
    public void setPassword(String password) {
        mSharedPreferencesInstance.edit().putString(PASSWORD_KEY, password).apply();
    }

    @Override
    public String getPassword() {
        return mSharedPreferencesInstance.getString(PASSWORD_KEY, "");
    }

    @Override
    public String getReferrerPromoCode() {
        return mSharedPreferencesInstance.getString(REFERRER_PROMO_KEY, "");
    }

    @Override
    public void setReferrerPromo(String promoCode) {
        mSharedPreferencesInstance.edit().putString(REFERRER_PROMO_KEY, promoCode).apply();
    }

    @Override
    public boolean isBetaFunctionsEnabled() {
        return mSharedPreferencesInstance.getBoolean(BETA_FUNCTIONS_KEY, false);
    }

    @Override
    public void setBetaFunctionsEnabled(boolean enabled) {
        mSharedPreferencesInstance.edit().putBoolean(BETA_FUNCTIONS_KEY, enabled).apply();
    }

    @Override
    public boolean isShowTranslationCodes() {
        return mSharedPreferencesInstance.getBoolean(TRANSLATIONS_CODES_KEY, false);
    }

    @Override
    public void setShowTranslationCodes(boolean showCodes) {
        mSharedPreferencesInstance.edit().putBoolean(TRANSLATIONS_CODES_KEY, showCodes).apply();
    }

    @Override
    public void setIsAppRated(boolean rate) {
        mSharedPreferencesInstance.edit().putBoolean(IS_APP_RATED_KEY, rate).apply();
    }

    @Override
    public boolean isAppRated() {
        return mSharedPreferencesInstance.getBoolean(IS_APP_RATED_KEY, false);
    }

    @Override
    public void setNextRateAppRequestIn(int time) {
        // Stored as an int and read back by getNextRateAppRequestIn, whose configured default
        // applies only until this method is first called.
        mSharedPreferencesInstance.edit().putInt(NEXT_RATE_APP_REQUEST_IN_KEY, time).apply();
    }

    @Override
    public int getNextRateAppRequestIn() {
        // When no value has been saved, the default comes from the config repository through
        // Injector. It is looked up on every call, so it follows the current configuration.
        return mSharedPreferencesInstance.getInt(NEXT_RATE_APP_REQUEST_IN_KEY,
                Injector.getInstance().provideConfigComponent().getConfigRepository().getAppRateRequestPeriod());
    }

    @Override
    public void setRegistrationTime(long time) {
        mSharedPreferencesInstance.edit().putLong(REGISTRATION_TIME_KEY, time).apply();
    }

    @Override
    public long getRegistrationTime() {
        // Zero means no registration time has been stored.
        return mSharedPreferencesInstance.getLong(REGISTRATION_TIME_KEY, 0);
    }

    @Override
    public void setCarBluetoothSettings(CarBluetoothSettings bluetoothCode) {
        // Passing null stores a null string, which SharedPreferences treats as removing the key,
        // so getCarBluetoothSettings then returns null.
        if (bluetoothCode == null) {
            mSharedPreferencesInstance.edit().putString(BLUETOOTH_SETTINGS, null).apply();
        } else if (bluetoothCode.getCode() != null) {
            // Reached only when the code is non-null; settings with a null code are ignored, and
            // the value stored earlier stays.
            mSharedPreferencesInstance.edit().putString(BLUETOOTH_SETTINGS, gson.toJson(bluetoothCode)).apply();
        }
    }

    @Override
    public CarBluetoothSettings getCarBluetoothSettings() {
        String gsonStr = mSharedPreferencesInstance.getString(BLUETOOTH_SETTINGS, null);
        // A missing key yields a null string, for which Gson returns null, so callers must handle
        // a null result.
        return gson.fromJson(gsonStr, CarBluetoothSettings.class);
    }

    @Override
    public void setPushToken(String token) {
        mSharedPreferencesInstance.edit().putString(PUSH_NOTIFICATION_TOKEN, token).apply();
    }

    @Override
    public String getPushToken() {
        return mSharedPreferencesInstance.getString(PUSH_NOTIFICATION_TOKEN, "");
    }

    @Override
    public void setIsNeedRefreshToken(boolean isNeedRefreshToken) {
        mSharedPreferencesInstance.edit().putBoolean(IS_NEED_REFRESH_TOKEN, isNeedRefreshToken).apply();
    }

    @Override
    public boolean getIsNeedRefreshToken() {
        return mSharedPreferencesInstance.getBoolean(IS_NEED_REFRESH_TOKEN, false);
    }

    @Override
    public void setRegistrationData(RegistrationView.RegistrationModel registrationModel) {
        // Only the exposed fields of the model are persisted, so unannotated fields come back at
        // their default values after a reload.
        mSharedPreferencesInstance.edit().putString(REGISTRATION_DATA_KEY, gsonExclusive.toJson(registrationModel)).apply();

    }

    @Override
    public RegistrationView.RegistrationModel getRegistrationData() {
        String str = mSharedPreferencesInstance.getString(REGISTRATION_DATA_KEY, "");
        RegistrationView.RegistrationModel regModel = gsonExclusive.fromJson(str, RegistrationView.RegistrationModel.class);
        // Gson returns null for the empty default, so when nothing is stored a fresh empty model
        // is returned instead of null.
        return regModel == null ? new RegistrationView.RegistrationModel() : regModel;
    }

    @Override
    public void setRegistrationSession(String regSession) {
        mSharedPreferencesInstance.edit().putString(REGISTRATION_SESSION_KEY, regSession).apply();
    }

    @Override
    public String getRegistrationSession() {
        return mSharedPreferencesInstance.getString(REGISTRATION_SESSION_KEY, "");
    }

    /**
     * The tech menu flag has its own key, separate from the access level key that isHasAccessLevel
     * reads.
     */
    public void setIsTechModeEnabled(boolean enabled) {
        mSharedPreferencesInstance.edit().putBoolean(IS_TECH_MENU_ENABLED, enabled).apply();
    }

    public boolean getIsTechModeEnabled() {
        return mSharedPreferencesInstance.getBoolean(IS_TECH_MENU_ENABLED, false);
    }

    public void setTechBaseUrl(String baseUrl) {
        mSharedPreferencesInstance.edit().putString(TECH_BASE_URL, baseUrl).apply();
    }

    @Override
    public String getTechBaseUrl() {
        // Without a saved override, the base URL from DevConfig is used.
        return mSharedPreferencesInstance.getString(TECH_BASE_URL, DevConfig.baseUrl);
    }

    @Override
    public float getUserMapZoomLevel() {
        // The default zoom of 16 applies until setUserZoomLevel has stored a value.
        return mSharedPreferencesInstance.getFloat(ZOOM_LEVEL, 16f);

    }

    @Override
    public void setUserZoomLevel(double zoomLevel) {
        // The double is narrowed to float because SharedPreferences cannot store doubles, so any
        // precision beyond float is lost.
        mSharedPreferencesInstance.edit().putFloat(ZOOM_LEVEL, (float) zoomLevel).apply();
    }
}
