package online.lanvavex.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: runs the app's screens the way Android would, following each activity the app starts. */
public final class ScreenFlow {

    private ScreenFlow() {
    }

    /** Lets the main looper and the app's worker threads run for the given time (the clock moves with it). */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity intent the app has started, waiting up to the given time for it. */
    public static Intent nextStarted(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null || System.currentTimeMillis() > end) return intent;
            run(100);
        }
    }

    /** Creates, starts and resumes the activity an intent names, as the system does for a started activity. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        run(200);
        return controller.get();
    }

    /** Recreates the screen as a rotation does (its state saved, a new instance restored from it) and returns the new instance. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T rotate(T activity) throws Exception {
        List<Activity> created = new ArrayList<>();
        Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle state) { created.add(a); }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            @Override public void onActivityDestroyed(Activity a) { }
        };
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(callbacks);
        activity.recreate();
        run(500);
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
        return (T) created.get(0);
    }

    /** Follows the started activities from the given one until none is started within quietMillis; returns the last. */
    public static Activity follow(Activity from, long quietMillis, int maxScreens, List<Activity> seen) throws Exception {
        Activity current = from;
        seen.add(current);
        for (int i = 0; i < maxScreens; i++) {
            Intent next = nextStarted(quietMillis);
            if (next == null || next.getComponent() == null) break;
            current = launch(next);
            seen.add(current);
        }
        return current;
    }

    /** The texts of the visible text views of a screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the alert dialog shown last, and returns its message. */
    public static String answerLatestAlert(int which) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = null;
        if (dialog instanceof androidx.appcompat.app.AlertDialog) button = ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        if (dialog instanceof android.app.AlertDialog) button = ((android.app.AlertDialog) dialog).getButton(which);
        if (button == null || !dialog.isShowing()) fail("no alert shown, latest: " + dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        button.performClick();
        ScreenFlow.run(500);
        return message == null ? "" : String.valueOf(message.getText());
    }
}
