/*
 * Runs on a Timer thread and forwards each timeout to its TimerListener.
 */
package app.timer;

import java.util.TimerTask;

/**
 * @desp 回调通知任务
 */

public class TimerCallbackTask extends TimerTask {

    public TimerListener listener = null;

    public TimerCallbackTask(TimerListener l) {
        listener = l;
    }

    @Override
    public void run() {
        // With a null listener the task does nothing when it fires.
        if (null != listener) {
            listener.onTimeout();
        }
    }
}
