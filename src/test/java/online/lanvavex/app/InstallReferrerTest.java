/*
 * Sends an install referrer broadcast and checks that the promo code carried in it lands in the
 * user settings repository and that the app then restarts at the loading screen.
 */
package online.lanvavex.app;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import online.lanvavex.app.Activities.LoadingActivity;
import online.lanvavex.app.presentation.di.Injector;

/** The install referrer broadcast keeps the promo code sign-up fills in. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Test
    public void appsFlyerReferrerKeepsItsPromoCodeAndRestartsTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The referrer extra is percent-encoded, in the form the store delivers it.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=partner%26af_sub1%3DSPRING7"));
        ScreenFlow.run(100);

        assertEquals("SPRING", Injector.getInstance().provideApplicationComponent().getUserSettingsRepository().getReferrerPromoCode());
        // The restart is seen as the next started activity, within one second.
        assertEquals(LoadingActivity.class.getName(), ScreenFlow.nextStarted(1000).getComponent().getClassName());
    }
}
