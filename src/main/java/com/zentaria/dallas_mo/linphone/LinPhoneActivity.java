/*
 * Provides a screen for signing in to a SIP account and placing calls. At start a background
 * thread resolves a host name and fills the SIP address field with one of two server addresses.
 * login validates four fields and passes them to LinPhoneManager. The result comes back as sticky
 * LinPhoneStage events over EventBus, which switch between the login panel and the online panel.
 * call starts an outgoing call through CallManager and then opens VoiceActivity.
 */
package com.zentaria.dallas_mo.linphone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zentaria.dallas_mo.MoApplication;
import com.zentaria.dallas_mo.R;

import app.toast.ToastUtils;
import app.callrecord.EventBusHelper;
import app.callrecord.LinPhoneManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LinPhoneActivity extends AppCompatActivity {
    public EditText accountEdit, passwordEdit, sipAddressEdit, aliasEdit, phoneNumberEdit;
    public LinearLayout loginLayout, onlineLayout;
    public TextView loggedInAccountText;
    public Button backButton;
    public TextView switchAccountText;
    /**
     * Read from the "mIsMeSend" extra, defaulting to true when absent, and forwarded unchanged to
     * VoiceActivity by call.
     */
    public boolean isMeSend;
    /**
     * Written by the lookup thread started in initViews and read only by the UI runnable that
     * thread posts afterwards.
     */
    public boolean useExternalServer = false;

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout.
     */
    public final void initViews() {
        String mFriendNickname=getIntent().getStringExtra("mFriendNickname");
        String mFriendUsername=getIntent().getStringExtra("mFriendUsername");
        String mMeUsername= getIntent().getStringExtra("mMeUsername");
        String mMeNickname=getIntent().getStringExtra("mMeNickname");
        isMeSend=getIntent().getBooleanExtra("mIsMeSend",true);
        backButton = findViewById(R.id.btn_back);
        accountEdit = findViewById(R.id.emp_et);
        passwordEdit = findViewById(R.id.pwd_et);
        sipAddressEdit = findViewById(R.id.address_et);
        aliasEdit = findViewById(R.id.name_et);
        phoneNumberEdit = findViewById(R.id.call_phone);
        loginLayout = findViewById(R.id.ll_view1);
        onlineLayout = findViewById(R.id.ll_view2);
        loggedInAccountText = findViewById(R.id.tv_login_account);
        switchAccountText = findViewById(R.id.tv_switch_account);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        switchAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the button label reverses the "在线" text set by the ON_LINE event, so
                // the login panel no longer shows the online label.
                Button loginButton = LinPhoneActivity.this.findViewById(R.id.button_login);
                loginButton.setText("登录");
                onlineLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
            }
        });

        // The DNS lookup runs off the main thread because Android rejects network access on the UI
        // thread, and the field update is posted back with runOnUiThread because views may only be
        // touched there. Until it finishes, the address field keeps whatever the layout supplies.
        new Thread(new Runnable() {
            @Override
            public void run() {
                useExternalServer=isOnExternalNetwork();
                runOnUiThread(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        if (useExternalServer){
                            LinPhoneActivity.this.sipAddressEdit.setText("203.0.113.10:5075");
                        }else{
                            LinPhoneActivity.this.sipAddressEdit.setText("10.157.185.132:5060");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns one textual IP per resolved address, for example two A records give a two-element
     * array, or null when the name cannot be resolved.
     */
    public String[] resolveHostAddresses(String host) {
        String[] addresses = null;
        try {
            InetAddress[] inetAddresses = InetAddress.getAllByName(host);
            if (inetAddresses != null && inetAddresses.length > 0) {
                addresses = new String[inetAddresses.length];
                for (int i = 0; i < inetAddresses.length; i++) {
                    addresses[i] = inetAddresses[i].getHostAddress();
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return addresses;
    }

    // Outside the intranet the host does not resolve to the internal address.
    public boolean isOnExternalNetwork() {
        String host = "media.intranet.example";
        String[] addresses = resolveHostAddresses(host);
        // A failed lookup counts as being on the internal network, so the internal address is
        // chosen.
        if (addresses == null) {
            return false;
        }
        return !Arrays.asList(addresses).contains("10.195.226.114");
    }


    public void call(View view) {
        String phoneNumber = phoneNumberEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(phoneNumber)) {
            String mFriendNickname= "测试用户";
            String mFriendUsername="T0000001";
            String mMeUsername="T0000001";
            String mMeNickname="测试用户";
            // The identity extras are fixed values here rather than the ones read in initViews.
            // Only isMeSend is carried over from the incoming intent.
            Intent intent = new Intent(this, VoiceActivity.class);
            intent.putExtra("mFriendNickname", mFriendNickname);
            intent.putExtra("mFriendUsername", mFriendUsername);
            intent.putExtra("mMeUsername", mMeUsername);
            intent.putExtra("mMeNickname", mMeNickname);
            intent.putExtra("mIsMeSend",isMeSend);
            // The outgoing call is started before VoiceActivity opens, so the call is already in
            // progress when that screen appears.
            CallManager.getInstance().newOutgoingCall(phoneNumber);
            startActivity(intent);
        } else {
            ToastUtils.showShort(LinPhoneActivity.this, "请输入拨打号码");
        }
    }

    public void login(View view) {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String sipAddress = sipAddressEdit.getText().toString().trim();
        String userName = aliasEdit.getText().toString().trim();

        // Fields are checked in the order account, password, SIP address, alias. Only the first
        // empty one is reported, and nothing is sent until all four are non-empty after trimming.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showShort(LinPhoneActivity.this, "请输入账号");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(LinPhoneActivity.this, "请输入密码");
            return;
        }

        if (TextUtils.isEmpty(sipAddress)) {
            ToastUtils.showShort(LinPhoneActivity.this, "请输入SIP地址");
            return;
        }

        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showShort(LinPhoneActivity.this, "请输入别名");
            return;
        }
        // The account is stored before login is attempted, so it is recorded even if registration
        // later fails.
        MoApplication.setEmpNo(account);
        // No result is returned here. Progress and outcome arrive later through
        // onLineStageListener.
        LinPhoneManager.login(account, password, sipAddress, userName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lin_phone);

        initViews();
        // Registration comes after initViews because a sticky LinPhoneStage already posted is
        // delivered right away on registration, and the handler needs the bound views.
        EventBusHelper.registerSubscriber(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering stops stage events from reaching this destroyed activity's views.
        EventBusHelper.unregisterSubscriber(this);
        super.onDestroy();
    }


    /**
     * Being sticky, this also receives the most recent stage on registration, so the panels
     * reflect a login made before the screen opened. Every stage other than these three leaves the
     * UI unchanged.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    public void onLineStageListener(LinPhoneStage state) {
        switch (state) {
            case ON_LINE:
                Button loginButton = this.findViewById(R.id.button_login);
                loginButton.setText("在线");
                loginLayout.setVisibility(View.GONE);
                onlineLayout.setVisibility(View.VISIBLE);
                // The displayed account comes from MoApplication.getEmpNo2, not from the value
                // stored by setEmpNo in login.
                loggedInAccountText.setText("您已登录账号:" + MoApplication.getEmpNo2());
                break;
            case OFF_LINE:
                Button offLoginButton = this.findViewById(R.id.button_login);
                offLoginButton.setText("登录失败");
                onlineLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                break;
            case LOGGING_IN:
                Button onLoginButton = this.findViewById(R.id.button_login);
                // Only the button label changes. Panel visibility stays as it was.
                onLoginButton.setText("连接中");
                break;
            default:
                break;
        }
    }
}
