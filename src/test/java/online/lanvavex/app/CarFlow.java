package online.lanvavex.app;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.StandInMapsEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import backend.StandInBackend;
import online.lanvavex.app.Activities.MapActivity;
import online.lanvavex.app.InspectCar.InspectConditionFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Test helper for the CAR jobs: the map screen reached from the launcher, and taps on its views and dialogs. */
public final class CarFlow {

    private CarFlow() {
    }

    /** Signs in by phone, launches the app from its launcher and the map screen it starts, with the cars drawn. */
    public static MapActivity open(StandInBackend backend, String phone) throws Exception {
        return openController(backend, phone).get();
    }

    /** The personal account as the map's drawer opens it on a tap on the user's name. */
    public static PersonalDataActivityLK accountFromDrawer(StandInBackend backend, String phone) throws Exception {
        MapActivity map = open(backend, phone);
        // What the toolbar's drawer toggle does, without the slide (the host draws no frames).
        map._DrawerLayout.openDrawer(Gravity.LEFT, false);
        ScreenFlow.run(500);
        click(map.getWindow().getDecorView(), R.id.info_user);
        return (PersonalDataActivityLK) ScreenFlow.launch(ScreenFlow.nextStarted(5000));
    }

    /** As open, keeping the map's controller for the lifecycle steps a test drives itself. */
    public static ActivityController<MapActivity> openController(StandInBackend backend, String phone) throws Exception {
        TestBackend.signInByPhone(backend, phone);
        StandInMapsEngine.installIfServicesMissing(RuntimeEnvironment.getApplication());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ScreenFlow.launch(launcher);
        Intent next = ScreenFlow.nextStarted(15000);
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        // The map is built from the loading screen's intent, keeping its extras.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, next).setup();
        // Waits for the first markers, so callers can tap cars at once.
        TestBackend.idleUntil(() -> StandInMapsEngine.lastMap() != null && !StandInMapsEngine.lastMap().getMarkers().isEmpty(), 15000);
        return controller;
    }

    /** Taps the car's marker on the map. */
    public static void tapCar(double lat, double lon) throws Exception {
        for (StandInMapsEngine.DrawnMarker marker : StandInMapsEngine.lastMap().getMarkers()) {
            // Exact comparison: callers must pass the very coordinates the car's marker was drawn
            // at.
            if (marker.position.latitude == lat && marker.position.longitude == lon) {
                marker.click();
                ScreenFlow.run(1000);
                return;
            }
        }
        fail("no marker at " + lat + "," + lon);
    }

    /** Books the car at the marker through its card, the agreement dialog and the private-trip choice; waits for the backend's booking. */
    public static void book(MapActivity map, StandInBackend backend, String userId, double lat, double lon) throws Exception {
        tapCar(lat, lon);
        click(map.getWindow().getDecorView(), R.id.functionalButton);
        // The agreement dialog names the branding's 900 free booking seconds in minutes.
        TextView info = dialogView(map, "confirmBook").findViewById(R.id.textViewInfo);
        assertTrue(String.valueOf(info.getText()), String.valueOf(info.getText()).contains("15 free minutes"));
        click(dialogView(map, "confirmBook"), R.id.buttonAgree);
        click(dialogView(map, "corporateTrip"), R.id.corporateTripRowTitle);
        // The booking counts once the backend's order state is Book.
        TestBackend.idleUntil(() -> "Book".equals(backend.orderState(userId)), 10000);
        // The card of the booked car follows the order at once: unlock to inspect (the any-time card: its booking block).
        TextView title = map.findViewById(R.id.functionalButton).findViewById(R.id.buttonTitleTextView);
        View card = map.findViewById(R.id.carCardViewTest);
        boolean anyTime = map.getResources().getBoolean(R.bool.is_any_time);
        TestBackend.idleUntil(() -> anyTime ? find(card, R.id.bookState) != null : "Unlock".contentEquals(title.getText()), 5000);
    }

    /** Unlocks the booked car at the marker: the inspection prompt, its open button, then the condition question is shown. */
    public static View inspect(MapActivity map, StandInBackend backend, String userId, double lat, double lon) throws Exception {
        tapCar(lat, lon);
        click(map.getWindow().getDecorView(), R.id.functionalButton);
        click(dialogView(map, "InspectCarFragment"), R.id.inspectOpen);
        TestBackend.idleUntil(() -> "Inspect".equals(backend.orderState(userId)), 10000);
        // Gives the condition dialog time to open after the state change.
        ScreenFlow.run(500);
        // One condition dialog, the one that holds the car's photos.
        int conditionDialogs = 0;
        // Counted so that a second condition dialog opened by the same state change fails the
        // test.
        for (Fragment f : map.getSupportFragmentManager().getFragments()) if (f instanceof InspectConditionFragment) conditionDialogs++;
        assertEquals(1, conditionDialogs);
        return dialogView(map, "inspectCondition");
    }

    /** Books the car, inspects it, finds it in order and picks the first rate: the rent starts (Drive). */
    public static void rent(MapActivity map, StandInBackend backend, String userId, double lat, double lon) throws Exception {
        book(map, backend, userId, lat, lon);
        click(inspect(map, backend, userId, lat, lon), R.id.buttonInspectOk);
        pickFirstRate(dialogView(map, "RateSelectDialogFragmentTag"));
        TestBackend.idleUntil(() -> "Drive".equals(backend.orderState(userId)), 10000);
        // The start of the rent closes the rate and condition dialogs.
        awaitClosed(map, "RateSelectDialogFragmentTag", "inspectCondition");
    }

    /** Waits until the dialogs under these tags are closed. */
    public static void awaitClosed(MapActivity map, String... tags) throws Exception {
        FragmentManager fragments = map.getSupportFragmentManager();
        for (String tag : tags) TestBackend.idleUntil(() -> fragments.findFragmentByTag(tag) == null, 5000);
    }

    /** Picks the first rate of the rate dialog shown under the tag (the per-minute rate starts the rent at once). */
    public static void pickFirstRate(View rates) throws Exception {
        ListView list = (ListView) find(rates, R.id.listRates);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ScreenFlow.run(500);
    }

    /** Clicks the first visible view with this id under the root (waiting up to 5 s for it to show), which must be enabled as for a user's tap. */
    public static void click(View root, int id) throws Exception {
        View view = find(root, id);
        // Polls every 100 ms for up to 5 s, letting ScreenFlow run between tries.
        for (long end = System.currentTimeMillis() + 5000; view == null && System.currentTimeMillis() < end; view = find(root, id)) ScreenFlow.run(100);
        if (view == null) fail("no visible view " + root.getResources().getResourceEntryName(id));
        // performClick ignores the enabled state, so this check stands in for what a user's tap
        // would refuse.
        assertTrue(root.getResources().getResourceEntryName(id) + " is disabled", view.isEnabled());
        view.performClick();
        ScreenFlow.run(500);
    }

    public static View find(View view, int id) {
        // A hidden view hides its whole subtree; the search goes depth-first and returns the first
        // match.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first visible view of the type under the root. */
    public static <T extends View> T findType(View view, Class<T> type) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Returns the first match depth-first, skipping hidden subtrees.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view of a shown dialog fragment. */
    public static View dialogView(MapActivity map, String tag) {
        DialogFragment fragment = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment without a dialog is treated as not shown.
        if (fragment == null || fragment.getDialog() == null) fail("dialog " + tag + " is not shown");
        return fragment.getDialog().getWindow().getDecorView();
    }

    /** The view of the dialog shown last. */
    public static View latestDialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) fail("no dialog shown");
        return dialog.getWindow().getDecorView();
    }
}
