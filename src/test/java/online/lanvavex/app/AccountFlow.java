package online.lanvavex.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInBackend;
import online.lanvavex.app.Activities.LoadingActivity;

import static org.junit.Assert.fail;

/** Test helper for the account screens: a signed-in app that has been through its loading screen, and the screens its menus open. */
final class AccountFlow {

    private AccountFlow() {
    }

    /** Signs in by phone, then runs the launcher's loading screen until it hands over to the next screen. */
    static void signedInByPhone(StandInBackend backend, String phone) throws Exception {
        TestBackend.signInByPhone(backend, phone);
        load();
    }

    private static void load() throws Exception {
        ScreenFlow.launch(new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class));
        // A null intent means the loading screen handed over to nothing within 20 s.
        if (ScreenFlow.nextStarted(20000) == null) fail("the loading screen started nothing");
    }

    /** Starts a screen the way the map's menu and the personal account start it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // A null intent starts the screen with no extras.
        return (T) ScreenFlow.launch(intent == null ? new Intent(RuntimeEnvironment.getApplication(), type) : intent);
    }

    /** The message of the next message dialog the screen shows (progress dialogs aside). */
    static String awaitDialogMessage() throws Exception {
        // Progress dialogs are skipped because one can be the latest dialog while a request runs,
        // and its message is not the one wanted.
        TestBackend.idleUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
        }, 10000);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Lays out a list and clicks a view of one of its rows. */
    static void clickInRow(RecyclerView list, int row, int id) throws Exception {
        // RecyclerView binds no rows until it is laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // An id of 0 clicks the whole row instead of a view inside it.
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        (id == 0 ? item : item.findViewById(id)).performClick();
        ScreenFlow.run(100);
    }
}
