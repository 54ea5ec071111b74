/*
 * Tests the car's Bluetooth lock from the loading screen, with Robolectric's Bluetooth shadows
 * standing in for the device. After renting a car with the network off, the test sets up
 * permissions, location and an advertising lock, then switches Bluetooth off so the screen must
 * turn it on. It then wraps the app's GATT callback to record every write, connects the lock, and
 * presses the control. The test first expects a known command to be written; once the status shows
 * the engine running, it expects a refusal dialog instead.
 */
package online.lanvavex.app.data.carBluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import backend.StandInBackend;
import online.lanvavex.app.Activities.LoadingActivity;
import online.lanvavex.app.CarFlow;
import online.lanvavex.app.R;
import online.lanvavex.app.ScreenFlow;
import online.lanvavex.app.TestBackend;

/** The car's Bluetooth lock (Robolectric's Bluetooth shadows are the device) driven from the loading screen. */
@RunWith(RobolectricTestRunner.class)
public class CarBluetoothTest {

    /**
     * The lock's GATT service. COMMAND is the characteristic the app writes commands to, and
     * STATUS is the one it reads; their properties are set in the test.
     */
    private static final UUID SERVICE = UUID.fromString("0ab50001-c2ce-c4ab-e711-33990eca5ef9");
    private static final UUID COMMAND = UUID.fromString("0ab50002-c2ce-c4ab-e711-33990eca5ef9");
    private static final UUID STATUS = UUID.fromString("0ab50003-c2ce-c4ab-e711-33990eca5ef9");

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own backend and a reset app state.
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The lock advertises the car service; the scan the app starts finds it. */
    private static BluetoothDevice advertisingLock(BluetoothAdapter adapter) {
        BluetoothDevice lock = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // Writes the service UUID as 16 big-endian bytes: first the most significant half, then
        // the least.
        ByteBuffer uuid = ByteBuffer.allocate(16).putLong(SERVICE.getMostSignificantBits()).putLong(SERVICE.getLeastSignificantBits());
        byte[] advertisement = new byte[18];
        // The first byte counts the bytes after it: one type byte plus 16 UUID bytes makes 17.
        // With this length byte the array has 18 bytes.
        advertisement[0] = 17;
        advertisement[1] = 0x07;
        // Copies the UUID bytes in reverse, least significant first, which is the byte order
        // advertising data uses for UUIDs and ScanRecord reads.
        for (int i = 0; i < 16; i++) advertisement[2 + i] = uuid.array()[15 - i];
        // Once registered, this result is returned to the scan the app starts, with a signal
        // strength of -50 and a timestamp of 0.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(lock, ScanRecord.parseFromBytes(advertisement), -50, 0));
        return lock;
    }

    @Test
    public void openCommandReachesTheLockAndAnEngineRunningIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The rent stores the car's code; then the phone is in the car with no network, so the loading screen stays.
        CarFlow.rent(CarFlow.open(backend, "79161234567"), backend, "u-alex", 55.7602, 37.6185);
        // A null active network makes the phone look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Android returns no LE scanner while the adapter is off, so it is switched on only long
        // enough to register the scan result.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice lock = advertisingLock(adapter);
        // Switched off again so the loading screen has to turn Bluetooth on itself.
        shadowOf(adapter).setEnabled(false);

        // Bluetooth is off: the screen has it switched on and, once the system says it is on, scans.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ScreenFlow.run(200);
        assertTrue(adapter.isEnabled());
        // The screen waits for the adapter's STATE_ON broadcast before it scans, so the test sends
        // it.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ScreenFlow.run(200);

        // The lock's services and the writes it receives.
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic status = new BluetoothGattCharacteristic(STATUS, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        status.setValue(new byte[]{0b100}); // doors closed, engine off
        service.addCharacteristic(status);
        // The app's last connection to the lock is the one it uses.
        List<BluetoothGatt> gatts = shadowOf(lock).getBluetoothGatts();
        // Each connect attempt adds a GATT object to the device; the one the app uses is the last.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // Makes the service visible to the app's service discovery on this connection.
        shadowOf(gatt).addDiscoverableService(service);
        List<byte[]> received = new ArrayList<>();
        BluetoothGattCallback appSide = shadowOf(gatt).getGattCallback();
        // Forwards every event to the app's own callback and records each write first.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int s, int n) { appSide.onConnectionStateChange(g, s, n); }
            @Override public void onServicesDiscovered(BluetoothGatt g, int s) { appSide.onServicesDiscovered(g, s); }
            @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int s) { appSide.onCharacteristicRead(g, c, v, s); }
            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int s) {
                // The characteristic's value is replaced by the next write, so a copy is kept.
                received.add(c.getValue().clone());
                appSide.onCharacteristicWrite(g, c, s);
            }
        });
        // Reports the lock as connected, which lets the app go on to discover services and read
        // the status.
        shadowOf(lock).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        ScreenFlow.run(300);
        TextView label = loading.findViewById(R.id.bluetooth_label);
        // The open/close label confirms that the connection and status read are done before the
        // press.
        assertEquals(loading.getString(R.string.bluetooth_open_close_car), label.getText().toString());

        loading.findViewById(R.id.bluetooth_control_container).performClick();
        ScreenFlow.run(300);
        // The press must have written exactly this byte sequence to the lock at some point.
        assertTrue(received.stream().anyMatch(bytes -> Arrays.equals(new byte[]{17, 34, 51, 68, 85, 102, 119, (byte) 136}, bytes)));

        status.setValue(new byte[]{0b110}); // the engine was started
        // The wait lets the changed status reach the app before the next press.
        ScreenFlow.run(1500);
        loading.findViewById(R.id.bluetooth_control_container).performClick();
        ScreenFlow.run(300);
        // With the engine running, the app shows an alert instead of sending the command, and its
        // message is the engine-off error text.
        assertEquals(loading.getString(R.string.bluetooth_error_off_engine),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
