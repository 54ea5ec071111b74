package online.lanvavex.app;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import backend.StandInBackend;
import online.lanvavex.app.presentation.di.Injector;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the stand-in backend from stubs/, and the app pointed at it through its tech-menu settings. */
public final class TestBackend {

    private TestBackend() {
    }

    /** A fresh stand-in backend on a free loopback port, seeded from stubs/backend/seed.json. */
    public static StandInBackend start() throws Exception {
        StandInBackend backend = StandInBackend.start(0, new File("stubs/backend/seed.json"));
        pointAppAt(backend.baseUrl());
        return backend;
    }

    /** Sets the tech-menu base URL the app reads when its config graph is built, and drops the graph built before. */
    public static void pointAppAt(String baseUrl) {
        // A device always has an ANDROID_ID (sent as a request header); Robolectric's device starts without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        preferences.edit().putBoolean("isTechMenuEnable", true).putString("techBASEUrl", baseUrl).commit();
        Injector.getInstance().destroyConfigComponent();
    }

    /** Runs the main looper until the condition holds (network replies are posted to it from worker threads). */
    public static void idleUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
