/*
 * Drives the bank cards screen against a test backend with one seeded card for the signed-in user.
 * Adding a card goes from the cards list to the native card form, then a 3-D Secure dialog whose
 * bank pages the test fetches itself; the form's result is handed back to the list, which must
 * then show two cards. Other tests make a card default and remove another, reject a bad number
 * before any request, and check that Google Pay stays hidden. The remote config value set in setUp
 * is cleared in stop, so it does not leak into other test classes.
 */
package online.lanvavex.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.huawei.agconnect.remoteconfig.AGConnectConfig;

import backend.StandInBackend;
import ru.cloudpayments.sdk.three_ds.ThreeDsDialogFragment;
import online.lanvavex.app.DataModels.addbankcard.CardBody;
import online.lanvavex.app.presentation.activity.BankCardsActivity;
import online.lanvavex.app.presentation.di.Injector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bank cards — the native card form with 3-D Secure, the app's card check, default and removal, Google Pay. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    /**
     * Per-test backend; backend.cards(user) lists its cards as strings ending in the masked number
     * and, for the default, "(default)".
     */
    private StandInBackend backend;
    /**
     * The cards screen opened in openBankCards; each test works from it.
     */
    private BankCardsActivity cards;
    /**
     * The cards list on that screen; its adapter count is the number of cards shown.
     */
    private RecyclerView list;

    @Before
    public void openBankCards() throws Exception {
        // Google Pay switched on in the remote config, so only the device's readiness answer keeps it hidden.
        AGConnectConfig.setServerValuesForTest(Collections.singletonMap("googlePay", "true"));
        backend = TestBackend.start();
        AccountFlow.signedInByPhone(backend, "79161234567");
        cards = AccountFlow.open(BankCardsActivity.class, null);
        list = cards.findViewById(R.id.bankCardsList);
        // Every test starts from the one seeded card being listed, so counts of 2 later mean
        // exactly one card was added.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 1, 10000);
    }

    @After
    public void stop() {
        // An empty map resets the test values set in openBankCards.
        AGConnectConfig.setServerValuesForTest(Collections.<String, String>emptyMap());
        backend.stop();
    }

    @Test
    public void cardAttachedThroughNativeFormAnd3dsIsListed() throws Exception {
        AttachBankCardActivity form = openCardForm();
        fill(form, "4111 1111 1111 1111", "12/30", "123", "ALEX MORGAN");
        form.findViewById(R.id.attachBankCardButton).performClick();
        // The 3-D Secure dialog is added under the tag "3ds" once the backend asks for a bank
        // check.
        TestBackend.idleUntil(() -> form.getFragmentManager().findFragmentByTag("3ds") != null, 10000);

        // The dialog's WebView loads nothing under Robolectric: the test fetches the bank page it posts to, presses its
        // Confirm, and hands the dialog the term page that answer leads to.
        ThreeDsDialogFragment dialog = (ThreeDsDialogFragment) form.getFragmentManager().findFragmentByTag("3ds");
        WebView web = dialog.getView().findViewById(R.id.web_view_three_ds);
        Bundle args = dialog.getArguments();
        // Posts the dialog's own PaReq and MD to its ACS URL, with the term URL built from the
        // backend's base URL, just as the dialog's page would.
        String bankPage = TestBackend.page(args.getString("acs_url"), "PaReq", args.getString("pa_req"), "MD", args.getString("md"),
                "TermUrl", backend.baseUrl() + ThreeDsDialogFragment.TERM_URL_PATH);
        // Without DOTALL, each .* stops at a line break, so the form action, MD and PaRes must sit
        // on one line of the bank page.
        Matcher confirm = Pattern.compile("action=\"([^\"]+)\".*name=\"MD\" value=\"([^\"]+)\".*name=\"PaRes\" value=\"([^\"]+)\"").matcher(bankPage);
        // The page is the failure message, so a mismatch shows what the bank returned.
        assertTrue(bankPage, confirm.find());
        String termPage = TestBackend.page(confirm.group(1), "MD", confirm.group(2), "PaRes", confirm.group(3));
        // Reporting the form's action URL as finished makes the dialog evaluate its JavaScript,
        // whose callback is answered below.
        shadowOf(web).getWebViewClient().onPageFinished(web, confirm.group(1));
        // evaluateJavascript hands back a JSON-quoted string, so the term page is quoted the same
        // way.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(termPage));
        TestBackend.idleUntil(form::isFinishing, 10000);

        // Robolectric does not return results between activities by itself; the form's result code
        // and intent are passed to the cards screen by hand.
        shadowOf(cards).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 2, 10000);
        assertEquals(2, backend.cards("u-alex").size());
        // The new card is second in the backend's list and shows its last four digits.
        assertTrue(backend.cards("u-alex").get(1).endsWith(" *1111"));
    }

    @Test
    public void invalidCardNumberIsRefusedBeforeAnyRequest() throws Exception {
        AttachBankCardActivity form = openCardForm();
        // Only the last digit differs from the number above, which makes it fail the Luhn checksum
        // that 4111 1111 1111 1111 passes.
        fill(form, "4111 1111 1111 1112", "12/30", "123", "ALEX MORGAN");
        form.findViewById(R.id.attachBankCardButton).performClick();
        ScreenFlow.run(500);

        // Refused in the form itself: an error on the number field, no 3-D Secure dialog, the form
        // still open and still one card at the backend.
        assertNotNull(((EditText) form.findViewById(R.id.attachBankCardNumber)).getError());
        assertNull(form.getFragmentManager().findFragmentByTag("3ds"));
        assertFalse(form.isFinishing());
        assertEquals(1, backend.cards("u-alex").size());
    }

    @Test
    public void cardMadeDefaultThenOtherRemoved() throws Exception {
        // A second card, added as a Google Pay token is (no 3-D Secure), through the app's own client.
        Injector.getInstance().provideConfigComponent().getBackendService()
                .addBankCard(new CardBody("Google Pay", "4000056655665556", "cloudpayments")).subscribe(result -> cards.bankCardsPresenter.getCards());
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 2, 10000);

        // Row 1 is the card just added; confirming the alert makes it the default.
        AccountFlow.clickInRow(list, 1, R.id.main_card_button);
        ScreenFlow.answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
        // Waits until the backend marks it default and the list shows it in row 0, so the default
        // card is listed first.
        TestBackend.idleUntil(() -> backend.cards("u-alex").get(1).endsWith("(default)") && cardNumberInRow(0).equals("5556"), 10000);

        // After the reorder, row 1 holds the seeded card, which is the one removed.
        AccountFlow.clickInRow(list, 1, R.id.remove_card_button);
        ScreenFlow.answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 1, 10000);
        assertEquals(1, backend.cards("u-alex").size());
        assertTrue(backend.cards("u-alex").get(0).endsWith(" *5556 (default)"));
    }

    @Test
    public void googlePayIsUnavailable() throws Exception {
        // Gives the presenter time to get the device's readiness answer.
        ScreenFlow.run(300);
        assertTrue(cards.bankCardsPresenter.isGooglePayEnabled());
        assertEquals(android.view.View.GONE, cards.findViewById(R.id.gPayButton).getVisibility());
    }

    /**
     * Taps add, checks that the card form is the next started activity and opens it with that
     * intent.
     */
    private AttachBankCardActivity openCardForm() throws Exception {
        cards.findViewById(R.id.addCardButton).performClick();
        Intent started = ScreenFlow.nextStarted(10000);
        assertEquals(AttachBankCardActivity.class.getName(), started.getComponent().getClassName());
        return AccountFlow.open(AttachBankCardActivity.class, started);
    }

    /**
     * Returns the card number text of one list row, or "" when that row has no view holder yet, so
     * idleUntil can keep polling.
     */
    private String cardNumberInRow(int row) {
        // The list is never laid out on screen under Robolectric; measuring and laying it out at
        // 1080×1920 binds its visible rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(R.id.card_number)).getText().toString();
    }

    /**
     * Types the four card form fields; nothing is sent until the attach button is clicked.
     */
    private static void fill(AttachBankCardActivity form, String number, String expiry, String cvv, String name) {
        ((EditText) form.findViewById(R.id.attachBankCardNumber)).setText(number);
        ((EditText) form.findViewById(R.id.attachBankCardExpiration)).setText(expiry);
        ((EditText) form.findViewById(R.id.attachBankCardCvv)).setText(cvv);
        ((EditText) form.findViewById(R.id.attachBankCardName)).setText(name);
    }
}
