/*
 * Tests activating a voucher from the voucher screen, signed in against a freshly seeded backend.
 * The two backend tests type a code, press activate, and check both the dialog message and the
 * balance the backend then holds. The third test stays inside the app: it checks the input mask
 * and the length check that runs before any request.
 */
package online.lanvavex.app;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StandInBackend;
import online.lanvavex.app.presentation.activity.VoucherActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Activating a voucher code on the voucher screen. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

    private StandInBackend backend;
    private VoucherActivity screen;

    @Before
    public void openVoucherScreen() throws Exception {
        backend = TestBackend.start();
        AccountFlow.signedInByPhone(backend, "79161234567");
        // The screen is opened once per test, after sign-in, because the activation needs a
        // session.
        screen = AccountFlow.open(VoucherActivity.class, null);
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void validVoucherIsAcceptedAndCredited() throws Exception {
        String message = activate("250000025");
        assertTrue(message, message.contains("250.00"));
        // The seeded balance is 150.00, as the expired-code test shows, so 150.00 + 250.00 =
        // 400.00.
        assertEquals("400.00", backend.balance("u-alex"));
    }

    @Test
    public void expiredVoucherIsRefusedByBackend() throws Exception {
        String message = activate("100000019");
        assertTrue(message, message.contains("expired"));
        // A refused code leaves the balance at its seeded 150.00.
        assertEquals("150.00", backend.balance("u-alex"));
    }

    @Test
    public void typedCodeIsMaskedAndAShortOneRefusedByTheApp() throws Exception {
        EditText field = screen.findViewById(R.id.voucherEditText);
        field.setText("123456789");
        // The mask puts a dash after every three digits, so nine digits become three groups.
        assertEquals("123-456-789", field.getText().toString());
        // Four digits fall short of a full code, so pressing activate should set the field's error
        // instead of calling the backend.
        field.setText("1234");
        screen.findViewById(R.id.activateVoucherButton).performClick();
        ScreenFlow.run(300);
        assertEquals(screen.getString(R.string.voucher_code_validation_error),
                String.valueOf(((com.google.android.material.textfield.TextInputLayout) screen.findViewById(R.id.voucherInputLayout)).getError()));
    }

    /**
     * Types the code, presses activate, and returns what AccountFlow.awaitDialogMessage gives
     * back. Both backend tests then match text from the backend's reply in it.
     */
    private String activate(String code) throws Exception {
        ((EditText) screen.findViewById(R.id.voucherEditText)).setText(code);
        screen.findViewById(R.id.activateVoucherButton).performClick();
        return AccountFlow.awaitDialogMessage();
    }
}
