/*
 * Runs the SMS sign-in for phones the backend hasn't validated and follows the chat registration
 * it leads to. Each test starts a local backend and turns on the remote config flag for the signup
 * chat, which the teardown clears. The first test answers the chat, photographs both sides of a
 * licence on the camera screen and checks that the backend validates the user. The second checks
 * that a new phone's first answer reaches the backend. The OpenedCamera shadow exposes the opened
 * camera and its one-shot preview callback, so takePhoto can feed it a frame.
 */
package online.lanvavex.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.agconnect.remoteconfig.AGConnectConfig;
import com.otaliastudios.cameraview.internal.WorkerHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.Collections;

import backend.StandInBackend;
import online.lanvavex.app.Activities.MapActivity;
import online.lanvavex.app.presentation.activity.chatRegistration.ChatRegistrationActivity;
import online.lanvavex.app.presentation.di.Injector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The chat registration a not yet validated user is sent to after the SMS sign-in. */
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

    /**
     * Replaces Robolectric's camera with OpenedCamera for this test only, so takePhoto can reach
     * the camera and its callback.
     */
    @Test
    @Config(shadows = ChatRegistrationTest.OpenedCamera.class)
    public void chatWithAnswersAndLicencePhotosValidatesTheUserAndOpensTheMap() throws Exception {
        Activity verification = SignInTest.codeRequestedFor("9050001122");
        // The code is looked up under the typed number with a leading 7.
        Intent next = SignInTest.submitCode(verification, backend.lastSmsCode("79050001122"));
        assertEquals(ChatRegistrationActivity.class.getName(), next.getComponent().getClassName());
        Activity chat = ScreenFlow.launch(next);
        // Not validated before the chat, so the check after it shows the chat did the validation.
        assertFalse(backend.validated("u-dana"));

        tapButton(chat, "Let's start");
        answer(chat, "Dana");
        answer(chat, "Kovaleva");
        // Granted before Take a photo, as the camera screen needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tapButton(chat, "Take a photo");
        // The chat starts the camera screen for a result; the test launches that intent itself and
        // hands the result back below.
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        // The phone's back and front cameras (sensors turned as a phone's, a 176x144 recording profile each); the camera
        // screen's CameraView opens the back one on its preview surface.
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
            ShadowCamera.addCameraInfo(facing, info);
            ShadowCamcorderProfile.addProfile(facing, CamcorderProfile.QUALITY_LOW,
                    ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_LOW, 2, 2, 192000, 30, 176, 144, 3, 12200, 8000, 1));
        }
        // Launched after the camera infos and profiles are added, so they exist when the screen's
        // camera opens.
        Activity screen = ScreenFlow.launch(camera.intent);
        assertTrue(ScreenFlow.texts(screen).toString(), ScreenFlow.texts(screen).containsAll(Arrays.asList("Front side", "1/2", "Take photo")));
        SurfaceView surface = screen.findViewById(R.id.surface_view);
        // Reports the preview surface as ready at the view's size, since nothing draws it in the
        // test host.
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
        takePhoto(screen);
        assertTrue(ScreenFlow.texts(screen).toString(), ScreenFlow.texts(screen).containsAll(Arrays.asList("Back side", "2/2")));
        takePhoto(screen);
        assertTrue(screen.isFinishing());
        // Delivers the finished screen's result code and intent to the chat, as returning from the
        // camera screen would.
        shadowOf(chat).receiveResult(camera.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        tapButton(chat, "Send");
        tapButton(chat, "Go to the map");
        // Checked after Go to the map: by then the backend must have validated the user.
        assertTrue(backend.validated("u-dana"));
        assertEquals(MapActivity.class.getName(), ScreenFlow.nextStarted(5000).getComponent().getClassName());
    }

    /** A phone the backend doesn't know gets the chat too: its first question loads, and the answers fill the new customer. */
    @Test
    public void aNewPhoneRegistersThroughTheChat() throws Exception {
        Activity verification = SignInTest.codeRequestedFor("9050009988");
        Intent next = SignInTest.submitCode(verification, backend.lastSmsCode("79050009988"));
        assertEquals(ChatRegistrationActivity.class.getName(), next.getComponent().getClassName());
        Activity chat = ScreenFlow.launch(next);
        tapButton(chat, "Let's start");
        answer(chat, "Nina");
        String customer = backend.sessionUser(Injector.getInstance().provideApplicationComponent().getUserSettingsRepository().getSessionId());
        // The answer may reach the backend after the click's 300 ms, so the test waits for the
        // first name to change.
        TestBackend.idleUntil(() -> "Nina".equals(backend.firstName(customer)), 10000);
    }

    /** Presses the camera screen's capture button, gives the snapshot its one preview frame on CameraView's worker, and accepts the photo shown. */
    private static void takePhoto(Activity screen) throws Exception {
        TestBackend.idleUntil(() -> OpenedCamera.last != null && shadowOf(OpenedCamera.last).isPreviewing(), 10000);
        // Cleared so that the wait below sees the callback set by this capture, not one left from
        // the previous photo.
        OpenedCamera.oneShot = null;
        screen.findViewById(R.id.registrationCameraCapture).performClick();
        TestBackend.idleUntil(() -> OpenedCamera.oneShot != null, 10000);
        // Read into locals so the worker's lambda uses this capture's camera and callback even if
        // the statics change.
        Camera camera = OpenedCamera.last;
        Camera.PreviewCallback oneShot = OpenedCamera.oneShot;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame arrives on CameraView's worker, so the JPEG step the callback queues there runs after the callback
        // returns, as a camera's compression outlasts it.
        WorkerHandler.execute(() -> oneShot.onPreviewFrame(new byte[size.width * size.height * 3 / 2], camera));
        // The check footer shows once the photo is ready to accept.
        TestBackend.idleUntil(() -> screen.findViewById(R.id.registrationCameraFooterCheck).getVisibility() == View.VISIBLE, 10000);
        screen.findViewById(R.id.registrationCameraOk).performClick();
        ScreenFlow.run(300);
    }

    /** Robolectric's camera, keeping the one the app opened last and its one-shot preview callback, which a camera gives one frame. */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        /**
         * Volatile because they may be set off the test thread, where CameraView works, while the
         * test's waits read them.
         */
        static volatile Camera last;
        static volatile Camera.PreviewCallback oneShot;

        @Implementation
        protected static Camera open(int cameraId) {
            return last = ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
            // Only stores the callback, so no frame reaches the app until takePhoto calls it.
            oneShot = callback;
        }
    }

    /** Types the answer to the open question and sends it. */
    private static void answer(Activity chat, String text) throws Exception {
        // The answer field shows only while a question waits for a typed answer.
        TestBackend.idleUntil(() -> chat.findViewById(R.id.registrationField).getVisibility() == View.VISIBLE, 10000);
        ((EditText) chat.findViewById(R.id.registrationEditText)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
        ScreenFlow.run(300);
    }

    /** Waits for the chat to show a button with the text and taps it. */
    private static void tapButton(Activity chat, String text) throws Exception {
        RecyclerView list = chat.findViewById(R.id.registrationRecycler);
        // Gives up after 10 s, listing the screen's texts to show what the chat offered instead.
        long end = System.currentTimeMillis() + 10000;
        Button button;
        while ((button = find(list, text)) == null) {
            if (System.currentTimeMillis() > end) fail("no button " + text + " in " + ScreenFlow.texts(chat));
            // Measured and laid out at 1080x1920 on each pass, because rows added as messages
            // arrive become views only when the recycler lays out.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            ScreenFlow.run(100);
        }
        button.performClick();
        ScreenFlow.run(300);
    }

    private static Button find(View view, String text) {
        // contentEquals compares the characters, since getText returns a CharSequence that need
        // not be a String.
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
