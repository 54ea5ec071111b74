package online.lanvavex.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;

import com.huawei.agconnect.remoteconfig.AGConnectConfig;

import backend.StandInBackend;
import online.lanvavex.app.DataModels.addbankcard.CardBody;
import online.lanvavex.app.presentation.activity.BankCardsActivity;
import online.lanvavex.app.presentation.di.Injector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: bank cards — the native card form with 3-D Secure, the app's card check, default and removal, Google Pay. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    private StandInBackend backend;
    private BankCardsActivity cards;
    private RecyclerView list;

    @Before
    public void openBankCards() throws Exception {
        // Google Pay switched on in the remote config, so only the device's readiness answer keeps it hidden.
        AGConnectConfig.setServerValuesForTest(Collections.singletonMap("googlePay", "true"));
        backend = TestBackend.start();
        AccountFlow.signedInByPhone(backend, "79161234567");
        cards = AccountFlow.open(BankCardsActivity.class, null);
        list = cards.findViewById(R.id.bankCardsList);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 1, 10000);
    }

    @After
    public void stop() {
        AGConnectConfig.setServerValuesForTest(Collections.<String, String>emptyMap());
        backend.stop();
    }

    @Test
    public void cardAttachedThroughNativeFormAnd3dsIsListed() throws Exception {
        AttachBankCardActivity form = openCardForm();
        fill(form, "4111 1111 1111 1111", "12/30", "123", "ALEX MORGAN");
        form.findViewById(R.id.attachBankCardButton).performClick();
        TestBackend.idleUntil(() -> form.getFragmentManager().findFragmentByTag("3ds") != null, 10000);

        // The bank page would run in the dialog's WebView, which loads nothing under Robolectric: post its form here.
        Bundle args = form.getFragmentManager().findFragmentByTag("3ds").getArguments();
        String md = args.getString("md");
        post(args.getString("acs_url"), "PaReq", args.getString("pa_req"), "MD", md, "TermUrl", backend.baseUrl() + "/payments/3ds/term");
        form.onAuthorizationCompleted(md, backend.paRes(md));
        TestBackend.idleUntil(form::isFinishing, 10000);

        shadowOf(cards).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 2, 10000);
        assertEquals(2, backend.cards("u-alex").size());
        assertTrue(backend.cards("u-alex").get(1).endsWith(" *1111"));
    }

    @Test
    public void invalidCardNumberIsRefusedBeforeAnyRequest() throws Exception {
        AttachBankCardActivity form = openCardForm();
        fill(form, "4111 1111 1111 1112", "12/30", "123", "ALEX MORGAN");
        form.findViewById(R.id.attachBankCardButton).performClick();
        ScreenFlow.run(500);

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

        AccountFlow.clickInRow(list, 1, R.id.main_card_button);
        ScreenFlow.answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
        TestBackend.idleUntil(() -> backend.cards("u-alex").get(1).endsWith("(default)") && cardNumberInRow(0).equals("5556"), 10000);

        AccountFlow.clickInRow(list, 1, R.id.remove_card_button);
        ScreenFlow.answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 1, 10000);
        assertEquals(1, backend.cards("u-alex").size());
        assertTrue(backend.cards("u-alex").get(0).endsWith(" *5556 (default)"));
    }

    @Test
    public void googlePayStaysUnavailableByDefault() throws Exception {
        ScreenFlow.run(300);
        assertTrue(cards.bankCardsPresenter.isGooglePayEnabled());
        assertEquals(android.view.View.GONE, cards.findViewById(R.id.gPayButton).getVisibility());
    }

    private AttachBankCardActivity openCardForm() throws Exception {
        cards.findViewById(R.id.addCardButton).performClick();
        Intent started = ScreenFlow.nextStarted(10000);
        assertEquals(AttachBankCardActivity.class.getName(), started.getComponent().getClassName());
        return AccountFlow.open(AttachBankCardActivity.class, started);
    }

    private String cardNumberInRow(int row) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(R.id.card_number)).getText().toString();
    }

    private static void fill(AttachBankCardActivity form, String number, String expiry, String cvv, String name) {
        ((EditText) form.findViewById(R.id.attachBankCardNumber)).setText(number);
        ((EditText) form.findViewById(R.id.attachBankCardExpiration)).setText(expiry);
        ((EditText) form.findViewById(R.id.attachBankCardCvv)).setText(cvv);
        ((EditText) form.findViewById(R.id.attachBankCardName)).setText(name);
    }

    private static void post(String url, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
