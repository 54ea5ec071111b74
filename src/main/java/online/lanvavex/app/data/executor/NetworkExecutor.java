package online.lanvavex.app.data.executor;

/**
 * Runs tasks on a background thread
 * and posts runnables to the UI thread.
 */
public interface NetworkExecutor {
    /**
     * Runs the runnable on a worker thread.
     */
    void execute(Runnable runnable);
    /**
     * Runs the runnable later on the main thread.
     */
    void postOnUi( Runnable runnable);
}
