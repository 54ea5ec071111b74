package online.lanvavex.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.StandInBackend;
import online.lanvavex.app.Activities.MapActivity;
import online.lanvavex.app.Activities.OrderCompleteActivity;
import online.lanvavex.app.presentation.view.MapView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A rent from the map, through booking, inspection, rate, park and finish, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class RentLifecycleTest {

    private static final double CAR1_LAT = 55.7602, CAR1_LON = 37.6185;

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
    public void bookInspectRentParkFinishShowsTheSummary() throws Exception {
        MapActivity map = CarFlow.open(backend, "79161234567");
        CarFlow.rent(map, backend, "u-alex", CAR1_LAT, CAR1_LON);

        CarFlow.tapCar(CAR1_LAT, CAR1_LON);
        CarFlow.click(map.getWindow().getDecorView(), R.id.functionalButton);
        CarFlow.click(CarFlow.latestDialogView(), R.id.finishRentButton);
        TestBackend.idleUntil(() -> "Park".equals(backend.orderState("u-alex")), 10000);

        CarFlow.tapCar(CAR1_LAT, CAR1_LON);
        CarFlow.click(map.getWindow().getDecorView(), R.id.finishOrCancelButton);
        ScreenFlow.answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
        Activity summary = ScreenFlow.launch(ScreenFlow.nextStarted(10000));

        assertTrue(summary instanceof OrderCompleteActivity);
        List<String> trips = backend.trips("u-alex");
        String cost = trips.get(trips.size() - 1).split(" ")[2];
        assertTrue(ScreenFlow.texts(summary).toString(), ScreenFlow.texts(summary).contains("Trip cost: " + cost + " ₽"));
    }

    /** A rotation while the inspection prompt is shown closes it, as its delegate cannot be restored; the card's button shows it again. */
    @Test
    public void rotationClosesTheInspectionPromptAndUnlockShowsItAgain() throws Exception {
        MapActivity map = CarFlow.open(backend, "79161234567");
        CarFlow.book(map, backend, "u-alex", CAR1_LAT, CAR1_LON);
        CarFlow.tapCar(CAR1_LAT, CAR1_LON);
        CarFlow.click(map.getWindow().getDecorView(), R.id.functionalButton);
        CarFlow.dialogView(map, "InspectCarFragment");

        MapActivity rotated = ScreenFlow.rotate(map);
        CarFlow.awaitClosed(rotated, "InspectCarFragment");
        CarFlow.inspect(rotated, backend, "u-alex", CAR1_LAT, CAR1_LON);
    }

    /** is_any_time: the booked car's card warms its engine up, and while driving the card shows the ride, not the booking. */
    @Test
    public void anyTimeCardWarmsTheBookedCarUpAndShowsTheRideWhileDriving() throws Exception {
        BrandSwitch.set(R.bool.is_any_time, true);
        MapActivity map = CarFlow.open(backend, "79161234567");
        CarFlow.book(map, backend, "u-alex", CAR1_LAT, CAR1_LON);
        CarFlow.tapCar(CAR1_LAT, CAR1_LON);
        CarFlow.click(map.getWindow().getDecorView(), R.id.warmUpButton);
        assertEquals(map.getString(R.string.alert_start_engine_success), ShadowToast.getTextOfLatestToast());

        // The any-time brand starts the rent once the car is found in order, without the rate dialog.
        CarFlow.click(CarFlow.inspect(map, backend, "u-alex", CAR1_LAT, CAR1_LON), R.id.buttonInspectOk);
        TestBackend.idleUntil(() -> "Drive".equals(backend.orderState("u-alex")), 10000);
        CarFlow.tapCar(CAR1_LAT, CAR1_LON);
        View card = map.findViewById(R.id.carCardViewTest);
        assertNull(CarFlow.find(card, R.id.bookState));
        assertNotNull(CarFlow.find(card, R.id.driveState));
    }

    @Test
    public void aRatePackChosenBeforeBookingIsBoughtWithTheBooking() throws Exception {
        MapActivity map = CarFlow.open(backend, "79161234567");
        CarFlow.tapCar(CAR1_LAT, CAR1_LON);
        // What the card's reserve callback does for a rate-pack row: store the pack, then ask to book.
        map.mapPresenter.selectRate("pack-3h");
        map.mapActivityKt.showConfirmDialog(MapView.ConfirmCode.BOOK_THE_CAR, 0, 0);
        ScreenFlow.run(500);
        CarFlow.click(CarFlow.dialogView(map, "confirmBook"), R.id.buttonAgree);
        CarFlow.click(CarFlow.dialogView(map, "corporateTrip"), R.id.corporateTripRowTitle);
        TestBackend.idleUntil(() -> "Book".equals(backend.orderState("u-alex")), 10000);
        ScreenFlow.run(1000);

        // The backend's answer carries the bought pack as the car ticket: the rent goes on as a subscription.
        assertTrue(map.mapPresenter.isAbonement);
        assertEquals("pack-3h", map.mapPresenter.getmSelectedRatePackId());
    }

    @Test
    public void bookingACarAnotherUserHoldsShowsTheRefusal() throws Exception {
        // car-3 is held by another customer: a customer's map leaves it out, an operator's map shows every car.
        MapActivity map = CarFlow.open(backend, "79035557788");
        CarFlow.tapCar(55.7580, 37.6070);
        CarFlow.click(map.getWindow().getDecorView(), R.id.functionalButton);
        CarFlow.click(CarFlow.dialogView(map, "confirmBook"), R.id.buttonAgree);
        ScreenFlow.run(2000);

        assertEquals("The car is already booked by another customer", ScreenFlow.answerLatestAlert(DialogInterface.BUTTON_POSITIVE));
        assertEquals("u-olga", backend.carHolder("car-3"));
    }

    @Test
    public void finishingWithLowFuelAsksFirstThenFinishesAnyway() throws Exception {
        backend.stop();
        // car-1 with 8 % fuel left: the low-fuel penalty applies (config isShowFinishFuel is on by default).
        backend = TestBackend.startWithSeed("\"fuelLevel\": 78", "\"fuelLevel\": 8");
        MapActivity map = CarFlow.open(backend, "79161234567");
        CarFlow.rent(map, backend, "u-alex", CAR1_LAT, CAR1_LON);

        CarFlow.tapCar(CAR1_LAT, CAR1_LON);
        CarFlow.click(map.getWindow().getDecorView(), R.id.finishOrCancelButton);
        CarFlow.click(CarFlow.latestDialogView(), R.id.finishRentButton);
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.service_rules) != null, 10000);
        assertEquals("Drive", backend.orderState("u-alex"));

        ScreenFlow.answerLatestAlert(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(OrderCompleteActivity.class.getName(), ScreenFlow.nextStarted(10000).getComponent().getClassName());
        assertEquals(null, backend.orderState("u-sam"));
    }
}
