package online.lanvavex.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.agconnect.remoteconfig.AGConnectConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

import backend.StandInBackend;
import online.lanvavex.app.Activities.MapActivity;
import online.lanvavex.app.data.net.BackendServiceKt;
import online.lanvavex.app.presentation.activity.chatRegistration.ChatRegistrationActivity;
import online.lanvavex.app.presentation.activity.chatRegistration.RegistrationCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the chat registration a not yet validated user is sent to after the SMS sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatRegistrationTest {

    private StandInBackend backend;

    @Before
    public void start() throws Exception {
        backend = TestBackend.start();
        AGConnectConfig.setServerValuesForTest(Collections.singletonMap("androidSignupChat", "true"));
    }

    @After
    public void stop() {
        AGConnectConfig.setServerValuesForTest(Collections.<String, String>emptyMap());
        backend.stop();
    }

    @Test
    public void chatWithAnswersAndLicencePhotosValidatesTheUserAndOpensTheMap() throws Exception {
        Activity verification = SignInTest.codeRequestedFor("9050001122");
        Intent next = SignInTest.submitCode(verification, backend.lastSmsCode("79050001122"));
        assertEquals(ChatRegistrationActivity.class.getName(), next.getComponent().getClassName());
        Activity chat = ScreenFlow.launch(next);
        assertFalse(backend.validated("u-dana"));

        tapButton(chat, "Let's start");
        answer(chat, "Dana");
        answer(chat, "Kovaleva");
        Uri image = Uri.fromFile(RegistrationTest.smallImage());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tapButton(chat, "Take a photo");
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        // The camera screen as the chat starts it resumes with the first side to take; the Robolectric host has no
        // camera (nor GL preview) to give its CameraView a picture, so the photos come back as the screen returns them.
        Activity screen = ScreenFlow.launch(camera.intent);
        assertTrue(ScreenFlow.texts(screen).toString(), ScreenFlow.texts(screen).containsAll(Arrays.asList("Front side", "1/2", "Take photo")));
        screen.finish();
        Intent photos = new Intent().putExtra(RegistrationCameraActivity.KEY_RESULT, new RegistrationCameraActivity.RegistrationResult(Arrays.asList(
                new BackendServiceKt.ImageData("licence1", image), new BackendServiceKt.ImageData("licence2", image))));
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, photos);
        tapButton(chat, "Send");
        tapButton(chat, "Go to the map");
        assertTrue(backend.validated("u-dana"));
        assertEquals(MapActivity.class.getName(), ScreenFlow.nextStarted(5000).getComponent().getClassName());
    }

    /** Types the answer to the open question and sends it. */
    private static void answer(Activity chat, String text) throws Exception {
        TestBackend.idleUntil(() -> chat.findViewById(R.id.registrationField).getVisibility() == View.VISIBLE, 10000);
        ((EditText) chat.findViewById(R.id.registrationEditText)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
        ScreenFlow.run(300);
    }

    /** Waits for the chat to show a button with the text and taps it. */
    private static void tapButton(Activity chat, String text) throws Exception {
        RecyclerView list = chat.findViewById(R.id.registrationRecycler);
        long end = System.currentTimeMillis() + 10000;
        Button button;
        while ((button = find(list, text)) == null) {
            if (System.currentTimeMillis() > end) fail("no button " + text + " in " + ScreenFlow.texts(chat));
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            ScreenFlow.run(100);
        }
        button.performClick();
        ScreenFlow.run(300);
    }

    private static Button find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
