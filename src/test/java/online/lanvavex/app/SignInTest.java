/*
 * Robolectric tests of signing in: by phone number and SMS code through the launcher's loading and
 * onboarding screens, and by e-mail and password, followed by what comes after the code is
 * checked: the map, registration, a blocked account or an account import. The helpers at the end
 * chain together: loadingHandsOver launches the launcher activity and returns the intent it
 * starts, smsLoginIntent follows those intents to SMS login, codeRequestedFor types a number and
 * opens the code screen, and submitCode types a code and returns the next intent. Each test starts
 * its own backend, and codes are read from what the backend last sent instead of being fixed.
 */
package online.lanvavex.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.auth.api.phone.SmsRetriever;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import backend.StandInBackend;
import online.lanvavex.app.Activities.LoadingActivity;
import online.lanvavex.app.Activities.MapActivity;
import online.lanvavex.app.Activities.PasswordLoginActivity;
import online.lanvavex.app.presentation.activity.RegistrationActivity;
import online.lanvavex.app.presentation.activity.SmsLoginActivity;
import online.lanvavex.app.presentation.activity.SmsVerificationActivity;
import online.lanvavex.app.slideshow.SlideshowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in by phone and SMS code from the launcher's flow, and by e-mail and password. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * A new backend for each test, stopped in stop() so sessions and sent codes do not carry over.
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
    public void smsCodeTheBackendSentSignsInAndOpensTheMap() throws Exception {
        // Debug logging for the Facebook and AppsFlyer SDKs puts their events into ShadowLog,
        // which the loop below searches.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppsFlyerLib.getInstance().setDebugLog(true);
        Activity verification = codeRequestedFor("9161234567");
        // The correct code, taken from the backend's record of sent SMS, must lead straight to
        // MapActivity.
        assertEquals(MapActivity.class.getName(), submitCode(verification, backend.lastSmsCode("79161234567")).getComponent().getClassName());
        // The sign-in event reaches each analytics service the app registers at start (GA v4's stand-in logs its hits).
        for (String service : new String[]{"GAv4", "AppsFlyer", "FacebookSDK"}) {
            // For each service, waits until a log line whose tag starts with its name contains
            // "result_ok"; the lambda can capture service because each loop variable is
            // effectively final.
            TestBackend.idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.tag.startsWith(service) && l.msg.contains("result_ok")), 10000);
        }
    }

    @Test
    public void wrongSmsCodeShowsTheAppsErrorUntilTheAttemptsRunOut() throws Exception {
        Activity verification = codeRequestedFor("9161234567");
        // The wrong code only has to differ from the real one: "000000", or "111111" when the real
        // code is "000000".
        String wrong = backend.lastSmsCode("79161234567").equals("000000") ? "111111" : "000000";
        // Attempts 1 and 2 each start no screen, show the wrong-code message, clear the field and
        // get dismissed; the third wrong attempt instead shows the attempts-exceeded message.
        for (int attempt = 1; attempt < 3; attempt++) {
            assertNull(submitCode(verification, wrong));
            assertEquals(verification.getString(R.string.sign_in_dialog_wrong_code_message), AccountFlow.awaitDialogMessage());
            assertEquals("", ((EditText) verification.findViewById(R.id.editTextSmsCode)).getText().toString());
            ScreenFlow.answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
        }
        assertNull(submitCode(verification, wrong));
        assertEquals(verification.getString(R.string.sign_in_dialog_attempt_exceeded), AccountFlow.awaitDialogMessage());
    }

    @Test
    public void blockedUserIsToldSoAndSentBackToTheStart() throws Exception {
        Activity verification = codeRequestedFor("9261112233");
        // The code is correct, yet no screen starts; dismissing the blocked message must return to
        // LoadingActivity.
        assertNull(submitCode(verification, backend.lastSmsCode("79261112233")));
        assertEquals(verification.getString(R.string.account_is_blocked), AccountFlow.awaitDialogMessage());
        ScreenFlow.answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoadingActivity.class.getName(), ScreenFlow.nextStarted(5000).getComponent().getClassName());
    }

    @Test
    public void unknownPhoneIsOfferedTheRegistration() throws Exception {
        Activity verification = codeRequestedFor("9990001122");
        // A correct code for a phone the backend has no user for goes to RegistrationActivity.
        assertEquals(RegistrationActivity.class.getName(), submitCode(verification, backend.lastSmsCode("79990001122")).getComponent().getClassName());
    }

    /** anytime_kz: the code of a phone of the import list finds no user, and the two import dialogs take the earlier account over with that code. */
    @Test
    public void importOfferTakesTheEarlierAccountOverAndOpensTheMap() throws Exception {
        // Turns the brand flag on for this test only, which enables the import flow.
        BrandSwitch.set(R.bool.anytime_kz, true);
        SmsVerificationActivity verification = (SmsVerificationActivity) codeRequestedFor("9031234567");
        // The code finds no user and starts no screen; the import dialogs appear instead.
        assertNull(submitCode(verification, backend.lastSmsCode("79031234567")));
        // Two import dialogs come one after the other, and each is accepted in turn.
        acceptImportDialog(verification);
        acceptImportDialog(verification);
        assertEquals(MapActivity.class.getName(), ScreenFlow.nextStarted(10000).getComponent().getClassName());
        // Taking the account over must leave that user validated on the backend.
        assertTrue(backend.validated(backend.userIdByPhone("79031234567")));
    }

    /** After a rotation the restored import offer, whose delegate is lost, closes; the screen shows the offer again. */
    @Test
    public void rotationShowsTheImportOfferAgain() throws Exception {
        BrandSwitch.set(R.bool.anytime_kz, true);
        SmsVerificationActivity verification = (SmsVerificationActivity) codeRequestedFor("9031234567");
        assertNull(submitCode(verification, backend.lastSmsCode("79031234567")));
        SmsVerificationActivity rotated = ScreenFlow.rotate(verification);
        // Exactly one ImportDialog must be present after rotation, and it shows the title_after
        // subtitle: the restored one closed and the screen showed the offer again, without a
        // duplicate.
        int offers = 0;
        for (Fragment f : rotated.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof ImportDialog)) continue;
            offers++;
            assertEquals(rotated.getString(R.string.title_after), ((TextView) f.requireView().findViewById(R.id.subtitle)).getText().toString());
        }
        assertEquals(1, offers);
    }

    @Test
    public void emptyPhoneHidesSubmitAndSendsNothing() throws Exception {
        Activity login = smsLogin();
        EditText phone = login.findViewById(R.id.phoneNumberEditText);
        // Clearing the field makes the app put a "+" back and hide submit, and no smstoken request
        // is sent.
        phone.setText("");
        ScreenFlow.run(200);
        assertEquals("+", phone.getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.submitButton).getVisibility());
        assertEquals(0, backend.requestCount("/profile/smstoken"));
    }

    @Test
    public void smsReceiverRegisteredOnCreateIsUnregisteredOnDestroy() throws Exception {
        // setup runs create, start and resume; exactly one receiver for SMS_RETRIEVED_ACTION is
        // registered.
        ActivityController<SmsLoginActivity> controller = Robolectric.buildActivity(SmsLoginActivity.class, smsLoginIntent()).setup();
        assertEquals(1, smsReceivers());
        controller.pause().stop().destroy();
        assertEquals(0, smsReceivers());
    }

    @Test
    public void passwordSignInOpensTheMapAndAWrongPasswordIsMarked() throws Exception {
        // Runs the launcher flow first, so the app's startup has happened before the password
        // screen is launched directly.
        launcherFlow();
        Activity login = ScreenFlow.launch(new Intent(RuntimeEnvironment.getApplication(), PasswordLoginActivity.class));
        // Switches the screen from phone to e-mail sign-in.
        login.findViewById(R.id.change_login_type).performClick();
        EditText email = login.findViewById(R.id.signInPhoneNumber);
        EditText password = login.findViewById(R.id.password);
        email.setText("olga.petrova@example.com");
        password.setText("drive2025");
        // A valid password alone leaves sign-in off until both agreements are switched on.
        assertFalse(login.findViewById(R.id.sign_in_button).isEnabled());
        login.findViewById(R.id.personal_data_check_box).performClick();
        login.findViewById(R.id.contract_check_box).performClick();
        assertTrue(login.findViewById(R.id.sign_in_button).isEnabled());
        login.findViewById(R.id.sign_in_button).performClick();
        // A wrong password sets an error on the password field and starts no activity.
        TestBackend.idleUntil(() -> password.getError() != null, 10000);
        assertEquals(login.getString(R.string.error_incorrect_password), password.getError().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        password.setText("drive2024");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(MapActivity.class.getName(), ScreenFlow.nextStarted(10000).getComponent().getClassName());

        // A backend in password mode that has forgotten the session: the launcher signs in again with the stored e-mail and password.
        backend.stop();
        // startWithSeed replaces the first text with the second in the backend's seed, here
        // switching it to password mode with no sessions, so the launcher must sign in again by
        // itself.
        backend = TestBackend.startWithSeed("\"authenticationMode\": \"Sms\"", "\"authenticationMode\": \"Password\"");
        assertEquals(MapActivity.class.getName(), loadingHandsOver().getComponent().getClassName());
    }

    /** The launcher's flow: loading, then the first screen it starts. */
    static Activity launcherFlow() throws Exception {
        return ScreenFlow.launch(loadingHandsOver());
    }

    /** Launches the launcher's loading screen and returns the screen it starts. */
    private static Intent loadingHandsOver() throws Exception {
        // getLaunchIntentForPackage yields the intent for the app's launcher activity; loading may
        // take up to 15 s to start the next screen.
        ScreenFlow.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        return ScreenFlow.nextStarted(15000);
    }

    private static Activity smsLogin() throws Exception {
        return ScreenFlow.launch(smsLoginIntent());
    }

    /** The launcher's flow to the SMS login screen: loading, onboarding and its Skip (a first run shows onboarding). */
    private static Intent smsLoginIntent() throws Exception {
        Intent next = loadingHandsOver();
        // Follows at most five screens, pressing onboarding's Skip when the slideshow comes up;
        // the loop ends early once the next intent is SMS login.
        for (int i = 0; i < 5 && !next.getComponent().getClassName().equals(SmsLoginActivity.class.getName()); i++) {
            Activity screen = ScreenFlow.launch(next);
            if (screen instanceof SlideshowActivity) screen.findViewById(R.id.slideshowSkip).performClick();
            next = ScreenFlow.nextStarted(15000);
        }
        assertEquals(SmsLoginActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Types the national number after the prefilled country code, submits it and opens the code screen. */
    static Activity codeRequestedFor(String nationalNumber) throws Exception {
        Activity login = smsLogin();
        EditText phone = login.findViewById(R.id.phoneNumberEditText);
        // Digits are appended one at a time, as typing would, so the field's formatting runs per
        // character: "9161234567" after the prefilled code must read "+7 916 123-45-67".
        for (char digit : nationalNumber.toCharArray()) phone.getText().append(digit);
        assertTrue(phone.getText().toString(), phone.getText().toString().matches("\\+7 \\d{3} \\d{3}-\\d{2}-\\d{2}"));
        login.findViewById(R.id.submitButton).performClick();
        // Submitting must start SmsVerificationActivity within 10 s.
        Intent next = ScreenFlow.nextStarted(10000);
        assertEquals(SmsVerificationActivity.class.getName(), next.getComponent().getClassName());
        return ScreenFlow.launch(next);
    }

    /** Types the code, submits it and returns the screen the app starts next (null if none within a few seconds). */
    static Intent submitCode(Activity verification, String code) throws Exception {
        ((EditText) verification.findViewById(R.id.editTextSmsCode)).setText(code);
        // Submit has to be visible and clickable for a code of this length before it is pressed; a
        // null result means nothing started within 5 s.
        View submit = verification.findViewById(R.id.submitButton);
        assertTrue("submit is enabled for a code of " + code.length() + " digits", submit.getVisibility() == View.VISIBLE && submit.isClickable());
        submit.performClick();
        return ScreenFlow.nextStarted(5000);
    }

    /** Presses the accept button of the import dialog shown last. */
    private static void acceptImportDialog(SmsVerificationActivity verification) throws Exception {
        // The first run lets the dialog fragment attach; the loop keeps the last ImportDialog in
        // the fragment list, which is the one shown last.
        ScreenFlow.run(300);
        ImportDialog dialog = null;
        for (Fragment f : verification.getSupportFragmentManager().getFragments()) if (f instanceof ImportDialog) dialog = (ImportDialog) f;
        dialog.requireView().findViewById(R.id.buttonInspectOk).performClick();
        ScreenFlow.run(300);
    }

    private static int smsReceivers() {
        // Counts registered receivers whose filter includes SMS_RETRIEVED_ACTION, so a receiver
        // left behind after destroy shows up as 1.
        int count = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(SmsRetriever.SMS_RETRIEVED_ACTION)) count++;
        }
        return count;
    }
}
