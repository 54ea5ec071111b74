package online.lanvavex.app;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.StandInBackend;
import online.lanvavex.app.DataModels.SessionData;
import online.lanvavex.app.DataModels.SmsToken;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.presentation.di.Injector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the stand-in backend from stubs/, and the app pointed at it through its tech-menu settings. */
public final class TestBackend {

    private TestBackend() {
    }

    /** A fresh stand-in backend on a free loopback port, seeded from stubs/backend/seed.json. */
    public static StandInBackend start() throws Exception {
        // Resets before the backend starts and the app is pointed at it, so nothing an earlier
        // test left in the shared process shapes this test's setup.
        freshProcess();
        // Port 0 has the system pick a free port, so tests never fight over one; baseUrl() carries
        // the chosen port.
        StandInBackend backend = StandInBackend.start(0, new File("stubs/backend/seed.json"));
        pointAppAt(backend.baseUrl());
        return backend;
    }

    /** A stand-in backend whose seed is stubs/backend/seed.json with one text replaced, the app pointed at it. */
    public static StandInBackend startWithSeed(String text, String replacement) throws Exception {
        File seed = File.createTempFile("seed", ".json");
        // The temporary file is removed when the JVM exits, not when the backend stops.
        seed.deleteOnExit();
        String json = new String(Files.readAllBytes(Paths.get(StandInBackend.DEFAULT_SEED)), StandardCharsets.UTF_8);
        // A seed text that no longer appears fails here, rather than quietly starting the
        // unchanged seed. replace() swaps every occurrence, not just the first.
        assertTrue(json.contains(text));
        Files.write(seed.toPath(), json.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        StandInBackend backend = StandInBackend.start(0, seed);
        pointAppAt(backend.baseUrl());
        return backend;
    }

    /**
     * Robolectric runs every test in one class loader, so the app's process-wide state outlives a test; this puts back
     * what a newly installed app starts with (first run, no city or region chosen).
     */
    public static void freshProcess() {
        Preferences.INSTANCE.setFirstRun(true);
        Preferences.INSTANCE.setCity("");
        Preferences.INSTANCE.setTranslationTableHash("");
        Constants.baseUrl = "";
        Constants.isUseRegionSelection = false;
    }

    /** Sets the tech-menu base URL the app reads when its config graph is built, and drops the graph built before. */
    public static void pointAppAt(String baseUrl) {
        // A device always has an ANDROID_ID (sent as a request header); Robolectric's device starts without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so the values are in place before the graph below is
        // rebuilt.
        preferences.edit().putBoolean("isTechMenuEnable", true).putString("techBASEUrl", baseUrl).commit();
        // Without this, a graph built in an earlier test would keep that test's backend URL.
        Injector.getInstance().destroyConfigComponent();
    }

    /** Runs the main looper until the condition holds (network replies are posted to it from worker threads). */
    public static void idleUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before any idling, so one that already holds returns at once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // A short sleep lets worker threads finish and post their replies before the next
            // check.
            Thread.sleep(20);
        }
    }

    /** Signs in by phone through the app's own backend client (SMS token, then the code the backend made); the app keeps the session. */
    public static SessionData signInByPhone(StandInBackend backend, String phone) throws Exception {
        RestApi restApi = Injector.getInstance().provideConfigComponent().getBackendService();
        final List<Object> replies = new ArrayList<>();
        // Replies land in order on the shared list: index 0 answers the token request, index 1 the
        // sign-in.
        restApi.requestSmsToken(phone, null, new Reply<SmsToken>(replies));
        idleUntil(() -> !replies.isEmpty(), 10000);
        // The code is read only after the token reply has arrived, because the backend makes it
        // when asked.
        restApi.smsSignIn(phone, backend.lastSmsCode(phone), new Reply<SessionData>(replies));
        idleUntil(() -> replies.size() > 1, 10000);
        // A failed call leaves an "error CODE MESSAGE" string here instead of SessionData.
        if (!(replies.get(1) instanceof SessionData)) fail("sign-in failed: " + replies.get(1));
        return (SessionData) replies.get(1);
    }

    /** The page at the URL as a browser fetches it: a GET, or a POST of the form's name/value pairs; it must answer 200. */
    public static String page(String url, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                // The form alternates name, value; an odd count throws on form[i + 1]. Only values
                // are encoded, names go as given.
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        // getResponseCode() is what sends the request; any status but 200 fails the test.
        assertEquals(200, c.getResponseCode());
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // "\A" makes the whole body one token; an empty body makes next() throw.
            return in.useDelimiter("\\A").next();
        }
    }

    /** Collects a backend reply: the data, or "error CODE MESSAGE". */
    public static final class Reply<T> implements RestApi.ResponseCallback<T> {
        private final List<Object> replies;

        public Reply(List<Object> replies) {
            this.replies = replies;
        }

        /**
         * A success with no data is stored as "ok", so it still counts toward the list size the
         * waits check.
         */
        @Override public void onSuccess(T data) { replies.add(data == null ? "ok" : data); }

        @Override public void onDataNotAvailable(int errorCode, String message) { replies.add("error " + errorCode + " " + message); }
    }
}
