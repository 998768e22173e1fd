/*
 * Reacts to connectivity broadcasts by posting the NetworkInfo of a connected network on the
 * default EventBus and logging what it found. Below Lollipop it looks up the Wi-Fi and mobile
 * entries by type, preferring Wi-Fi when both are connected; from Lollipop on it walks
 * getAllNetworks and posts only the first connected one. With no connected network nothing is
 * posted.
 */
package com.zentaria.dallas_mo.message.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import app.log.DebugLog;

import org.greenrobot.eventbus.EventBus;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
	
    @Override
    public void onReceive(Context context, final Intent intent) {
    	// getAllNetworks and getNetworkInfo(Network) exist only from API 21, which is why older
    	// devices use the type-based getNetworkInfo(int).
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
	        //获取ConnectivityManager对象对应的NetworkInfo对象
	        //获取WIFI连接的信息
	        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        //获取移动数据连接的信息
	        NetworkInfo dataNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        // getNetworkInfo(int) returns null for a type the device lacks, so the mobile entry is
	        // null-checked before each use.
	        if (wifiNetInfo.isConnected() && dataNetworkInfo != null && dataNetworkInfo.isConnected()) {
	        	DebugLog.logErrorDefault("smack========net===WIFI已连接,移动数据已连接");
	        	EventBus.getDefault().post(wifiNetInfo);
	        } else if (wifiNetInfo.isConnected() && (dataNetworkInfo == null || !dataNetworkInfo.isConnected())) {
	        	EventBus.getDefault().post(wifiNetInfo);
	        	DebugLog.logErrorDefault("smack========net===WIFI已连接,移动数据已断开");
	        } else if (!wifiNetInfo.isConnected() && dataNetworkInfo != null && dataNetworkInfo.isConnected()) {
	        	EventBus.getDefault().post(dataNetworkInfo);
	        	DebugLog.logErrorDefault("smack========net===WIFI已断开,移动数据已连接");
	        } else {
	        	DebugLog.logErrorDefault("smack========net===WIFI已断开,移动数据已断开");
	        	// 两个都不可用，表示无网络
	        }
    	} else {
    		try {
    			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    			if (cm == null) {
    				return;
    			}
    			Network[] networks = cm.getAllNetworks();
    			StringBuilder sb = new StringBuilder();
    			// Whichever connected network getAllNetworks lists first wins: with Wi-Fi listed
    			// before cellular and both connected, only the Wi-Fi info is posted and the loop
    			// stops.
    			for (int i = 0; i < networks.length; i++){
    				//遍历所有网络
    				NetworkInfo networkInfo = cm.getNetworkInfo(networks[i]);
    				if (networkInfo == null) {
    					continue;
    				}
    				sb.append(networkInfo.getTypeName() + " connect is " + networkInfo.isConnected());
    				if (networkInfo.isConnected()) {
    					EventBus.getDefault().post(networkInfo);
    					break;//只通知第一个已连接的网络
    				}
    			}

    			DebugLog.logErrorDefault("smack========net===" + sb.toString());
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
}
