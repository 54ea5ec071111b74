package online.lanvavex.app;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test helper: the brand switches of res/values/bools.xml as another brand's build sets them, for the test that sets
 * them (robolectric.properties shadows every test's Resources with this); the switches it doesn't set, and every
 * switch of the other tests, keep this build's values.
 */
@Implements(Resources.class)
public class BrandSwitch extends ShadowResources {

    private static final Map<Integer, Boolean> SWITCHES = new HashMap<>();
    private static Application test;

    @RealObject private Resources real;

    /** Sets the switches (id, value, id, value, ...) for the running test. */
    public static void set(Object... idsAndValues) {
        // Cleared so an earlier test's switches don't carry over.
        SWITCHES.clear();
        // Remembers this test's application; getBoolean ignores the switches once another test's
        // application is running.
        test = RuntimeEnvironment.getApplication();
        // Read in pairs; an odd count throws on the missing value.
        for (int i = 0; i < idsAndValues.length; i += 2) SWITCHES.put((Integer) idsAndValues[i], (Boolean) idsAndValues[i + 1]);
    }

    @Implementation
    protected boolean getBoolean(int id) {
        Boolean value = test == RuntimeEnvironment.getApplication() ? SWITCHES.get(id) : null;
        // The @Direct call reaches the real Resources.getBoolean past this shadow, so an unset id
        // doesn't come back here.
        return value != null ? value : reflector(ResourcesReflector.class, real).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
