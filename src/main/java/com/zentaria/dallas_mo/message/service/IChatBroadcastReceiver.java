/*
 * Receives broadcasts and ignores them: onReceive has an empty body, so nothing is read from the
 * intent.
 */
package com.zentaria.dallas_mo.message.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IChatBroadcastReceiver extends BroadcastReceiver {
	
    @Override
    public void onReceive(Context context, final Intent intent) {
    }
    
}
