/*
 * Keeps the app's settings and the signed-in user's profile fields as key-value pairs in Android
 * SharedPreferences, through static get/set pairs that each open a preference file and then read
 * one key with a fixed default or write one key. Most values live in the "SYS_SHAREDPREF" file,
 * which is reached through AppContexts, so those calls need no Context argument. The first-run
 * flag, the policy agreement and the emotion value live in a separate permission file opened from
 * the caller's Context. Per-key permission states live in a third file opened in multi-process
 * mode. The block at the end returns the same stored values under other names, so several names
 * can read one key.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.zentaria.dallas_core.app.CoreApplication;

import app.core.AppContexts;
import app.log.DebugLog;
import app.util2.ObjectSerializer;
import app.util2.TextCodec;

/**
 * All members are static. Apart from the public sharedPrefs field, every value lives in the
 * preference files, not in this class.
 */
public class AppPrefs {

    /**
     * Many accessors overwrite this with the preferences object they just opened, whether that is
     * the permission file or the system file. Its contents therefore depend on which accessor ran
     * last, and no method in this class reads it back.
     */
    public static SharedPreferences sharedPrefs;

    static {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IChat/.im/";//sd卡IChat下.im隐藏文件夹路径
    }

    //应用程序上次版本号
    private static final String LAST_VERSON_CODE = "LAST_VERSON_CODE";

    private static final String LANGUAGE_TYPE = "LANGUAGE_TYPE";//语言

    /**
     * Key names stored in the system file. Renaming one of these strings leaves values saved under
     * the old name unreachable, because every getter looks only at its own key.
     */
    private static final String TOKEN = "Token";
    private static final String APPLOGIN_COUNT = "APPLOGIN_COUNT";
    private static final String APPONLINETIME_COUNT = "APPONLINETIME_COUNT";
    private static final String APPONLINETIME_IN = "APPONLINETIME_IN";
    private static final String APPONLINETIME_OUT = "APPONLINETIME_OUT";
    private static final String APPRECEPTION = "APPRECEPTION";
    private static final String LOGOUTAPPTIME = "LOGOUTAPPTIME";
    private static final String LocationJson = "LocationJson";//定位信息
    private static final String CHAT_LAST_TIME = "CHAT_LAST_TIME";
    private static final String IS_CREATE = "IS_CREATE";
    private static final String CompanyId = "CompanyId";
    private static final String RoleId = "ROLE_ID";

    private static final String IS_FAKE = "IS_FAKE";

    private static final String SHOW_NOTIFI = "SHOW_NOTIFI";//显示通知
    private static final String EXCEPTIONINFOS = "EXCEPTIONINFOS";
    private static final String PicFailTimes = "PicFailTimes";
    private static final String RegisCfg = "RegisCfg";
    private static final String OPENMUSIC = "OPENMUSIC";//铃声设置
    private static final String HEADLIVINGONE = "HEADLIVINGONE";//是否保活
    private static final String HEADLIVINGTWO = "HEADLIVINGTWO";//是否保活
    private static final String HEADLIVINGTHREE = "HEADLIVINGTHREE";//是否保活

    private static final String IS_APPNEED_UPDATE = "IS_APPNEED_UPDATE";//服务器返回是否升级
    private static final String IS_OPEN_FIRE = "IS_OPEN_FIRE"; //是否开启标签app

    private static final String GROUP_TIP = "GROUP_TIP";
    private static final String CONTACTS_GROUP_TIP = "CONTACTS_GROUP_TIP";

    private static final String FINDER_URL = "FINDER_URL";
    private static final String IS_FORM_LOGIN = "IS_FORM_LOGIN";
    private static final String CHINESE_NAME = "CHINESE_NAME";
    private static final String EN_NAME = "EN_NAME";
    private static final String EMP_NO = "EMP_NO";
    private static final String EMP_NAME = "EMP_NAME";
    private static final String SHARE_APP_ICON = "SHARE_APP_ICON";
    private static final String SHARE_APP_NAME = "SHARE_APP_NAME";
    private static final String SHARE_CONTENT = "SHARE_CONTENT";

    private static final String dial_number_linphone = "dial_number_linphone";//linphone拨打电话
    private static final String xxt_dial_number = "xxt_dial_number";//小信通拨打电话

    private static final String EMOTION_USE = "EMOTION_USE";

    private static final String IS_FIRST = "IS_FIRST";//第一次登录
    /**
     * Unlike the key constants around them, these two strings name whole preference files: one for
     * first-run, policy and emotion values, and one for per-key permission states.
     */
    private static final String PERMISSION_SHAREDPREF = "PERMISSION_SHAREDPREF";
    private static final String PERMISSION_STATE = "PERMISSION_STATE";

    //IS_FORM_LOGIN
    public static boolean isFormLogin() {
        // Returns false when the key was never written, for example after a fresh install or after
        // clearAll.
        return getSysPreferences().getBoolean(IS_FORM_LOGIN, false);
    }

    public static void setFormLogin(boolean isFromLogin) {
        // commit writes to disk synchronously before returning. The setters that use apply instead
        // update memory at once and write in the background, and a read in the same process sees
        // the new value either way.
        getSysPreferences().edit().putBoolean(IS_FORM_LOGIN, isFromLogin).commit();
    }

    //FINDER_URL
    public static String getFinderUrl() {
        return getSysPreferences().getString(FINDER_URL, "");
    }

    public static void setFinderUrl(String finderUrl) {
        getSysPreferences().edit().putString(FINDER_URL, finderUrl).apply();
    }

    public static String getEmotionUse(Context context) {
        // Reads from the permission file through the given Context, not from the system file, so
        // clearAll does not reset this value.
        SharedPreferences pref = sharedPrefs = getPermissionSharedPref(context);
        return pref.getString(EMOTION_USE, "");
    }

    public static void setEmotionUse(Context context, String version) {
        SharedPreferences sharedPreferences = sharedPrefs = getPermissionSharedPref(context);
        sharedPreferences.edit().putString(EMOTION_USE, version).commit();
    }

    /**
     * MODE_PRIVATE limits the file to this app. Any Context from the same app opens the same file,
     * because the file is looked up by name within the app's data.
     */
    public static SharedPreferences getPermissionSharedPref(Context context) {
        return context.getSharedPreferences(PERMISSION_SHAREDPREF, Context.MODE_PRIVATE);
    }

    public static boolean isFirst(Context context) {
        SharedPreferences pref = sharedPrefs = getPermissionSharedPref(context);
        // Defaults to false, so an install where setFirst was never called reports false.
        return pref.getBoolean(IS_FIRST, false);
    }

    public static void setFirst(Context context, boolean isFirst) {
        SharedPreferences sharedPreferences = sharedPrefs = getPermissionSharedPref(context);
        sharedPreferences.edit().putBoolean(IS_FIRST, isFirst).commit();
    }


    /**
     * 是否显示清除全部未读对话框
     */
    private static final String SHOW_CLEAR_ALL_UNREAD_DIALOG = "SHOW_CLEAR_ALL_UNREAD_DIALOG";

    public static boolean isShowClearAllUnreadDialog() {
        // An unset key reads as false, so the dialog flag stays off until
        // setShowClearAllUnreadDialog(true) has run.
        return getSysPreferences().getBoolean(SHOW_CLEAR_ALL_UNREAD_DIALOG, false);
    }

    public static void setShowClearAllUnreadDialog(boolean showClearAllUnreadDialog) {
        getSysPreferences().edit().putBoolean(SHOW_CLEAR_ALL_UNREAD_DIALOG, showClearAllUnreadDialog).commit();
    }


    /**
     * 应用程序启动登录次数记录
     */
    public static int getAppLoginCount() {
        // The count is only stored here. Callers read it, add to it and write it back with
        // setAppLoginCount, and the value starts at 0 when nothing was saved.
        return getSysPreferences().getInt(APPLOGIN_COUNT, 0);
    }

    public static void setAppLoginCount(int loginCount) {
        getSysPreferences().edit().putInt(APPLOGIN_COUNT, loginCount).commit();
    }

    /**
     * 应用程序每次登录总共在线时长
     */
    public static long getAppOnlineTimeCount() {
        // Total online time, read back with a default of 0. The unit is whatever the caller passed
        // to setAppOnlineTimeCount.
        return getSysPreferences().getLong(APPONLINETIME_COUNT, 0);
    }

    /**
     * 应用程序每次登录时间
     */
    public static long getAppOnlineTimeIn() {
        // Login and logout times are stored as plain longs under separate keys. Callers that
        // derive a duration from them must pair the in and out values themselves.
        return getSysPreferences().getLong(APPONLINETIME_IN, 0);
    }

    public static void setAppOnlineTimeIn(long onlineTiem) {
        getSysPreferences().edit().putLong(APPONLINETIME_IN, onlineTiem).commit();
    }
    /**
     * 应用程序每次退出登录时间
     */
    public static long getAppOnlineTimeOut() {
        return getSysPreferences().getLong(APPONLINETIME_OUT, 0);
    }

    public static void setAppOnlineTimeOut(long onlineTimeOut) {
        getSysPreferences().edit().putLong(APPONLINETIME_OUT, onlineTimeOut).commit();
    }
    //APPRECEPTION
    public static String getAppReception() {
        return getSysPreferences().getString(APPRECEPTION, "");
    }

    public static void setAppReception(String isPushId) {
        // Stored as a string under APPRECEPTION even though the parameter is named isPushId.
        // getAppReception returns "" until it is written.
        getSysPreferences().edit().putString(APPRECEPTION, isPushId).commit();
    }
    /**
     * 登出App时间
     */
    public static void setLogoutAppTime(String logoutTime) {
        // The logout time is kept as a string in whatever format the caller supplies.
        getSysPreferences().edit().putString(LOGOUTAPPTIME, logoutTime).commit();
    }


    /**
     * 应用程序每次登录总共在线时长
     */
    public static void setAppOnlineTimeCount(long onlineTime) {
        getSysPreferences().edit().putLong(APPONLINETIME_COUNT, onlineTime).commit();
    }

    //返回自动升级版本号
    public static int getLastVersionCode(Context context) {
        // Reads the system file rather than the Context-based permission file, so any Context may
        // be passed. A result of 0 means no version has been recorded yet.
        SharedPreferences pref = sharedPrefs = getSysPreferences();
        return pref.getInt(LAST_VERSON_CODE, 0);
    }

    //设置自动升级版本号
    public static void setLastVersionCode(Context context, int versionCode) {
        SharedPreferences sharedPreferences = sharedPrefs = getSysPreferences();
        // The editor is built, filled and then committed in separate steps. Without the commit on
        // the last step the version number would never be saved.
        SharedPreferences.Editor pref = sharedPreferences.edit();
        pref.putInt(LAST_VERSON_CODE, versionCode);
        pref.commit();
    }

    //获取崩溃记录文件夹
    public static String getExceptionInfos(Context context) {
        // Returns the stored string of crash-record paths, or "" when none have been saved.
        SharedPreferences pref = sharedPrefs = getSysPreferences();
        return pref.getString(EXCEPTIONINFOS, "");
    }

    //设置崩溃记录文件夹
    public static void setExceptionInfos(String paths) {
        SharedPreferences pref = sharedPrefs = getSysPreferences();
        // Written with apply, so the disk write finishes after this returns.
        pref.edit().putString(EXCEPTIONINFOS, paths).apply();
    }

    //是否同意隐私政策
    public static boolean getAgreePolicy(Context context) {
        // Lives in the permission file, so clearAll on the system file leaves the agreement in
        // place. The value defaults to false until setAgreePolicy runs.
        SharedPreferences pref = getPermissionSharedPref(context);
        return pref.getBoolean(AGREE_POLICY, false);
    }
    private static final String AGREE_POLICY = "AGREE_POLICY";
    //设置授权
    public static void setAgreePolicy(Context context, boolean isAgree) {
        SharedPreferences pref = getPermissionSharedPref(context);
        pref.edit().putBoolean(AGREE_POLICY, isAgree).commit();
    }

    //保存权限状态
    public static void setPermissionState(Context context, String key, String permission) {
        // Stores a string under a key chosen by the caller in the PERMISSION_STATE file, opened
        // through the caller's Context.
        SharedPreferences pref = getPermissionStateSharedPref(context);
        pref.edit().putString(key, permission).commit();
    }

    public static void putPermissionState(String key, boolean permission) {
        // Writes a boolean into the same PERMISSION_STATE file through the application instance. A
        // key written here must not be read through getPermissionState, because its getString
        // throws ClassCastException when the stored value is a boolean.
        SharedPreferences pref = getAppPermissionStateSharedPref();
        pref.edit().putBoolean(key, permission).commit();
    }

    //读取权限状态
    public static String getPermissionState(Context context, String key) {
        SharedPreferences pref = getPermissionStateSharedPref(context);
        // Returns "" for a key never written by setPermissionState.
        return pref.getString(key, "");
    }

    //HEADLIVINGONE
    public static void setHeadLivingOne(String isHead) {
        SharedPreferences pref = sharedPrefs = getSysPreferences();
        // The three HEADLIVING values are stored as strings, not booleans, with apply. Each getter
        // returns "" when its value is unset.
        pref.edit().putString(HEADLIVINGONE, isHead).apply();
    }
    //HEADLIVINGONE
    public static String getHeadLivingOne(Context context) {
        SharedPreferences pref = sharedPrefs = getSysPreferences();
        // The Context argument is not needed for the lookup, because the system file is opened
        // through AppContexts.
        return pref.getString(HEADLIVINGONE, "");
    }

    //HEADLIVINGTWO
    public static void setHeadLivingTwo(String isHead) {
        SharedPreferences pref = sharedPrefs = getSysPreferences();
        pref.edit().putString(HEADLIVINGTWO, isHead).apply();
    }

    //HEADLIVINGTWO
    public static String getHeadLivingTwo(Context context) {
        SharedPreferences pref = sharedPrefs = getSysPreferences();
        return pref.getString(HEADLIVINGTWO, "");
    }

    //HEADLIVINGTHREE
    public static void setHeadLivingThree(String isHead) {
        SharedPreferences pref = sharedPrefs = getSysPreferences();
        pref.edit().putString(HEADLIVINGTHREE, isHead).apply();
    }

    //HEADLIVINGTHREE
    public static String getHeadLivingThree(Context context) {
        SharedPreferences pref = sharedPrefs = getSysPreferences();
        return pref.getString(HEADLIVINGTHREE, "");
    }

    //语言
    public static String getLanguageType() {
        // Falls back to "FollowSystem" when no language has been chosen. Each call also logs the
        // value through DebugLog's error-level tagged logger.
        String languageType = getSysPreferences().getString(LANGUAGE_TYPE, "FollowSystem");
        DebugLog.logErrorTagged("getLanguageType", languageType);
        return languageType;
    }

    public static void setLanguageType(String languageType) {
        getSysPreferences().edit().putString(LANGUAGE_TYPE, languageType).commit();
    }

    public static void setChinaOrIndia(String ChinaOrIndia) {
        // Uses an inline key literal rather than a constant, so any other reader of this value
        // must spell "ChinaOrIndia" exactly.
        getSysPreferences().edit().putString("ChinaOrIndia", ChinaOrIndia).apply();
    }
    public static String getChinaOrIndia() {
        return getSysPreferences().getString("ChinaOrIndia", "");
    }

    public static void setGroupData(String data) {
        SharedPreferences pref = getSysPreferences();
        // Group data is kept as one string under "GROUPDATA". The aliases getGroupsJson,
        // getGroupList, getGroupListJson and saveGroupListJson all reach this same key.
        pref.edit().putString("GROUPDATA", data).commit();
    }

    public static String getGroupData() {
        SharedPreferences pref = getSysPreferences();
        return pref.getString("GROUPDATA", "");
    }

    public static void setGroupImageData(String data) {
        SharedPreferences pref = getSysPreferences();
        // Group image data is a separate key from group data, so writing one leaves the other
        // unchanged.
        pref.edit().putString("GROUPIMAGEDATA", data).commit();
    }

    public static String getGroupImageData() {
        SharedPreferences pref = getSysPreferences();
        return pref.getString("GROUPIMAGEDATA", "");
    }

    //showgrouptie
    public static void setGroupTip(String isGroupTipShow) {
        getSysPreferences().edit().putString(GROUP_TIP, isGroupTipShow).commit();
    }

    public static String getGroupTip() {
        // Both tip getters return "" when unset and log the value they read on each call.
        String groupTip = getSysPreferences().getString(GROUP_TIP, "");
        DebugLog.logErrorTagged("getShowGroupTie", groupTip);
        return groupTip;
    }

    //showcontactsgrouptie
    public static void setContactsGroupTip(String isGroupTipShow) {
        getSysPreferences().edit().putString(CONTACTS_GROUP_TIP, isGroupTipShow).commit();
    }

    public static String getContactsGroupTip() {
        String show = getSysPreferences().getString(CONTACTS_GROUP_TIP, "");
        DebugLog.logErrorTagged("getShowContactsGroupTip", show);
        return show;
    }


    //中文名
    public static String getChineseName() {
        // The name and number getters below each log the value read, under the tag passed to
        // DebugLog.
        String chineseName = getSysPreferences().getString(CHINESE_NAME, "");
        DebugLog.logErrorTagged("getChineseName", chineseName);
        return chineseName;
    }

    public static void setChineseName(String chineseName) {
        getSysPreferences().edit().putString(CHINESE_NAME, chineseName).commit();
    }

    //返回角色id
    public static String getRoleId() {
        // ROLE_ID is also returned by the aliases getSignCode, getPhone and getGroupCode, so
        // setRoleId changes all three results.
        String roletype = getSysPreferences().getString(RoleId, "");
        DebugLog.logErrorTagged("getRoleId", roletype);
        return roletype;
    }

    public static void setRoleId(String roletype) {
        getSysPreferences().edit().putString(RoleId, roletype).commit();
    }

    //英文名
    public static String getEnName() {
        String enName = getSysPreferences().getString(EN_NAME, "");
        DebugLog.logErrorTagged("getEnName", enName);
        return enName;
    }

    public static void setEnName(String enName) {
        getSysPreferences().edit().putString(EN_NAME, enName).commit();
    }

    //工号
    public static String getEmpNo() {
        // EMP_NO backs the aliases getUserId and getUserNo, so both always return the same value
        // as this method.
        String empNo = getSysPreferences().getString(EMP_NO, "");
        DebugLog.logErrorTagged("getEmpNo", empNo);
        return empNo;
    }

    public static void setEmpNo(String empNo) {
        getSysPreferences().edit().putString(EMP_NO, empNo).commit();
    }

    //姓名
    public static String getEmpName() {
        // EMP_NAME backs the aliases getNickname and getUserName.
        String empName = getSysPreferences().getString(EMP_NAME, "");
        DebugLog.logErrorTagged("getEmpName", empName);
        return empName;
    }

    public static void setEmpName(String empName) {
        getSysPreferences().edit().putString(EMP_NAME, empName).commit();
    }

    //分享的APP icon
    public static String getShareAppIcon() {
        String share_app_icon = getSysPreferences().getString(SHARE_APP_ICON, "");
        DebugLog.logErrorTagged("getShareAPPName", share_app_icon);
        return share_app_icon;
    }

    public static void setShareAppIcon(String app_icon) {
        getSysPreferences().edit().putString(SHARE_APP_ICON, app_icon).commit();
    }

    //分享的APP Name
    public static String getShareAppName() {
        String share_app_name = getSysPreferences().getString(SHARE_APP_NAME, "");
        DebugLog.logErrorTagged("getShareAPPName", share_app_name);
        return share_app_name;
    }

    public static void setShareAppName(String app_name) {
        getSysPreferences().edit().putString(SHARE_APP_NAME, app_name).commit();
    }

    //分享的内容
    public static String getIportalShareContent() {
        // The getter is named getIportalShareContent but reads SHARE_CONTENT, the same key that
        // setShareContent writes.
        String iportal_share = getSysPreferences().getString(SHARE_CONTENT, "");
        DebugLog.logErrorTagged("getIportalShareContent", iportal_share);
        return iportal_share;
    }

    public static void setShareContent(String content) {
        getSysPreferences().edit().putString(SHARE_CONTENT, content).commit();
    }

    public static boolean isDialNumberLinphone(){
        // The dial setting is a boolean that defaults to false, while the companion
        // xxt_dial_number value is a string that defaults to "".
        return getSysPreferences().getBoolean(dial_number_linphone, false);
    }

    public static void setDialNumberLinphone(boolean var){
        getSysPreferences().edit().putBoolean(dial_number_linphone, var).commit();
    }

    public static String getXxtDialNumber(){
        return getSysPreferences().getString(xxt_dial_number, "");
    }

    public static void setXxtDialNumber(String var){
        getSysPreferences().edit().putString(xxt_dial_number, var).commit();
    }


    public static boolean isFake() {
        // Defaults to true, so this reports true until setFake(false) has been stored.
        return getSysPreferences().getBoolean(IS_FAKE, true);
    }

    public static void setFake(boolean paths) {
        getSysPreferences().edit().putBoolean(IS_FAKE, paths).commit();
    }


    public static boolean isShowNotifi() {
        return getSysPreferences().getBoolean(SHOW_NOTIFI, false);
    }


    public static void setShowNotifi(boolean showNotifi) {
        getSysPreferences().edit().putBoolean(SHOW_NOTIFI, showNotifi).commit();
    }

    public static String getOpenMusic() {
        // Defaults to "1" when no ringtone setting was saved, so an unset value reads the same as
        // an explicit "1".
        return getSysPreferences().getString(OPENMUSIC, "1");
    }

    public static void setOpenMusic(String freedomMusic) {
        getSysPreferences().edit().putString(OPENMUSIC, freedomMusic).apply();
    }

    public static boolean isOpenFire() {
        // Defaults to true when unset.
        return getSysPreferences().getBoolean(IS_OPEN_FIRE, true);
    }

    /**
     * The annotation only silences the lint warning about calling commit instead of apply. The
     * write stays synchronous.
     */
    @SuppressLint("ApplySharedPref")
    public static void setIsOpenFire(boolean isOpenFire) {
        getSysPreferences().edit().putBoolean(IS_OPEN_FIRE, isOpenFire).commit();
    }

    //IS_APPNEED_UPDATE
    public static boolean isAppNeedUpdate() {
        // A flag set from outside this class, read back as false when never stored.
        return getSysPreferences().getBoolean(IS_APPNEED_UPDATE, false);
    }

    public static void setAppNeedUpdate(boolean appNeedUpdate) {
        getSysPreferences().edit().putBoolean(IS_APPNEED_UPDATE, appNeedUpdate).commit();
    }

    //ACCOUNT_INFO
    public static String getAccountInfo() {
        // Stored under an inline "ACCOUNT_INFO" literal. getCardInfo returns this same value.
        return getSysPreferences().getString("ACCOUNT_INFO", "");
    }

    public static void setAccountInfo(String accountInfo) {
        getSysPreferences().edit().putString("ACCOUNT_INFO", accountInfo).commit();
    }

    //OPEN_OTHER_APP
    public static void setOpenOtherApp(boolean openOtherApp) {
        // Writes the boolean under an inline "OPEN_OTHER_APP" literal.
        getSysPreferences().edit().putBoolean("OPEN_OTHER_APP", openOtherApp).commit();
    }

    //获取聊天最后一次登录时间
    public static String getChatLastTime() {
        // Returns the stored time string, or "" when no time was saved.
        return getSysPreferences().getString(CHAT_LAST_TIME, "");
    }

    public static void setChatLastTime(String lastTime) {
        getSysPreferences().edit().putString(CHAT_LAST_TIME, lastTime).commit();
    }
    //是否创建
    public static String getIsCreate() {
        // Defaults to the string "0", so callers compare strings rather than booleans.
        return getSysPreferences().getString(IS_CREATE, "0");
    }
    //是否创建
    public static void setIsCreate(String isCreate) {
        getSysPreferences().edit().putString(IS_CREATE, isCreate).commit();
    }

    //getPtalk
    public static boolean isPtalk() {
        // Defaults to false and is written synchronously through the annotated setter below.
        return getSysPreferences().getBoolean("PTALK", false);
    }

    @SuppressLint("ApplySharedPref")
    public static void setPtalk(boolean var) {
        getSysPreferences().edit().putBoolean("PTALK", var).commit();
    }

    //EmpSexId
    public static String getEmpSexId() {
        return getSysPreferences().getString("EmpSexId", "");
    }
    public static void setEmpSexId(String EmpSexId) {
        getSysPreferences().edit().putString("EmpSexId", EmpSexId).apply();
    }

    //showChangeAkdFlag
    public static String getShowChangeAkdFlag() {
        return getSysPreferences().getString("ShowChangeAkdFlag", "");
    }
    public static void setShowChangeAkdFlag(String ShowChangeAkdFlag) {
        getSysPreferences().edit().putString("ShowChangeAkdFlag", ShowChangeAkdFlag).apply();
    }

    //EmpGroupEmail
    public static void setEmpGroupEmail(String EmpGroupEmail) {
        getSysPreferences().edit().putString("EmpGroupEmail", EmpGroupEmail).apply();
    }

    //SensitiveWordVersion
    public static String getSensitiveWordVersion() {
        // The version is a string that defaults to "0" when unset.
        return getSysPreferences().getString("SensitiveWordVersion", "0");
    }
    public static void setSensitiveWordVersion(String SensitiveWordVersion) {
        getSysPreferences().edit().putString("SensitiveWordVersion", SensitiveWordVersion).apply();
    }

    //Manufacturer
    @SuppressLint("ApplySharedPref")
    public static void setManufacturer(boolean var) {
        getSysPreferences().edit().putBoolean("Manufacturer", var).commit();
    }


    //Postlevelorder
    public static String getPostLevelOrder() {
        return getSysPreferences().getString("Postlevelorder", "");
    }
    public static void setPostLevelOrder(String Postlevelorder) {
        getSysPreferences().edit().putString("Postlevelorder", Postlevelorder).apply();
    }
    //Postlevelid
    public static String getPostLevelId() {
        return getSysPreferences().getString("Postlevelid", "");
    }
    public static void setPostLevelId(String Postlevelid) {
        getSysPreferences().edit().putString("Postlevelid", Postlevelid).apply();
    }
    //IsAddFriend
    public static String getIsAddFriend() {
        // Defaults to "1", unlike the neighbouring flags, which default to "" or "0".
        return getSysPreferences().getString("IsAddFriend", "1");
    }
    public static void setIsAddFriend(String IsAddFriend) {
        getSysPreferences().edit().putString("IsAddFriend", IsAddFriend).apply();
    }
    //PrivacyAgreementUrl
    public static String getPrivacyAgreementUrl() {
        return getSysPreferences().getString("PrivacyAgreementUrl", "");
    }
    public static void setPrivacyAgreementUrl(String PrivacyAgreementUrl) {
        getSysPreferences().edit().putString("PrivacyAgreementUrl", PrivacyAgreementUrl).apply();
    }
    //HAS_COOPERATION_PERMISSION
    public static void setHasCooperationPermission(boolean HasCooperationPermission) {
        // This permission flag is only written here, under an inline key.
        getSysPreferences().edit().putBoolean("HAS_COOPERATION_PERMISSION", HasCooperationPermission).apply();
    }
    //HAS_DATABASE_PERMISSION
    public static void setHasDatabasePermission(boolean has_database_permission) {
        getSysPreferences().edit().putBoolean("HAS_DATABASE_PERMISSION", has_database_permission).apply();
    }
    public static boolean hasDatabasePermission() {
        // Defaults to false, so database permission is off until the setter stores true.
        return getSysPreferences().getBoolean("HAS_DATABASE_PERMISSION", false);
    }
    //IsMessageSummary
    public static String getIsMessageSummary() {
        return getSysPreferences().getString("IsMessageSummary", "0");
    }
    public static void setIsMessageSummary(String IsMessageSummary) {
        getSysPreferences().edit().putString("IsMessageSummary", IsMessageSummary).apply();
    }
    //XiaoxinAssistant
    public static String getXiaoxinAssistant() {
        return getSysPreferences().getString("XiaoxinAssistant", "0");
    }
    public static void setXiaoxinAssistant(String XiaoxinAssistant) {
        getSysPreferences().edit().putString("XiaoxinAssistant", XiaoxinAssistant).apply();
    }
    //Token
    public static String getToken() {
        // The token is written with commit, so it is on disk before setToken returns.
        return getSysPreferences().getString(TOKEN, "");
    }
    public static void setToken(String var) {
        getSysPreferences().edit().putString(TOKEN, var).commit();
    }
    //RegisCfg
    public static String getRegisCfg() {
        return getSysPreferences().getString(RegisCfg, "");
    }
    public static void setRegisCfg(String var) {
        getSysPreferences().edit().putString(RegisCfg, var).commit();
    }
    //PicFailTimes
    public static int getPicFailTimes() {
        // An int counter starting from 0. Incrementing it is left to the caller, through
        // setPicFailTimes.
        return getSysPreferences().getInt(PicFailTimes, 0);
    }
    public static void setPicFailTimes(int var) {
        getSysPreferences().edit().putInt(PicFailTimes, var).commit();
    }
    //CompanyId
    public static String getCompanyId() {
        return getSysPreferences().getString(CompanyId, "");
    }
    public static void setCompanyId(String var) {
        getSysPreferences().edit().putString(CompanyId, var).apply();
    }
    //同传设置
    public static void setTranslateSettingType(String var) {
        // TranslateSettingType is also exposed as getTranslateLanguage and setTranslateLanguage.
        getSysPreferences().edit().putString("TranslateSettingType", var).apply();
    }
    public static String getTranslateSettingType() {
        return getSysPreferences().getString("TranslateSettingType", "");
    }

    //WriteAndTranslateApiId
    public static void setWriteAndTranslateApiId(String var) {
        // Read back through both getWriteAndTranslateApiId and the alias getTranslateApi.
        getSysPreferences().edit().putString("WriteAndTranslateApiId", var).apply();
    }
    public static String getWriteAndTranslateApiId() {
        return getSysPreferences().getString("WriteAndTranslateApiId", "");
    }

    //WriteAndTranslateApiFlag
    public static void setWriteAndTranslateApiFlag(String var) {
        getSysPreferences().edit().putString("WriteAndTranslateApiFlag", var).apply();
    }
    public static String getWriteAndTranslateApiFlag() {
        // Defaults to "0" and is also returned by getTranslateMode.
        return getSysPreferences().getString("WriteAndTranslateApiFlag", "0");
    }
    //ThirdType
    public static void setThirdType(String var) {
        getSysPreferences().edit().putString("ThirdType", var).commit();
    }
    public static String getThirdType() {
        return getSysPreferences().getString("ThirdType", "");
    }

    //HeadShipId
    public static void setHeadShipId(String var) {
        getSysPreferences().edit().putString("HeadShipId", var).apply();
    }
    public static String getHeadShipId() {
        return getSysPreferences().getString("HeadShipId", "");
    }

    //HeadShipOrder
    public static void setHeadShipOrder(String var) {
        getSysPreferences().edit().putString("HeadShipOrder", var).apply();
    }
    public static String getHeadShipOrder() {
        return getSysPreferences().getString("HeadShipOrder", "");
    }

    //是否开启一键美颜
    public static void setIsOneClickBeautify(String var) {
        getSysPreferences().edit().putString("IsOneClickBeautify", var).apply();
    }
    public static String getIsOneClickBeautify() {
        // Stored as a string flag with a default of "0".
        return getSysPreferences().getString("IsOneClickBeautify", "0");
    }
    //是否开启是否为app跳转
    public static void setIportalJumpChat(String var) {
        getSysPreferences().edit().putString("IportalJumpChat", var).commit();
    }
    public static String getIportalJumpChat() {
        // Logs the stored value on each read and returns "" when nothing was stored.
        String var = getSysPreferences().getString("IportalJumpChat", "");
        DebugLog.logErrorTagged("IportalJumpChat", var);
        return var;
    }

    //是否为第一次登录聊天
    public static void setUserLoginFirstForChat(boolean var) {
        getSysPreferences().edit().putBoolean("USER_LOGIN_FIRST_FOR_CHAT", var).commit();
    }
    public static boolean isUserLoginFirstForChat() {
        // Defaults to false until setUserLoginFirstForChat(true) runs.
        return getSysPreferences().getBoolean("USER_LOGIN_FIRST_FOR_CHAT", false);
    }
    //IportalType
    public static void setIportalType(String value) {
        getSysPreferences().edit().putString("IportalType", value).commit();
    }
    public static String getIportalType() {
        // Returns "" when no type was stored.
        return getSysPreferences().getString("IportalType", "");
    }

    //对象序列化并编码后以字符串保存，为null时删除
    public static void putObject(String name, Object object) {
        try {
            if (object == null) {
                // A null object removes the key, so a later getObject finds no string and returns
                // null.
                getSysPreferences().edit().remove(name).commit();
            } else {
                // The object is first turned into its serialized form and then into text by
                // TextCodec. It is stored through putString, so it shares the system file's key
                // space.
                String encoded = TextCodec.encode(ObjectSerializer.serialize(object));
                putString(name, encoded);
            }
        } catch (Exception e) {
            // Any serialization or encoding error is printed and swallowed, and the previously
            // stored value stays in place.
            e.printStackTrace();
        }
    }
    public static Object getObject(String name) {
        try {
            // A null default, not "", marks a missing key so it can be told apart from a stored
            // value.
            String encoded = getString(name, null);
            if (encoded == null) {
                return null;
            }
            // Reverses putObject: the stored text is decoded, then deserialized. The caller must
            // cast the result, and any failure along the way makes this method return null.
            return ObjectSerializer.deserialize(TextCodec.decode(encoded.toCharArray()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public static void putString(String name, String value) {
        // A generic write into the same file as every named key, so a name equal to an existing
        // key such as "Token" overwrites that setting.
        getSysPreferences().edit().putString(name, value).commit();
    }
    public static String getString(String name, String defValue) {
        // Returns defValue when the key is missing. It throws if the key holds a non-string value,
        // for example one of the boolean flags.
        return getSysPreferences().getString(name, defValue);
    }
    //IsPrivacyAgreement
    public static String getIsPrivacyAgreement() {
        // An unset value reads as "", which differs from the "0" default of several other flags
        // here.
        return getSysPreferences().getString("IsPrivacyAgreement", "");
    }
    public static void setIsPrivacyAgreement(String var) {
        getSysPreferences().edit().putString("IsPrivacyAgreement", var).apply();
    }
    //IsZxtAi
    public static void setIsZxtAi(String var) {
        getSysPreferences().edit().putString("IsZxtAi", var).apply();
    }
    //IsAiAssistant
    public static String getIsAiAssistant() {
        // Defaults to "0" when unset.
        return getSysPreferences().getString("IsAiAssistant", "0");
    }
    public static void setIsAiAssistant(String var) {
        getSysPreferences().edit().putString("IsAiAssistant", var).apply();
    }
    //LinphoneInfo
    public static String getLinphoneInfo() {
        // Defaults to "0", although the name suggests a structured value.
        return getSysPreferences().getString("LinphoneInfo", "0");
    }
    public static void setLinphoneInfo(String var) {
        getSysPreferences().edit().putString("LinphoneInfo", var).apply();
    }
    //LoginKey
    public static String getLoginKey() {
        // Returns "" when no login key has been saved.
        return getSysPreferences().getString("LoginKey", "");
    }
    public static void setLoginKey(String var) {
        getSysPreferences().edit().putString("LoginKey", var).apply();
    }
    //IsWriteAndTranslate
    public static void setIsWriteAndTranslate(String var) {
        getSysPreferences().edit().putString("IsWriteAndTranslate", var).apply();
    }
    public static String getIsWriteAndTranslate() {
        return getSysPreferences().getString("IsWriteAndTranslate", "0");
    }
    //IsSendFile2
    public static void setIsSendFile2(String var) {
        getSysPreferences().edit().putString("IsSendFile2", var).apply();
    }
    public static String getIsSendFile2() {
        // Defaults to "0" when unset.
        return getSysPreferences().getString("IsSendFile2", "0");
    }
    //LocationJson
    public static String getLocationJson() {
        // No setter for this key appears here, so the value only changes through a direct write to
        // the system file under the same key name.
        return getSysPreferences().getString(LocationJson, "");
    }
    //headurl
    public static String getHeadUrl() {
        // When no URL was saved, this returns a built-in template that contains a {UserNo}
        // placeholder.
        return getSysPreferences().getString("HEAD_URL", "https://www.photo.example/webpage/common/getuserphotoEncrypt.ashx?userno={UserNo}&role=KCWNgExCX7f4KQYL8C8LDw%3D%3D");
    }
    public static void setHeadUrl(String var) {
        // A stored value replaces the built-in default for every later call until clearAll removes
        // it.
        getSysPreferences().edit().putString("HEAD_URL", var).commit();
    }
    //xmppserverip
    public static String getXmppServerIp() {
        // Falls back to a built-in host name when no server address was stored.
        return getSysPreferences().getString("XMPPSERVERIP", "im.chat.example");
    }
    public static void setXmppServerIp(String var) {
        getSysPreferences().edit().putString("XMPPSERVERIP", var).apply();
    }
    //SwitchLine
    public static String getSwitchLine() {
        // Returns "" when no line has been chosen.
        return getSysPreferences().getString("SwitchLine", "");
    }
    public static void setSwitchLine(String var) {
        getSysPreferences().edit().putString("SwitchLine", var).apply();
    }
    //xmppserverport
    public static int getXmppServerPort() {
        // The port defaults to 443 when none was stored.
        return getSysPreferences().getInt("XMPPSERVERPORT", 443);
    }
    public static void setXmppServerPort(int var) {
        getSysPreferences().edit().putInt("XMPPSERVERPORT", var).commit();
    }
    //TimeOutAndroid
    public static int getTimeOutAndroid() {
        // Defaults to 20 when unset. The unit depends on how callers use the value.
        return getSysPreferences().getInt("TIME_OUT_ANDROID", 20);
    }
    public static void setTimeOutAndroid(int var) {
        getSysPreferences().edit().putInt("TIME_OUT_ANDROID", var).commit();
    }
    public static SharedPreferences getSysPreferences() {
        // Every system-file accessor goes through here. AppContexts must already hold the
        // application context before the first call. Android caches the preferences object per
        // file name, so repeated lookups return the same instance.
        return AppContexts.getAppContext().getSharedPreferences("SYS_SHAREDPREF", Context.MODE_PRIVATE);
    }

    public static void clearAll() {
        // Clears only the system file. The permission file and the permission-state file keep
        // their values.
        getSysPreferences().edit().clear().commit();
    }

    public static SharedPreferences getPermissionStateSharedPref(Context context) {
        // MODE_MULTI_PROCESS asks Android to reload the file when it is requested again, so
        // another process's writes can be picked up.
        return context.getSharedPreferences(PERMISSION_STATE, Context.MODE_MULTI_PROCESS);
    }

    public static SharedPreferences getAppPermissionStateSharedPref() {
        // Opens the same PERMISSION_STATE file as getPermissionStateSharedPref, but through the
        // application instance, so no Context is needed.
        return CoreApplication.getInstance().getSharedPreferences(PERMISSION_STATE, Context.MODE_MULTI_PROCESS);
    }

    // ---- the same values under the names the chat screens use ----

    /** "English", "TraditionalChinese", "SimplifiedChinese" or "FollowSystem". */
    public static String getLanguage() {
        return getLanguageType();
    }

    public static String getUserId() {
        return getEmpNo();
    }

    public static String getUserNo() {
        return getEmpNo();
    }

    public static String getNickname() {
        return getEmpName();
    }

    public static String getUserName() {
        return getEmpName();
    }

    public static String getCardName() {
        return getChineseName();
    }

    public static String getCardInfo() {
        return getAccountInfo();
    }

    public static String getSignCode() {
        // getSignCode, getPhone and getGroupCode all return the stored ROLE_ID string.
        return getRoleId();
    }

    public static String getPhone() {
        return getRoleId();
    }

    public static String getGroupCode() {
        return getRoleId();
    }

    public static String getGroupsJson() {
        return getGroupData();
    }

    public static String getGroupList() {
        return getGroupData();
    }

    public static String getGroupListJson() {
        return getGroupData();
    }

    public static void saveGroupListJson(String groups) {
        // Writes GROUPDATA through setGroupData, so getGroupData and all three group aliases see
        // the new string.
        setGroupData(groups);
    }

    public static String getTranslateLanguage() {
        return getTranslateSettingType();
    }

    public static void setTranslateLanguage(String language) {
        setTranslateSettingType(language);
    }

    public static String getTranslateMode() {
        // Returns WriteAndTranslateApiFlag, which defaults to "0".
        return getWriteAndTranslateApiFlag();
    }

    public static String getTranslateApi() {
        return getWriteAndTranslateApiId();
    }
}
