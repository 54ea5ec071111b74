package online.lanvavex.app;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import backend.StandInBackend;
import online.lanvavex.app.Activities.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the stand-in backend on its default port, then the app from its launcher under
 * Robolectric, printing each screen it reaches and the texts on it, until a screen waits for the user.
 * Not part of `mvn test` (its name does not end in Test); run it with -Dtest=StartTour.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTour {

    @Test
    public void tour() throws Exception {
        // Default port 18080, changed with -Dbackend.port. The seed path is relative to the
        // working directory.
        StandInBackend backend = StandInBackend.start(Integer.getInteger("backend.port", 18080), new java.io.File("stubs/backend/seed.json"));
        try {
            // Must come before the launch, so the app's first requests reach this backend.
            TestBackend.pointAppAt(backend.baseUrl());
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            System.out.println("== backend " + backend.baseUrl() + ", launcher " + launcher.getComponent().getClassName());
            List<Activity> screens = new ArrayList<>();
            // Stops after 10 started screens, or once none starts within 15 s.
            ScreenFlow.follow(ScreenFlow.launch(launcher), 15000, 10, screens);
            for (Activity screen : screens) {
                // Finished screens are still listed, marked as such.
                System.out.println("== screen " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : ""));
                for (String text : ScreenFlow.texts(screen)) System.out.println("   " + text.replace('\n', ' '));
            }
            // screens always holds at least the launcher screen, so there is always a last one.
            System.out.println("== waiting for the user on " + screens.get(screens.size() - 1).getClass().getName());
        } finally {
            // Stopped even when the tour fails, so the port is free for the next run.
            backend.stop();
        }
    }
}
