/*
 * Places and answers calls through the Linphone core obtained from LinphoneManager. Constructing a
 * CallManager stores the context and the instance in static fields, which getInstance and the
 * static acceptCall rely on, so the constructor must run first. newOutgoingCall turns a dialled
 * string into an Address, checks for self-calls and network state, then hands off to the private
 * inviteAddress, which sets video, bandwidth, encryption and a recording file on the call params.
 * Both the answering and the calling path name the recording file through
 * FileUtils.getCallRecordingFilename.
 */
package com.zentaria.dallas_mo.linphone;

import android.content.Context;
import android.widget.Toast;

import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_mo.R;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.MediaEncryption;
import org.linphone.core.ProxyConfig;
import org.linphone.mediastream.Version;

public class CallManager {

    private static final String TAG = "CallManager";

    /**
     * Shared by acceptCall, newOutgoingCall and the network toast; it stays null until a
     * CallManager is constructed.
     */
    private static Context mContext;
    private static CallManager mCallManager = null;

    /**
     * Returns the most recently constructed instance, or null if none has been constructed.
     */
    public static CallManager getInstance() {
        return mCallManager;
    }

    /**
     * 通話管理器
     *
     * @param context
     */
    public CallManager(Context context) {
        mContext = context;
        mCallManager = this;
    }

    /**
     * 接受电话
     *
     * @param call
     */
    public static boolean acceptCall(Call call) {
        // True only when params were created and the call was accepted; a null call or null params
        // leaves it false.
        boolean acceptFlag=false;
        if (call != null) {
            Core core = LinphoneManager.getCore();
            CallParams remoteParams = core.createCallParams(call);
            // Low bandwidth is the inverse of the high-bandwidth check on the service's
            // application context.
            boolean isLowBandwidthConnection = !LinphoneUtils.isHighBandwidthConnection(LinphoneManager.getService().getApplicationContext());
            if (remoteParams != null) {
                remoteParams.enableLowBandwidth(isLowBandwidthConnection);
                // The file is named from the remote address's display name or username plus a
                // timestamp.
                remoteParams.setRecordFile(FileUtils.getCallRecordingFilename(mContext,call.getRemoteAddress()));
                call.acceptWithParams(remoteParams);
                acceptFlag=true;
            } else {
                LogUtils.e(TAG, "[Call Manager] 无法为调用创建调用参数");
            }
        }
        return acceptFlag;
    }


    /**
     * Public entry point, which passes false for forceZRTP.
     */
    public void inviteAddress(Address address, boolean isVideo, boolean isCallLowBandwidth) {
        inviteAddress(address, isVideo, isCallLowBandwidth, false);
    }

    /**
     * 创建一个新的接口来呼叫
     *
     * @param to
     */
    public void newOutgoingCall(String to) {

        if (to == null) return;
        LinphonePreferences prefs = LinphonePreferences.instance();
        Core core = LinphoneManager.getCore();
        if (core == null) {
            LogUtils.e(TAG, "newOutgoingCall: core获取异常:" + to);
            return;
        }

        Address lAddress = core.interpretUrl(to);
        if (lAddress == null) {
            LogUtils.e(TAG, "newOutgoingCall: 无法转换为字符串地址:" + to);
            return;
        }

        // Replaces the username that interpretUrl parsed with the raw dialled string.
        lAddress.setUsername(to);
        ProxyConfig lpc = core.getDefaultProxyConfig();

        // When the forbid_self_call resource flag is on, an address that weakly matches the
        // default proxy's identity returns without placing a call.
        if (mContext.getResources().getBoolean(R.bool.forbid_self_call)) {
            if (lpc != null && lAddress.weakEqual(lpc.getIdentityAddress())) {
                return;
            }
        }
        // With the display name cleared, the recording filename falls back to the username, which
        // is the dialled string.
        lAddress.setDisplayName(null);
        boolean isLowBandwidthConnection = !LinphoneUtils.isHighBandwidthConnection(LinphoneManager.getService().getApplicationContext());

        if (core.isNetworkReachable()) {
            // Video is requested only when the device supports video and both the video-enabled
            // and initiate-with-video preferences are on.
            if (Version.isVideoCapable()) {
                boolean prefVideoEnable = prefs.isVideoEnabled();
                boolean prefInitiateWithVideo = prefs.shouldInitiateVideoCall();
                inviteAddress(lAddress, prefVideoEnable && prefInitiateWithVideo, isLowBandwidthConnection);
            } else {
                inviteAddress(lAddress, false, isLowBandwidthConnection);
            }
        } else {
            Toast.makeText(mContext, "无法获取网络", Toast.LENGTH_SHORT).show();
            LogUtils.e(TAG, "网络异常: 无法获取网络");
        }
        // Runs even when the network was unreachable and no invite was sent.
        LogUtils.d(TAG, "newOutgoingCall: 拨打信息详情:"
                        + "\n账号:" + lAddress.getUsername()
                        + "\nDisplayName:" + lAddress.getDisplayName()
                        + "\n服务器:" + lAddress.getDomain()
                        + "\n服务器类型:" + lAddress.getScheme()
                        + "\n传输方式:" + lAddress.getTransport()
                        + "\nMethodParam:" + lAddress.getMethodParam()
                        + "\nUserData:" + lAddress.getUserData()
                        + "\nNativePointer:" + lAddress.getNativePointer()
                        + "\nPort:" + lAddress.getPort()
                        + "\nSecure:" + lAddress.getSecure()
        );

    }

    private void inviteAddress(Address lAddress, boolean isVideo, boolean isCallLowBandwidth, boolean forceZRTP) {

        Core core = LinphoneManager.getCore();
        CallParams params = core.createCallParams(null);

        // Every call starts with video off and an audio bandwidth limit of 40; video is enabled
        // only if requested and params reported it enabled before it was turned off.
        boolean videoAvailable = params != null && params.videoEnabled();
        if (params != null) {
            params.enableVideo(false);
            params.setAudioBandwidthLimit(40);
        }
        if (isVideo && videoAvailable) {
            params.enableVideo(true);
        } else {
            params.enableVideo(false);
        }

        // This only turns low bandwidth on; a false flag leaves the params' default unchanged.
        if (isCallLowBandwidth) {
            params.enableLowBandwidth(true);
            LogUtils.d(TAG, "[Call Manager] 在调用参数中启用低带宽");
        }

        // ZRTP is set only when forced; otherwise the params keep their default media encryption.
        if (forceZRTP) {
            params.setMediaEncryption(MediaEncryption.ZRTP);
        }

        // The recording is named after the callee address and stored in the same directory used
        // when accepting calls.
        String filePath = FileUtils.getCallRecordingFilename(LinphoneManager.getService().getApplicationContext(), lAddress);
        params.setRecordFile(filePath);
        LogUtils.d(TAG, "inviteAddress: 音频文件地址" + filePath);
        core.inviteAddressWithParams(lAddress, params);

    }


}
