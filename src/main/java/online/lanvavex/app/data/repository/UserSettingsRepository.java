/*
 * Contract for reading and writing persisted user settings as paired getters and setters. It
 * covers session and login data, feature flags, app rating timing, car Bluetooth settings, push
 * token state, registration progress, the tech base URL and the map zoom level.
 */
package online.lanvavex.app.data.repository;

import online.lanvavex.app.DataModels.CarBluetoothSettings;
import online.lanvavex.app.presentation.view.RegistrationView;

public interface UserSettingsRepository {
    boolean isHasAccessLevel();
    String getSessionId();

    void setSessionId(String sessionId);
    void setAccessLevel(boolean hasAccessLevel);

    void setIsSignupChatInProgress(boolean progress);
    boolean getIsSignupChatInProgress();

    /**
     * setLogin pairs with getEmail, because the implementation stores the login under the email
     * key.
     */
    void setLogin(String login);
    String getEmail();
    void setPassword(String password);
    String getPassword();

    String getReferrerPromoCode();
    void setReferrerPromo(String promoCode);
    boolean isBetaFunctionsEnabled();
    void setBetaFunctionsEnabled(boolean enabled);
	boolean isShowTranslationCodes();
    void setShowTranslationCodes(boolean showCodes);

    void setIsAppRated(boolean rate);
    boolean isAppRated();
    void setNextRateAppRequestIn(int time);
    int getNextRateAppRequestIn();
    void setRegistrationTime(long time);
    long getRegistrationTime();
    void setCarBluetoothSettings(CarBluetoothSettings bluetoothCode);
    CarBluetoothSettings getCarBluetoothSettings();

    void setPushToken(String token);
    String getPushToken();
    void setIsNeedRefreshToken(boolean isNeedRefreshToken);
    boolean getIsNeedRefreshToken();

    void setRegistrationData(RegistrationView.RegistrationModel registrationModel);
    RegistrationView.RegistrationModel getRegistrationData();
    void setRegistrationSession(String regSession);
    String getRegistrationSession();

    void setIsTechModeEnabled(boolean enabled);
    boolean getIsTechModeEnabled();

    void setTechBaseUrl(String techBASEUrl);
    String getTechBaseUrl();

    /**
     * The zoom level is set as a double but read back as a float, so values may return with
     * reduced precision.
     */
    float getUserMapZoomLevel();
    void setUserZoomLevel(double zoomLevel);
}
