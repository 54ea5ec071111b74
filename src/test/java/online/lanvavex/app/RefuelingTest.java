/*
 * Opens the refuelling screen for the car at one map position, once during a ride and once while
 * it is only booked. Both tests sign in, put the car into the wanted order state through CarFlow,
 * then read all texts the screen shows after its request has had time to finish.
 */
package online.lanvavex.app;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.StandInBackend;
import online.lanvavex.app.Activities.MapActivity;
import online.lanvavex.app.presentation.activity.RefuelingActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Refuelling during a ride shows the fuel card the backend hands out. */
@RunWith(RobolectricTestRunner.class)
public class RefuelingTest {

    /**
     * A fresh backend for each test.
     */
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void refuelDuringARideShowsTheFuelCard() throws Exception {
        MapActivity map = CarFlow.open(backend, "79161234567");
        // Rent leaves the order in the ride state, in which the backend hands out the fuel card.
        CarFlow.rent(map, backend, "u-alex", 55.7602, 37.6185);
        CarFlow.tapCar(55.7602, 37.6185);
        // The card's refuel button opens the refuelling screen, read as the next started activity.
        CarFlow.click(map.getWindow().getDecorView(), R.id.refuelOrBlinkButton);

        Activity refueling = ScreenFlow.launch(ScreenFlow.nextStarted(5000));
        // Gives the refuelling request time to finish before the texts are read.
        ScreenFlow.run(2000);
        List<String> texts = ScreenFlow.texts(refueling);
        assertTrue(refueling instanceof RefuelingActivity);
        // All three values the backend returned must appear as shown texts; on failure the message
        // lists every text.
        assertTrue(texts.toString(), texts.contains("7005 1234 5678 0001") && texts.contains("4410") && texts.contains("AI-95"));
    }

    @Test
    public void refuelBeforeTheRideShowsTheBackendsReason() throws Exception {
        MapActivity map = CarFlow.open(backend, "79161234567");
        // Only booked, so the rent has not started.
        CarFlow.book(map, backend, "u-alex", 55.7602, 37.6185);
        CarFlow.tapCar(55.7602, 37.6185);

        // Opened directly with an explicit intent, as in the ride case it is started by the card's
        // button.
        Activity refueling = ScreenFlow.launch(new Intent(map, RefuelingActivity.class));
        ScreenFlow.run(2000);
        List<String> texts = ScreenFlow.texts(refueling);
        assertTrue(texts.toString(), texts.contains("Start the rent before refuelling"));
        // The backend's refusal text is shown and the fuel card number is not.
        assertFalse(texts.contains("7005 1234 5678 0001"));
    }
}
