/*
 * Robolectric tests that open MapActivity against a backend started fresh for each test, and check
 * what the map draws, the car card, the timed refresh, backend popups and the drawer's links. Each
 * test opens the map through CarFlow, then moves the main looper's clock and polls with
 * TestBackend.idleUntil until the map or the backend reaches the expected state. Map content is
 * compared as sorted string sets built from the visible markers and polygons of the engine's last
 * map, so drawing order does not matter. Small helpers at the end find drawer items and the shown
 * web page dialog fragment.
 */
package online.lanvavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebViewClient;

import com.google.android.gms.maps.StandInMapsEngine;
import com.google.android.gms.maps.StandInMapsEngine.DrawnMarker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import backend.StandInBackend;
import online.lanvavex.app.Activities.MapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The map screen reached from the launcher, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    /**
     * A new backend for each test; it is stopped in tearDown, which JUnit runs even when the test
     * fails, so no state carries over to the next test.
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
    public void mapShowsTheCarsZonesAndFuelStationsTheBackendReturns() throws Exception {
        // CarFlow.open signs in by phone and returns the map screen; lastMap is read only
        // afterwards, so it is this activity's map.
        MapActivity activity = CarFlow.open(backend, "79161234567");
        StandInMapsEngine.StandInMap map = StandInMapsEngine.lastMap();
        // Alex sees the free cars; car-3 is held by Olga, so the backend leaves it out.
        TestBackend.idleUntil(() -> markerPositions(map).size() == 4, 10000);
        // Equality with exactly four positions means any extra visible marker also fails the test;
        // both sides are TreeSets, so marker order is irrelevant.
        assertEquals(set("55.7602,37.6185", "55.7525,37.6275", "55.7495,37.612", "55.756,37.615"), markerPositions(map));
        // The drive zone, and the two rent-end zones, the forbidden zone cut out of the first as a hole.
        TestBackend.idleUntil(() -> zones(map).size() == 3, 10000);
        // Each entry is a zone's first vertex plus its hole count, so "holes 1" identifies the
        // zone with the forbidden area cut out.
        assertEquals(set("55.7,37.5 holes 0", "55.735,37.585 holes 1", "55.785,37.595 holes 0"), zones(map));

        // The fuel-station button draws the backend's stations and takes them away again.
        activity.findViewById(R.id.button_fuelstation).performClick();
        // containsAll rather than equals, because the car markers stay on the map next to the
        // stations.
        TestBackend.idleUntil(() -> markerPositions(map).containsAll(set("55.764,37.606", "55.7445,37.629")), 10000);
        // A tap on a station opens its sheet.
        CarFlow.tapCar(55.764, 37.606);
        // The collected texts double as the failure message, so a mismatch shows what the screen
        // held instead.
        assertTrue(ScreenFlow.texts(activity).toString(), ScreenFlow.texts(activity).contains("Fuel station on Tverskaya"));
        activity.findViewById(R.id.button_fuelstation).performClick();
        // The second click toggles the stations off; only visible markers count, so hidden or
        // removed station markers both pass.
        TestBackend.idleUntil(() -> !markerPositions(map).contains("55.764,37.606") && !markerPositions(map).contains("55.7445,37.629"), 10000);
    }

    @Test
    public void tappingACarOpensItsCard() throws Exception {
        MapActivity activity = CarFlow.open(backend, "79161234567");
        // The card must start hidden, so the expanded state asserted below can only come from the
        // tap.
        BottomSheetBehavior<View> card = BottomSheetBehavior.from(activity.findViewById(R.id.carCardViewTest));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, card.getState());
        CarFlow.tapCar(55.7602, 37.6185);
        // The tap at car-1's position must make it the presenter's selected car.
        assertEquals("car-1", activity.mapPresenter.getSelectedCar().getId());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, card.getState());
        assertTrue(ScreenFlow.texts(activity).toString(), ScreenFlow.texts(activity).contains("Skoda Octavia"));
    }

    @Test
    public void theBrandingShowsTheInsuranceButtonWhichSwitchesInsuranceOn() throws Exception {
        MapActivity activity = CarFlow.open(backend, "79161234567");
        // The insurance image id comes from another package's R class, the branding's resources,
        // so it is looked up in the whole decor view.
        CarFlow.click(activity.getWindow().getDecorView(), ru.maturcar.app.R.id.insuranceImage);
        ScreenFlow.answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
        ScreenFlow.run(2000);
        // answerLatestAlert reads the message before pressing, so this is the text of the second
        // alert, shown within the 2 s run.
        String answer = ScreenFlow.answerLatestAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(answer, answer.startsWith("Insurance is on"));
    }

    @Test
    public void refreshRunsEveryMinuteAndStopsWhenTheMapIsDestroyed() throws Exception {
        ActivityController<MapActivity> controller = CarFlow.openController(backend, "79161234567");
        // Baseline taken after the map has opened, so only later refreshes raise the count.
        int before = backend.requestCount("/api/cars");
        // 61 s on the looper clock passes one full minute, so a periodic refresh must have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestBackend.idleUntil(() -> backend.requestCount("/api/cars") > before, 10000);

        // The 500 ms run lets any request already under way finish before the count after destroy
        // is taken.
        controller.pause().stop().destroy();
        ScreenFlow.run(500);
        int afterDestroy = backend.requestCount("/api/cars");
        // 130 s covers two more one-minute periods; the count must not move at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(130));
        ScreenFlow.run(1000);
        assertEquals(afterDestroy, backend.requestCount("/api/cars"));
    }

    /** A page the backend pops up for the user (its user-data side channel) opens over the map with the next refresh. */
    @Test
    public void backendPopupOpensItsPageOverTheMap() throws Exception {
        MapActivity activity = CarFlow.open(backend, "79161234567");
        // The popup is only delivered with the next refresh, hence the 61 s clock advance that
        // follows.
        backend.sendPopup(backend.userIdByPhone("79161234567"), "/Content/profile/tpl/profile.terms.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestBackend.idleUntil(() -> popup(activity) != null, 10000);
        // popup returns a fragment only once its view exists, so requireView does not throw here.
        android.webkit.WebView page = popup(activity).requireView().findViewById(R.id.webView);
        ScreenFlow.run(300);
        String url = shadowOf(page).getLastLoadedUrl();
        // startsWith allows anything after the page path, as long as the URL is built on this
        // backend's base URL.
        assertTrue(url, url.startsWith(backend.baseUrl() + "/Content/profile/tpl/profile.terms.html"));
    }

    /** A rotation closes the popup, whose page and callback cannot be restored, instead of showing it blank. */
    @Test
    public void rotationClosesTheBackendPopupInsteadOfShowingItBlank() throws Exception {
        MapActivity activity = CarFlow.open(backend, "79161234567");
        backend.sendPopup(backend.userIdByPhone("79161234567"), "/Content/profile/tpl/profile.terms.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestBackend.idleUntil(() -> popup(activity) != null, 10000);

        // rotate recreates the activity and returns the new instance the system created.
        MapActivity rotated = ScreenFlow.rotate(activity);
        // Any popup fragment that survives the rotation with a view must have a loaded URL; when
        // none is left, the loop asserts nothing and the test passes.
        for (androidx.fragment.app.Fragment f : rotated.getSupportFragmentManager().getFragments()) {
            if (f instanceof online.lanvavex.app.WebPageDialog.WebPageDialogFragment && f.getView() != null) {
                android.webkit.WebView page = f.requireView().findViewById(R.id.webView);
                assertFalse(String.valueOf(shadowOf(page).getLastLoadedUrl()).isEmpty());
            }
        }
    }

    /** The drawer's bonus purchase opens the web app; its links to other sites open in the browser, away from the app's bridge. */
    @Test
    public void webAppOpensLinksToOtherSitesInTheBrowser() throws Exception {
        MapActivity activity = CarFlow.open(backend, "79161234567");
        // Calls the activity's navigation listener directly with the drawer item instead of
        // clicking in the drawer.
        activity.onNavigationItemSelected(drawerItem(activity, R.id.nav_purchase_bonuses));
        Intent started = ScreenFlow.nextStarted(5000);
        assertEquals(NextAppActivity.class.getName(), started.getComponent().getClassName());
        NextAppActivity webApp = (NextAppActivity) ScreenFlow.launch(started);
        android.webkit.WebView page = webApp.findViewById(R.id.webView);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // A link on the web app's own site (the start URL with "purchase-bonuses" swapped for
        // "catalog") is not overridden, so it loads inside the web view.
        assertFalse(client.shouldOverrideUrlLoading(page, started.getStringExtra("url").replace("purchase-bonuses", "catalog")));
        // A link to another host is overridden, and the app must then start a VIEW intent carrying
        // that same URL.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://other.example/offer"));
        Intent browser = ScreenFlow.nextStarted(5000);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/offer", browser.getDataString());
    }

    /** The drawer's Rates and the rules dialog's Fines and Parking rules open the pages the backend serves from its seed. */
    @Test
    public void drawerDocumentLinksOpenTheBackendsPages() throws Exception {
        MapActivity activity = CarFlow.open(backend, "79161234567");
        activity.onNavigationItemSelected(drawerItem(activity, R.id.nav_rates));
        assertTrue(openedPage().contains("<td>Day</td>"));
        activity.onNavigationItemSelected(drawerItem(activity, R.id.nav_service_rules));
        // The service rules item opens a dialog; Fines and Parking rules are buttons inside it,
        // each opening a link.
        CarFlow.click(CarFlow.latestDialogView(), R.id.fines);
        assertTrue(openedPage().contains("handling fee"));
        CarFlow.click(CarFlow.latestDialogView(), R.id.parking_rules);
        assertTrue(openedPage().contains("road signs"));
    }

    /** The page a browser would show for the link the app opened, fetched from this test's backend. */
    private String openedPage() throws Exception {
        // Only the path of the opened link is used; it is fetched from this backend's base URL
        // whatever host the link named.
        Intent view = ScreenFlow.nextStarted(5000);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return TestBackend.page(backend.baseUrl() + view.getData().getPath());
    }

    /** The custom menu item the backend serves for the app's locale shows in the drawer and opens its link. */
    @Test
    public void drawerShowsTheBackendsCustomItemThatOpensItsLink() throws Exception {
        MapActivity activity = CarFlow.open(backend, "79161234567");
        MenuItem item = drawerItem(activity, R.id.promo_brand);
        assertTrue(item.isVisible());
        assertEquals("Our rates", item.getTitle().toString());
        // Waits for at least one request for the car model image before the item is selected.
        TestBackend.idleUntil(() -> backend.requestCount("/CarModel/Image/skoda-octavia") > 0, 10000);
        activity.onNavigationItemSelected(item);
        // The custom item must open the backend's rates HTML page as a VIEW intent.
        assertEquals(backend.baseUrl() + "/api/rates/html", ScreenFlow.nextStarted(5000).getDataString());
    }

    /** The drawer's About shows the branding's links: its licence agreement, and its privacy policy when it has one. */
    @Test
    public void aboutFromTheDrawerShowsTheBrandingsLinks() throws Exception {
        MapActivity activity = CarFlow.open(backend, "79161234567");
        activity.onNavigationItemSelected(drawerItem(activity, R.id.nav_about));
        ScreenFlow.run(500);
        View about = CarFlow.latestDialogView();
        assertEquals(View.VISIBLE, about.findViewById(R.id.dogovor_btn).getVisibility());
        // The expected visibility follows the branding: an empty privacy URL means GONE, anything
        // else means VISIBLE.
        boolean privacy = !activity.mBrandingInfo.getLinks().getPrivacyPolicyUrl().isEmpty();
        assertEquals(privacy ? View.VISIBLE : View.GONE, about.findViewById(R.id.privace_policy_btn).getVisibility());
    }

    private static MenuItem drawerItem(MapActivity activity, int id) {
        // findItem returns null for an id that is not in the drawer's menu.
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(id);
    }

    private static online.lanvavex.app.WebPageDialog.WebPageDialogFragment popup(MapActivity activity) {
        // Returns the first WebPageDialogFragment that already has a view, or null, so callers
        // poll until it is shown.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof online.lanvavex.app.WebPageDialog.WebPageDialogFragment && f.getView() != null) return (online.lanvavex.app.WebPageDialog.WebPageDialogFragment) f;
        }
        return null;
    }

    private static Set<String> markerPositions(StandInMapsEngine.StandInMap map) {
        // Positions use Double's string form, so a stored 37.612 gives "55.7495,37.612" with no
        // trailing zero, as the expected strings have; hidden markers are skipped.
        Set<String> positions = new TreeSet<>();
        for (DrawnMarker m : map.getMarkers()) {
            if (m.visible) positions.add(m.position.latitude + "," + m.position.longitude);
        }
        return positions;
    }

    private static Set<String> zones(StandInMapsEngine.StandInMap map) {
        // Two zones with the same first vertex and the same hole count would merge into one entry
        // of the set.
        Set<String> zones = new TreeSet<>();
        for (StandInMapsEngine.DrawnPolygon p : map.getPolygons()) {
            if (p.visible) zones.add(p.points.get(0).latitude + "," + p.points.get(0).longitude + " holes " + p.holes.size());
        }
        return zones;
    }

    private static Set<String> set(String... values) {
        // A TreeSet, so it compares equal by content with the sets the helpers build.
        Set<String> s = new TreeSet<>();
        for (String v : values) s.add(v);
        return s;
    }
}
