/*
 * Starts the app from its launcher intent, as a tap on its icon would, and checks which screen
 * each start condition leads to. Each test runs against a fresh local backend and may set remote
 * config values or brand switches before the launch. The config values are static, so the teardown
 * empties them for the next test. The cases are a fresh install, a brand with first-open pages, a
 * stored session, a newer app version and a region choice.
 */
package online.lanvavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.huawei.agconnect.remoteconfig.AGConnectConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.StandInBackend;
import online.lanvavex.app.Activities.FirstOpenActivity;
import online.lanvavex.app.Activities.MapActivity;
import online.lanvavex.app.location.LocationFragment;
import online.lanvavex.app.presentation.di.Injector;
import online.lanvavex.app.presentation.activity.SmsLoginActivity;
import online.lanvavex.app.slideshow.SlideshowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's start from its launcher: config, branding and session decide the first screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private StandInBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void stopBackend() {
        AGConnectConfig.setServerValuesForTest(Collections.<String, String>emptyMap());
        backend.stop();
    }

    /**
     * Resolves the manifest's launcher activity, so each start goes through the app's real entry
     * point rather than a named class.
     */
    private static Activity launchApp() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return ScreenFlow.launch(launcher);
    }

    @Test
    public void freshInstallShowsOnboardingThenTheSignInTheBrandingAsksFor() throws Exception {
        List<Activity> screens = new ArrayList<>();
        // Follows the launch screen by screen, with 15000 ms and 5 as its limits; on a fresh
        // install the last screen must be the slideshow.
        Activity last = ScreenFlow.follow(launchApp(), 15000, 5, screens);
        assertEquals(SlideshowActivity.class, last.getClass());

        last.findViewById(R.id.slideshowSkip).performClick();
        Intent next = ScreenFlow.nextStarted(5000);
        // The stand-in's branding sets the SMS authentication mode.
        assertEquals(SmsLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** vezuha without onboarding slides: the first-open pages end in Continue, which opens the sign-in. */
    @Test
    public void vezuhaFirstOpenPagesEndInContinueToTheSignIn() throws Exception {
        // Set for this test only: the vezuha brand on and its slideshow off, which must route the
        // start to the first-open pages.
        BrandSwitch.set(R.bool.vezuha, true, R.bool.showSlideshow, false);
        launchApp();
        // The launcher's screen hands over to the next one, which the test launches itself to get
        // the activity.
        Activity first = ScreenFlow.launch(ScreenFlow.nextStarted(15000));
        assertEquals(FirstOpenActivity.class, first.getClass());
        ViewPager pages = CarFlow.findType(first.findViewById(R.id.splash), ViewPager.class);
        assertEquals(4, pages.getAdapter().getCount());
        // Pages count from 0, so 3 is the last of the four, the page that holds Continue.
        pages.setCurrentItem(3);
        CarFlow.click(first.getWindow().getDecorView(), R.id.contButton);
        assertEquals(SmsLoginActivity.class.getName(), ScreenFlow.nextStarted(5000).getComponent().getClassName());
    }

    @Test
    public void storedSessionGoesStraightToTheMap() throws Exception {
        // A session stored before the launch is what sends the loading screen past the sign-in.
        TestBackend.signInByPhone(backend, "79161234567");
        launchApp();
        Intent next = ScreenFlow.nextStarted(15000);
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void newerAppVersionInConfigAsksToUpdate() throws Exception {
        // A latest version far above the installed one must raise the update dialog.
        AGConnectConfig.setServerValuesForTest(Collections.singletonMap("latestAndroidAppVersion", "9999"));
        launchApp();
        ScreenFlow.run(3000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button must start a view of a market details URI for the given package id.
        assertEquals("market://details?id=ru.maturcar.app", ScreenFlow.nextStarted(1000).getData().toString());
    }

    @Test
    public void regionChosenAtStartDecidesTheBackend() throws Exception {
        // An address other than the backend's, so picking the wrong row would point the app away
        // from the backend.
        String otherCity = "http://127.0.0.1:1";
        AGConnectConfig.setServerValuesForTest(Collections.singletonMap("locations",
                "{\"selectOnStart\":true,\"countries\":[{\"id\":\"ru\",\"name\":{\"en\":\"Russia\"},\"locations\":["
                        + "{\"id\":\"spb\",\"name\":{\"en\":\"Saint Petersburg\"},\"url\":\"" + otherCity + "\"},"
                        + "{\"id\":\"msk\",\"name\":{\"en\":\"Moscow\"},\"url\":\"" + backend.baseUrl() + "\"}]}]}"));
        // Without the tech menu, whose address would stand in for the region's.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isTechMenuEnable", false).commit();
        // Drops the config component, so the launch below gets one made after these settings.
        Injector.getInstance().destroyConfigComponent();
        FragmentActivity loading = (FragmentActivity) launchApp();
        // With selectOnStart true, the loading screen must show the region list as a fragment; 2 s
        // lets it appear.
        ScreenFlow.run(2000);
        LocationFragment list = null;
        for (androidx.fragment.app.Fragment fragment : loading.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LocationFragment) list = (LocationFragment) fragment;
        }
        RecyclerView cities = list.requireView().findViewById(R.id.recyclerRegionSelectionFragment);
        // The recycler makes no row views until it is measured and laid out, and the test host
        // draws no frames.
        cities.measure(0, 0);
        cities.layout(0, 0, 1000, 2000);
        // Rows: the country header, then its cities.
        View moscow = cities.getLayoutManager().findViewByPosition(2);
        // Position 0 is the Russia header, 1 is Saint Petersburg and 2 is Moscow, in the order of
        // the JSON.
        assertEquals("Moscow", ((android.widget.TextView) moscow.findViewById(R.id.label_city)).getText().toString());
        moscow.performClick();

        // Choosing a city stores its id, and the start goes on to onboarding.
        assertEquals("msk", Preferences.INSTANCE.getCity());
        assertEquals(SlideshowActivity.class.getName(), ScreenFlow.nextStarted(15000).getComponent().getClassName());
    }
}
