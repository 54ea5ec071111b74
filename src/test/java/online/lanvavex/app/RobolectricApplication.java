package online.lanvavex.app;

import com.facebook.FacebookSdk;

import java.lang.reflect.Field;

import online.lanvavex.app.slideshow.OnboardingDataManager;

/**
 * Robolectric set-up (robolectric.properties): the app as the host runs it. A device starts the manifest's content
 * providers before the application's onCreate, Facebook's init provider among them; Robolectric starts none, so this
 * does what that provider does first. A device also starts each launch in a new process, where Kotlin objects are
 * new; Robolectric keeps them for the whole run, so the onboarding slides, worked out once per process
 * (OnboardingDataManager's lazy entryData), are unset again.
 */
public class RobolectricApplication extends LanvaVexApplication {

    /** The initializer of the onboarding slides, kept from the first process, before their first use. */
    private static Object slidesInitializer;

    @Override
    public void onCreate() {
        FacebookSdk.sdkInitialize(this);
        try {
            // A Kotlin lazy property lives in a static field named after it with $delegate. The
            // lazy object keeps its initializer and its _value.
            Field delegate = OnboardingDataManager.class.getDeclaredField("entryData$delegate");
            delegate.setAccessible(true);
            Object slides = delegate.get(null);
            Field initializer = slides.getClass().getDeclaredField("initializer"), value = slides.getClass().getDeclaredField("_value");
            initializer.setAccessible(true);
            value.setAccessible(true);
            // The lazy drops its initializer once it has computed a value. The one saved before
            // the first use is put back on every start.
            if (slidesInitializer == null) slidesInitializer = initializer.get(slides);
            initializer.set(slides, slidesInitializer);
            // UNINITIALIZED_VALUE marks the lazy as not computed, so the next read runs the
            // initializer again.
            value.set(slides, kotlin.UNINITIALIZED_VALUE.INSTANCE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Comes after the reset, so the application's own start already sees fresh slides.
        super.onCreate();
    }
}
