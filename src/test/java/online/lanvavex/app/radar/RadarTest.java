/*
 * Signs in through CarFlow to reach the map, opens the radar screen from the navigation drawer,
 * and drives it with its slider and buttons, reading the backend's radars for user u-alex. The
 * first test starts a radar with a small radius, checks that one entry ending in " searching" is
 * stored, then relaunches the same intent and stops the radar, leaving none. The second test sets
 * the radius to 0 and checks that a toast shows the refusal, that the screen stays open and that
 * nothing is stored.
 */
package online.lanvavex.app.radar;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.SeekBar;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;
import online.lanvavex.app.Activities.MapActivity;
import online.lanvavex.app.CarFlow;
import online.lanvavex.app.R;
import online.lanvavex.app.ScreenFlow;
import online.lanvavex.app.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A car radar set for an area is stored by the backend, and stopping it from the same screen removes it. */
@RunWith(RobolectricTestRunner.class)
public class RadarTest {

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void startThenStopARadar() throws Exception {
        MapActivity map = CarFlow.open(backend, "79161234567");
        Intent radar = openFromDrawer(map);

        Activity setting = ScreenFlow.launch(radar);
        // The screen is given 1000 ms of ScreenFlow time before the slider is touched.
        ScreenFlow.run(1000);
        // A small circle with no free car in it, so the radar keeps searching.
        ((SeekBar) setting.findViewById(R.id.radarDistanceSlider)).setProgress(100);
        ScreenFlow.run(500);
        setting.findViewById(R.id.radarStartSearching).performClick();
        // Success is seen as the screen finishing itself, within 10 s.
        TestBackend.idleUntil(setting::isFinishing, 10000);
        assertEquals(1, backend.radars("u-alex").size());
        assertTrue(backend.radars("u-alex").get(0).endsWith(" searching"));

        // The same intent is launched again; with a radar now searching, the screen offers the
        // stop button.
        Activity searching = ScreenFlow.launch(radar);
        ScreenFlow.run(1000);
        searching.findViewById(R.id.radarStopSearching).performClick();
        TestBackend.idleUntil(searching::isFinishing, 10000);
        assertTrue(backend.radars("u-alex").isEmpty());
    }

    @Test
    public void aRadarTheBackendRefusesKeepsTheScreenOpen() throws Exception {
        MapActivity map = CarFlow.open(backend, "79161234567");
        Activity setting = ScreenFlow.launch(openFromDrawer(map));
        ((SeekBar) setting.findViewById(R.id.radarDistanceSlider)).setProgress(0);
        ScreenFlow.run(500);
        setting.findViewById(R.id.radarStartSearching).performClick();
        // A fixed 2000 ms is used instead of a wait condition, because on refusal nothing changes
        // that could be waited for.
        ScreenFlow.run(2000);

        assertEquals("The search radius must be from 1 to 2000 m", ShadowToast.getTextOfLatestToast());
        assertFalse(setting.isFinishing());
        assertTrue(backend.radars("u-alex").isEmpty());
    }

    /** The drawer's radar item, which the branding's radar settings switch on. */
    private static Intent openFromDrawer(MapActivity map) throws Exception {
        MenuItem item = ((NavigationView) map.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.nav_car_radar);
        // The test fails here if the item is hidden, before anything is selected.
        assertTrue(item.isVisible());
        // Calls the activity's listener directly instead of tapping the drawer, then takes the
        // intent it started, waiting up to 5000 ms.
        map.onNavigationItemSelected(item);
        return ScreenFlow.nextStarted(5000);
    }
}
