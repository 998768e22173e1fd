/*
 * Tracks the app's activities through the lifecycle callbacks and tells the LinPhone core when the
 * app goes to the background or foreground. Only activities seen in onActivityCreated are counted:
 * resume and pause move runningActivities up and down, and each change calls updateState. When the
 * count reaches zero, a BackgroundCheckTask is posted to run after a delay, and only then is the
 * core sent to the background. A resume before the delay ends cancels that task. The activities,
 * runningActivities, inBackground and pendingCheck fields hold the shared state.
 */
package app.callrecord;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.log.DebugLog;

import org.linphone.core.Core;

import java.util.ArrayList;

/**
 * 根据android java api 文档
 * Application 应用程序
 * ActivityLifecycleCallbacks 暂翻译为“跟踪用户活动状态改变”
 */
public class ActivityMonitor implements Application.ActivityLifecycleCallbacks {
    /**
     * Pause and resume are counted only for activities in this list, so activities created before
     * these callbacks were registered are never counted.
     */
    public final ArrayList<Activity> activities = new ArrayList<>();//存放活动的list
    /**
     * As the code uses it, true means the core has been put in the foreground; only
     * BackgroundCheckTask sets it back to false.
     */
    public boolean inBackground = false; // 为true时表示已进入前台模式，默认为false
    /**
     * When switching from activity A to B, A pauses first (1→0, which schedules a check) and then
     * B resumes (0→1, which cancels it), so the count briefly touches zero.
     */
    public int runningActivities = 0; // 运行中的活动数量
    /**
     * The most recently scheduled check, or null when none is pending or it was cancelled by a
     * resume.
     */
    public BackgroundCheckTask pendingCheck; // 后台检查

    //当活动被创建时
    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle bundle) {
        DebugLog.logDebugTagged("ActivityMonitor", "创建的活动:" + activity);
        if(!activities.contains(activity)){ //避免重复添加
            activities.add(activity);
        }
    }

    //当活动被销毁时
    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        DebugLog.logDebugTagged("ActivityMonitor", "onActivityDestroyed :" + activity);
        // After removal, later pause or resume calls for this activity no longer change the count.
        activities.remove(activity); //移除指定活动
    }

    //当活动暂停时
    @Override
    public synchronized void onActivityPaused(Activity activity) {
        DebugLog.logDebugTagged("ActivityMonitor", "onActivityPaused :" + activity);
        // Untracked activities are ignored here and in onActivityResumed, which keeps pause and
        // resume balanced for each tracked activity.
        if (activities.contains(activity)){
            runningActivities--;
            DebugLog.logDebugTagged("ActivityMonitor", "runningActivities=" + runningActivities);
            updateState();
        }
    }

    //当活动resume时
    @Override
    public synchronized void onActivityResumed(Activity activity) {
        DebugLog.logDebugTagged("ActivityMonitor", "活动恢复进行:" + activity);
        if (activities.contains(activity)){
            runningActivities++;
            DebugLog.logDebugTagged("ActivityMonitor", "unningActivities=" + runningActivities);
            updateState();
        }

    }

    //当活动start时
    @Override
    public void onActivityStarted(Activity activity) {
        DebugLog.logDebugTagged("ActivityMonitor", "onActivityStarted :" + activity);
        //不做其他工作
    }

    //当活动stop是
    @Override
    public void onActivityStopped(Activity activity) {
        DebugLog.logDebugTagged("ActivityMonitor", "onActivityStopped :" + activity);
        //不做其他工作
    }

    //当活动保存实例状态时
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        //什么都不做
    }
    //活动状态更新
    public void updateState(){
        //根据活动数量
        if (runningActivities == 0){ //没有当前运行的活动
            // A check is scheduled only if the core was put in the foreground; at startup the flag
            // is false, so nothing is scheduled.
            if (inBackground){ //如果当前处于前台模式
                scheduleBackgroundCheck();//安排后台检查
            }
        }else if (runningActivities > 0){ //有当前运行活动
            // enterForeground runs once per transition, not on every resume.
            if (!inBackground){//如果尚未进入前台模式
                inBackground = true;//标记为前台模式
                enterForeground();//离开后台模式
            }
            // A pending check is cancelled whenever an activity is running, so the A→B switch
            // above never reaches enterBackground.
            if (pendingCheck != null){//取消等待中的后台检查
                pendingCheck.cancel();
                pendingCheck = null;
            }
        }
    }


    /**
     * 进入后台运行或离开后台运行
     * Core 核心
     */
    //进入后台模式
    public final void enterBackground(){
        DebugLog.logDebugTagged("ActivityMonitor", "应用程序已进入后台模式");
        if (LinPhoneManager.getCore() != null){
            LinPhoneManager.getCore().enterBackground();
        }
    }

    //离开后台模式
    public final void enterForeground(){
        DebugLog.logDebugTagged("ActivityMonitor", "应用程序已经离开了背景模式");
        Core core = LinPhoneManager.getCore();
        if (core != null){
            core.enterForeground();
        }
    }

    //后台运行检查
    public void scheduleBackgroundCheck() {
        // Only the newest task can act; an older one still queued in the Handler runs but sees its
        // cancelled flag.
        if(pendingCheck != null) pendingCheck.cancel();
        pendingCheck = new BackgroundCheckTask();
        // The Handler is not kept, so a posted task is stopped through its cancelled flag rather
        // than removed; the 2000 ms delay gives the next activity time to resume.
        new Handler(Looper.getMainLooper()).postDelayed(pendingCheck, 2000);
    }

    //后台运行检查任务
    public class BackgroundCheckTask implements Runnable {
        public boolean cancelled;

        public void cancel(){
            cancelled =true;
        }
        @Override
        public void run(){
        //核心就绪且未被取消时，若已无运行中的活动则进入后台模式
            if(LinPhoneManager.isCoreReady()){
              synchronized (LinPhoneManager.getContext()) {
                  // The state is checked again when the task runs, because a resume may have
                  // happened after it was posted.
                  if (!cancelled && runningActivities == 0 && inBackground) {
                      inBackground = false;
                      enterBackground();
                  }
              }
            }
        }
    }
}
