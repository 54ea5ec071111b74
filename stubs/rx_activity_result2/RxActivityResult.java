// Stand-in for RxActivityResult (rx_activity_result2), which Maven Central does not serve: starts an intent for a result through a headless fragment of the caller and emits the result.
package rx_activity_result2;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Unlike the library, whose register installs activity lifecycle callbacks before any call,
 * register here does nothing and needs no call.
 */
public final class RxActivityResult {
    private static final String TAG_PREFIX = "rx_activity_result2:";

    private RxActivityResult() {
    }

    /** Nothing to set up: results come back through a fragment of the caller. */
    public static void register(Application application) {
    }

    public static <T extends FragmentActivity> Builder<T> on(T activity) {
        return new Builder<>(activity.getSupportFragmentManager());
    }

    public static <T extends Fragment> Builder<T> on(T fragment) {
        return new Builder<>(fragment.getChildFragmentManager());
    }

    public static final class Builder<T> {
        private final FragmentManager fragmentManager;

        private Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        /** Starts the intent now; emits its result once, then completes. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Observable<Result<T>> startIntent(Intent intent) {
            String key = UUID.randomUUID().toString();
            PublishSubject<Result<Object>> subject = PublishSubject.create();
            ResultFragment fragment = ResultFragment.newInstance(intent, key, subject);
            fragmentManager.beginTransaction().add(fragment, TAG_PREFIX + key).commitNowAllowingStateLoss();
            // The target is the caller's own activity or fragment, so it is of the caller's type.
            return (Observable) subject;
        }
    }
}
