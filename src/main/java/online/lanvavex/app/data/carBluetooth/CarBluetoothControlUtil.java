/*
 * Android UI helpers for the car Bluetooth flow. They cover an error dialog chosen by
 * BluetoothOperationError code, a location-permission rationale dialog, a snackbar leading to this
 * app's settings page, and a dialog that opens the system location settings. Each method builds
 * its dialog or snackbar on the given Activity or View and shows it at once.
 */
package online.lanvavex.app.data.carBluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import online.lanvavex.app.R;

public class CarBluetoothControlUtil {

    public static void showCarBluetoothError(Activity activity, int errorCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Any code other than the two known errors, for example 5, falls through to the generic
        // try-again message.
        switch (errorCode) {
            case BluetoothOperationError.DOORS_ARE_OPEN:
                builder.setMessage(R.string.bluetooth_error_close_doors);
                break;
            case BluetoothOperationError.ENGINE_ON:
                builder.setMessage(R.string.bluetooth_error_off_engine);
                break;
            default:
                builder.setMessage(R.string.please_try_again_later);
        }
        // A null listener makes OK only dismiss the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }


    /**
     * Only OK runs the caller's listener; Cancel only dismisses the dialog.
     */
    public static void showBluetoothPermissionRationaleDialog(Activity activity, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.location_permission_title)
                .setMessage(R.string.location_permission_message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showLocationSettingsSnackbar(View view, Activity activity) {
        Snackbar.make(view, R.string.location_permission_error, Snackbar.LENGTH_LONG)
                .setAction(R.string.settings, view1 -> {
                    // The package: URI opens this app's own details page, and the hint toast is
                    // shown right after the settings screen is started.
                    activity.startActivity(new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + activity.getPackageName())));
                    Toast.makeText(activity.getApplicationContext(), R.string.bluetooth_permission_hint, Toast.LENGTH_SHORT).show();
                })
                .show();
    }

    public static void requestEnableLocation(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.request_enable_location_title)
                .setMessage(R.string.request_enable_location_message)
                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
