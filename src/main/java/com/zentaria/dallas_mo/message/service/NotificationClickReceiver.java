/*
 * On any broadcast, starts one of two activities loaded by class name: the launcher one when
 * StatusHolder reports status -1, otherwise the main one.
 */
package com.zentaria.dallas_mo.message.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.StatusHolder;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent intentTo = null;
        try {
            if(StatusHolder.getInstance().getStatus() == -1){
                intentTo = new Intent(context, Class.forName("com.zentaria.ichat.LauncherActivity"));
            }else{
                intentTo = new Intent(context, Class.forName("com.zentaria.ichat.MainActivity"));
            }

            // A receiver's Context is not an Activity, and starting an activity from such a
            // context needs FLAG_ACTIVITY_NEW_TASK.
            intentTo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        context.startActivity(intentTo);

    }
    
}
