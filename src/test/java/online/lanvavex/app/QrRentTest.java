/*
 * Rents a scooter by QR code: after sign-in, a tap on the scooter's map position opens its card,
 * whose scan row starts the QR reader. The test launches the reader, feeds it a decoded result and
 * hands the reader's result back to the map, which then starts the PIN screen. The four PIN
 * digits, the backend's order state and the map's ride text are checked after the PIN is
 * confirmed.
 */
package online.lanvavex.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StandInBackend;
import online.lanvavex.app.Activities.MapActivity;
import online.lanvavex.app.Activities.QrReaderActivity;
import online.lanvavex.app.presentation.activity.PinActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The QR rent: the scooter card's Scan QR code row opens the reader, the code it reads rents the scooter, and the PIN screen shows its PIN. */
@RunWith(RobolectricTestRunner.class)
public class QrRentTest {

    /**
     * A fresh backend for each test, started in start and stopped in stop.
     */
    private StandInBackend backend;

    @Before
    public void start() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void scannedCodeRentsTheScooterAndItsPinIsShown() throws Exception {
        MapActivity map = CarFlow.open(backend, "79161234567");
        // Granted before the scan row is tapped, so the reader can start without a permission
        // prompt.
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The scooter's map position; the tap opens its card.
        CarFlow.tapCar(55.7560, 37.6150);
        CarFlow.click(map.getWindow().getDecorView(), R.id.scanQrButton);
        Intent reading = ScreenFlow.nextStarted(5000);
        // The reader is launched from the exact intent the map started, so the result below can be
        // matched to it.
        QrReaderActivity reader = (QrReaderActivity) ScreenFlow.launch(reading);
        // What the camera would read from the scooter's sticker.
        reader.handleResult(new Result("QR-S0501", null, null, BarcodeFormat.QR_CODE));
        // The reader finishes as soon as it has a code.
        assertTrue(reader.isFinishing());
        // Passed back by hand, since Robolectric does not deliver results between activities.
        shadowOf(map).receiveResult(reading, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());

        Activity pin = ScreenFlow.launch(ScreenFlow.nextStarted(10000));
        assertEquals(PinActivity.class, pin.getClass());
        StringBuilder shown = new StringBuilder();
        // The PIN is spread over four digit views, read in order.
        for (int id : new int[]{R.id.pinDigitTextView1, R.id.pinDigitTextView2, R.id.pinDigitTextView3, R.id.pinDigitTextView4}) {
            shown.append(((TextView) pin.findViewById(id)).getText());
        }
        assertEquals("3107", shown.toString());
        // The backend has already moved the order to Drive by the time the PIN is shown.
        assertEquals("Drive", backend.orderState("u-alex"));

        pin.findViewById(R.id.pinOkButton).performClick();
        assertTrue(pin.isFinishing());
        // RESULT_OK is what the map gets when the PIN screen closes with OK.
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        // The map shows the ride at once, not at the next minute's refresh.
        TestBackend.idleUntil(() -> ScreenFlow.texts(map).toString().contains("State: Driving"), 5000);
    }
}
