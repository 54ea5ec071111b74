/*
 * Tests the trips list and the order details screen against a freshly seeded backend, signed in by
 * phone before each test. firstTripOpened checks the list rows and the header total, taps the
 * first trip, and returns the intent for the details screen. Each test opens that intent and waits
 * for the details to load from the backend. The 24-hour test restarts the backend with a different
 * time zone, so it has to sign in again.
 */
package online.lanvavex.app;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import backend.StandInBackend;
import online.lanvavex.app.presentation.activity.MyTripsActivity;
import online.lanvavex.app.presentation.activity.OrderDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The trips list and the details of a finished trip. */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {

    private StandInBackend backend;

    @Before
    public void signIn() throws Exception {
        // TestBackend.start also resets the app's process-wide preferences and points the app at
        // this backend.
        backend = TestBackend.start();
        AccountFlow.signedInByPhone(backend, "79161234567");
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void finishedTripIsListedAndItsDetailsShowCostAndEvents() throws Exception {
        // The tap only starts the activity; the test gets back its intent and opens it itself with
        // AccountFlow.open.
        Intent opened = firstTripOpened();
        assertEquals(OrderDetailsActivity.class.getName(), opened.getComponent().getClassName());
        String orderId = opened.getStringExtra("order_id");
        String cost = null;
        // Finds the trip line that begins with this order id and a space, and takes its last
        // space-separated word as the cost. For example, a line "<id> ... 12.50" gives "12.50".
        for (String trip : backend.trips("u-alex")) if (trip.startsWith(orderId + " ")) cost = trip.substring(trip.lastIndexOf(' ') + 1);

        OrderDetailsActivity details = AccountFlow.open(OrderDetailsActivity.class, opened);
        TextView totalCost = details.findViewById(R.id.totalCost);
        // The cost comes from a network reply posted to the main looper, so the looper runs until
        // the view has text.
        TestBackend.idleUntil(() -> totalCost.getText().length() > 0, 10000);
        assertTrue(totalCost.getText() + " shows " + cost, totalCost.getText().toString().contains(cost));
        assertTrue(((RecyclerView) details.findViewById(R.id.detailingList)).getAdapter().getItemCount() > 0);
    }

    /** mangoo: the trip's date and time of day in 24 hours (the backend's time zone puts its trips at six in the evening). */
    @Test
    public void mangooTripDetailsShowTheTimeIn24Hours() throws Exception {
        // The brand flag is set before any mangoo screen is built, so the details screen formats
        // dates for that brand.
        BrandSwitch.set(R.bool.mangoo, true);
        // The backend's time zone comes from its seed, so the running backend is replaced; the new
        // one has no session, so the user signs in again.
        backend.stop();
        // The offset is 18 minus the current UTC hour. At 14:xx UTC, for example, this gives
        // "+04:00", where it is 18:xx now. The result stays between -5 and +18 hours, within what
        // ZoneOffset.ofHours accepts.
        String evening = ZoneOffset.ofHours(18 - ZonedDateTime.now(ZoneOffset.UTC).getHour()).getId();
        backend = TestBackend.startWithSeed("Europe/Moscow", evening);
        AccountFlow.signedInByPhone(backend, "79161234567");

        TextView date = AccountFlow.open(OrderDetailsActivity.class, firstTripOpened()).findViewById(R.id.orderDateText);
        TestBackend.idleUntil(() -> date.getVisibility() == View.VISIBLE, 10000);
        // A 12-hour format would show 6 here, so ", 18:" only appears in 24-hour time.
        assertTrue(date.getText().toString(), date.getText().toString().contains(", 18:"));
    }

    /** Opens the trips list and taps its first trip; returns the details screen it starts. */
    private static Intent firstTripOpened() throws Exception {
        MyTripsActivity trips = AccountFlow.open(MyTripsActivity.class, null);
        RecyclerView list = trips.findViewById(R.id.order_short_info_list);
        // The seed holds two trips for this user; waiting for exactly two items means the
        // backend's reply has been applied.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 2, 10000);
        // The backend sends each trip's run in metres: the rows show metres, the header the total in kilometres.
        list.measure(0, 0);
        // Robolectric lays nothing out by itself. Without this measure and layout, no view holders
        // exist and findViewHolderForAdapterPosition returns null.
        list.layout(0, 0, 1080, 1920);
        assertEquals("19800 m", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.totalRunDistance)).getText().toString());
        // The header adds up both trips' metres and shows kilometres with one decimal; the first
        // row's 19800 m is part of this 31.2 km.
        assertEquals("You have driven 31.2 km", ((TextView) trips.findViewById(R.id.textDuration)).getText().toString());
        AccountFlow.clickInRow(list, 0, 0);
        return ScreenFlow.nextStarted(5000);
    }
}
