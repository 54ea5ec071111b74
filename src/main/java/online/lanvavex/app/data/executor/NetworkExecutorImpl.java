/*
 * Runs work on a cached thread pool, which reuses idle threads and creates named ones when none
 * are free. It also posts runnables to the main thread through a Handler on the main Looper.
 */
package online.lanvavex.app.data.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NetworkExecutorImpl implements NetworkExecutor {

    private ExecutorService workerExecutor;
    private Handler mUiHandler;

    public NetworkExecutorImpl() {
        workerExecutor = Executors.newCachedThreadPool(new JobThreadFactory());
        // Bound to the main Looper, so postOnUi works from any thread, pool threads included.
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void execute(Runnable runnable) {
        workerExecutor.execute(runnable);
    }

    @Override
    public void postOnUi(Runnable runnable) {
        mUiHandler.post(runnable);
    }

    private static class JobThreadFactory implements ThreadFactory {
        /**
         * Used only to number thread names, such as LanvaVexNetwork_0 and LanvaVexNetwork_1.
         */
        private int counter = 0;

        @Override
        public Thread newThread(Runnable runnable) {
            // Numbers rise by one for each thread the pool creates.
            return new Thread(runnable, "LanvaVexNetwork_" + (counter++));
        }
    }
}
