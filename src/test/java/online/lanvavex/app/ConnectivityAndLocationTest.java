/*
 * Checks two device signals against a running test backend: connectivity broadcasts that show and
 * hide the map's offline banner, and a last known GPS fix that reaches the backend as request
 * headers and centres the map. Each test opens the map through the launcher or CarFlow after
 * signing in, then changes Robolectric's shadow connectivity or location state. The backend is
 * started before and stopped after every test, so no orders or sessions carry over between them.
 */
package online.lanvavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.android.gms.maps.StandInMapsEngine;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;
import online.lanvavex.app.Activities.MapActivity;

/** The connectivity receiver behind the map's offline banner, and the device location sent with requests. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityAndLocationTest {

    /**
     * A fresh backend for each test, created in setUp and stopped in tearDown.
     */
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
    public void connectivityBroadcastsShowAndHideTheMapsOfflineBanner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.signInByPhone(backend, "79161234567");
        // Installed before the launch, because the map screen builds its map while ScreenFlow
        // follows the started activities.
        StandInMapsEngine.installIfServicesMissing(app);
        // Starts from the launcher intent and follows each started screen until one settles, which
        // must be the map for a signed-in phone.
        Activity map = ScreenFlow.follow(ScreenFlow.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())), 15000, 5, new ArrayList<>());
        assertTrue(map instanceof MapActivity);
        View banner = map.findViewById(R.id.internet_lost_message);
        assertEquals(View.GONE, banner.getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the second half can restore the same network.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, a receiver that reads the manager sees the device as offline,
        // not only the broadcast extra.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // Lets the main looper deliver the broadcast before the banner is checked.
        ScreenFlow.run(300);
        assertEquals(View.VISIBLE, banner.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // No EXTRA_NO_CONNECTIVITY here, and the restored active network, so the receiver must
        // treat this as back online.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ScreenFlow.run(300);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void lastGpsFixGoesToTheBackendAsDeviceHeaders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the map opens, so the first signed-in request can already read the fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.7602);
        fix.setLongitude(37.6185);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MapActivity map = CarFlow.open(backend, "79161234567");

        // The headers carry the fix as plain decimal strings, e.g. 55.7602 and not a rounded or
        // scientific form.
        assertEquals("55.7602", backend.lastHeader("/profile/smstoken", "LanvaVex-DeviceLat"));
        assertEquals("37.6185", backend.lastHeader("/profile/smstoken", "LanvaVex-DeviceLon"));
        // The map's my-location button brings the fix into view at building level.
        CarFlow.click(map.getWindow().getDecorView(), R.id.button_stub_my_location);
        // Equality needs the exact target, zoom 20 and zero tilt and bearing.
        assertEquals(new CameraPosition(new LatLng(55.7602, 37.6185), 20f, 0, 0), StandInMapsEngine.lastMap().getCameraPosition());
    }
}
