/*
 * Schedules activity.finish() on a main-thread Handler after 300,000 ms (5 x 60 x 1000) and
 * reschedules it on each onActivity call, but only while the battery broadcast reports the device
 * unplugged. The countdown starts in the constructor, onResume registers the receiver and restarts
 * it, onPause cancels it and unregisters, and shutdown only cancels.
 */
package app.qrcode.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the scanning activity after five minutes without a scan while on battery, so the
 * camera does not drain it. onActivity() restarts the countdown.
 */
public class InactivityTimer {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;
    private final BroadcastReceiver powerStatusReceiver;
    private boolean registered;
    /**
     * Starts true so the constructor's onActivity arms the countdown before any battery broadcast
     * has arrived.
     */
    private boolean onBattery = true;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        this.finishTask = new Runnable() {
            @Override
            public void run() {
                InactivityTimer.this.activity.finish();
            }
        };
        this.powerStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    // 0 means the device runs on battery.
                    onBattery = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
                    if (onBattery) {
                        onActivity();
                    } else {
                        cancel();
                    }
                }
            }
        };
        onActivity();
    }

    public synchronized void onActivity() {
        // Removing the pending finish first keeps at most one queued, so each call pushes the
        // deadline a full five minutes out.
        cancel();
        if (onBattery) {
            handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
        }
    }

    public synchronized void onPause() {
        cancel();
        // The registered flag keeps register and unregister paired, since unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        if (registered) {
            activity.unregisterReceiver(powerStatusReceiver);
            registered = false;
        }
    }

    public synchronized void onResume() {
        if (!registered) {
            activity.registerReceiver(powerStatusReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            registered = true;
        }
        onActivity();
    }

    private synchronized void cancel() {
        handler.removeCallbacks(finishTask);
    }

    public void shutdown() {
        cancel();
    }
}
