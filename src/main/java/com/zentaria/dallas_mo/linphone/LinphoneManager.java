package com.zentaria.dallas_mo.linphone;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import org.linphone.core.AuthInfo;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.GlobalState;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

import com.zentaria.dallas_mo.MoApplication;

import app.common2.AppUtils;

/**
 * The SIP engine of the app: one Linphone Core, created when ConnectService starts (init), started
 * (start), with LinPhoneStateListener turning its registration and call states into LinPhoneStage
 * events. Holds the SIP account (extension) the user registers with.
 */
public class LinphoneManager {

    private static LinphoneManager instance;

    private final Context service;
    private final Core core;
    private final LinPhoneStateListener stateListener = new LinPhoneStateListener();
    private PowerManager.WakeLock proximityWakeLock;
    private boolean online;

    protected LinphoneManager(Context service) {
        this.service = service;
        this.core = Factory.instance().createCore(null, null, service);
        this.core.addListener(stateListener.getListener());
        new CallManager(service);
    }

    /** Creates the engine for the service (once). */
    public static synchronized void init(Context service) {
        if (instance == null) {
            instance = new LinphoneManager(service);
        }
    }

    /** Starts the Core (after init) and logs in the user's extension if it is not registered. */
    public static synchronized void start(Context service) {
        init(service);
        if (instance.core.getGlobalState() != GlobalState.On) {
            instance.core.start();
        }
        if (!isRegistered()) {
            loginExtension();
        }
    }

    /**
     * Registers the extension of the home setting's SipId as VoiceActivity does after a call, once the
     * network probe has set MoApplication's flag for the outer host pair (as the chat shell does when
     * the network becomes reachable). The probe resolves a host, so it runs off the main thread.
     */
    private static void loginExtension() {
        new Thread(() -> {
            MoApplication.setEnabled(AppUtils.isHostBlocked());
            new Handler(Looper.getMainLooper()).post(VoiceActivity::loginExtension);
        }).start();
    }

    public static synchronized LinphoneManager getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /** True once the service has created the engine. */
    public static boolean isServiceReady() {
        return instance != null;
    }

    public static boolean isCoreReady() {
        return instance != null && instance.core.getGlobalState() == GlobalState.On;
    }

    public static boolean isReady() {
        return isCoreReady();
    }

    public static Core getCore() {
        return instance == null ? null : instance.core;
    }

    /** The service context the engine runs in. */
    public static Context getService() {
        return instance == null ? null : instance.service;
    }

    public static Context getContext() {
        return getService();
    }

    public static AudioManager getAudioManager() {
        Context context = getService();
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** A regular (GSM) phone call is going on. */
    public static boolean getCallGsmON() {
        AudioManager audioManager = getAudioManager();
        return audioManager != null && audioManager.getMode() == AudioManager.MODE_IN_CALL;
    }

    /**
     * Registers the SIP account user/password at host:port (replacing the previous one); the
     * result arrives as LinPhoneStage ON_LINE / OFF_LINE.
     */
    public static void register(String user, String password, String hostPort, String displayName) {
        if (instance == null) {
            return;
        }
        Core core = instance.core;
        core.clearProxyConfig();
        core.clearAllAuthInfo();
        String domain = hostPort.contains(":") ? hostPort.substring(0, hostPort.lastIndexOf(':')) : hostPort;
        core.addAuthInfo(Factory.instance().createAuthInfo(user, null, password, null, null, domain));
        ProxyConfig cfg = core.createProxyConfig();
        org.linphone.core.Address identity = Factory.instance().createAddress("sip:" + user + "@" + hostPort);
        if (identity != null) {
            identity.setDisplayName(displayName);
        }
        cfg.setIdentityAddress(identity);
        cfg.setServerAddr("sip:" + hostPort);
        cfg.enableRegister(true);
        core.addProxyConfig(cfg);
        core.setDefaultProxyConfig(cfg);
    }

    public static void registerAccount(String user, String password, String hostPort, String displayName) {
        register(user, password, hostPort, displayName);
    }

    public static void login(String account, String password, String sipAddress, String displayName) {
        register(account, password, sipAddress, displayName);
    }

    public static boolean isRegistered() {
        Core core = getCore();
        ProxyConfig cfg = core == null ? null : core.getDefaultProxyConfig();
        return cfg != null && cfg.getState() == RegistrationState.Ok;
    }

    /** Unregisters and forgets the SIP account (user logged out). */
    public static void loginOut() {
        if (instance != null) {
            instance.unregister();
            instance.core.clearProxyConfig();
            instance.core.clearAllAuthInfo();
        }
    }

    /** Stops the engine (service task removed). */
    public static synchronized void release() {
        if (instance != null) {
            instance.destroy();
        }
    }

    public void unregister() {
        ProxyConfig cfg = core.getDefaultProxyConfig();
        if (cfg != null) {
            cfg.edit();
            cfg.enableRegister(false);
            cfg.done();
        }
        online = false;
    }

    /** Back online: registers the account again. */
    public void changeStatusToOnline() {
        online = true;
        ProxyConfig cfg = core.getDefaultProxyConfig();
        if (cfg != null && !cfg.registerEnabled()) {
            cfg.edit();
            cfg.enableRegister(true);
            cfg.done();
        } else {
            core.refreshRegisters();
        }
    }

    public boolean isOnline() {
        return online;
    }

    /** Turns the screen off while the phone is held to the ear during a call. */
    public void enableProximitySensing(boolean enable) {
        PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        if (enable) {
            if (proximityWakeLock == null && pm != null && pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                proximityWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "dallas:proximity");
                proximityWakeLock.acquire();
            }
        } else if (proximityWakeLock != null) {
            if (proximityWakeLock.isHeld()) {
                proximityWakeLock.release();
            }
            proximityWakeLock = null;
        }
    }

    public void destroy() {
        enableProximitySensing(false);
        core.stop();
        core.removeListener(stateListener.getListener());
        synchronized (LinphoneManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** The SIP account credentials in use, null when none. */
    public static AuthInfo getAuthInfo() {
        Core core = getCore();
        return core == null || core.getAuthInfoList().length == 0 ? null : core.getAuthInfoList()[0];
    }
}
