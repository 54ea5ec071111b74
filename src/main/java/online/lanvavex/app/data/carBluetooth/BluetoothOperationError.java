/*
 * Int codes for why a car open or close request is refused, sent to observers.
 */
package online.lanvavex.app.data.carBluetooth;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BluetoothOperationError {
    int DOORS_ARE_OPEN = 0;
    int ENGINE_ON = 1;
}
