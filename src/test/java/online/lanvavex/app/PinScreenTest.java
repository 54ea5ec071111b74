package online.lanvavex.app;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StandInBackend;
import online.lanvavex.app.Activities.MapActivity;
import online.lanvavex.app.presentation.activity.PinActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PIN screen the map opens when a scooter is rented by its QR code. */
@RunWith(RobolectricTestRunner.class)
public class PinScreenTest {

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
    public void showsTheScootersPinAndOkClosesIt() throws Exception {
        MapActivity map = CarFlow.open(backend, "79161234567");
        map.mapPresenter.rentByQrCode1("QR-S0501").subscribe();
        Activity pin = ScreenFlow.launch(ScreenFlow.nextStarted(10000));
        assertEquals(PinActivity.class, pin.getClass());
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.pinDigitTextView1, R.id.pinDigitTextView2, R.id.pinDigitTextView3, R.id.pinDigitTextView4}) {
            shown.append(((TextView) pin.findViewById(id)).getText());
        }
        assertEquals("3107", shown.toString());

        pin.findViewById(R.id.pinOkButton).performClick();
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
    }
}
