/*
 * Hosts the main message screen and ties the signed-in session to background services. On creation
 * it registers the push token with the server, starts the usage-time bookkeeping, fetches the
 * avatar URL template, hooks the update check to the storage callback and applies the saved
 * language. Lifecycle callbacks keep a usage log in preferences: onResume and onPause append
 * foreground start and end marks, onStop stamps the stop time, and the next onCreate turns the
 * last stretch into seconds and reports the total once a new day has begun. On logout it tears
 * down the chat connection and service, then opens the login or open-account screen.
 */
package com.zentaria.ichat;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_core.activites.ProxyActivity;
import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.smack.SmackConnectionListener;
import com.zentaria.dallas_core.smack.SmackListenerManager;
import com.zentaria.dallas_core.smack.SmackManager;
import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_core.util.LangUtils;
import com.zentaria.dallas_core.util.callback.CallbackManager;
import com.zentaria.dallas_core.util.callback.CallbackType;
import com.zentaria.dallas_core.util.callback.IGlobalCallback;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.storage.SPUtils;
import com.zentaria.dallas_mo.checkupdate.CheckUpdate;
import com.zentaria.dallas_mo.MoApplication;
import com.zentaria.dallas_mo.login.ILogListener;
import com.zentaria.dallas_mo.message.MessageBottomFragment;
import com.zentaria.dallas_mo.message.bean.HeadPicBean;
import com.zentaria.dallas_mo.message.service.ConnectService;
import app.config.HorizontalAnimFragment;
import push.PushManager;
import push.PushPrefs;
import push.PushTokenListener;

import java.net.URLEncoder;
import java.util.TimeZone;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends ProxyActivity implements ILogListener, PushTokenListener {
    //主要放置BottomBar的Fragment
    private MessageBottomFragment messageBottomFragment;
    private long mExitTime;
    private static final int PERMISSION_REQUEST_CODE = 0x0a;
    private CheckUpdate checkUpdate;
    private Context context;
    private boolean isActive = true;
    private boolean isLoginShow = true;//是否显示登录的布尔值
    //申请6.0权限
    private String[] mPermissions = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    private boolean isJobServiceRunning = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取regid和MFRS
        PushManager.callback = this;
        initConnectServer();
        context = getApplicationContext();
        //设置App界面的宽和高，以便兼容不同设备中App的UI
        AppUtil.setWindowWH(this);
        // Reads the stop time that loginOutTime wrote during the previous session, so the last
        // stretch can be measured, then stamps a new start time.
        loginInTime();
        GetHeadPic();
        checkUpdate = new CheckUpdate(this);
        // Registered before the storage permission check starts, so it is in place whenever a
        // CHECK_STORAGE callback executes; checkUpdate is assigned first because both this handler
        // and onPause use it.
        CallbackManager.getInstance().addCallback(CallbackType.CHECK_STORAGE, new IGlobalCallback<String>() {
            @Override
            public void executeCallback(@NonNull String args) {
                //检查更新，并下载最新的App
                checkUpdate.checkUpdate();
            }
        });
        checkStroagePermissionWithCheck();
        //设置App语言
        LangUtils.getAttachBaseContext(context, SPUtils.getInstance("setting").getInt("user_language"));
        //禁止截屏和屏幕录制
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // Waits three seconds on a separate thread before the battery optimisation check; an
        // interrupt only prints the trace, and the check still runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                AppUtil.checkIgnoreBatteryOptimizations(MainActivity.this);
            }
        }).start();
    }

    //在服务器上登记工号与推送token的对应关系
    private void initConnectServer() {
        // Runs only when both a push registration id and an employee number are stored, so it does
        // nothing until a token exists and onTokenReceived calls it again. Success, error and
        // failure are all ignored, so a failed post is not retried here.
        if(!PushPrefs.getRegId(this).isEmpty()&&!DallasPreference.getEmpNo().isEmpty()){
            LogUtils.d("MIPUSH====="+PushPrefs.getRegId(this)+"  "+PushPrefs.getMfrs(this));
            RestClient.builder()
                    .params("EmpNo", DallasPreference.getEmpNo())
                    .params("Uuid", PushPrefs.getRegId(this))//token
                    .params("CompanyName",PushPrefs.getMfrs(this))
                    .params("Func", "Message-ConnectServer")
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                        }
                    })
                    .error(new IError() {
                        @Override public void onError(int code, String msg) {
                        }
                    })
                    .failure(new IFailure() {
                        @Override public void onFailure() {
                        }
                    })
                    .build()
                    .post();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //根Fragment
    @Override
    public HorizontalAnimFragment createFirstFragment() {
        return new MessageBottomFragment();
    }

    
    @Override
    public void onLoginSuccess() {

    }

   
    @Override
    public void onLoginError(String result) {

    }

    //配合LoginHomeActivity中登录、登出的状态，切换Activity
    @Override
    public void onLogoutSuccess(boolean reLogin) {
        SmackConnectionListener.callback = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The count is read once before popping, and each popBackStackImmediate removes one entry
        // synchronously, so the loop empties the back stack.
        int count = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            fragmentManager.popBackStackImmediate();
        }
        //退出登录，进入登录界面
        SmackListenerManager.getInstance().destroy();//移除所有单聊消息的监听
        SmackManager.getInstance().logout();//退出登录信息
        EventBus.getDefault().unregister(this);//解除EventBus监听
        SmackManager.getInstance().disconnect();//断开连接
        Intent intent = new Intent(MainActivity.this, ConnectService.class);
        stopService(intent);
        // The open-account flag is cleared before leaving, so a later logout goes to the login
        // screen instead; reLogin is passed on as the REMOVE extra.
        if (!TextUtils.isEmpty(MoApplication.getGo_open_account())){
            MoApplication.setGo_open_account("");
            startActivity(new Intent(this, OpenAccountActivity.class));
        }else {
            startActivity(new Intent(this, LoginHomeActivity.class).putExtra("REMOVE",reLogin));
        }
        onBackPressed();
    }


    
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps a comma-separated log of foreground marks, where onResume appends a time ending in
        // S and onPause one ending in E, e.g. "<t1>S,<t2>E,<t3>S". loginInTime sends this log only
        // when its last mark is an E.
        if (!TextUtils.isEmpty(DallasPreference.getAppReceptionTime())){
            DallasPreference.setAppReceptionTime(DallasPreference.getAppReceptionTime()+","+DateUtil.getCurrentTime("yyyy/MM/dd HH:mm:ss")+"S");
        }else{
            DallasPreference.setAppReceptionTime(DateUtil.getCurrentTime("yyyy/MM/dd HH:mm:ss")+"S");
        }
        LogUtils.d("smack===timeLog===SystemVer==--"+DallasPreference.getAppReceptionTime());
        //打开应用后，关闭app的所有通知
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    @Override
    protected void onPause() {
        // Appends with a leading comma in every case, so if the log were empty the stored string
        // would begin with a comma.
        DallasPreference.setAppReceptionTime(DallasPreference.getAppReceptionTime()+","+DateUtil.getCurrentTime("yyyy/MM/dd HH:mm:ss")+"E");
        checkUpdate.cancelDialog();
        super.onPause();
    }

    @Override
    protected void onStop() {
        isActive = AppUtil.isAppOnForeground();
        // The stop time saved here is what the next loginInTime compares with the start of the
        // day.
        loginOutTime();

        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        LogUtils.e("smack====AtyMain====onDestroy()"+DallasPreference.getEmpNo());
        DallasPreference.setLogoutAppTime(DateUtil.currentDatetimeMS());
        // Compared by identity, so a newer MainActivity that has already taken the callback keeps
        // it.
        if (PushManager.callback == this) {
            PushManager.callback = null;
        }
        super.onDestroy();
    }

    private void loginInTime() {
        LogUtils.d("smack===timeLog===SystemVer=="+DallasPreference.getAppOnlineTimeIn());
        LogUtils.d("smack===timeLog===SystemVer=="+DallasPreference.getAppOnlineTimeOut());
        LogUtils.d("smack===timeLog===SystemVer=="+DallasPreference.getAppReceptionTime());
        // Nothing is measured while either timestamp is still 0; the new start time is still
        // recorded at the end.
        if (DallasPreference.getAppOnlineTimeIn()!=0&&DallasPreference.getAppOnlineTimeOut()!=0){
            long nowTime=System.currentTimeMillis();
            // Start of the local day in epoch ms. Adding the zone offset gives local time, and the
            // remainder modulo one day is the time since local midnight. For example, with a +8 h
            // offset (28,800,000 ms) at 10:00 local, the remainder is 36,000,000, and subtracting
            // it gives local midnight.
            long todayStartTime=nowTime-((nowTime+TimeZone.getDefault().getOffset(nowTime))%86400000L);
            // Whole seconds between the last start and stop, each truncated before subtracting;
            // for example, 1,000,000 and 4,600,000 ms give 3600.
            long curOnlineTime=DallasPreference.getAppOnlineTimeOut()/1000-DallasPreference.getAppOnlineTimeIn()/1000;
            // The last stop fell before today's midnight, so the day's total (this stretch plus
            // the stored count) is sent once. The counters are then reset, with the login count
            // set to 1 for this launch. If the total is not positive, nothing is sent and the
            // counters stay as they are.
            if (todayStartTime-DallasPreference.getAppOnlineTimeOut()>0){
                curOnlineTime+=DallasPreference.getAppOnlineTimeCount();
                if (curOnlineTime>0){
                    LogUtils.d("smack===timeLog===SystemVer=="+curOnlineTime);
                    if (!TextUtils.isEmpty(DallasPreference.getAppReceptionTime())&&DallasPreference.getAppReceptionTime().endsWith("E")){
                        // The body is "1,<stop time>,<seconds>,<login count>", with "|2," and the
                        // reception log appended only when that log ends with an E mark.
                        submitTimeLog("1,"+DateUtil.getCurrentTime(DallasPreference.getAppOnlineTimeOut())+","+Long.toString(curOnlineTime)+","+DallasPreference.getAppLoginCount()+"|2,"+DallasPreference.getAppReceptionTime());
                    }else{
                        submitTimeLog("1,"+DateUtil.getCurrentTime(DallasPreference.getAppOnlineTimeOut())+","+Long.toString(curOnlineTime)+","+DallasPreference.getAppLoginCount());
                    }
                    DallasPreference.setAppOnlineTimeCount(0);
                    DallasPreference.setAppLoginCount(1);
                    DallasPreference.setAppReceptionTime("");
                }
            }else{
                // Same day: adds a positive stretch to the running total and counts this launch as
                // one more login.
                if (curOnlineTime>0){
                    DallasPreference.setAppOnlineTimeCount(DallasPreference.getAppOnlineTimeCount()+curOnlineTime);
                }
                DallasPreference.setAppLoginCount(DallasPreference.getAppLoginCount()+1);
            }
        }
        DallasPreference.setAppOnlineTimeIn(System.currentTimeMillis());
    }
    private void loginOutTime() {
        DallasPreference.setAppOnlineTimeOut(System.currentTimeMillis());
        LogUtils.d("smack===timeLog===SystemVer=="+DallasPreference.getAppOnlineTimeOut());
    }
    /**
     * Posts the log together with the device type, OS and app version. The response is decrypted
     * only to be logged. On failure or error the log is dropped, and the caller resets the
     * counters after this call either way.
     */
    private void submitTimeLog(String logBody) {
        LogUtils.d("smack===timeLog===timeout=="+logBody);
        RestClient.builder()
                .params("EmpNo",DallasPreference.getEmpNo())
                .params("DeviceType","ANDROID")
                .params("SystemVer", AppUtil.getOSVersion())
                .params("Version", "V"+ AppUtil.getVersionName())
                .params("LogBody",logBody)
                .params("Func", "框架-TimeRecords-InsertTimeLog")
                .apiid("YOUR_TIMELOG_API_ID")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        String data = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        LogUtils.d("smack===timeLog===SystemVer=="+data);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .build()
                .post();
    }
    /**
     * Fetches the user's avatar URL with an encrypted request and stores it in preferences in
     * template form.
     */
    private void GetHeadPic() {
        WeakHashMap<String,Object> map=new WeakHashMap<>();
        map.put("Func", "一账通-Account-GetHeadPic");
        map.put("EmpNo",DallasPreference.getEmpNo());
        RestClient.builder()
                .params(map)
                .apiid("YOUR_HEADPIC_API_ID")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        String data = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        LogUtils.d("smack===GetHeadPic====="+data);
                        HeadPicBean bean= JSON.parseObject(data,HeadPicBean.class);
                        // Only an IsOK of "1" updates the stored template; a null parse or any
                        // other value leaves the previous one in place.
                        if (bean!=null&& TextUtils.equals(bean.getIsOK(),"1")){
                            //把地址中的加密工号换成占位符
                            String encodedEmpNo= URLEncoder.encode(AES256Cipher.getStrByAESForIportal(DallasPreference.getEmpNo()));
                            String headUrl=bean.getUrl();
                            // If the URL does not contain the encoded number, replace leaves it
                            // unchanged, and the full URL is stored as is.
                            String templateUrl =  headUrl.replace(encodedEmpNo,"{UserNo}");
                            DallasPreference.setHeadUrl(templateUrl);
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .build()
                .post();
    }

    @Override
    public void onTokenReceived() {
        initConnectServer();
    }
}
