/*
 * Runs a Bluetooth LE link to a car unit. It scans for a device advertising a fixed GATT service,
 * connects, and looks up a command characteristic and a status characteristic. It then polls once
 * per second: it writes 0x01 to the command characteristic, and each successful write leads to a
 * status read. The decoded status is kept in mCarBluetoothState, which openCloseCar checks before
 * writing the stored eight-byte code. Events go to a single Observer, set by subscribe and cleared
 * by unSubscribe or stop(). The path is subscribe or openCloseCar, then connectToCar, a scan
 * callback, connectToGatt and GattCallback; a disconnect while an observer is set starts a new
 * scan.
 */
package online.lanvavex.app.data.carBluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.UUID;

import online.lanvavex.app.DataModels.CarBluetoothSettings;
import online.lanvavex.app.DataModels.CarBluetoothState;
import online.lanvavex.app.data.repository.UserSettingsRepository;

public class CarBluetoothController {
    /**
     * The service UUID is used both as the scan filter and to look the service up after discovery;
     * the next two name characteristics inside it. They are lowercase, which matters because
     * incoming UUIDs are compared as UUID.toString() text, and that text is lowercase.
     */
    private static final String URENTCAR_GATT_SERVICE_UUID = "0ab50001-c2ce-c4ab-e711-33990eca5ef9";
    private static final String COMMAND_CHARACTERISTIC_UUID = "0ab50002-c2ce-c4ab-e711-33990eca5ef9";
    private static final String STATUS_CHARACTERISTIC_UUID = "0ab50003-c2ce-c4ab-e711-33990eca5ef9";
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Scan callback for the pre-Lollipop startLeScan path; mScanCallback serves API 21 and above.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private ScanCallback mScanCallback;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothLeScanner mBluetoothLeScanner;
    /**
     * The service and both characteristics stay null until onServicesDiscovered finds them, and
     * stop() resets them to null.
     */
    private BluetoothGattService mUrentcarGattService;
    private BluetoothGattCharacteristic mCommandCharacteristic;
    private BluetoothGattCharacteristic mStatusCharacteristic;
    /**
     * isBluetoothSupported re-reads this on every call; it supplies the car code and the
     * doors-inverted flag.
     */
    private CarBluetoothSettings mBluetoothSettings;
    /**
     * Last decoded status. It is null until a status read or change arrives and is cleared on
     * disconnect, and while it is null openCloseCar connects instead of writing.
     */
    private CarBluetoothState mCarBluetoothState;
    private Observer mObserver;
    private Context mContext;
    private final UserSettingsRepository mUserSettingsRepository;
    private final Handler mMainThreadHandler;
    private final Handler mStatusUpdateHandler;
    private GattCallback mGattCallback;
    private ScanSettings mScanSettings;
    private ArrayList<ScanFilter> mScanFilters = new ArrayList<>();

    /**
     * Set by changeCarState so that the next successful command write is followed by a 0x01 write,
     * not a status read.
     */
    private boolean mIsCarStateChanging;
    /**
     * Controls whether the one-second poll reschedules itself; set after service discovery and
     * cleared by stop() and on disconnect.
     */
    private boolean mIsStatusUpdatingEnabled;

    public CarBluetoothController(Context context, UserSettingsRepository userSettingsRepository) {
        mContext = context;
        mUserSettingsRepository = userSettingsRepository;
        // Below API 18 none of the Bluetooth members are set, and the null adapter makes
        // isBluetoothSupported return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            mBluetoothSettings = userSettingsRepository.getCarBluetoothSettings();
            Log.d("carble", "Create LeScan callback");
            // Scanning stops at the first result, and that device is connected.
            mLeScanCallback = (bluetoothDevice, i, bytes) -> {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                connectToGatt(bluetoothDevice);
            };

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mScanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        BluetoothDevice device = result.getDevice();
                        // The first matching result is connected, then the scan is stopped.
                        connectToGatt(device);
                        mBluetoothLeScanner.stopScan(mScanCallback);
                    }

                    @Override
                    public void onScanFailed(int errorCode) {
                        Log.d("carble", "Failed Le scan, error code - " + errorCode);
                    }
                };
                // Filtering on the service UUID means only devices advertising it produce results;
                // low-latency mode is used for scanning.
                mScanFilters.add(new ScanFilter.Builder()
                        .setServiceUuid(ParcelUuid.fromString(URENTCAR_GATT_SERVICE_UUID))
                        .build());
                mScanSettings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();
            }
            mGattCallback = new GattCallback();

        }

        // Handler() binds both handlers to the Looper of the thread running this constructor, so
        // that thread must have one.
        mMainThreadHandler = new Handler();
        mStatusUpdateHandler = new Handler();
        Log.d("carble", "CarBluetoothController created");
    }

    /**
     * Check is carble is available on the device
     */
    public boolean isBluetoothSupported() {
        boolean isSettingsAvaliable;
        boolean isFeatureAvaliable;
        // Settings are read again on every call, so a code saved after construction is used.
        mBluetoothSettings = mUserSettingsRepository.getCarBluetoothSettings();
        isSettingsAvaliable = (mBluetoothSettings != null && mBluetoothSettings.getCode() != null);

        isFeatureAvaliable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) &&
                mBluetoothAdapter != null;

        boolean isBluetoothSupported = isSettingsAvaliable && isFeatureAvaliable;
        Log.d("carble", "isBluetoothSupported - " + isBluetoothSupported);
        // A false result has a side effect: stop() tears down the link and notifies and drops the
        // observer, so each public entry point that calls this can end a subscription.
        if (!isBluetoothSupported) {
            stop();
        }
        return isBluetoothSupported;
    }

    private boolean isBluetoothAllowed() {
        // Either the fine or the coarse location permission is enough.
        return (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Tries to start a scan and stops at the first unmet condition. Without permission it asks the
     * observer for one. If the adapter is off, it calls enable() and returns, and
     * onBluetoothEnabled calls this method again. If location is off, it only posts a request, and
     * the scan still starts. Below API 21 it uses startLeScan with the service UUID; otherwise it
     * uses the scanner with the constructor's filter and settings.
     */
    @SuppressLint("NewApi")
    private void connectToCar() {
        if (isBluetoothSupported()) {
            if (!isBluetoothAllowed()) {
                Log.d("carble", "No permission for bluetooth");
                requestPermission();
                return;
            }
            if (!mBluetoothAdapter.isEnabled()) {
                Log.d("carble", "Enable bluetooth - " + mBluetoothAdapter.enable());
                return;
            }
            if (!isLocationEnabled()){
                Log.d("lanvavex", getClass().getSimpleName() + " Need to enable location");
                requestEnableLocation();
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                onConnecting();
                UUID[] uuids = new UUID[1];
                uuids[0] = UUID.fromString(URENTCAR_GATT_SERVICE_UUID);
                boolean r = mBluetoothAdapter.startLeScan(uuids, mLeScanCallback);
                Log.d("carble", "Is Le Scan started successful - " + r);
            } else {
                onConnecting();
                // The scanner is stored so that the scan callback and stop() can stop this scan.
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                mBluetoothAdapter.getBluetoothLeScanner().startScan(mScanFilters, mScanSettings, mScanCallback);
                Log.d("carble", "Scan started");
            }
        }
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so location from the network provider alone counts as
        // off.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void connectToGatt(BluetoothDevice bluetoothDevice) {
        Log.d("carble", "Find device  - " + bluetoothDevice.getName());
        // With autoConnect false a direct connection is attempted, and results arrive in
        // mGattCallback. The handle is stored so that writes, reads and stop() can use it.
        mBluetoothGatt = bluetoothDevice.connectGatt(mContext, false, mGattCallback);
        Log.d("carble", "Stop Le scan");
    }

    /**
     * With no decoded status yet, this starts connecting instead of acting. Otherwise it writes
     * only when the doors are closed and the engine is off. The engine check comes first, so open
     * doors with the engine on report ENGINE_ON. Refusals reach the observer as onError, not as a
     * return value.
     */
    @SuppressLint("NewApi")
    public void openCloseCar() {
        if (isBluetoothSupported()) {
            if (mCarBluetoothState != null) {
                if (mCarBluetoothState.mIsDoorsClosed && !mCarBluetoothState.mIsEngineOn) {
                    Log.d("carble", "Operation confirmed! Open car.");
                    changeCarState();
                } else if (mCarBluetoothState.mIsEngineOn) {
                    Log.d("carble", "Rejected! Turn off engine");
                    notifyOnError(BluetoothOperationError.ENGINE_ON);
                } else {
                    Log.d("carble", "Rejected! Close doors");
                    notifyOnError(BluetoothOperationError.DOORS_ARE_OPEN);
                }
            } else {
                connectToCar();
            }
        }
    }

    @SuppressLint("NewApi")
    private void changeCarState() {
        // Does nothing until service discovery has set the command characteristic.
        if (mBluetoothGatt != null && mCommandCharacteristic != null) {
            // The stored code needs at least eight entries or get(i) throws. Each entry is
            // narrowed with byteValue, so 200 becomes -56 and 300 becomes 44.
            byte[] carCode = new byte[8];
            for (int i = 0; i < 8; i++) {
                carCode[i] = mBluetoothSettings.getCode().get(i).byteValue();
            }
            // Set before the write so that onCharacteristicWrite follows this write with a 0x01
            // write instead of a status read.
            mIsCarStateChanging = true;
            mCommandCharacteristic.setValue(carCode);
            mBluetoothGatt.writeCharacteristic(mCommandCharacteristic);
        }
    }

    /**
     * Disconnect from gatt and stop scanning
     */
    @SuppressLint("NewApi")
    private void stop() {
        // Runs first, so the observer hears onUnavailable and is dropped. When called from
        // unSubscribe the observer is already null and nothing is sent.
        onUnavailable();
        // Ends the poll at its next tick; a tick already posted still runs once and then stops
        // rescheduling.
        mIsStatusUpdatingEnabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt.disconnect();
                mBluetoothGatt = null;
            }

            // Stopping the scan is skipped while the adapter is off, and the catch keeps an
            // IllegalStateException from the stop call away from callers.
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    } else {
                        if (mBluetoothLeScanner != null) {
                            mBluetoothLeScanner.stopScan(mScanCallback);
                        }
                    }

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
        // With these cleared, changeCarState and the poll do nothing until services are discovered
        // again.
        mCommandCharacteristic = null;
        mStatusCharacteristic = null;
        // The legacy scan callback made in the constructor is kept for the next pre-Lollipop scan.
        mUrentcarGattService = null;
        Log.d("carble", getClass().getSimpleName() + " stopped");
    }

    /**
     * Subscribe on car ble events
     */
    @SuppressLint("NewApi")
    public void subscribe(Observer observer) {
        // Only one observer is held, and a new subscribe replaces the old one without telling it.
        // Without permission the new observer gets onDisconnect directly and no scan starts. If
        // unsupported, stop() inside isBluetoothSupported has already notified any earlier
        // observer, and this one gets onUnavailable.
        if (isBluetoothSupported()) {
            mObserver = observer;
            if (isBluetoothAllowed()) {
                connectToCar();
            } else {
                observer.onDisconnect();
            }
        } else {
            observer.onUnavailable();
        }
    }

    public void unSubscribe(Observer observer) {
        // Only the current observer can unsubscribe. Clearing it before stop() means stop does not
        // send it onUnavailable.
        if (mObserver == observer) {
            mObserver = null;
            stop();
        }
    }

    private void notifyOnCarStateChanged() {
        if (mObserver != null) {
            // Observer and state are copied into locals, so the posted call delivers the values
            // current at posting even if the fields change before it runs.
            Observer observer = mObserver;
            CarBluetoothState carBluetoothState = mCarBluetoothState;
            mMainThreadHandler.post(() -> observer.onCarStateChanged(carBluetoothState));
        }
    }

    private void notifyOnDisconnect() {
        if (mObserver != null) {
            mMainThreadHandler.post(() -> mObserver.onDisconnect());
        }
    }

    private void notifyOnError(@BluetoothOperationError int error) {
        if (mObserver != null) {
            mMainThreadHandler.post(() -> mObserver.onError(error));
        }
    }

    private void onConnecting() {
        if (mObserver != null) {
            mMainThreadHandler.post(() -> mObserver.onConnecting());
        }
    }

    /**
     * Unlike the other notifiers, this calls the observer on the current thread, then forgets it.
     */
    private void onUnavailable() {
        if (mObserver != null) {
            mObserver.onUnavailable();
            mObserver = null;
        }
    }

    /**
     * Package-private entry point for use after the adapter is on; it re-runs every check in
     * connectToCar.
     */
    void onBluetoothEnabled() {
        connectToCar();
    }

    private void requestEnableLocation() {
        if (mObserver != null) {
            mMainThreadHandler.post(() -> mObserver.onRequestEnableLocation());
        }
    }

    private void requestPermission() {
        if (mObserver != null) {
            mMainThreadHandler.post(() -> mObserver.onRequestPermission());
        }
    }

    @SuppressLint("NewApi")
    private void startStatusUpdating() {
        // Poll loop that reschedules itself every second. Each tick writes 0x01 to the command
        // characteristic, and a successful write makes onCharacteristicWrite read the status. The
        // tick then posts the next one if polling is still enabled. A tick with no connection only
        // logs and keeps the loop going.
        if (mIsStatusUpdatingEnabled) {
            mStatusUpdateHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mBluetoothGatt != null && mCommandCharacteristic != null) {
                        mCommandCharacteristic.setValue(new byte[]{0x01});
                        mBluetoothGatt.writeCharacteristic(mCommandCharacteristic);
                    } else {
                        Log.d("carble", getClass().getSimpleName() + "Failed to update status");
                    }
                    startStatusUpdating();
                }
            }, 1000);
        } else {
            Log.d("carble", getClass().getSimpleName() + " Stop status updating");
        }
    }

    /**
     * Decodes the low three bits of the first status byte: 1 is the immobilizer, 2 the engine, 4
     * doors closed. For 6 (binary 110) the immobilizer is off, the engine is on and the doors are
     * closed; with doors inverted set, the doors become open. Higher bits are ignored, including
     * those set by sign extension of a negative byte. mBluetoothSettings must be non-null, which
     * isBluetoothSupported checks before any connection starts.
     */
    private CarBluetoothState getCarBluetoothState(int statusBits) {
        CarBluetoothState carBluetoothState = new CarBluetoothState();
        carBluetoothState.mIsImmobilizerOn = (statusBits & 1) != 0;
        carBluetoothState.mIsEngineOn = (statusBits & 2) != 0;
        carBluetoothState.mIsDoorsClosed = (statusBits & 4) != 0;
        if (mBluetoothSettings.getDoorsInverted()) {
            carBluetoothState.mIsDoorsClosed = !carBluetoothState.mIsDoorsClosed;
        }
        logCarState(carBluetoothState);
        return carBluetoothState;
    }

    private void logCarState(CarBluetoothState carState) {
        Log.d("carble", "Car state:" +
                "\nmIsImmobilizerOn - " + carState.mIsImmobilizerOn +
                "\nmIsEngineOn - " + carState.mIsEngineOn + " " +
                "\nisDoorsClosed - " + carState.mIsDoorsClosed);
    }

    /**
     * Receives controller events. Most calls are posted through the handler; onUnavailable, and
     * onDisconnect when called from subscribe, run directly on the caller's thread.
     */
    public interface Observer {
        void onError(@BluetoothOperationError int error);

        void onCarStateChanged(CarBluetoothState carBluetoothState);

        void onConnecting();

        void onDisconnect();

        void onUnavailable();

        void onRequestEnableLocation();

        void onRequestPermission();
    }

    /**
     * Runs the link after connectGatt. On connect it discovers services; discovery triggers the
     * first 0x01 write and starts the poll. Each successful command write leads to a status read
     * or a follow-up write, and each status read or change sends the decoded state to the
     * observer.
     */
    class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            Log.d("carble", getClass().getSimpleName() + " GATT server state - " + newState);
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    Log.d("carble", getClass().getSimpleName() + " Connected to GATT server.");
                    gatt.discoverServices();
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    Log.d("carble", getClass().getSimpleName() + " Disconnected from GATT server.");
                    // While an observer is set, the link is torn down and a new scan starts. The
                    // handle field is cleared only if it still refers to this gatt, so a newer
                    // connection is kept. With no observer, stop() releases everything.
                    if (mObserver != null) {
                        // With the state cleared, openCloseCar reconnects instead of writing.
                        mCarBluetoothState = null;
                        notifyOnDisconnect();
                        mIsStatusUpdatingEnabled = false;
                        gatt.close();
                        if (mBluetoothGatt == gatt) {
                            mBluetoothGatt = null;
                        }
                        connectToCar();
                    } else {
                        stop();
                    }
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.w("carble", getClass().getSimpleName() + " onServicesDiscovered received: " + status);
                mUrentcarGattService = gatt.getService(UUID.fromString(URENTCAR_GATT_SERVICE_UUID));
                if (mUrentcarGattService != null) {
                    mCommandCharacteristic = mUrentcarGattService.getCharacteristic(UUID.fromString(COMMAND_CHARACTERISTIC_UUID));
                    mStatusCharacteristic = mUrentcarGattService.getCharacteristic(UUID.fromString(STATUS_CHARACTERISTIC_UUID));
                    if (mBluetoothGatt != null && mCommandCharacteristic != null) {
                        /**first write here needed to start status updating*/
                        mCommandCharacteristic.setValue(new byte[]{0x01});
                        mBluetoothGatt.writeCharacteristic(mCommandCharacteristic);
                        Log.d("carble", getClass().getSimpleName() + " Start status updating");
                        // The flag must be true before the call, or startStatusUpdating posts
                        // nothing; the first tick comes one second later.
                        mIsStatusUpdatingEnabled = true;
                        startStatusUpdating();
                    }
                } else {
                    Log.d("carble", getClass().getSimpleName() + " Cannot connect to Urentcar service");
                }
            } else {
                Log.w("carble", getClass().getSimpleName() + " onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only status reads are decoded. value[0] is sign-extended to int, but only its
                // low three bits are used.
                if (characteristic.getUuid().toString().equals(STATUS_CHARACTERISTIC_UUID)) {
                    Log.d("carble", getClass().getSimpleName() + " Status bits - " + Integer.toBinaryString(characteristic.getValue()[0]));
                    // The received characteristic replaces the stored one, and the next status
                    // read uses it.
                    mStatusCharacteristic = characteristic;
                    mCarBluetoothState = getCarBluetoothState(characteristic.getValue()[0]);
                    if (mObserver != null) {
                        notifyOnCarStateChanged();
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The chain continues only for a successful write to the command characteristic while
            // an observer is set; any other write ends it until the next poll tick.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (mObserver != null) {
                    if (characteristic.getUuid().toString().equals(COMMAND_CHARACTERISTIC_UUID)) {
                        Log.d("carble", getClass().getSimpleName() + " Write characteristic - " + characteristic.toString());
                        if (mBluetoothGatt != null) {
                            // After a code write the flag is cleared and 0x01 is written, so the
                            // status read follows that second write; a plain 0x01 write goes
                            // straight to a status read.
                            if (mIsCarStateChanging) {
                                mIsCarStateChanging = false;
                                mCommandCharacteristic.setValue(new byte[]{0x01});
                                mBluetoothGatt.writeCharacteristic(mCommandCharacteristic);
                            } else {
                                mBluetoothGatt.readCharacteristic(mStatusCharacteristic);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Handled the same way as a status read, replacing the stored characteristic and
            // state.
            if (characteristic.getUuid().toString().equals(STATUS_CHARACTERISTIC_UUID)) {
                Log.d("carble", getClass().getSimpleName() + " Status bits - " + Integer.toBinaryString(characteristic.getValue()[0]));
                mStatusCharacteristic = characteristic;
                mCarBluetoothState = getCarBluetoothState(characteristic.getValue()[0]);
                if (mObserver != null) {
                    notifyOnCarStateChanged();
                }
            }
        }
    }

}
