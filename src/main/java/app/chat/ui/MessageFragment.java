/*
 * Builds the bottom-tab home screen and drives the startup server calls whose results configure
 * the rest of the chat client. setItems creates the tab map: messages, an optional talk tab,
 * contacts and mine. onBindView adds a full-window overlay, then posts the home-setting and
 * shield-list requests. The home-setting response writes many preferences and static fields, and
 * every outcome is passed as a flag string to startConnectService, which starts ConnectService and
 * unregisters the SIP account. After XMPP login, registration info is fetched, the vCard is
 * synced, and presence subscribe stanzas become friend-apply requests that refresh the contacts
 * badge. EventBus delivery runs between onViewCreated and onDestroyView, where LinPhoneStage
 * events open the call screen or re-register the SIP account.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.blankj.utilcode.util.ScreenUtils;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.RegisterXxtInfo;
import com.zentaria.dallas_core.bean.msgbean.NoDisturbing;
import com.zentaria.dallas_core.fragments.bottom.BottomTabBean;
import com.zentaria.dallas_core.ui.view.keyboard.KeyBoardMoreFunView;
import com.zentaria.dallas_mo.MoApplication;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.linphone.LinPhoneStage;
import com.zentaria.dallas_mo.linphone.VoiceActivity;
import com.zentaria.dallas_mo.message.bean.ChatSettingBean;
import com.zentaria.dallas_mo.message.bean.GetFriendApplyNum;
import com.zentaria.dallas_mo.message.bean.SensitiveWordsBean;
import com.zentaria.dallas_mo.message.service.ConnectService;
import com.zentaria.dallas_mo.message.MsgHomeFragment;

import app.config.HorizontalAnimFragment;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.fragments.bottom.BaseBottomFragment;
import com.zentaria.dallas_core.fragments.bottom.BottomItemBuilder;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.chat.invite.XmppManager;
import app.common.BooleanConstants;
import app.common2.AppUtils;
import app.common2.DeviceIdUtil;
import app.common2.ServiceUtil;
import app.prefs.AppPrefs;
import app.crypto.AesCipher;
import app.date.DateUtils;
import app.log.DebugLog;
import app.util.file.FileUtils2;
import app.chat.service.ChatServices;
import app.update.UpdateChecker;
import app.callrecord.LinPhoneManager;
import app.login.LoginCallback;
import app.login.LogoutHelper;
import app.crash2.ExceptionReporter;
import app.ui.dialog.ConfigurableDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the process-wide holder for the tab host: the static instance and messageHolderF both
 * point at the most recently bound fragment, and other classes reach its state through the static
 * helpers near the end.
 */
public class MessageFragment extends BaseBottomFragment implements SearchResultListener {

    /**
     * The tab beans are kept as fields because handleFriendApplyNum tests talkTab for null to find
     * where the contacts tab sits.
     */
    public BottomTabBean messageTab;
    public BottomTabBean talkTab;
    public BottomTabBean contactsTab;
    public BottomTabBean mineTab;

    /**
     * These are replaced with new fragments each time setItems runs, so they only ever refer to
     * the tabs from the latest build.
     */
    public MsgHomeFragment messageTabFragment;
    public PTalkHomeFragment talkTabFragment;
    public ContactsFragment contactsTabFragment;
    public MeFragment mineTabFragment;

    /**
     * Static listener slots; in this class only messageHolderF is assigned, in onBindView, where
     * it is set to this fragment.
     */
    public static SearchResultListener messageHolderA, messageHolderB, messageHolderC, messageHolderD, messageHolderE, messageHolderF;

    /**
     * Set in onAttach only when the host activity implements LoginCallback; it stays null
     * otherwise, and that null is what reaches LogoutHelper.logout through getHostActivity.
     */
    public LoginCallback hostActivity = null;
    /** Mask over the screen while ContactsFragment's group guide popup is shown (GONE otherwise). */
    private View backgroundView;

    /**
     * Set by getInstance on first use, and overwritten in onBindView, so it ends up as the
     * fragment that was bound most recently, whichever way that fragment was created.
     */
    public static MessageFragment instance = null;

    /**
     * Starts as "0" and is replaced by the IsLoginOut value from the first row of the home-setting
     * response; it is read back through getIsLoginOut2.
     */
    public String isLoginOut = "0";

    public String loginOutDesc;

    /**
     * Counts SIP re-register attempts for OFF_LINE and Cleared events. From 0 the first event
     * registers and moves it to 1, the second registers and moves it to 2, and the third only
     * resets it to 0, so every third event is skipped.
     */
    public int offlineRetryCount = 0;

    /**
     * The framework needs a public no-argument constructor to re-create the fragment after a
     * configuration change or process restore.
     */
    public MessageFragment() {
    }

    /**
     * Synchronized so that concurrent first calls create only one fragment. Later binding of
     * another instance replaces what this returns.
     */
    public static synchronized MessageFragment getInstance() {
        if (null == instance) {
            instance = new MessageFragment();
        }
        return instance;
    }
    @Override public void onXmppLoginFailed(String errorCode) {

    }

    @Override public int setIndexFragment() {
        return 0;
    }

    @Override public int setClickColor() {
        return getResources().getColor(R.color.black);
    }

    /**
     * The map keeps insertion order, so tabs appear as messages, talk (if present), contacts,
     * mine. The talk tab depends on AppPrefs.isPtalk() at the moment of this call. The value
     * written later by the home-setting response only affects builds that run after it.
     */
    @Override public LinkedHashMap<BottomTabBean, DallasFragment> setItems(BottomItemBuilder builder) {
        LinkedHashMap<BottomTabBean, DallasFragment> bottomTabs = new LinkedHashMap<>();
        messageTab = new BottomTabBean();
        messageTab.setMenuName(getResources().getString(R.string.other_chats));
        messageTab.setCheckIcon(getResourceUri(R.drawable.message_icon_selected));
        messageTab.setIcon(getResourceUri(R.drawable.message_icon_default));
        messageTab.setCheckIconId(R.drawable.message_icon_selected);
        messageTab.setIconId(R.drawable.message_icon_default);
        messageTabFragment = new MsgHomeFragment();
        bottomTabs.put(messageTab, messageTabFragment);

        // When this is false, talkTab and talkTabFragment keep their previous values, which is
        // null unless an earlier build created them.
        if (AppPrefs.isPtalk()){
            talkTab = new BottomTabBean();
            talkTab.setMenuName(getResources().getString(R.string.home_p_talk));
            talkTab.setCheckIcon(getResourceUri(R.drawable.p_talk_icon_selected));
            talkTab.setIcon(getResourceUri(R.drawable.p_talk_icon_default));
            talkTab.setCheckIconId(R.drawable.p_talk_icon_selected);
            talkTab.setIconId(R.drawable.p_talk_icon_default);
            talkTabFragment = new PTalkHomeFragment();
            bottomTabs.put(talkTab, talkTabFragment);
        }

        contactsTab = new BottomTabBean();
        contactsTab.setMenuName(getResources().getString(R.string.contacts_contacts));
        contactsTab.setCheckIcon(getResourceUri(R.drawable.contacts_icon_selected));
        contactsTab.setIcon(getResourceUri(R.drawable.contacts_icon_default));
        contactsTab.setCheckIconId(R.drawable.contacts_icon_selected);
        contactsTab.setIconId(R.drawable.contacts_icon_default);
        contactsTabFragment = new ContactsFragment();
        bottomTabs.put(contactsTab, contactsTabFragment);

        mineTab = new BottomTabBean();
        mineTab.setMenuName(getResources().getString(R.string.other_mine));
        mineTab.setCheckIcon(getResourceUri(R.drawable.me_icon_selected));
        mineTab.setIcon(getResourceUri(R.drawable.me_icon_default));
        mineTab.setCheckIconId(R.drawable.me_icon_selected);
        mineTab.setIconId(R.drawable.me_icon_default);
        mineTabFragment = new MeFragment();
        bottomTabs.put(mineTab, mineTabFragment);

        // The tabs are handed to the base class through the builder, and its build() result is
        // what this method returns.
        builder.addItems(bottomTabs);
        return builder.build();
    }

    public final String getResourceUri(int id) {
        Resources r = getResources();
        Uri uri =
                Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + r.getResourcePackageName(id)
                        + "/" + r.getResourceTypeName(id) + "/" + r.getResourceEntryName(id));
        return uri.toString();
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        // The base class is bound before any of the state below is set.
        super.onBindView(savedInstanceState, view);
        // Both static references are redirected here, so code using MessageFragment.instance after
        // a re-creation reaches the live fragment rather than the one built by getInstance.
        messageHolderF = this;
        instance = MessageFragment.this;
        // The null check creates only one overlay per fragment instance even if onBindView runs
        // again. The overlay is added to the activity's content root, not to this fragment's view,
        // so when visible it covers the whole window, including the tab bar.
        if (backgroundView == null) {
            backgroundView = new View(getContext());
            // This is an ARGB colour with alpha 0x80 over black, which gives a roughly
            // half-transparent dark mask.
            backgroundView.setBackgroundColor(0x80000000);
            backgroundView.setVisibility(View.GONE);
            ((android.view.ViewGroup) getActivity().findViewById(android.R.id.content)).addView(backgroundView,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Both calls post asynchronously and return at once, so their responses can arrive in
        // either order.
        requestHomeSetting();
        loadShieldList();
    }

    /**
     * 获取群、团队禁言列表
     */
    public final void loadShieldList() {
        // Posts an encrypted request for the shield list. When IsOK is "1", the whole local
        // NoDisturbing table is replaced by the returned rows. An empty List leaves the table
        // empty. A parse error after deleteAll also leaves it empty, because the catch only prints
        // the trace. Network failures hit the empty handlers and keep the old rows.
        WeakHashMap<String, Object> builder = new WeakHashMap<>();
        builder.put("EmpNo", AppPrefs.getEmpNo());
        builder.put("Func", "聊天业务-AppMessegeAddressBook-getShieldList");
        RequestBuilder requestBuilder = NetworkRequest.newBuilder();
        requestBuilder.setParams(builder).setTag("ffff-1599184121784-10195227226-0214").setEncrypted(true)
                .setResponseHandler(json -> {
                    try {
                        String s = AesCipher.decryptResponse(json);
                        System.out.println("getShieldList--" + s);
                        JSONObject jsonObject = new JSONObject(s);
                        if ("1".equals(jsonObject.getString("IsOK"))) {
                            ChatServices.getInstance().getChatDatabase().deleteAll(NoDisturbing.class);
                            List<NoDisturbing> friends = new ArrayList<>();
                            // Reading List with getString and then re-parsing accepts both a real
                            // JSON array and a string that holds one, because org.json's getString
                            // turns any non-null value into its text.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("List"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is turned back into text so that fastjson can map
                                // it onto NoDisturbing.
                                NoDisturbing bean = com.alibaba.fastjson.JSON.parseObject(jsonArray.getJSONObject(i).toString(), NoDisturbing.class);
                                friends.add(bean);
                            }
                            ChatServices.getInstance().getChatDatabase().saveAll(friends);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .setResultHandler(() -> {

                })
                .setCallback((code, message) -> {

                })
                .build().post();
    }

    /**
     * Downloads the sensitive-word list and writes it to a file as one word per line. For example,
     * the words a and b are saved as "a\nb\n". Nothing is written when IsOK is not "1" or the list
     * is null or empty, so the previously saved file stays in place. Errors are printed and
     * otherwise ignored.
     */
    public final void loadSensitiveWords() {
        WeakHashMap<String, Object> builder = new WeakHashMap<>();
        builder.put("EmpNo", AppPrefs.getEmpNo());
        builder.put("Func", "框架-Sensitive-getSensitiveWords");
        RequestBuilder requestBuilder = NetworkRequest.newBuilder();
        requestBuilder.setParams(builder).setTag("ffff-1726823846304-10195227232-0809")
                .setEncrypted(true)
                .setResponseHandler(json -> {
                    try {
                        String s = AesCipher.decryptResponse(json);
                        DebugLog.logDebugDefault("smack=getSensitiveWords====" + s);
                        SensitiveWordsBean bean = com.alibaba.fastjson.JSON.parseObject(s, SensitiveWordsBean.class);
                        if (bean != null) {
                            if (TextUtils.equals(bean.getIsOK(), "1")) {
                                if (bean.getList() != null && bean.getList().size() > 0) {
                                    String wordStr = "";
                                    for (int i = 0; i < bean.getList().size(); i++) {
                                        wordStr += bean.getList().get(i).getWordName() + "\n";
                                    }

                                    if (!TextUtils.isEmpty(wordStr)) {
                                        FileUtils2.saveSensitiveWords(wordStr);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .setResultHandler(() -> {

                })
                .setCallback((code, message) -> {

                })
                .build().post();
    }

    /**
     * 主头部设置and版本更新
     */
    public void requestHomeSetting() {
        // The version check runs before and independently of the home-setting request below.
        new UpdateChecker(getContext(), MessageFragment.this).checkVersion("");
        WeakHashMap<String, Object> builder = new WeakHashMap<>();
        builder.put("Func", "框架-Better-getHomeSetting");
        builder.put("EmpNo", AppPrefs.getEmpNo());
        // ClientType, Version and VersionType identify this build to the server. Version is the
        // app's version name with a leading "V".
        builder.put("ClientType", "ANDROID");
        builder.put("Version", "V" + AppUtils.getVersionName());
        builder.put("VersionType", "1");
        builder.put("IsLogin", AppPrefs.isFormLogin() ? "Y" : "N");
        // Sends "Y" when BooleanConstants.TRUE is true and "S" otherwise.
        builder.put("IsXxtapp", !BooleanConstants.TRUE ? "S" : "Y");
        // The app language maps to Type as English to "E", TraditionalChinese to "F" and
        // SimplifiedChinese to "J". Any other value, including null, falls back to "E".
        if (TextUtils.equals(AppUtils.getAppLanguage(getContext()), "English")) {
            builder.put("Type", "E");
        } else if (TextUtils.equals(AppUtils.getAppLanguage(getContext()), "TraditionalChinese")) {
            builder.put("Type", "F");
        } else if (TextUtils.equals(AppUtils.getAppLanguage(getContext()), "SimplifiedChinese")) {
            builder.put("Type", "J");
        } else {
            builder.put("Type", "E");
        }
        // The parameters are captured as text before posting, so every error report below can
        // quote the request. This is the map's toString form, and its key order is not fixed.
        final String params = builder.toString();
        RequestBuilder requestBuilder = NetworkRequest.newBuilder();
        requestBuilder.setParams(builder).setTag("ffff-1663744237032-10195227226-0406").setEncrypted(true)
                .setResponseHandler(new StringCallback() {
                    @Override public void onSuccess(String json) {
                        try {
                            // Outcome flags sent to startConnectService: "yes" when both the XMPP
                            // ip and port are present, "5" for IsOK "0", and "4" for a null bean,
                            // an empty list, an unknown IsOK, a missing server address or any
                            // exception. IsOK "5" logs out instead and sends no flag.
                            String s = AesCipher.decryptResponse(json);
                            DebugLog.logDebugDefault("smack=getServerInfo====" + s);
                            ChatSettingBean bean = com.alibaba.fastjson.JSON.parseObject(s, ChatSettingBean.class);
                            if (bean != null) {
                                if (TextUtils.equals(bean.getIsOK(), "1")) {
                                    if (bean.getList() != null && bean.getList().size() > 0) {
                                        // Only the first row of List is used. Every field below is
                                        // read from bean.getList().get(0).
                                        setIsLoginOut(MessageFragment.this, bean.getList().get(0).getIsLoginOut());
                                        setLoginOutDesc(MessageFragment.this, bean.getList().get(0).getLoginOutDesc());
                                        // 这里参数不能直接传，还要encrypt
                                        String separatedValue = URLEncoder.encode(AesCipher.encryptSafe(AppPrefs.getEmpNo()));
                                        // That text inside HeadUrl is replaced with the {UserNo}
                                        // placeholder, so the stored value is a template. A null
                                        // HeadUrl throws here, which sends the flow to the catch
                                        // block and skips every later field.
                                        AppPrefs.setHeadUrl(bean.getList().get(0).getHeadUrl().replace(separatedValue, "{UserNo}"));
                                        // The talk tab flag follows IsWalkie only on this path.
                                        // The failure and error paths force it to false.
                                        if (TextUtils.equals(bean.getList().get(0).getIsWalkie(), "1")) {
                                            AppPrefs.setPtalk(true);
                                        } else {
                                            AppPrefs.setPtalk(false);
                                        }
                                        // Both the ip and the port must be non-empty before either
                                        // is saved. A port that is not a number makes parseInt
                                        // throw before the ip is stored.
                                        if (!TextUtils.isEmpty(bean.getList().get(0).getXmppServerIp()) && !TextUtils.isEmpty(bean.getList().get(0).getXmppServerPort())) {
                                            AppPrefs.setXmppServerPort(Integer.parseInt(bean.getList().get(0).getXmppServerPort()));
                                            AppPrefs.setXmppServerIp(bean.getList().get(0).getXmppServerIp());
                                            sendConnectFlag(MessageFragment.this, "yes");

                                        } else {
                                            sendConnectFlag(MessageFragment.this, "4");
                                            ExceptionReporter.report("4", "接口调用异常", String.format("入参:%s,出参:%s", params, json));
                                        }
                                        // Sets the room-creation flag. MaxRoom "0" gives "0".
                                        // RoomNum 3 with MaxRoom 5 gives "1", and 5 with 5 gives
                                        // "2". A RoomNum above MaxRoom, such as 6 with 5, matches
                                        // no branch and keeps the old value. Either field empty
                                        // leaves the flag untouched.
                                        if (!TextUtils.isEmpty(bean.getList().get(0).getRoomNum()) && !TextUtils.isEmpty(bean.getList().get(0).getMaxRoom())) {
                                            if (TextUtils.equals(bean.getList().get(0).getMaxRoom(), "0")) {
                                                AppPrefs.setIsCreate("0");
                                            } else if (Integer.parseInt(bean.getList().get(0).getRoomNum()) < Integer.parseInt(bean.getList().get(0).getMaxRoom())) {
                                                AppPrefs.setIsCreate("1");
                                            } else if (Integer.parseInt(bean.getList().get(0).getRoomNum()) == Integer.parseInt(bean.getList().get(0).getMaxRoom())) {
                                                AppPrefs.setIsCreate("2");
                                            }
                                        }

                                        if (TextUtils.equals(bean.getList().get(0).getIsLocalMessage(), "1")) {
                                            AppPrefs.setHasDatabasePermission(true);
                                        } else {
                                            AppPrefs.setHasDatabasePermission(false);
                                        }
                                        // The dial number and the Linphone dial flag are cleared
                                        // on every response before being set conditionally, so
                                        // values from an earlier response do not carry over.
                                        AppPrefs.setXxtDialNumber("");
                                        AppPrefs.setDialNumberLinphone(false);

                                        if (!TextUtils.isEmpty(bean.getList().get(0).getSipId())) {
                                            MoApplication.setEmpNo(bean.getList().get(0).getSipId());
                                            AppPrefs.setXxtDialNumber(bean.getList().get(0).getSipId());
                                        }

                                        if (TextUtils.equals(bean.getList().get(0).getLandline(), "0")) {
                                            AppPrefs.setDialNumberLinphone(true);
                                        }

                                        // Unlike the dial settings, the cooperation permission,
                                        // hideFileItem and defaultFilter are only ever switched on
                                        // by this method, never back off. The last two are static
                                        // fields, so they stay set for the rest of the process.
                                        if (TextUtils.equals(bean.getList().get(0).getIsCooperation(), "1")) {
                                            AppPrefs.setHasCooperationPermission(true);
                                        }

                                        if (TextUtils.equals(bean.getList().get(0).getIsSendFile(), "1")) {
                                            KeyBoardMoreFunView.hideFileItem = true;
                                        }

                                        if (TextUtils.equals(bean.getList().get(0).getIsAppShare(), "1")) {
                                            ChatBaseFragment.defaultFilter = "1";
                                        }

                                        // FeedbackUrl is copied without a null check into two
                                        // static fields, so a missing value clears both.
                                        MeFragment.feedbackUrl = bean.getList().get(0).getFeedbackUrl();
                                        ChatBaseFragment.teamIdeaUrl = bean.getList().get(0).getFeedbackUrl();

                                        // The question list comes from the response's second list,
                                        // List2, not from row 0, and it may be null.
                                        ChatBaseFragment.questionList = bean.getList2();

                                        if (!TextUtils.isEmpty(bean.getList().get(0).getFindEmpUrl())) {
                                            AppPrefs.setFinderUrl(bean.getList().get(0).getFindEmpUrl());
                                        }
                                        if (!TextUtils.isEmpty(bean.getList().get(0).getTimeOutAndroid())) {
                                            // A non-numeric TimeOutAndroid throws here and skips
                                            // the remaining fields through the catch block.
                                            AppPrefs.setTimeOutAndroid(Integer.parseInt(bean.getList().get(0).getTimeOutAndroid()));
                                        }

                                        if (!TextUtils.isEmpty(bean.getList().get(0).getShowChangeAkdPwd())) {
                                            AppPrefs.setShowChangeAkdFlag(bean.getList().get(0).getShowChangeAkdPwd());
                                        }
                                        if (!TextUtils.isEmpty(bean.getList().get(0).getIsAddFriend())) {
                                            AppPrefs.setIsAddFriend(bean.getList().get(0).getIsAddFriend());
                                        }
                                        if (!TextUtils.isEmpty(bean.getList().get(0).getIsZxtAi())) {
                                            AppPrefs.setIsZxtAi(bean.getList().get(0).getIsZxtAi());
                                        }
                                        if (!TextUtils.isEmpty(bean.getList().get(0).getIsAiAssistant())) {
                                            AppPrefs.setIsAiAssistant(bean.getList().get(0).getIsAiAssistant());
                                        }
                                        if (!TextUtils.isEmpty(bean.getList().get(0).getIsWriteAndTranslate())) {
                                            AppPrefs.setIsWriteAndTranslate(bean.getList().get(0).getIsWriteAndTranslate());
                                        }
                                        if (!TextUtils.isEmpty(bean.getList().get(0).getIsMessageSummary())) {
                                            AppPrefs.setIsMessageSummary(bean.getList().get(0).getIsMessageSummary());
                                        }
                                        if (!TextUtils.isEmpty(bean.getList().get(0).getPrivacyAgreementUrl())) {
                                            AppPrefs.setPrivacyAgreementUrl(bean.getList().get(0).getPrivacyAgreementUrl());
                                        }
                                        if (!TextUtils.isEmpty(bean.getList().get(0).getIsPrivacyAgreement())) {
                                            AppPrefs.setIsPrivacyAgreement(bean.getList().get(0).getIsPrivacyAgreement());
                                        }
                                        // Both versions are compared as integers. A stored "3" and
                                        // a server "4" saves "4" and starts the download. The
                                        // version is stored before loadSensitiveWords runs, so a
                                        // failed download is not retried until the server reports
                                        // a higher number. A missing or non-numeric value throws
                                        // and skips the fields below.
                                        if (Integer.parseInt(AppPrefs.getSensitiveWordVersion()) < Integer.parseInt(bean.getList().get(0).getSensitiveWordVersion())) {
                                            AppPrefs.setSensitiveWordVersion(bean.getList().get(0).getSensitiveWordVersion());
                                            loadSensitiveWords();
                                        }
                                        if (!TextUtils.isEmpty(bean.getList().get(0).getIsSendFile2())) {
                                            AppPrefs.setIsSendFile2(bean.getList().get(0).getIsSendFile2());
                                        }
                                        if (!TextUtils.isEmpty(bean.getList().get(0).getWriteAndTranslateApiFlag())) {
                                            AppPrefs.setWriteAndTranslateApiFlag(bean.getList().get(0).getWriteAndTranslateApiFlag());
                                        }
                                        if (!TextUtils.isEmpty(bean.getList().get(0).getWriteAndTranslateApiId())) {
                                            AppPrefs.setWriteAndTranslateApiId(bean.getList().get(0).getWriteAndTranslateApiId());
                                        }

                                        if (!TextUtils.isEmpty(bean.getList().get(0).getIsOneClickBeautify())) {
                                            AppPrefs.setIsOneClickBeautify(bean.getList().get(0).getIsOneClickBeautify());
                                        }
                                        if (!TextUtils.isEmpty(bean.getList().get(0).getXiaoxinAssistant())) {
                                            AppPrefs.setXiaoxinAssistant(bean.getList().get(0).getXiaoxinAssistant());
                                        }
                                        if (!TextUtils.isEmpty(bean.getList().get(0).getSwitchLine())) {
                                            AppPrefs.setSwitchLine(bean.getList().get(0).getSwitchLine());
                                        }
                                    } else {
                                        sendConnectFlag(MessageFragment.this, "4");
                                        ExceptionReporter.report("4", "接口调用异常", String.format("入参:%s,出参:%s", params, json));
                                    }
                                } else if (TextUtils.equals(bean.getIsOK(), "0")) {
                                    // For IsOK "0" the server's Msg is shown; the "" prefix turns
                                    // a null Msg into the text "null" instead of throwing.
                                    Toast.makeText(getActivity(), "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                                    sendConnectFlag(MessageFragment.this, "5");
                                    ExceptionReporter.report("5", "isok=0", String.format("入参:%s,出参:%s", params, json));
                                } else if (TextUtils.equals(bean.getIsOK(), "5")) {
                                    // The form-login mark is cleared before logging out through
                                    // the host, which may be null if the activity is not a
                                    // LoginCallback.
                                    AppPrefs.setFormLogin(false);
                                    LogoutHelper.logout(getHostActivity(MessageFragment.this), false, bean.getMsg());
                                } else {
                                    sendConnectFlag(MessageFragment.this, "4");
                                    ExceptionReporter.report("4", "接口调用异常", String.format("入参:%s,出参:%s", params, json));
                                }
                            } else {
                                sendConnectFlag(MessageFragment.this, "4");
                                ExceptionReporter.report("4", "接口调用异常", String.format("入参:%s,出参:%s", params, json));
                            }
                        } catch (Exception e) {
                            // This catches errors from decryption, parsing and every field step
                            // above. A throw that happens after the "yes" flag was already sent
                            // still sends "4" here, so two flags can be sent for one response.
                            sendConnectFlag(MessageFragment.this, "4");
                            ExceptionReporter.report("4", "接口调用异常", String.format("入参:%s,出参:%s", params, json));
                            AppPrefs.setPtalk(false);
                            e.printStackTrace();
                        }
                    }
                })
                .setResultHandler(new CompleteCallback() {
                    // Whenever the library invokes this handler, it checks connectivity: with a
                    // network it sends "3" and reports, without one it sends "2" and skips the
                    // report. In both cases the talk tab is turned off.
                    @Override public void onComplete() {
                        if (DeviceIdUtil.isNetworkAvailable(getActivity())) {
                            sendConnectFlag(MessageFragment.this, "3");
                            ExceptionReporter.report("3", "接口超时", String.format("入参:%s", params));
                        } else {
                            sendConnectFlag(MessageFragment.this, "2");
                        }
                        AppPrefs.setPtalk(false);
                    }
                })
                .setCallback(new ErrorCallback() {
                    @Override public void onError(int code, String message) {
                        // HTTP 408 and 504 are both treated as timeouts and send "3". Every other
                        // code sends "4" together with the error message.
                        if (408 == code) {
                            sendConnectFlag(MessageFragment.this, "3");
                            ExceptionReporter.report("3", "接口超时", String.format("入参:%s,code:%d", params, code));
                        } else if (504 == code) {
                            sendConnectFlag(MessageFragment.this, "3");
                            ExceptionReporter.report("3", "接口超时", String.format("入参:%s,code:%d", params, code));
                        } else {
                            sendConnectFlag(MessageFragment.this, "4");
                            ExceptionReporter.report("4", "接口调用异常", String.format("入参:%s,接口异常信息:%s", params, message));
                        }
                        AppPrefs.setPtalk(false);
                    }
                }).build().post();

        // This is posted right after the home-setting request without waiting for its response.
        requestNoPassAwx();

    }

    /**
     * 获取被打回的AWX
     */
    public final void requestNoPassAwx(){
        // Sends the employee number and device id as query parameters appended to a fixed base
        // URL, and also in the encrypted body. All three handlers are empty, so the response and
        // any failure are ignored.
        String des = AppPrefs.getEmpNo();
        String DI = AppUtils.getUniqueDeviceId(getContext());
        String url = "?AI="+des+"&FN=Exception-getNoPassAwx&DI="+DI;
        WeakHashMap<String, Object> builder = new WeakHashMap<>();
        builder.put("Func", "Exception-getNoPassAwx");
        builder.put("EmpNo", AppPrefs.getEmpNo());
        RequestBuilder requestBuilder = NetworkRequest.newBuilder();
        requestBuilder.setParams(builder)
                .setEncrypted(true)
                .setTag("Exception-getNoPassAwx")
                .setBaseUrl("https://www.ec.gateway.example/AKDAPI/api/N"+url)
                .setResponseHandler(new StringCallback() {
                    @Override public void onSuccess(String json) {

                    }
                })
                .setResultHandler(new CompleteCallback() {
                    @Override public void onComplete() {

                    }
                })
                .setCallback(new ErrorCallback() {
                    @Override public void onError(int code, String message) {

                    }
                }).build().post();

    }

    /**
     * Returns the dimming overlay, not the fragment's own view. It is null until the first
     * onBindView.
     */
    public View getRootView() {
        return backgroundView;
    }

    public LoginCallback getLoginHost() {
        return hostActivity;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The show-notification preference is switched on when the fragment pauses and back off in
        // onResume.
        AppPrefs.setShowNotifi(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPrefs.setShowNotifi(false);
        // The service is stopped by its fully qualified class name as a string, which must stay
        // equal to ConnectService's real name. A rename would silently stop this from working.
        ServiceUtil.stopService(getContext(), "com.zentaria.dallas_mo.message.service.ConnectService");
    }


    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When the host does not implement LoginCallback, any earlier value of hostActivity is
        // left unchanged.
        if (activity instanceof LoginCallback) {
            hostActivity = (LoginCallback) activity;
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // This matches the register call in onViewCreated. Keeping both in the view lifecycle
        // matters, because EventBus throws when the same subscriber is registered twice.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // The same stanzaListener object that onXmppLoginSucceeded added is passed here, and it is
        // removed only when a connection exists.
        XMPPTCPConnection connection = XmppManager.getInstance().getConnection();
        if (connection != null) connection.removeAsyncStanzaListener(stanzaListener);
    }

    /**
     * Shown when the registration check reports "0". The dialog cannot be dismissed, so the user
     * must tap one of its two buttons.
     */
    public final void showOvertimeDialog() {
        ConfigurableDialog.DialogBuilder builder = new ConfigurableDialog.DialogBuilder();
        builder.setLayoutId(R.layout.dialog_login_overtime);
        builder.setTheme(R.style.AlertDialog);
        // Integer division happens first, so the width is computed as 1080 / 4 * 3 = 810 on a
        // 1080-pixel screen, and a 1081-pixel screen also gives 810.
        builder.setWidth(ScreenUtils.getScreenWidth() / 4 * 3);
        builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(false);
        builder.setViewCreatedListener(new ConfigurableDialog.OnViewCreatedListener() {
            @Override public void onViewCreated(DialogInterface dialog, View dialogContentView) {
                dialogContentView.findViewById(R.id.tv_go_home).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        dialog.cancel();
                        LogoutHelper.logout(getHostActivity(MessageFragment.this), true, "");
                    }
                });
                dialogContentView.findViewById(R.id.tv_go_open_account).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        dialog.cancel();
                        // This button also sets the device id to "go" before the same logout as
                        // the other button.
                        MoApplication.setDeviceId("go");
                        LogoutHelper.logout(getHostActivity(MessageFragment.this), true, "");
                    }
                });
            }
        });
        builder.create(getContext()).show();
    }

    /**
     * A single listener instance is stored so that the add and remove calls refer to the same
     * object. The lambda can pass on NotConnectedException because the listener's callback method
     * declares it.
     */
    public StanzaListener stanzaListener = stanza -> onPresence(stanza);

    @Override public void onXmppLoginSucceeded() {
        // Registration info is requested first, and presence handling starts at once without
        // waiting for that response.
        requestRegisterInfo();
        XmppManager.getInstance().addStanzaListener(stanzaListener);
    }

    public final void syncVCard() {
        // observeOn moves the subscriber onto the io scheduler, so the blocking vCard fetch and
        // update run off the caller's thread.
        rx.Observable.just("").observeOn(rx.schedulers.Schedulers.io()).subscribe(s -> {
            // The server vCard is looked up by the lower-cased employee number.
            String AppUserNo = AppPrefs.getEmpNo().toLowerCase();
            VCard getvCard = XmppManager.getInstance().getVCard(AppUserNo);
            // The local profile is pushed when the server vCard is missing, has no userno, or has
            // an empty enname. It is also pushed when any of enname, postlevelid, postlevelorder,
            // headshipid, headshiporder or empsexid differs from AppPrefs. For example, a card
            // that matches everywhere except empsexid is still updated, and a card that fully
            // matches is left alone.
            if (getvCard == null) {
                XmppManager.getInstance().updateVCard("30567", "", AppPrefs.getCardName(), AppPrefs.getNickname(), AppPrefs.getEmpNo(), AppPrefs.getEnName(), AppPrefs.getCardInfo());
            } else {
                if (SmackExt.getUserno(getvCard) == null) {
                    XmppManager.getInstance().updateVCard("30567", "", AppPrefs.getCardName(), AppPrefs.getNickname(), AppPrefs.getEmpNo(), AppPrefs.getEnName(), AppPrefs.getCardInfo());
                } else {
                    if (TextUtils.isEmpty(SmackExt.getEnname(getvCard))) {
                        XmppManager.getInstance().updateVCard("30567", "", AppPrefs.getCardName(), AppPrefs.getNickname(), AppPrefs.getEmpNo(), AppPrefs.getEnName(), AppPrefs.getCardInfo());
                    } else {
                        if (!TextUtils.equals(SmackExt.getEnname(getvCard), AppPrefs.getEnName())) {
                            XmppManager.getInstance().updateVCard("30567", "", AppPrefs.getCardName(), AppPrefs.getNickname(), AppPrefs.getEmpNo(), AppPrefs.getEnName(), AppPrefs.getCardInfo());
                        } else {
                            if (!TextUtils.equals(SmackExt.getPostlevelid(getvCard), AppPrefs.getPostLevelId())) {
                                XmppManager.getInstance().updateVCard("30567", "", AppPrefs.getCardName(), AppPrefs.getNickname(), AppPrefs.getEmpNo(), AppPrefs.getEnName(), AppPrefs.getCardInfo());
                            } else {
                                if (!TextUtils.equals(SmackExt.getPostlevelorder(getvCard), AppPrefs.getPostLevelOrder())) {
                                    XmppManager.getInstance().updateVCard("30567", "", AppPrefs.getCardName(), AppPrefs.getNickname(), AppPrefs.getEmpNo(), AppPrefs.getEnName(), AppPrefs.getCardInfo());
                                } else {
                                    if (!TextUtils.equals(SmackExt.getHeadshipid(getvCard), AppPrefs.getHeadShipId())) {
                                        XmppManager.getInstance().updateVCard("30567", "", AppPrefs.getCardName(), AppPrefs.getNickname(), AppPrefs.getEmpNo(), AppPrefs.getEnName(), AppPrefs.getCardInfo());
                                    } else {
                                        if (!TextUtils.equals(SmackExt.getHeadshiporder(getvCard), AppPrefs.getHeadShipOrder())) {
                                            XmppManager.getInstance().updateVCard("30567", "", AppPrefs.getCardName(), AppPrefs.getNickname(), AppPrefs.getEmpNo(), AppPrefs.getEnName(), AppPrefs.getCardInfo());
                                        } else {
                                            if (!TextUtils.equals(SmackExt.getEmpsexid(getvCard), AppPrefs.getEmpSexId())) {
                                                XmppManager.getInstance().updateVCard("30567", "", AppPrefs.getCardName(), AppPrefs.getNickname(), AppPrefs.getEmpNo(), AppPrefs.getEnName(), AppPrefs.getCardInfo());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Unlike the other requests, this one is not marked encrypted, but its response is still
     * decrypted in handleRegisterInfo. Error and completion are ignored.
     */
    public final void requestRegisterInfo() {
        WeakHashMap<String, Object> builder = new WeakHashMap<>();
        builder.put("Func", "账号-Account-getIsRegisterXxt2");
        builder.put("EmpNo", AppPrefs.getEmpNo());
        RequestBuilder requestBuilder = NetworkRequest.newBuilder();
        requestBuilder.setParams(builder).setTag("ffff-1638513627620-10195227226-1272")
                .setResponseHandler(json -> {
                    handleRegisterInfo(json);
                })
                .setCallback((code, message) -> {
                })
                .setResultHandler(() -> {
                })
                .build().post();

    }

    /**
     * Nothing is stored unless IsOK is "1". A null bean throws and is only printed.
     */
    private void handleRegisterInfo(String json) {
        try {
            String s = AesCipher.decryptResponse(json);
            RegisterXxtInfo bean = com.alibaba.fastjson.JSON.parseObject(s, RegisterXxtInfo.class);
            if (TextUtils.equals(bean.getIsOK(), "1")) {
                AppPrefs.setCompanyId(bean.getCompanyId());

                // The company id is also put in a static field on SmackExt, so XMPP-side code can
                // read it without going through preferences.
                com.zentaria.dallas_core.smack.SmackExt.companyId = bean.getCompanyId();
                // 特定公司ID单独标记
                if (TextUtils.equals(bean.getCompanyId(), "76372")) {
                    // Exactly one company id turns this flag on, and any other id turns it off.
                    AppPrefs.setManufacturer(true);
                } else {
                    AppPrefs.setManufacturer(false);
                }
                if (TextUtils.equals(bean.getIsRegister(), "0")) {
                    //未注册
                    showOvertimeDialog();
                } else {
                    // These profile values are written before syncVCard, which compares the server
                    // card against exactly these preferences. Moving syncVCard above them would
                    // compare against stale data.
                    AppPrefs.setEmpName(bean.getEmpName());
                    AppPrefs.setChineseName(bean.getChineseName());
                    AppPrefs.setEnName(bean.getEnName());
                    // Post, headship, sex and email are only refreshed when List has a row.
                    // Otherwise their previous values stay and are still used in the comparison.
                    if (bean.getList() != null && bean.getList().size() > 0) {
                        AppPrefs.setPostLevelId(bean.getList().get(0).getPostlevelid());
                        AppPrefs.setPostLevelOrder(bean.getList().get(0).getPostlevelorder());
                        AppPrefs.setHeadShipId(bean.getList().get(0).getHeadShipId());
                        AppPrefs.setHeadShipOrder(bean.getList().get(0).getHeadShipOrder());

                        AppPrefs.setEmpSexId(bean.getList().get(0).getEmpSexId());
                        AppPrefs.setEmpGroupEmail(bean.getList().get(0).getEmpGroupEmail());
                    }
                    syncVCard();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only Presence stanzas of type subscribe are handled; every other stanza is ignored.
     */
    private void onPresence(Stanza stanza) throws SmackException.NotConnectedException {
        if (stanza instanceof Presence) {
            Presence presence = (Presence) stanza;
            String from = presence.getFrom();
            String to = presence.getTo();
            if (presence.getType().equals(Presence.Type.subscribe)) {
                DebugLog.logDebugDefault("收到添加请求！");

                WeakHashMap<String, Object> builder = new WeakHashMap<>();
                builder.put("Func", "聊天业务-AppMessegeAddressBook-AddFriendApply");
                builder.put("EmpNo", AppPrefs.getEmpNo());
                // The friend number is the part of the sender address before '@', in upper case,
                // so "abc@host/res" becomes "ABC". A sender address without '@' makes substring
                // throw before any request is sent.
                builder.put("FriendEmpNo", from.substring(0, from.indexOf("@")).toUpperCase());
                // ApplyTime is the device's current local time in the pattern yyyy/MM/dd HH:mm:ss.
                builder.put("ApplyTime", DateUtils.formatDate(new Date(), "yyyy/MM/dd HH:mm:ss"));
                DebugLog.logDebugDefault("smack========AddFriendApply========" + AppPrefs.getEmpNo());
                DebugLog.logDebugDefault("smack========AddFriendApply========" + from.substring(0, from.indexOf("@")).toUpperCase());
                DebugLog.logDebugDefault("smack========AddFriendApply========" + DateUtils.formatDate(new Date(), "yyyy/MM/dd HH:mm:ss"));
                RequestBuilder httpBuilder = NetworkRequest.newBuilder();
                httpBuilder.setParams(builder).setTag("ffff-1599180200019-10195227226-0166")
                        .setResponseHandler(new StringCallback() {
                            @Override public void onSuccess(String json) {
                                try {
                                    DebugLog.logDebugDefault("smack========AddFriendApply====response====" + json);
                                    String s = AesCipher.decryptResponse(json);
                                    DebugLog.logDebugDefault("smack========AddFriendApply====response==json==" + s);
                                    CommonResult commonResult = com.alibaba.fastjson.JSON.parseObject(s, CommonResult.class);
                                    // The badge refresh is requested from the success, completion
                                    // and error handlers alike, so it runs whichever way the
                                    // request ends. A null IsOK throws and is only printed.
                                    if (commonResult.getIsOK().equals("1")) {
                                        loadFriendApplyNum();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setResultHandler(new CompleteCallback() {
                            @Override public void onComplete() {
                                loadFriendApplyNum();
                            }
                        })
                        .setCallback(new ErrorCallback() {
                            @Override public void onError(int code, String message) {
                                loadFriendApplyNum();
                            }
                        }).build().post();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchTabFragmentEvent(Integer fragmentSwitcher) {
        if (fragmentSwitcher == 1 || fragmentSwitcher == 0) {
            setIndexFragment();
        }
    }

    /**
     * Being sticky, the last LinPhoneStage posted before registration is delivered as soon as
     * onViewCreated registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLineStageListener(final LinPhoneStage status) {
        Log.d("全局状态监听", status.toString());
        if (status == LinPhoneStage.INCOMING_CALL) {
            // For an incoming call the peer fields are left empty. mIsMeSend false marks the call
            // as received, and the group-call flag is set after the activity is started.
            Intent intent = new Intent(getContext(), VoiceActivity.class);
            intent.putExtra("mFriendNickname", "");
            intent.putExtra("mFriendUsername", "");
            intent.putExtra("mMeNickname", AppPrefs.getNickname());
            intent.putExtra("mMeUsername", AppPrefs.getEmpNo().toLowerCase());
            intent.putExtra("mIsMeSend", false);
            startActivity(intent);
            MoApplication.setGroupCallRunning(true);
        } else if (status == LinPhoneStage.OnNetworkReachable) {
            // The host check and SIP registration run on a new thread, not on the main thread
            // where this event arrives.
            new Thread(() -> {
                MoApplication.setEnabled(AppUtils.isHostBlocked());
                Log.e("全局状态监听1", MoApplication.isEnabled() ? "外网" : "内网");
                if (!TextUtils.isEmpty(AppPrefs.getLinphoneInfo())) {
                    String linePhoneInfo = AppPrefs.getLinphoneInfo();

                    Log.e("全局状态监听1", linePhoneInfo);
                    if (linePhoneInfo != null
                            && !linePhoneInfo.equals("")
                            && !linePhoneInfo.equalsIgnoreCase("null")) {
                        // The stored info must split on '|' into exactly six fields. With
                        // "a|b|c|d|e|f", the host is "d:f" when isEnabled is true and "c:e"
                        // otherwise. Java's split drops trailing empty fields, so "a|b|c|d|e|"
                        // yields five fields and is skipped.
                        String[] split = linePhoneInfo.split("\\|");
                        if (split.length == 6) {
                            if (MoApplication.isEnabled()) {
                                Log.e("全局状态监听1", "开始注册外网linphone:" + split[0] + "-->" + split[1] + "-->" + split[3] + ":" + split[5] + "-->" + AppPrefs.getNickname());
                                LinPhoneManager.register(split[0], split[1], split[3] + ":" + split[5], AppPrefs.getNickname());
                            } else {
                                Log.e("全局状态监听1", "开始注册内网linphone:" + split[0] + "-->" + split[1] + "-->" + split[2] + ":" + split[4] + "-->" + AppPrefs.getNickname());
                                LinPhoneManager.register(split[0], split[1], split[2] + ":" + split[4], AppPrefs.getNickname());
                            }
                        }
                    }
                }
            }).start();
        } else if (status == LinPhoneStage.OFF_LINE || status == LinPhoneStage.Cleared) {
            // Unlike the network-reachable branch, this one registers on the main thread, and it
            // is limited by offlineRetryCount.
            Log.e("全局状态监听2", MoApplication.isEnabled() ? "外网" : "内网");
            if (!TextUtils.isEmpty(AppPrefs.getLinphoneInfo())) {
                if (offlineRetryCount <= 1) {
                    offlineRetryCount++;
                    String linePhoneInfo = AppPrefs.getLinphoneInfo();
                    Log.e("全局状态监听2", linePhoneInfo);
                    if (linePhoneInfo != null
                            && !linePhoneInfo.equals("")
                            && !linePhoneInfo.equalsIgnoreCase("null")) {
                        String[] split = linePhoneInfo.split("\\|");
                        if (split.length == 6) {
                            if (MoApplication.isEnabled()) {
                                Log.e("全局状态监听2", "开始注册外网linphone:" + split[0] + "-->" + split[1] + "-->" + split[3] + ":" + split[5] + "-->" + AppPrefs.getNickname());
                                LinPhoneManager.register(split[0], split[1], split[3] + ":" + split[5], AppPrefs.getNickname());
                            } else {
                                Log.e("全局状态监听2", "开始注册内网linphone:" + split[0] + "-->" + split[1] + "-->" + split[2] + ":" + split[4] + "-->" + AppPrefs.getNickname());
                                LinPhoneManager.register(split[0], split[1], split[2] + ":" + split[4], AppPrefs.getNickname());
                            }
                        }
                    }
                } else {
                    offlineRetryCount = 0;
                }
            }
        }
    }

    /**
     * The flag is passed as the "Flag" extra. When BooleanConstants.TRUE is true a plain
     * startService is used; otherwise Android O and later use startForegroundService. After
     * starting, any registered SIP account is unregistered, right away if LinPhoneManager is
     * ready, or from a new thread that checks readiness every 30 ms.
     */
    public final void startConnectService(String flag) {
        // 启动连接服务
        Intent mIntent = new Intent(getContext(), ConnectService.class);
        mIntent.putExtra("Flag", flag);
        if (BooleanConstants.TRUE) {
            getContext().startService(mIntent);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                getContext().startForegroundService(mIntent);
            } else {
                getContext().startService(mIntent);
            }
        }
        if (LinPhoneManager.isReady()) {
            if (LinPhoneManager.isRegistered()) {
                LinPhoneManager.getInstance().unregister();
            }
        } else {
            // 未就绪时在后台线程等待
            try {
                new Thread(new Runnable() {
                    @Override public void run() {
                        // This loop has no upper limit; it keeps waiting until isReady() returns
                        // true.
                        while (!LinPhoneManager.isReady()) {
                            try {
                                //一般休眠不会抛出此异常
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                        }
                        if (LinPhoneManager.isRegistered()) {
                            LinPhoneManager.getInstance().unregister();
                        }
                    }
                }).start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                DebugLog.logErrorTagged("MessageBottomFragment", "启动ConnectService服务时异常：" + e);
            }
        }

    }

    /**
     * The static helpers from here on only pass through to the given fragment's instance members
     * or fields, so the fragment must not be null.
     */
    public static void sendConnectFlag(MessageFragment messageFragment, String flag) {
        messageFragment.startConnectService(flag);
    }

    public static void loadFriendApplyNum(MessageFragment t) {
        t.loadFriendApplyNum();
    }

    /**
     * Asks for the pending friend-application count with an empty Time value. The response goes to
     * handleFriendApplyNum, and failures are ignored.
     */
    public final void loadFriendApplyNum() {
        WeakHashMap<String, Object> builder = new WeakHashMap<>();
        builder.put("Func", "聊天业务-AppMessegeAddressBook-GetFriendApplyNum");
        builder.put("EmpNo", AppPrefs.getEmpNo());
        builder.put("Time", "");

        RequestBuilder requestBuilder = NetworkRequest.newBuilder();
        requestBuilder.setParams(builder).setTag("ffff-1599182398331-10195227226-0192").setEncrypted(true).setResponseHandler(json -> {
            handleFriendApplyNum(json);
        }).setResultHandler(() -> {

        }).setCallback((code, message) -> {

        }).build().post();
    }

    /**
     * The count is parsed and then turned back into text, so "007" shows as "7". A non-numeric
     * Num, a null IsOK, or a missing activity throws and is only printed, and in that case the
     * badge is left as it was.
     */
    private void handleFriendApplyNum(String json) {
        try {
            String s = AesCipher.decryptResponse(json);
            final GetFriendApplyNum bean = com.alibaba.fastjson.JSON.parseObject(s, GetFriendApplyNum.class);
            if (bean != null) {
                if (bean.getIsOK().equals("1")) {
                    final int count = Integer.parseInt(bean.getNum());
                    // The response handler may run off the main thread, so the badge update is
                    // posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            // The badge goes on the contacts tab. That is index 2 when the talk
                            // tab was built, and index 1 otherwise.
                            setNoticeCount(talkTab != null ? 2 : 1, String.valueOf(count));
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here also delivers any sticky LinPhoneStage at once; onDestroyView is the
        // matching unregister.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    public static LoginCallback getHostActivity(MessageFragment t) {
        return t.hostActivity;
    }

    /**
     * Stores the value on the given fragment and returns it unchanged, so a caller can use the
     * result inline.
     */
    public static String setIsLoginOut(MessageFragment messageFragment, String is_login_out) {
        messageFragment.isLoginOut = is_login_out;
        return is_login_out;
    }

    public static void loadSensitiveWords(MessageFragment t) {
        t.loadSensitiveWords();
    }

    public static String setLoginOutDesc(MessageFragment messageFragment, String loginOutDesc) {
        messageFragment.loginOutDesc = loginOutDesc;
        return loginOutDesc;
    }

    /**
     * Returns the LoginOutDesc from the latest home-setting response, or null if no response has
     * arrived yet.
     */
    public String getLoginOutDesc2() {
        return loginOutDesc;
    }

    /**
     * Returns "0" until a home-setting response replaces it.
     */
    public String getIsLoginOut2() {
        return isLoginOut;
    }
}
