/*
 * A service that waits for a delay taken from its starting intent, then starts another package's
 * launch activity and stops itself. onStartCommand reads the Delayed and PackageName extras and
 * records the package. It then posts a Runnable on a Handler created with the service, so the
 * launch and stopSelf run later on that Handler's thread.
 */
package com.zentaria.dallas_core.util;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class killSelfService extends Service {

    public Handler handler = new Handler();
    /**
     * Static, so each start overwrites the one value shared by every instance.
     */
    public static long delayMillis = 1*1000;
    public String targetPackage;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there are no extras to read, so nothing is scheduled.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // A missing Delayed extra falls back to 1000 ms, one second.
        delayMillis = intent.getLongExtra("Delayed", 1000);
        final String requestedPackage = intent.getStringExtra("PackageName");
        targetPackage = requestedPackage;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent launchIntent = null;
                launchIntent = getPackageManager().
                        getLaunchIntentForPackage(requestedPackage);
                startActivity(launchIntent);
                stopSelf();
            }
        }, delayMillis);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the package recorded by the latest onStartCommand on the given instance, or null
     * before any start with an intent.
     */
    public static String getTargetPackage(killSelfService killSelfService) {
        return killSelfService.targetPackage;
    }
}
