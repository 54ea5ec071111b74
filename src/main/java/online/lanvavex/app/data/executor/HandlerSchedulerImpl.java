/*
 * Runs a callback over and over on the Handler's thread, waiting the set delay before each run.
 * schedule starts a new chain; after each callback the task posts itself again; restart resets the
 * countdown and stop cancels the chain.
 */
package online.lanvavex.app.data.executor;

import android.os.Handler;
import android.util.Log;

public class HandlerSchedulerImpl implements Scheduler {

    private long mDelay = 60 * 1000;
    private Handler mHandler;
    private Runnable mTask;

    public HandlerSchedulerImpl() {
        // Binds to the Looper of the constructing thread, so callbacks run on that thread.
        mHandler = new Handler();
    }

    @Override
    public void schedule(long delay, final Callback callback) {
        // Cancels any earlier chain first, so two chains don't run at once.
        stop();

        mDelay = delay;

        mTask = () -> {
            Log.i("lanvavex", this.getClass().getSimpleName() + " execute scheduled task");
            callback.execute();
            // Reposting after the callback measures each gap from the end of one run to the start
            // of the next.
            scheduleRepeat();
        };

        scheduleRepeat();

        Log.i("lanvavex", this.getClass().getSimpleName() + " schedule task with period: " + delay);
    }

    private void scheduleRepeat() {
        mHandler.postDelayed(mTask, mDelay);
        Log.i("lanvavex", this.getClass().getSimpleName() + " schedule repeat in " + mDelay);
    }

    @Override
    public void restart() {
        if (mTask != null) {
            mHandler.removeCallbacks(mTask);
            mHandler.postDelayed(mTask, mDelay);
            Log.i("lanvavex", this.getClass().getSimpleName() + " restart task");
        }
    }

    @Override
    public void stop() {
        if (mTask != null) {
            mHandler.removeCallbacks(mTask);
            mTask = null;
            Log.i("lanvavex", this.getClass().getSimpleName() + " stop task");
        }
    }
}
