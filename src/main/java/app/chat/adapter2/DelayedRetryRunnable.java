/*
 * UI-thread half of DelayedRetryTask: it asks the adapter to retry the item at the stored
 * position. Any exception is swallowed so it does not escape the posted runnable.
 */
package app.chat.adapter2;

public class DelayedRetryRunnable implements Runnable {
    public final DelayedRetryTask task;

    public DelayedRetryRunnable(DelayedRetryTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.adapter.retryAt(task.position);
        } catch (Exception ignored) {
        }
    }
}
