/*
 * Keeps a shared stack of open activities so callers can finish them by instance or by class.
 * removeActivity drops one without finishing it, and register attaches a lifecycle tracker to the
 * application. The single instance is built lazily under the class lock.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;

import java.util.Stack;

public class ActivityStack {
    public final Stack<Activity> activities = new Stack<>();

    public static ActivityStack instance = null;

    public static ActivityStack getInstance() {
        synchronized (ActivityStack.class) {
            if (null == instance) {
                instance = new ActivityStack();
            }
        }
        return instance;
    }
    public void pushActivity(Activity Activity) {
        activities.push(Activity);
    }

    public final void finishActivity(Activity Activity) {
        if (Activity != null && !Activity.isFinishing()) {
            Activity.finish();
            // The entry is removed only when finish() is called here; an activity that is already
            // finishing stays in the stack until removeActivity drops it.
            activities.remove(Activity);
        }
    }

    public void finishActivities(Class<? extends Activity>... Activities) {
        // Counting down from the top lets finishActivity remove the matched entry without shifting
        // the entries below it, which the loop has yet to visit.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            for (Class<? extends Activity> targetActivity : Activities) {
                if (targetActivity.getName().equals(activity.getClass().getName())) {
                    // finishActivity ignores an activity that is already finishing, so a class
                    // listed twice finishes the activity only once.
                    finishActivity(activity);
                }
            }
        }
    }

    public void register(Application application) {
        registerLifecycle(application, new ActivityLifecycleTracker());
    }

    public void registerLifecycle(Application application,ActivityLifecycleTracker activityLifecycle) {
        application.registerActivityLifecycleCallbacks(activityLifecycle);
    }

    public void removeActivity(Activity Activity) {
        activities.remove(Activity);
    }
}
