/*
 * Tests the sign-up form from both of its entry points: an SMS sign-in with an unknown phone, and
 * the sign-up button of the password screen. The happy path fills the fields, answers each of the
 * five photo pickers with one small PNG served as a content Uri, and expects the map plus a
 * validated user at the backend. The failure path leaves the name empty and expects a field error
 * and no sign-up request. start clears FileProvider's static cache because each test has new
 * storage roots.
 */
package online.lanvavex.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import backend.StandInBackend;
import online.lanvavex.app.Activities.MapActivity;
import online.lanvavex.app.Activities.PasswordLoginActivity;
import online.lanvavex.app.presentation.activity.RegistrationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-up form, as the SMS sign-in of an unknown phone and the password screen open it. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * The five photo views the form needs; each one is tapped and given an image in turn.
     */
    private static final int[] PHOTOS = {R.id.registrationPassportFirstPage, R.id.registrationPassportRegistrationPage,
            R.id.registrationDriveLicenseFront, R.id.registrationDriveLicenseBack, R.id.registrationSelfieDriveLicense};

    /**
     * A fresh backend for each test, started in start and stopped in stop.
     */
    private StandInBackend backend;

    @Before
    public void start() throws Exception {
        backend = TestBackend.start();
        // FileProvider keeps the storage roots of the first test; each Robolectric test has new ones.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void formWithFivePhotosCreatesTheUserAndOpensTheMap() throws Exception {
        // The phone is typed without the 7 prefix; the backend keys it with it, so "9990001122" is
        // looked up as "79990001122".
        Activity verification = SignInTest.codeRequestedFor("9990001122");
        // The code sent by SMS, read from the backend; for an unknown phone, submitting it leads
        // to the sign-up form.
        Intent registration = SignInTest.submitCode(verification, backend.lastSmsCode("79990001122"));
        Activity form = ScreenFlow.launch(registration);
        fill(form, "Ivan", "+79990001122");
        // A picked image comes back as a content Uri; here the app's own file provider, installed as the system would, serves it.
        Robolectric.buildContentProvider(FileProvider.class).create(form.getPackageManager()
                .resolveContentProvider("ru.maturcar.app.file_provider", PackageManager.GET_META_DATA));
        // A content Uri for the PNG, issued by the provider created above.
        Uri image = FileProvider.getUriForFile(form, "ru.maturcar.app.file_provider", smallImage());
        // The same image is used for all five photos.
        for (int photo : PHOTOS) pickPhoto(form, photo, image);

        form.findViewById(R.id.registrationSignUpButton).performClick();
        // Sign-up ends with the map as the next started activity, within fifteen seconds.
        assertEquals(MapActivity.class.getName(), ScreenFlow.nextStarted(15000).getComponent().getClassName());
        String userId = backend.userIdByPhone("79990001122");
        assertNotNull(userId);
        // The new user exists at the backend and is validated.
        assertTrue(backend.validated(userId));
    }

    @Test
    public void emptyNameIsMarkedAndNothingIsSent() throws Exception {
        // Runs the launcher flow before the password screen is opened directly.
        SignInTest.launcherFlow();
        Activity login = ScreenFlow.launch(new Intent(RuntimeEnvironment.getApplication(), PasswordLoginActivity.class));
        login.findViewById(R.id.buttonSignUp).performClick();
        Intent registration = ScreenFlow.nextStarted(5000);
        // The password screen's sign-up button must start the registration form.
        assertEquals(RegistrationActivity.class.getName(), registration.getComponent().getClassName());
        Activity form = ScreenFlow.launch(registration);
        fill(form, "", "+79990001133");
        // A plain file Uri here, with no content provider.
        Uri image = Uri.fromFile(smallImage());
        for (int photo : PHOTOS) pickPhoto(form, photo, image);

        form.findViewById(R.id.registrationSignUpButton).performClick();
        ScreenFlow.run(500);
        // getError returns a CharSequence, so it is turned into a String for the comparison with
        // the required-field message.
        assertEquals(form.getString(R.string.error_field_required), String.valueOf(((TextInputLayout) form.findViewById(R.id.registrationNameLayout)).getError()));
        // Only the empty name is marked; the filled surname has no error.
        assertNull(((TextInputLayout) form.findViewById(R.id.registrationSurnameLayout)).getError());
        // The form refuses locally: the backend saw no sign-up request.
        assertEquals(0, backend.requestCount("/sign-up"));
    }

    /**
     * Fills every text field; only the name and phone change per test, and the password and its
     * confirmation match.
     */
    private static void fill(Activity form, String name, String phone) {
        ((EditText) form.findViewById(R.id.registrationSurname)).setText("Petrov");
        ((EditText) form.findViewById(R.id.registrationName)).setText(name);
        ((EditText) form.findViewById(R.id.registrationEmail)).setText("ivan.petrov@example.com");
        ((EditText) form.findViewById(R.id.registrationPhone)).setText(phone);
        ((EditText) form.findViewById(R.id.registrationPassword)).setText("ride2026");
        ((EditText) form.findViewById(R.id.registrationPasswordConfirmation)).setText("ride2026");
    }

    /** Taps the photo, and the picker the app started answers with the image. */
    private static void pickPhoto(Activity form, int photo, Uri image) throws Exception {
        // The tap starts a chooser, which the test answers with RESULT_OK and the image Uri as the
        // data.
        form.findViewById(photo).performClick();
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        // Lets the form handle the picked image before the next photo is tapped.
        ScreenFlow.run(100);
    }

    /** A small PNG written where the app keeps its camera photos. */
    static File smallImage() throws Exception {
        // A new temp file each call, in the app's external pictures directory.
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES));
        // A 64×48 RGB image written as PNG.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
