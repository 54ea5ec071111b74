package online.lanvavex.app.carRejection;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import backend.StandInBackend;
import online.lanvavex.app.Activities.MapActivity;
import online.lanvavex.app.CarFlow;
import online.lanvavex.app.R;
import online.lanvavex.app.ScreenFlow;
import online.lanvavex.app.TestBackend;
import online.lanvavex.app.presentation.activity.chatRegistration.RegistrationCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the user reports about the car's condition reaches the backend. */
@RunWith(RobolectricTestRunner.class)
public class CarProblemsTest {

    /**
     * Coordinate pairs passed to book, inspect and tapCar to choose a car; the tests that check
     * car-1's photos and order use the CAR1 pair.
     */
    private static final double CAR1_LAT = 55.7602, CAR1_LON = 37.6185, CAR2_LAT = 55.7525, CAR2_LON = 37.6275;
    /** A 4x4 red PNG, as the camera screen would have saved it. */
    private static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==";

    /**
     * Each test gets its own backend from setUp, and tearDown stops it, so no test sees another
     * test's orders or photos.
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
    public void aRejectionWithACommentAndTwoPhotosReachesTheBackend() throws Exception {
        MapActivity map = CarFlow.open(backend, "79161234567");
        CarFlow.book(map, backend, "u-alex", CAR1_LAT, CAR1_LON);
        // The photo count is taken first so the later check is relative: if car-1 already holds 3
        // photos, the test expects 5.
        int photosBefore = backend.carPhotos("car-1").size();
        CarFlow.click(CarFlow.inspect(map, backend, "u-alex", CAR1_LAT, CAR1_LON), R.id.buttonInspectFail);
        View damage = CarFlow.dialogView(map, "existingDamageDialogFragment");

        CarFlow.click(damage, R.id.rejectCarDirty);
        CarFlow.click(damage, R.id.rejectCarAddComment);
        CarFlow.findType(CarFlow.latestDialogView(), EditText.class).setText("Seats are stained");
        ScreenFlow.answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
        CarFlow.click(damage, R.id.rejectCarAddImage);
        // This has to follow the add-image click, because takePhotos reads the next activity
        // started for a result. Both files carry the same bytes under different names.
        takePhotos(map, photo(map, "a.png"), photo(map, "b.png"));
        CarFlow.click(damage, R.id.existingDamageNext);
        CarFlow.pickFirstRate(damage);
        // Waits up to 10000 ms for the order to reach "Drive", the state the rent started by
        // pickFirstRate should produce.
        TestBackend.idleUntil(() -> "Drive".equals(backend.orderState("u-alex")), 10000);
        // The rent started from the existing-damage dialog closes it and the condition dialog.
        CarFlow.awaitClosed(map, "existingDamageDialogFragment", "inspectCondition");

        List<String> photos = backend.carPhotos("car-1");
        assertEquals(photosBefore + 2, photos.size());
        // The newest photo's name must end with " Dirty", which ties it to the rejectCarDirty
        // choice made above.
        assertTrue(photos.get(photos.size() - 1).endsWith(" Dirty"));
        assertTrue(backend.orderCondition("u-alex").contains("Seats are stained"));
    }

    /** The damage the car already has (car-2's seed: V1A2, V1C6) is shown page by page, its place marked on the car outline. */
    @Test
    public void existingDamageIsMarkedOnTheCarOutline() throws Exception {
        MapActivity map = CarFlow.open(backend, "79161234567");
        CarFlow.book(map, backend, "u-alex", CAR2_LAT, CAR2_LON);
        CarFlow.click(CarFlow.inspect(map, backend, "u-alex", CAR2_LAT, CAR2_LON), R.id.buttonInspectFail);
        View damage = CarFlow.dialogView(map, "existingDamageDialogFragment");
        // The test has no assert; the wait itself is the check, and it needs the damagePosition
        // view to exist and hold a drawable within 10000 ms.
        TestBackend.idleUntil(() -> CarFlow.find(damage, R.id.damagePosition) != null && ((ImageView) CarFlow.find(damage, R.id.damagePosition)).getDrawable() != null, 10000);
    }

    @Test
    public void aProblemReportWithoutAPhotoShowsTheBackendsReason() throws Exception {
        MapActivity map = CarFlow.open(backend, "79161234567");
        CarFlow.book(map, backend, "u-alex", CAR1_LAT, CAR1_LON);
        CarFlow.tapCar(CAR1_LAT, CAR1_LON);
        CarFlow.click(map.getWindow().getDecorView(), R.id.tellAboutProblemButton);
        CarFlow.click(CarFlow.dialogView(map, "tell_about_problem"), R.id.rejectCarDirty);
        CarFlow.click(CarFlow.dialogView(map, "tell_about_problem"), R.id.rejectCarSendButton);
        // Runs the UI for 2000 ms so the backend's reply and the resulting alert exist before the
        // alert is read.
        ScreenFlow.run(2000);

        // answerLatestAlert presses the positive button and returns the alert's message, which
        // must be the backend's reason for refusing a report with no photo.
        assertEquals("Attach at least one photo", ScreenFlow.answerLatestAlert(DialogInterface.BUTTON_POSITIVE));
    }

    /** Photos taken while the map was recreated (the camera in front, the device rotated) reach the recreated report, which sends them. */
    @Test
    public void photosTakenWhileTheMapIsRecreatedAreSentWithTheReport() throws Exception {
        MapActivity map = CarFlow.open(backend, "79161234567");
        CarFlow.book(map, backend, "u-alex", CAR1_LAT, CAR1_LON);
        int photosBefore = backend.carPhotos("car-1").size();
        CarFlow.tapCar(CAR1_LAT, CAR1_LON);
        CarFlow.click(map.getWindow().getDecorView(), R.id.tellAboutProblemButton);
        CarFlow.click(CarFlow.dialogView(map, "tell_about_problem"), R.id.rejectCarDirty);
        CarFlow.click(CarFlow.dialogView(map, "tell_about_problem"), R.id.rejectCarAddImage);
        // The camera request is captured before rotating, because the recreated activity must
        // receive the request code the original activity sent.
        ShadowActivity.IntentForResult camera = shadowOf(map).getNextStartedActivityForResult();

        MapActivity rotated = ScreenFlow.rotate(map);
        // callOnActivityResult delivers straight to the recreated instance. takePhotos instead
        // uses receiveResult on the activity that started the camera.
        shadowOf(rotated).callOnActivityResult(camera.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("result", new RegistrationCameraActivity.DamageResult(Arrays.asList(photo(rotated, "a.png")))));
        ScreenFlow.run(500);
        CarFlow.click(CarFlow.dialogView(rotated, "tell_about_problem"), R.id.rejectCarSendButton);
        // Passes only once car-1 has gained exactly one photo, the one delivered after rotation.
        TestBackend.idleUntil(() -> backend.carPhotos("car-1").size() == photosBefore + 1, 10000);
    }

    private static Uri photo(Activity activity, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        // Each call overwrites any same-named file in the cache directory with the same PHOTO
        // bytes.
        Files.write(file.toPath(), Base64.decode(PHOTO, Base64.DEFAULT));
        return Uri.fromFile(file);
    }

    /** Answers the camera screen the dialog started for a result, as it does after the photos are taken. */
    private static void takePhotos(Activity activity, Uri... uris) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        // Fails early if the dialog started some screen other than the camera.
        assertEquals(RegistrationCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        shadow.receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", new RegistrationCameraActivity.DamageResult(Arrays.asList(uris))));
        ScreenFlow.run(500);
    }
}
