/*
 * Timer task that, when its Timer fires on the timer's thread, posts ScheduledRetryRunnable to the
 * UI thread. The adapter's context must be an Activity, or the cast throws.
 */
package app.chat.adapter2;

import android.app.Activity;

import java.util.TimerTask;

public class ScheduledRetryTask extends TimerTask {

    public final ChatMessageAdapter adapter;
    public final int position;

    public ScheduledRetryTask(ChatMessageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        ((Activity) ChatMessageAdapter.getContext(adapter)).runOnUiThread(new ScheduledRetryRunnable(this));
    }
}
