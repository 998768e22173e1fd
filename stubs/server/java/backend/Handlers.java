// Back-end replacement for the maker's REST back end (own code, written from the app's callers):
// the handlers of start-up, sign-in, account opening, password reset, home settings, menus and
// version checks. Params and reply fields follow the calling code named on each handler.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static backend.Funcs.fail;
import static backend.Funcs.list;
import static backend.Funcs.ok;

final class Handlers {
    private Handlers() {
    }

    static void register(Funcs f, Store st) {
        // MainActivity.initConnectServer: EmpNo, Uuid (push token), CompanyName (vendor)
        f.on("Message-ConnectServer", r -> {
            if (st.account(r.s("EmpNo")) == null) {
                return fail("Unknown EmpNo");
            }
            JSONObject t = new JSONObject(true);
            t.put("Uuid", r.s("Uuid"));
            t.put("CompanyName", r.s("CompanyName"));
            t.put("Time", Store.now());
            synchronized (st) {
                st.pushTokens.put(r.s("EmpNo").toUpperCase(), t);
            }
            return ok("Connected");
        });
        // MainActivity.submitTimeLog: EmpNo, DeviceType, SystemVer, Version, LogBody ("1,<out>,<sec>,<count>|2,<...>")
        f.on("框架-TimeRecords-InsertTimeLog", r -> logged(st, r, "Time log saved"));
        // exceptions, operation and call logs: stored for the tests to read
        for (String func : new String[]{"Exception-addXxtExceptionInfo", "框架-Exception-addXxtExceptionBatch",
                "框架-addClientOperationLog", "聊天业务-Voice-addVoiceVideoLog", "移动打卡-MobileCard-InsertFaceRecLog"}) {
            f.on(func, r -> logged(st, r, "Saved"));
        }
        // MainActivity.GetHeadPic: EmpNo -> HeadPicBean.url (the app swaps the encrypted EmpNo back to {UserNo})
        f.on("一账通-Account-GetHeadPic", r -> {
            JSONObject a = st.account(r.s("EmpNo"));
            if (a == null) {
                return fail("Unknown EmpNo");
            }
            JSONObject o = ok("");
            o.put("Url", f.headUrl(a.getString("EmpNo")));
            return o;
        });
        // CheckUpdate (GetVersionInfo3 / GetInduVersionInfo), app.update.UpdateChecker (GetVersionInfo2): VersionInfo bean
        Funcs.Handler version = r -> {
            JSONObject v = st.appVersion;
            JSONObject o = new JSONObject(true);
            o.put("IsOK", v.getBooleanValue("Forced") ? "3" : "1");
            o.put("Msg", "");
            o.put("UpdateFlag", v.getBooleanValue("Forced") ? "1" : "0");
            JSONObject item = new JSONObject(true);
            item.put("Version", v.getString("Version"));
            item.put("VersionCode", v.getIntValue("VersionCode"));
            item.put("UpdateUrl", v.getString("UpdateUrl"));
            item.put("VersionDesc", v.getString("VersionDesc"));
            item.put("VersionDescCn", v.getString("VersionDescCn"));
            item.put("VersionDescEn", v.getString("VersionDescEn"));
            item.put("PackageSize", v.getString("PackageSize"));
            o.put("List", Funcs.arr(item));
            return o;
        };
        f.on("AppVersion-GetVersionInfo3", version);
        f.on("框架-AppVersion-GetVersionInfo2", version);
        f.on("框架-AppVersion-GetInduVersionInfo", version);
        // the package at the seeded UpdateUrl (app.update.UpdateDialog downloads it): a small file made at start
        synchronized (st) {
            st.files.put(java.net.URI.create(st.appVersion.getString("UpdateUrl")).getPath(),
                    ("iChat " + st.appVersion.getString("Version") + " package").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }

        // LoginHomeActivity.requestThirdLoginStatus / MsgMeFragment: IsShow (review mode when not "1"), IsUse, IsThirdShow
        f.on("聊天业务-AppMessegeAddressBook-getThirdLoginStatus", r -> {
            JSONObject o = ok("");
            o.putAll(st.homeSettings.getJSONObject("ThirdLogin"));
            return o;
        });
        // LoginHomeActivity / OpenAccountActivity (getIsRegisterXxt), LoginActivity (getIsRegisterXxt2): EmpNo, Type
        Funcs.Handler isRegister = r -> {
            JSONObject a = st.account(r.s("EmpNo"));
            if (a == null) {
                return fail(r.chinese() ? "工号不存在" : "This employee number does not exist");
            }
            boolean reg = a.getBooleanValue("Registered");
            JSONObject form = st.openForm(a.getString("EmpNo"));
            JSONObject o = ok(reg ? (r.chinese() ? "该工号已开通讯小通" : "This account is already opened for the app")
                    : form != null ? (r.chinese() ? "开通申请审核中" : "Your application is being reviewed")
                    : (r.chinese() ? "该工号未开通讯小通" : "This account has not been opened for the app"));
            o.put("IsRegister", reg ? "1" : "0");
            o.put("IsOpenfire", a.getBooleanValue("Openfire") ? "1" : "0");
            o.put("ChineseName", a.getString("ChineseName"));
            o.put("EnName", a.getString("EnName"));
            o.put("EmpNoAct", a.getString("EmpNo"));
            o.put("FormCode", form == null ? "" : form.getString("FormCode"));
            return o;
        };
        f.on("账号-Account-getIsRegisterXxt", isRegister);
        f.on("账号-Account-getIsRegisterXxt2", isRegister);
        // LoginHomeActivity.fetchUserInfo / LoginActivity.getUserInfoByUid: AccountId (+ModelNo, OsVer) -> GetUserInfoByUidBean
        f.on("账号-Account-GetUserInfoByUid", r -> {
            JSONObject a = st.accountByAccountId(r.s("AccountId"));
            if (a == null) {
                JSONObject o = fail("Account not found");
                o.put("status", false);
                o.put("return_msg", "Account not found");
                return o;
            }
            JSONObject o = ok("");
            o.put("status", true);
            o.put("return_msg", "");
            o.putAll(userInfo(a));
            o.put("List", Funcs.arr(userInfo(a)));
            return o;
        });

        // OpenAccountActivity.startFaceRegister (face required): EmpNo, DataSource -> Threshold, List[EmpPhoto] (the person's photo URL;
        // the photo is a face as the face stand-in reads one, a QR code of the EmpNo, served from the store's files)
        f.on("一账通-MobileCard-GetEmpPhotos", r -> {
            JSONObject a = st.account(r.s("EmpNo"));
            if (a == null) {
                return fail("Unknown EmpNo");
            }
            String path = "/MobileCard/EmpPhoto/" + a.getString("EmpNo") + ".png";
            synchronized (st) {
                st.files.putIfAbsent(path, facePng(a.getString("EmpNo")));
            }
            JSONObject photo = new JSONObject(true);
            photo.put("EmpPhoto", "https://www.photo.example" + path);
            JSONObject o = list("", Funcs.arr(photo));
            o.put("Threshold", "0.7");
            return o;
        });
        // Review mode (FakeLoginActivity): EmpNo, Pwd = MD5 upper hex, AppStore -> GetUserInfoByUidBean with List[0]
        f.on("框架-Account-AppleLogin", r -> {
            JSONObject a = st.account(r.s("EmpNo"));
            if (a == null) {
                return fail("Account does not exist");
            }
            String md5 = a.containsKey("PwdMd5") ? a.getString("PwdMd5") : Wire.md5Upper(a.getString("Password"));
            if (!md5.equalsIgnoreCase(r.s("Pwd"))) {
                return fail("Wrong account or password");
            }
            return list("Login succeeded", Funcs.arr(userInfo(a)));
        });
        // Review mode (FakeOpenAccountActivity): EmpNo, EmpName, Pwd (MD5 upper hex) -> a new account that AppleLogin accepts,
        // registered on the chat host too (in-band, as stubs/prosody/start.sh registers the seeded ones: lower-cased EmpNo both)
        f.on("框架-Account-AppleRegister", r -> {
            String empNo = r.s("EmpNo").trim().toUpperCase();
            synchronized (st) {
                if (empNo.isEmpty() || st.account(empNo) != null) {
                    return fail("This account already exists");
                }
                try {
                    registerOnChatHost(st, empNo.toLowerCase());
                } catch (Exception e) {
                    return fail("Chat account not created: " + e.getMessage());
                }
                JSONObject a = new JSONObject(true);
                a.put("EmpNo", empNo);
                a.put("EmpName", r.s("EmpName"));
                a.put("ChineseName", r.s("EmpName"));
                a.put("EnName", r.s("EmpName"));
                a.put("AccountId", "review-" + empNo.toLowerCase());
                a.put("PwdMd5", r.s("Pwd"));
                a.put("Password", "");
                a.put("Registered", true);
                a.put("Review", true);
                st.accounts.put(empNo, a);
            }
            return ok("Registered");
        });

        // MessageFragment.requestHomeSetting: EmpNo, ClientType, Version, IsLogin, IsXxtapp, Type -> ChatSettingBean
        f.on("框架-Better-getHomeSetting", r -> {
            JSONObject a = st.account(r.s("EmpNo"));
            if (a == null || !a.getBooleanValue("Registered")) {
                JSONObject o = fail(r.chinese() ? "账号无效，请重新登录" : "Your account is not valid, please sign in again");
                o.put("IsOK", "5"); // the app logs out on "5"
                return o;
            }
            JSONObject hs = st.homeSettings;
            JSONObject item = new JSONObject(true);
            for (String k : new String[]{"XmppServerIp", "XmppServerPort", "MaxRoom", "IsWalkie", "Landline", "IsLocalMessage", "IsSendFile",
                    "IsAppShare", "IsCooperation", "IsAddFriend", "IsZxtAi", "IsAiAssistant", "IsMessageSummary", "IsOneClickBeautify",
                    "IsWriteAndTranslate", "IsPrivacyAgreement", "PrivacyAgreementUrl", "FeedbackUrl", "FindEmpUrl", "TimeOutAndroid",
                    "SwitchLine", "ShowChangeAkdPwd", "SensitiveWordVersion", "IsLoginOut", "LoginOutDesc"}) {
                item.put(k, hs.getString(k));
            }
            item.put("HeadUrl", f.headUrl(a.getString("EmpNo")));
            int owned = 0;
            synchronized (st) {
                for (JSONObject g : st.groups.values()) {
                    if (a.getString("EmpNo").equalsIgnoreCase(g.getString("Owner"))) {
                        owned++;
                    }
                }
            }
            item.put("RoomNum", String.valueOf(owned));
            item.put("SipId", a.getString("SipId") == null ? "" : a.getString("SipId"));
            item.put("CallId", a.getString("CallId") == null ? "" : a.getString("CallId")); // the Agora RTM user id (Calls)
            JSONObject o = list("", Funcs.arr(item));
            o.put("List2", hs.getJSONArray("Questions"));
            return o;
        });
        // LoginFragment (AppFrame-GetMainMenu: tab bar): EmpNo, DeviceType, AppVersion
        f.on("AppFrame-GetMainMenu", r -> st.account(r.s("EmpNo")) == null ? fail("Unknown EmpNo") : list("", st.menus.getJSONArray("main")));

        // OpenAccountActivity.loadRegistConfig -> GetRegistCfg: companies with their API groups
        f.on("账号-Account-GetRegistCfg", r -> {
            JSONArray out = new JSONArray();
            JSONObject reg = st.registration;
            for (Object c : reg.getJSONArray("Companies")) {
                JSONObject co = (JSONObject) c;
                JSONObject item = new JSONObject(true);
                item.put("CompanyName", co.getString("CompanyName"));
                item.put("CompanyId", co.getString("CompanyId"));
                JSONArray fns = new JSONArray();
                for (Object fn : reg.getJSONArray("Functions")) {
                    JSONObject x = new JSONObject(true);
                    x.putAll((JSONObject) fn);
                    x.put("Key", co.getString("Key"));
                    x.put("ApiUrl", reg.getString("ApiUrl"));
                    fns.add(x);
                }
                item.put("List", fns);
                out.add(item);
            }
            return list("", out);
        });
        // OpenAccountActivity (IsForm group): EmpNo -> IsOK, FormCode (open application or ""), FormId
        f.on("账号-Form-GetApplyForm", r -> {
            JSONObject a = st.account(r.s("EmpNo"));
            if (a == null) {
                return fail("This employee number does not exist");
            }
            JSONObject form = st.openForm(a.getString("EmpNo"));
            JSONObject o = ok("");
            o.put("FormCode", form == null ? "" : form.getString("FormCode"));
            o.put("FormId", form == null ? st.registration.getString("FormId") : form.getString("FormId"));
            return o;
        });
        // OpenAccountActivity (GetUserInfo group): EmpNo -> GetUserInfoByUidBean (List[0].EnglishName, return_msg)
        f.on("账号-Account-GetEmpBaseInfo", r -> {
            JSONObject a = st.account(r.s("EmpNo"));
            if (a == null) {
                JSONObject o = fail("This employee number does not exist");
                o.put("return_msg", o.getString("Msg"));
                return o;
            }
            JSONObject o = list("", Funcs.arr(userInfo(a)));
            o.put("return_msg", "");
            return o;
        });
        // OpenAccountActivity (UpdateEnglishName group): EmpNo, EnglishName
        f.on("账号-Account-UpdateEnglishName", r -> {
            JSONObject a = st.account(r.s("EmpNo"));
            if (a == null || r.s("EnglishName").isEmpty()) {
                return fail(a == null ? "This employee number does not exist" : "English name is empty");
            }
            synchronized (st) {
                a.put("EnName", r.s("EnglishName"));
            }
            return ok("Saved");
        });
        // LoginActivity.insertFormApply / OpenAccountActivity.submitAccountForm: FormId, EmpNo, FormInfo ("1||title|EnglishName")
        f.on("账号-Form-InsertFormApply", r -> {
            JSONObject a = st.account(r.s("EmpNo"));
            if (a == null) {
                return fail("This employee number does not exist");
            }
            if (a.getBooleanValue("Registered")) {
                return fail("This account is already opened for the app");
            }
            JSONObject form = st.openForm(a.getString("EmpNo"));
            boolean existed = form != null;
            if (!existed) {
                String[] info = r.s("FormInfo").split("\\|", -1);
                String en = info.length > 0 ? info[info.length - 1].trim() : "";
                if (!en.isEmpty()) {
                    synchronized (st) {
                        a.put("EnName", en);
                    }
                }
                String formId = r.s("FormId").isEmpty() ? st.registration.getString("FormId") : r.s("FormId");
                form = st.newForm(a.getString("EmpNo"), formId, r.s("FormInfo"));
            }
            JSONObject o = ok(existed ? "You have already applied, the application is being reviewed" : "Application submitted");
            o.put("IsCallEngine", "Y");
            o.put("FormCodeOut", form.getString("FormCode"));
            o.put("FormCode", form.getString("FormCode"));
            o.put("FormId", form.getString("FormId"));
            return o;
        });
        // LoginActivity.getSignLog / OpenAccountActivity.loadSignLog: EmpNo, FormCode (FormId) -> GetSignLogBean.List
        f.on("账号-Form-GetSignLog", r -> {
            JSONObject form;
            synchronized (st) {
                form = st.forms.get(r.s("FormCode"));
            }
            if (form == null || !form.getString("EmpNo").equalsIgnoreCase(r.s("EmpNo"))) {
                return fail("No such application");
            }
            return list("", form.getJSONArray("Steps"));
        });

        // ForgetPasswordFragment: SendMailRandomCode (Email, AppType) -> Emailid; CheckForgotPassword (Email, VerCode, EmailId);
        // ApplyForgotPassword (Email, Password). The "mail" is kept in the store (resetMails) for the tests to read.
        f.on("AppSignupManage-SendMailRandomCode", r -> {
            JSONObject a = st.accountByEmail(r.s("Email"));
            if (a == null) {
                return fail("This mailbox is not bound to any account");
            }
            JSONObject mail = new JSONObject(true);
            String id = Funcs.uuid();
            mail.put("EmailId", id);
            mail.put("Email", a.getString("Email"));
            mail.put("EmpNo", a.getString("EmpNo"));
            mail.put("Code", f.randomDigits(6));
            mail.put("Verified", false);
            mail.put("Time", Store.now());
            synchronized (st) {
                st.resetMails.put(id, mail);
            }
            JSONObject o = ok("Verification code sent");
            o.put("Emailid", id);
            return o;
        });
        f.on("AppSignupManage-CheckForgotPassword", r -> {
            JSONObject mail;
            synchronized (st) {
                mail = st.resetMails.get(r.s("EmailId"));
            }
            if (mail == null || !mail.getString("Email").equalsIgnoreCase(r.s("Email"))) {
                return fail("Please get a verification code first");
            }
            if (!mail.getString("Code").equals(r.s("VerCode"))) {
                return fail("Wrong verification code");
            }
            synchronized (st) {
                mail.put("Verified", true);
            }
            return ok("Verified");
        });
        f.on("AppSignupManage-ApplyForgotPassword", r -> {
            if (r.s("Password").isEmpty()) {
                return fail("Password is empty");
            }
            synchronized (st) {
                for (JSONObject mail : st.resetMails.values()) {
                    if (mail.getBooleanValue("Verified") && mail.getString("Email").equalsIgnoreCase(r.s("Email"))) {
                        st.account(mail.getString("EmpNo")).put("Password", r.s("Password"));
                        mail.put("Verified", false);
                        mail.put("Used", true);
                        return ok("Password changed");
                    }
                }
            }
            return fail("Please verify your mailbox first");
        });
        // Account3rd-GetDynamicPassword (ChangePwdFragment: Telephone) -> NextAction = CodeId; the code is kept in
        // the store (resetMails, by CodeId) in place of the text message
        f.on("Account3rd-GetDynamicPassword", r -> {
            JSONObject a = null;
            synchronized (st) {
                for (JSONObject x : st.accounts.values()) {
                    if (x.getString("Phone").equals(r.s("Telephone"))) {
                        a = x;
                    }
                }
            }
            if (a == null) {
                return fail("This phone number is not bound to any account");
            }
            String id = Funcs.uuid();
            JSONObject sms = new JSONObject(true);
            sms.put("CodeId", id);
            sms.put("Telephone", r.s("Telephone"));
            sms.put("EmpNo", a.getString("EmpNo"));
            sms.put("Code", f.randomDigits(6));
            sms.put("Time", Store.now());
            synchronized (st) {
                st.resetMails.put(id, sms);
            }
            JSONObject o = ok("The dynamic password has been sent");
            o.put("NextAction", id);
            return o;
        });
        // ModifyPasswordFragment (CreateAccount-ChangePassword: EmpNo, OldPassword, Password) and ChangePwdFragment
        // (账号-Account-ChangePasswordXXT: AccountId = EmpNo, OldPassword, NewPassword, Telephone, CodeId, CodeUserIn)
        Funcs.Handler changePassword = r -> {
            JSONObject a = st.account(r.p.containsKey("EmpNo") ? r.s("EmpNo") : r.s("AccountId"));
            String pwd = r.p.containsKey("NewPassword") ? r.s("NewPassword") : r.s("Password");
            if (a == null) {
                return fail("Unknown EmpNo");
            }
            if (!a.getString("Password").equals(r.s("OldPassword"))) {
                return fail("The old password is wrong");
            }
            if (r.p.containsKey("CodeId")) {
                JSONObject sms;
                synchronized (st) {
                    sms = st.resetMails.get(r.s("CodeId"));
                }
                if (sms == null || !sms.getString("Code").equals(r.s("CodeUserIn"))
                        || !sms.getString("EmpNo").equalsIgnoreCase(a.getString("EmpNo"))) {
                    return fail("Wrong dynamic password");
                }
            }
            if (pwd.isEmpty()) {
                return fail("Password is empty");
            }
            synchronized (st) {
                a.put("Password", pwd);
            }
            return ok("Password changed");
        };
        f.on("CreateAccount-ChangePassword", changePassword);
        f.on("账号-Account-ChangePasswordXXT", changePassword);
        // PasswordCheckFragment / FrgCheckFacePwd: AppCommonPwd-Validation (EmpNo, Password)
        f.on("AppCommonPwd-Validation", r -> {
            JSONObject a = st.account(r.s("EmpNo"));
            return a != null && a.getString("Password").equals(r.s("Password")) ? ok("Verified") : fail("Wrong password");
        });

        // AtyCheckFaceLocal: the face check's result log (EmpNo, Data = upload name,photo,score,operation, FaceRes Y/N)
        f.on("移动打卡-MobileCard-InsertFaceRecLog", r -> logged(st, r, "Saved"));

        Chat.register(f, st);
        Extra.register(f, st);
        Legacy.register(f, st);
        Parking.register(f, st);
        Groups.register(f, st);
        Records.register(f, st);
        Web.register(f, st);
    }

    static JSONObject logged(Store st, Funcs.Req r, String msg) {
        st.log(r.s("Func"), r.p);
        return ok(msg);
    }

    /** The user fields the beans read (GetUserInfoByUidBean and its ListBean). */
    static JSONObject userInfo(JSONObject a) {
        JSONObject u = new JSONObject(true);
        u.put("EmpNo", a.getString("EmpNo"));
        u.put("EmpName", a.getString("EmpName"));
        u.put("EmpCardId", a.getString("CardId"));
        u.put("EmpRole", a.getString("RoleId"));
        u.put("EmpPhone", a.getString("Phone"));
        u.put("AccountId", a.getString("AccountId"));
        u.put("UserName", a.getString("EmpName"));
        u.put("ChineseName", a.getString("ChineseName"));
        u.put("EnglishName", a.getString("EnName"));
        u.put("VEnName", a.getString("EnName"));
        u.put("VEmpName", a.getString("EmpName"));
        u.put("PassportName", a.getString("EnName"));
        u.put("DeptAbbr", a.getString("DeptCode"));
        return u;
    }

    /** OrgTreeFragment / AddressOrganizationalStructureFragment form post (strUserNo): see Chat.orgStructure. */
    static JSONObject orgStructure(Store st, String empNo) {
        return Chat.orgStructure(st, empNo);
    }

    static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        if (a != null) {
            for (Object o : a) {
                out.add(String.valueOf(o));
            }
        }
        return out;
    }

    /**
     * Creates the chat account user (password the same) on the chat host of the home settings, by in-band registration;
     * one there already (the chat host outlives the store) is left as it is, as start.sh leaves it.
     */
    private static void registerOnChatHost(Store st, String user) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost(st.homeSettings.getString("XmppServerIp")).setPort(Integer.parseInt(st.homeSettings.getString("XmppServerPort")))
                .setServiceName(st.homeSettings.getString(Chat.XMPP_DOMAIN_KEY))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        c.connect();
        try {
            AccountManager accounts = AccountManager.getInstance(c);
            accounts.sensitiveOperationOverInsecureConnection(true);
            accounts.createAccount(user, user);
        } catch (XMPPException.XMPPErrorException e) {
            if (e.getXMPPError().getCondition() != XMPPError.Condition.conflict) {
                throw e;
            }
        } finally {
            c.disconnect();
        }
    }

    /** A face as the face stand-in (stubs/sdk com.seeta.sdk.FaceRecognizer) reads one: a QR code of the EmpNo, as a PNG. */
    private static byte[] facePng(String empNo) {
        try {
            BitMatrix m = new QRCodeWriter().encode(empNo, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
