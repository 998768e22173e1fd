/*
 * Registers the device with a vendor push service chosen by the case-insensitive
 * Build.MANUFACTURER value, and stores the resulting token. registerPush handles xiaomi and vivo
 * and then creates the notification channel, while registerManufacturerPush handles huawei and
 * oppo. initHuaweiConfig overlays the configuration that the huawei path later reads client/app_id
 * from. Every successful path ends in saveToken, which writes the token and a short vendor code to
 * PushPrefs and then notifies the static callback. For huawei, oppo and vivo the token arrives on
 * a worker thread or in an SDK callback, so callers learn of it only through that callback.
 */
package push;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PushManager {

    /**
     * Manufacturers other than xiaomi and vivo register nothing here, but the notification channel
     * is still created.
     */
    public static void registerPush(Context context) {
        String MANUFACTURER = android.os.Build.MANUFACTURER;

        if (MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            registerXiaomiPush(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
        } else if (MANUFACTURER.equalsIgnoreCase("vivo")) {
            registerVivoPush(context, "YOUR_VIVO_APP_ID", "YOUR_VIVO_APP_KEY", "YOUR_VIVO_APP_SECRET");
        }
        createNotificationChannel(context);
    }

    public static void initHuaweiConfig(Context context) {
        String MANUFACTURER = android.os.Build.MANUFACTURER;
        if (MANUFACTURER.equalsIgnoreCase("huawei")) {
            // The overlay opens agconnect-services.json from the app's assets through get; an
            // IOException yields null instead of propagating.
            AGConnectServicesConfig.fromContext(context).overlayWith(new LazyInputStream(context) {
                @Override
                public InputStream get(Context context) {
                    try {
                        return context.getAssets().open("agconnect-services.json");
                    } catch (IOException e) {
                        return null;
                    }
                }
            });
        }
    }

    /**
     * Single listener slot that is assigned directly. Assigning again replaces the previous
     * listener, and null means saveToken notifies nobody.
     */
    public static PushTokenListener callback;

    public static PushTokenListener getCallback() {
        return callback;
    }

    /**
     * Registers push notifications depending on the device manufacturer.
     *
     * This function retrieves the device's manufacturer, and then based on the manufacturer,
     * registers the appropriate push notification service. For Huawei, it fetches the HMS push token.
     * For Oppo, it registers the OPPO Push Service with the appropriate app key and secret.
     *
     * @param context The application context, used to access system-level services and resources.
     */
    public static void registerManufacturerPush(Context context) {
        // Get the device manufacturer
        String MANUFACTURER = android.os.Build.MANUFACTURER;

        // Check if the manufacturer is Huawei
        if (MANUFACTURER.equalsIgnoreCase("huawei")) {
            // Huawei device detected

            // Disable auto-initialization for HMS Push
            HmsMessaging.getInstance(context).setAutoInitEnabled(false);

            // Start a new thread to fetch the push token asynchronously
            new Thread() {
                @Override
                public void run() {
                    // Runs on the new thread, so saveToken and the listener are called off the
                    // caller's thread; only ApiException is caught here.
                    try {
                        // Retrieve the app ID from the configuration file
                        String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");

                        // Retrieve the push token using HmsInstanceId
                        String pushToken = HmsInstanceId.getInstance(context).getToken(appId, "HCM");

                        // The token is logged before the emptiness check, so an empty result is
                        // still logged but never saved.
                        Log.i("HUAWEI", "get token:" + pushToken);

                        // If the token is valid, save it
                        if (!TextUtils.isEmpty(pushToken)) {
                            saveToken(context, pushToken, "HW");
                        }
                    } catch (ApiException e) {
                        // Log the error if there was an issue fetching the token
                        Log.e("HUAWEI", "get token failed, " + e);
                    }
                }
            }.start();

        } else if (MANUFACTURER.equalsIgnoreCase("oppo")) {
            // Oppo device detected

            // Register for OPPO push service
            registerOppoPush(context);
        }
    }


    /**
     * Records token as the registration id and mfrs as the vendor code (HW, OPPO, VIVO or XM from
     * the callers here), overwriting any earlier pair.
     */
    public static void saveToken(Context context, String token, String mfrs) {
        Log.i("MfrsPushApplication", "get token:" + token);

        PushPrefs.setRegId(context, token);  // Set registration ID using PushPrefs
        PushPrefs.setMfrs(context, mfrs);    // Set manufacturer

        // The listener runs only after both commit calls have written synchronously, so it can
        // read the new values from PushPrefs.
        if (getCallback() != null) {
            getCallback().onTokenReceived();
        }
    }

    /**
     * Any exception from init, register or the permission request is caught and logged, and no
     * token is saved.
     */
    public static void registerOppoPush(Context context) {
        try {
            HeytapPushManager.init(context, true);
            Log.i("MfrsPushApplication", "state support :" + HeytapPushManager.isSupportPush());
            HeytapPushManager.register(context, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", new ICallBackResultService() {
                @Override
                public void onRegister(int responseCode, String registerId) {
                    // A response code of 0 is the only case that saves registerId; other codes are
                    // just logged.
                    if (responseCode == 0) {
                        Log.i("MfrsPushApplication", "OPPO get token:" + registerId);
                        saveToken(context, registerId, "OPPO");
                    } else {
                        Log.i("MfrsPushApplication", "get token:注册失败");
                    }
                }

                // Unregister and push-time results are ignored.
                @Override
                public void onUnRegister(int responseCode) {

                }

                @Override
                public void onGetPushStatus(int responseCode, int status) {
                    if (responseCode == 0 && status == 0) {
                        Log.i("MfrsPushApplication", "Push状态正常" + "code=" + responseCode + "," + "status=" + status);
                    } else {
                        Log.i("MfrsPushApplication", "Push状态错误" + "code=" + responseCode + "," + "status=" + status);
                    }
                }

                @Override
                public void onGetNotificationStatus(int responseCode, int status) {
                    if (responseCode == 0 && status == 0) {
                        Log.i("MfrsPushApplication", "通知状态正常" + "code=" + responseCode + "," + "status=" + status);
                    } else {
                        Log.i("MfrsPushApplication", "通知状态错误" + "code=" + responseCode + "," + "status=" + status);
                    }
                }

                @Override
                public void onSetPushTime(int responseCode, String pushTime) {

                }
            });
            // The notification permission request follows register without waiting for its
            // callback.
            HeytapPushManager.requestNotificationPermission();
        } catch (Exception e) {
            Log.i("MfrsPushApplication", "vivo exception");
        }
    }

    public static void registerVivoPush(Context context, String appId, String appKey, String appSecret) {

        // The client is initialized before turnOnPush, whose listener reports a state code.
        PushClient.getInstance(context).initialize();
        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                Log.d("MfrsPushApplication", "state:" + state);
                Log.d("MfrsPushApplication", "state support :" + PushClient.getInstance(context).isSupport());
                // Only state 0 saves the id; any other state is just logged.
                if (state == 0) {
                    Log.d("MfrsPushApplication", "regID : " + PushClient.getInstance(context).getRegId());
                    saveToken(context, PushClient.getInstance(context).getRegId(), "VIVO");
                }
            }
        });
    }

    /**
     * appId and appKey reach MiPushClient only when shouldInit confirms the main process. The id
     * that gets saved is whatever the client already returns.
     */
    public static void registerXiaomiPush(Context context, String appId, String appKey) {
       if (shouldInit(context)) {
            MiPushClient.registerPush(context, appId, appKey);
        }

        // Runs even when registration was skipped, so any reg id the client already returns is
        // saved; an empty id saves nothing.
        if (!TextUtils.isEmpty(MiPushClient.getRegId(context))) {
            Log.e("MIPUSH===Regid=======", MiPushClient.getRegId(context));
            saveToken(context, MiPushClient.getRegId(context), "XM");
        }
        // Installs a logger with empty methods, which discards the SDK's log output.
        Logger.setLogger(context, new LoggerInterface() {
            @Override
            public void log(String s) {

            }

            @Override
            public void log(String s, Throwable throwable) {

            }
        });

    }

    /**
     * Returns true only when the running-process list holds an entry with this process's pid whose
     * name equals the app's main process name. A secondary process, such as one named with a
     * ':push' suffix, gets false, and so does a process missing from the list.
     */
    public static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getApplicationInfo().processName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static void createNotificationChannel(Context context){
        // Notification channels exist only from API 26 (O); on older versions nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "110043"; // 通知通道 ID
            CharSequence channelName = "消息通知"; // 通知通道的名字
            int importance = NotificationManager.IMPORTANCE_HIGH; // 设置通知的重要性
            // The channel is built with IMPORTANCE_HIGH. The id and name are fixed strings, so
            // every call targets the same channel.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }
}
