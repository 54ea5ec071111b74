/*
 * Int constants naming car Bluetooth control states; with SOURCE retention the annotation exists
 * only for compile-time checks.
 */
package online.lanvavex.app.data.carBluetooth;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-retained int constants.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface BluetoothControlState {
    int UNAVAILABLE = 0;
    int NEED_CONNECT = 1;
    int CONNECTING = 2;
    int OPEN_CLOSER_CAR = 3;
}
