/*
 * Contract for running a callback after a delay, with restart and stop.
 */
package online.lanvavex.app.data.executor;

public interface Scheduler {
    void schedule(long delay, Callback callback);

    void restart();

    void stop();

    interface Callback {
        void execute();
    }
}
