/*
 * Drives the personal account and the tech menu against a local backend started before each test
 * and stopped after it. The password test submits a short password, then a longer one, and signs
 * in with the longer one through the app's own backend service. The sign-out test checks that the
 * session ends both in the app's settings and on the backend. The tech-menu test points the app at
 * a second backend and checks that a restart uses it.
 */
package online.lanvavex.app;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.StandInBackend;
import online.lanvavex.app.Activities.LoadingActivity;
import online.lanvavex.app.Activities.TechActivity;
import online.lanvavex.app.DataModels.SessionData;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.presentation.di.Injector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The personal account's password change and the tech menu's server address. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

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
    public void passwordChangeChecksLengthThenBackendAcceptsIt() throws Exception {
        // The map shows the password card in the personal account only to an operator.
        PersonalDataActivityLK account = CarFlow.accountFromDrawer(backend, "79035557788");

        // The title is tapped here, before any field is filled, and again inside confirmPassword
        // after both fields are filled; the password goes out on that second tap.
        account.findViewById(R.id.change_password_title).performClick();
        ScreenFlow.run(100);
        // Five characters, which the new-password layout rejects with the too-short hint.
        confirmPassword(account, "abc12");
        TextInputLayout newPassword = account.findViewById(R.id.new_password_inputLayout);
        assertEquals(account.getString(R.string.password_too_short_error_hint), String.valueOf(newPassword.getError()));

        confirmPassword(account, "newdrive7");
        TestBackend.idleUntil(() -> account.getString(R.string.password_successfully_changed_message).equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Signing in with the new password through the app's backend service shows the backend
        // stored it; the Reply puts whatever the call answers, a session or an error, into the
        // list.
        List<Object> replies = new ArrayList<>();
        Injector.getInstance().provideConfigComponent().getBackendService()
                .signIn("operator@example.com", "newdrive7", new TestBackend.Reply<SessionData>(replies));
        TestBackend.idleUntil(() -> !replies.isEmpty(), 10000);
        // The assertion message is the reply itself, so a failure shows the error the backend
        // gave.
        assertTrue(String.valueOf(replies.get(0)), replies.get(0) instanceof SessionData);
    }

    @Test
    public void signOutEndsTheSessionAndRestartsFromLoading() throws Exception {
        // The map shows the exit card in the personal account only to an operator.
        PersonalDataActivityLK account = CarFlow.accountFromDrawer(backend, "79035557788");
        UserSettingsRepository settings = Injector.getInstance().provideApplicationComponent().getUserSettingsRepository();
        // Read before the exit, because the exit empties it; the backend must map it to the
        // signed-in user.
        String sessionId = settings.getSessionId();
        assertEquals("u-sam", backend.sessionUser(sessionId));

        account.findViewById(R.id.btn_exit).performClick();
        assertEquals(LoadingActivity.class.getName(), ScreenFlow.nextStarted(5000).getComponent().getClassName());
        // Both ends must forget the session: the app's stored id becomes empty, and the backend no
        // longer maps the old id to a user.
        TestBackend.idleUntil(() -> settings.getSessionId().isEmpty(), 10000);
        assertNull(backend.sessionUser(sessionId));
    }

    @Test
    public void techMenuBaseUrlIsWhatTheNextConfigLoadUses() throws Exception {
        // A second backend from the default seed, with its own address, so the test can tell which
        // backend the app uses.
        StandInBackend other = StandInBackend.start(0, new File(StandInBackend.DEFAULT_SEED));
        try {
            TechActivity tech = AccountFlow.open(TechActivity.class, null);
            ((Switch) tech.findViewById(R.id.techModeSwitch)).setChecked(true);
            ((EditText) tech.findViewById(R.id.techBaseUrlEditText)).setText(other.baseUrl());
            tech.findViewById(R.id.techApplyButton).performClick();

            // Applying starts the loading screen again; launching that intent is what loads the
            // config anew.
            Intent restart = ScreenFlow.nextStarted(5000);
            assertEquals(LoadingActivity.class.getName(), restart.getComponent().getClassName());
            ScreenFlow.launch(restart);
            assertNotNull(ScreenFlow.nextStarted(20000));
            assertEquals(other.baseUrl(), Injector.getInstance().provideConfigComponent().getConfigRepository().getBaseUrl());
            // The SMS code goes only to the second backend, so the first holds no code for the
            // phone.
            TestBackend.signInByPhone(other, "79161234567");
            assertNull(backend.lastSmsCode("79161234567"));
        } finally {
            other.stop();
        }
    }

    /**
     * Fills both fields with the same text, so only the length rule can fail, then taps the title
     * to submit and lets 300 ms of work run.
     */
    private static void confirmPassword(PersonalDataActivityLK account, String password) throws Exception {
        ((EditText) account.findViewById(R.id.new_password_field)).setText(password);
        ((EditText) account.findViewById(R.id.password_confirmation_field)).setText(password);
        account.findViewById(R.id.change_password_title).performClick();
        ScreenFlow.run(300);
    }
}
