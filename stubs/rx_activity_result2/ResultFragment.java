// Stand-in for RxActivityResult (rx_activity_result2), which Maven Central does not serve: the headless fragment that starts one intent for a result and emits the result.
package rx_activity_result2;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.subjects.PublishSubject;

public class ResultFragment extends Fragment {
    private static final String ARG_INTENT = "rx_activity_result2.intent";
    private static final String ARG_KEY = "rx_activity_result2.key";
    private static final int REQUEST_CODE = 1;

    /** Pending results by key; a fragment recreated with the screen finds its subject again. */
    private static final Map<String, PublishSubject<Result<Object>>> SUBJECTS = new HashMap<>();

    static ResultFragment newInstance(Intent intent, String key, PublishSubject<Result<Object>> subject) {
        synchronized (SUBJECTS) {
            SUBJECTS.put(key, subject);
        }
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_INTENT, intent);
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = requireArguments().getParcelable(ARG_INTENT);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        PublishSubject<Result<Object>> subject;
        synchronized (SUBJECTS) {
            subject = SUBJECTS.remove(requireArguments().getString(ARG_KEY));
        }
        Object targetUI = getParentFragment() != null ? getParentFragment() : getActivity();
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (subject != null) {
            subject.onNext(new Result<>(targetUI, requestCode, resultCode, data));
            subject.onComplete();
        }
    }
}
