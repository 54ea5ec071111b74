/*
 * Declares the calls a loading-screen presenter can make on its view; LoadingView$$State
 * implements each one by recording a command and forwarding it to attached views.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.MvpView;

import online.lanvavex.app.Activities.LoadingActivity;
import online.lanvavex.app.DataModels.Coordinates;
import online.lanvavex.app.DataModels.Location;
import online.lanvavex.app.DataModels.brandinginfo.AuthMode;

public interface LoadingView extends MvpView{
    void showTechMenu(boolean show);
    void showLoginScreen(AuthMode authMode);

    void showMapScreen();
    void showUpdateAppMessage();

    void setBluetoothControlState(int state);
    void showCarBluetoothError(int errorCode);
    void requestBluetoothPermission();
    void requestEnableLocation();
    /**
     * Arguments reach the view unchanged, with no null checks on the way.
     */
    void nextActivity(LoadingActivity.State state, Location region, String countryID, Coordinates coordinates);
    void successRequestFirebase();
    void showRetry();

    void chatRegistration();
}
