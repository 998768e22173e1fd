/*
 * Places and answers calls on the LinPhone core and sets a recording file on each call's params
 * through RecordFileUtils. The constructor stores the context and the instance in static fields,
 * and acceptCall and newOutgoingCall read appContext, so the constructor must run first.
 * newOutgoingCall turns a string into an address, can refuse a call to the user's own identity,
 * turns on low bandwidth when not on Wi-Fi, and decides on video from ConfigManager. It then goes
 * through inviteAddress to inviteAddressWithOptions, which builds the params and calls the core.
 */
package app.callrecord;

import android.content.Context;
import android.widget.Toast;

import com.zentaria.dallas_mo.R;

import app.log.DebugLog;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.MediaEncryption;
import org.linphone.core.ProxyConfig;
import org.linphone.mediastream.Version;

public class CallManager {
    /**
     * Set by the constructor; remains null until a CallManager is built.
     */
    public static CallManager instance;
    public static Context appContext;

    //构造函数
    public CallManager(Context context) {
        appContext = context;
        instance = this;
    }

    //接听来电
    public static boolean acceptCall(Call call) {
        if (call == null) return false; //无呼叫返回false
        CallParams params = LinPhoneManager.getCore().createCallParams(call); //创建呼叫参数
        // Any network that is not Wi-Fi, such as mobile data, makes the answered call use low
        // bandwidth.
        boolean low_bandwidth = !NetworkUtils.isWifi(LinPhoneManager.getContext().getApplicationContext()); //非WiFi时启用低带宽
        if (params != null) { //呼叫参数非空
            params.enableLowBandwidth(low_bandwidth); //应用低带宽
            // The recording path comes from the caller's remote address, which gives the file a
            // name for each peer.
            params.setRecordFile(RecordFileUtils.getRecordFile(appContext, call.getRemoteAddress()));//设置录音文件
            call.acceptWithParams(params); //使用给定参数接听呼叫
        } else { //呼叫参数为空
            // When no params can be made the call is left unanswered, and false is returned as for
            // a null call.
            DebugLog.logErrorTagged("CallManager", "[Call Manager] 无法为调用创建调用参数");
            return false;
        }
        return true;
    }

    public static CallManager getInstance() {
        return instance;
    }

    /**
     * 邀请目标
     * Core 核心
     * Address 目标
     * CallParams 呼叫参数
     */
    public void inviteAddress(Address address, boolean video, boolean lowBandwidth){
        // Plain invites never force ZRTP encryption.
        inviteAddressWithOptions(address,video,lowBandwidth,false);
    }

    public final void inviteAddressWithOptions(Address address, boolean video, boolean lowBandwidth, boolean forceZRTP){
        Core core = LinPhoneManager.getCore();
        // Passing null asks for default params for a new outgoing call instead of params based on
        // an existing call.
        CallParams params = core.createCallParams(null);
        if (params != null){ // 呼叫参数非空
            // The default video setting is read before it is overwritten, so video is on only when
            // it was both requested and enabled by default.
            boolean videoAvailable = params.videoEnabled();
            params.enableVideo(false); //默认关闭视频
            if (video && videoAvailable){ // 如果为视频且视频打开
                params.enableVideo(true); // 打开视频
            } else
                params.enableVideo(false); // 设置视频不可用
        }
        if (lowBandwidth) { //低宽带
            params.enableLowBandwidth(true); // 在呼叫参数中启用低带宽
            DebugLog.logDebugTagged("CallManager", "[Call Manager] 在调用参数中启用低带宽");
        }
        if (forceZRTP){
            params.setMediaEncryption(MediaEncryption.ZRTP);
        }
        // The recording path is derived from the callee's address and logged, so a recorded
        // outgoing call can be traced to its file.
        String recordFile = RecordFileUtils.getRecordFile(LinPhoneManager.getContext().getApplicationContext(), address);
        params.setRecordFile(recordFile);
        DebugLog.logDebugTagged("CallManager","inviteAddress: 音频文件地址"+recordFile);
        //呼叫目标地址
        core.inviteAddressWithParams(address,params);
    }

    public void newOutgoingCall(String to) {
        if(to == null) return; //无目标
        ConfigManager lpConfig = ConfigManager.getInstance(); //获取全局配置
        Core core = LinPhoneManager.getCore(); //获取Core主类
            if (core ==null) {
                DebugLog.logErrorTagged("CallManager", "newOutgoingCall: core获取异常:" + to);
                return;
            }
        // interpretUrl expands a phone number or SIP string into a full address, using the core's
        // settings.
        Address address = core.interpretUrl(to);//将目标字符串(电话号码/VOIP地址等)解释为地址
        if(address == null) { //无法解释目标
            DebugLog.logErrorTagged("CallManager", "newOutgoingCall: 无法转换为字符串地址:" + to);
            return;
        }
        // The username is replaced with the raw dialled string, whatever interpretUrl produced.
        address.setUsername(to); //设置用户名为目标字符串
        ProxyConfig defaultProxyConfig = core.getDefaultProxyConfig(); //获取默认代理配置 .ProxyConfig

        // A resource flag turns the self-call check on or off; when it is off, dialling your own
        // identity goes ahead.
        boolean forbidSelfCallEnable = appContext.getResources().getBoolean(R.bool.forbid_self_call);
        if (forbidSelfCallEnable) { //跳过拨打自己的电话
            // weakEqual compares the target with the default account's identity; a match makes the
            // method return without calling.
            if (defaultProxyConfig != null && address.weakEqual(defaultProxyConfig.getIdentityAddress())) {
                return;
            }
        }
        address.setDisplayName(null); //清空显示名称
        // 判断wifi还是省流
        boolean lowBandwidth = !NetworkUtils.isWifi(LinPhoneManager.getContext().getApplicationContext()); //非WiFi时启用低带宽
        // Without a reachable network no invite is sent and a toast is shown, but the address
        // details are still logged below.
        if (core.isNetworkReachable()) { // =true 网络可用
            if (Version.isVideoCapable()) { //判断视频性能
                // Video is requested only when both config preferences are true, for example
                // enabled but not allowed gives an audio-only call.
                boolean prefVideoEnable = lpConfig.isVideoEnabled(); //判断是否有视频
                boolean prefInitiateWithVideo = lpConfig.isVideoAllowed(); //初始视频
                inviteAddress(address, prefVideoEnable && prefInitiateWithVideo, lowBandwidth);
            } else {
                inviteAddress(address, false, lowBandwidth);
            }
        } else {
            Toast.makeText(appContext,"无法获取网络",Toast.LENGTH_SHORT).show();
            DebugLog.logErrorTagged("CallManager", "网络异常: 无法获取网络");
        }

        // The password is masked in the log, and only whether it is present is shown.
        DebugLog.logDebugTagged("CallManager", "newOutgoingCall: 拨打信息详情:\n"
                                +"账号:"+address.getUsername()
                                +"\nDisplayName:"+address.getDisplayName()
                                +"\n服务器:"+address.getDomain()
                                +"\n服务器类型:"+address.getScheme()
                                +"\n传输方式:"+address.getTransport()
                                +"\nMethodParam:"+address.getMethodParam()
                                +"\nPassword:"+(address.getPassword() == null ? "null" : "******")
                                +"\nUserData:"+address.getUserData()
                                +"\nNativePointer:"+address.getNativePointer()
                                +"\nPort:"+address.getPort()
                                +"\nSecure:"+address.getSecure());
    }
}
