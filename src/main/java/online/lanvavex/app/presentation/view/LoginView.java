/*
 * Declares what a login presenter can ask its view to do: show progress, validity flags and
 * errors, fill inputs, open the map, and prompt for Bluetooth and location. LoginView$$State
 * implements every method to queue and forward these calls.
 */
package online.lanvavex.app.presentation.view;

import android.annotation.TargetApi;
import androidx.annotation.IntDef;

import com.arellomobile.mvp.MvpView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public interface LoginView extends MvpView
{
    void showSignInError(String message);

    /**
     * TargetApi only affects lint; it adds no run-time check.
     */
    @TargetApi(13)
    void showProgress(boolean boo);

    /**
     * showLoginInputErrors may receive several of these at once in its list.
     */
    enum LoginInputError {EmptyLogin, EmptyPassword, WrongCredentials}

    void showLoginInputErrors(ArrayList<LoginInputError> loginInputErrors);

    void showMap();

    void showLoginValidity(boolean isValid);
    void showPasswordValidity(boolean isValid);

    void setInputData(String login, String password);

    void setBluetoothControlState(int state);
    void showCarBluetoothError(int errorCode);

    void requestBluetoothPermission();
    void requestEnableLocation();

    void showTechMenu(boolean needShow);

    /**
     * With SOURCE retention only lint sees this; at run time any int can reach setupLoginMethod,
     * where PHONE is 0 and EMAIL is 1.
     */
    @Retention(RetentionPolicy.SOURCE)
        @IntDef({LoginMethod.PHONE, LoginMethod.EMAIL})
        @interface LoginMethod{int PHONE = 0, EMAIL = 1;}
    void setupLoginMethod(@LoginMethod int loginMethod);

    void showSupportPhoneNumber(String number, String phoneMask);
}
