package online.lanvavex.app;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/**
 * Robolectric set-up (robolectric.properties): drawables named by class, such as the framework's
 * progress_medium_material, load through the sandbox's class loader. The app's resources come from
 * the deprecated Resources constructor, which hands the system class loader to the inflater; on a
 * device that loader has the framework's classes, under Robolectric it loads copies outside the sandbox.
 */
@Implements(value = DrawableInflater.class, isInAndroidSdk = false)
public class ShadowDrawableInflater {
    /**
     * The inflater being constructed, handed in by Robolectric.
     */
    @RealObject
    private DrawableInflater realInflater;

    @Implementation
    protected void __constructor__(Resources res, ClassLoader classLoader) {
        // Runs the real constructor, but with the loader that loaded DrawableInflater inside the
        // sandbox instead of the one passed in. Drawables named by class then resolve to sandbox
        // classes.
        Shadow.invokeConstructor(DrawableInflater.class, realInflater,
                from(Resources.class, res), from(ClassLoader.class, DrawableInflater.class.getClassLoader()));
    }
}
