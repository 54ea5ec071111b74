package online.lanvavex.app;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test helper: the brand switches of res/values/bools.xml as another brand's build sets them, for a test run with
 * {@code @Config(shadows = BrandSwitch.class)}; the switches it doesn't set keep this build's values. The tests with
 * it share one Robolectric sandbox, where the app keeps its onboarding slides once per process
 * (OnboardingDataManager), so each of them that passes the login screen sets showSlideshow off.
 */
@Implements(Resources.class)
public class BrandSwitch extends ShadowResources {

    private static final Map<Integer, Boolean> SWITCHES = new HashMap<>();

    @RealObject private Resources real;

    /** Sets the switches (id, value, id, value, ...) for the test that calls it. */
    public static void set(Object... idsAndValues) {
        SWITCHES.clear();
        for (int i = 0; i < idsAndValues.length; i += 2) SWITCHES.put((Integer) idsAndValues[i], (Boolean) idsAndValues[i + 1]);
    }

    @Implementation
    protected boolean getBoolean(int id) {
        Boolean value = SWITCHES.get(id);
        return value != null ? value : reflector(ResourcesReflector.class, real).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
