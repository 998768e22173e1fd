/*
 * Sets up the app process. On start it configures the core framework and API host, screen metrics
 * and language, registers receivers for language and network changes, and starts the X5 web view
 * core, speech recognition and crash reporting. It also serves database configurations to the
 * core: a lazily built per-employee message database, rebuilt by start() after login, and a second
 * database chosen by name through setUsername. A static instance reference and the login and
 * user-change flags are kept for other code to read.
 */
package com.zentaria.ichat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import androidx.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.app.IDbApplication;
import com.zentaria.dallas_core.app.IDbSingleApplication;
import com.zentaria.dallas_core.database.msgdatabase.SQLiteDBConfig;
import com.zentaria.dallas_core.util.LangUtils;
import com.zentaria.dallas_core.util.Utils;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.display.DisplayUtil;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.storage.SPUtils;
import com.zentaria.dallas_mo.MoApplication;
import com.zentaria.dallas_mo.message.service.NetworkConnectChangedReceiver;
import com.iflytek.cloud.SpeechUtility;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

import app.activity.ActivityStack;
import app.core.AppRuntime;
import app.core.UserSession;

public class MainApplication extends MoApplication implements IDbApplication, IDbSingleApplication, AppRuntime, UserSession {

    /**
     * Set in onCreate, so it is null before the application object has been created.
     */
    private static MainApplication instance2;
    private boolean isLoggedIn = false;

    /**
     * volatile so that the double-checked locking in getGlobalDbConfig publishes a fully built
     * config to other threads.
     */
    private volatile SQLiteDBConfig mMsgDBConfig;
    private SQLiteDBConfig mSingleDBConfig;
    private BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the custom changeLanguage action, the single action this receiver is registered
            // for, re-applies the stored language.
            if (intent.getAction().equals("changeLanguage")){
                LangUtils.getAttachBaseContext(context, SPUtils.getInstance("setting").getInt("user_language"));
            }
        }
    };
    private NetworkConnectChangedReceiver mNetWorkChangReceiver;
    private boolean isUserChange = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance2 = this;
        ActivityStack.getInstance().register(this);
        Dallas.init(this)
                .withApiHost("http://gateway.example/api/gateway/v2/request")
                .configure();
        //解决65535问题
        MultiDex.install(this);
        initDisplayOpinion();

        Utils.init(this);
        // -1 is taken as no saved choice and is replaced with 0 before the language is applied.
        if(SPUtils.getInstance("setting").getInt("user_language")==-1){
            SPUtils.getInstance("setting").put("user_language",0);
        }
        //设置App语言
        LangUtils.getAttachBaseContext(getContext(), SPUtils.getInstance("setting").getInt("user_language"));
        //初始化多语言的广播   动态注册广播
        IntentFilter inLanguage = new IntentFilter();
        inLanguage.addAction("changeLanguage");
        registerReceiver(languageReceiver,inLanguage);
        //初始化网络变化广播
        mNetWorkChangReceiver=new NetworkConnectChangedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetWorkChangReceiver, intentFilter);
        initX5WebView();
        //讯飞语音识别初始化
        SpeechUtility.createUtility(getContext(), "appid=" + "YOUR_IFLYTEK_APP_ID");
        initCrashReport();
        LogUtils.e("Util", "MIPUSH===******************当前手机型号为：" + Build.MANUFACTURER);
    }

    public static MainApplication getInstance2() {
        return instance2;
    }

    //腾讯Bugly
    public void initCrashReport() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getContext());
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                Map<String, String> map = new LinkedHashMap<>();

                // Crash reports carry the employee number and name only in AES-encrypted form,
                // each only when non-empty, so the map may be empty.
                if(!StringUtils.isEmpty(DallasPreference.getEmpNo())) {
                    map.put("userId", AES256Cipher.AES_Encode_Default_Key(DallasPreference.getEmpNo()));
                }
                if(!StringUtils.isEmpty(DallasPreference.getEmpName())) {
                    map.put("userName", AES256Cipher.AES_Encode_Default_Key(DallasPreference.getEmpName()));
                }

                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                try {
                    // A fixed payload. getBytes with a charset name throws a checked exception,
                    // and in that case no extra data is attached.
                    return "Extra data.".getBytes("UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }

        });

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);
    }
    private void initX5WebView(){
        //x5内核初始化
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                //x5內核初始化完成的回调，arg0==true时代表x5內核加载成功，否则为false
                Log.d("dpf", " onViewInitFinished is " + arg0);

                Log.d("QbSdk.getTbsVersion",String.valueOf(QbSdk.getTbsVersion(getApplicationContext())));
            }

            @Override
            public void onCoreInitFinished() {

            }
        };

        //x5內核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);

        QbSdk.setTbsListener(new TbsListener() {
            @Override public void onDownloadFinish(int i) {

            }

            @Override
            public void onInstallFinish(int i) {
                // Re-runs the X5 initialisation with the same callback after a core install
                // finishes.
                QbSdk.initX5Environment(getApplicationContext(), cb);
            }

            @Override public void onDownloadProgress(int i) {

            }
        });
    }

    /**
     * Copies the screen metrics into static DisplayUtil fields once at start-up;
     * onConfigurationChanged does not refresh them.
     */
    private void initDisplayOpinion() {
        //获取当前屏幕的逻辑密度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        DisplayUtil. density = dm.density;
        DisplayUtil.densityDPI = dm.densityDpi;
        DisplayUtil.screenWidthPx = dm.widthPixels;
        DisplayUtil.screenhightPx = dm.heightPixels;
        DisplayUtil.screenWidthDip = DisplayUtil.px2dip(getApplicationContext(), dm.widthPixels);
        DisplayUtil.screenHightDip = DisplayUtil.px2dip(getApplicationContext(), dm.heightPixels);
    }

    @Override
    public SQLiteDBConfig getGlobalDbConfig(){
        // The unlocked test skips locking once the config exists, and the second test under the
        // class lock stops two threads from both calling creatDb.
        if(mMsgDBConfig == null){
            LogUtils.d("======db==========1");
            synchronized(MainApplication.class) {
                LogUtils.d("======db==========2");
                if(mMsgDBConfig == null){
                    creatDb();
                }

            }
        }
        return mMsgDBConfig;
    }
    @Override
    public void creatDb(){
        LogUtils.d("======db==========3");
        SQLiteDBConfig config = new SQLiteDBConfig(Dallas.getApplicationContext());
        // The file name embeds the current employee number, e.g. E1001 gives "ichatmsg02E1001.db",
        // so each account gets its own message store.
        config.setDbName("ichatmsg02"+DallasPreference.getEmpNo()+".db");
        // Assigned only after the name is set, so readers of the volatile field never see a config
        // without its name.
        mMsgDBConfig = config;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LangUtils.getAttachBaseContext(getContext(), SPUtils.getInstance("setting").getInt("user_language"));
    }

    @Override
    public void setSingleDbConfig(String dbName) {
        LogUtils.d("======SingleDb==========1");
        LogUtils.d("======SingleDb==========2");
        creatSingleDb(dbName);
    }

    @Override
    public SQLiteDBConfig getSingleDbConfig() {
        // Null until setSingleDbConfig or setUsername has run.
        return mSingleDBConfig;
    }

    @Override
    public void creatSingleDb(String dbName) {
        // Each call replaces the previous config; nothing is cached per name.
        mSingleDBConfig = new SQLiteDBConfig(this);
        mSingleDBConfig.setDbName(dbName);
    }

    @Override
    public void setUserChange(boolean isChange) {
        isUserChange = isChange;
    }

    @Override
    public boolean isUserChange() {
        return isUserChange;
    }

    /** After login: the message database of the now logged-in employee. */
    @Override
    public void start() {
        // Unlike getGlobalDbConfig, this always rebuilds, replacing a config that was made for a
        // previous employee number.
        creatDb();
    }

    @Override
    public void setLoggedIn(boolean isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
    }

    @Override
    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    /** The database file of the account whose records are read (e.g. "ichatmsg02abc.db"). */
    @Override
    public void setUsername(String username) {
        // The passed name is used directly as the database file name.
        setSingleDbConfig(username);
    }
}
