// Back-end replacement for the maker's REST back end (own code, written from the app's callers):
// uploads (SvcApi-Upload2, UploadImgs: the "d" field, files then served under /Notice/<name> on every
// host), quick replies, group settings (name, nick names, mute, @all, join control, common groups),
// agreements, face-required flag and the call-side account lookup.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import static backend.Funcs.fail;
import static backend.Funcs.list;
import static backend.Funcs.ok;

final class Extra {
    private Extra() {
    }

    static void register(Funcs f, Store st) {
        // SvcApi-Upload2 (chat pictures/files, face photo): "d" = "name,base64" or several joined by '|';
        // Msg = the stored names joined by '|' in the same order (the callers build <cdn>/Notice/<name>)
        f.on("SvcApi-Upload2", r -> {
            if (r.d == null || r.d.isEmpty()) {
                return fail("No file");
            }
            StringBuilder names = new StringBuilder();
            for (String part : r.d.split("\\|")) {
                String name = part.contains(",") ? part.substring(0, part.indexOf(',')) : "upload.jpg";
                String data = part.contains(",") ? part.substring(part.indexOf(',') + 1) : part;
                byte[] bytes;
                try {
                    bytes = Base64.getMimeDecoder().decode(data);
                } catch (IllegalArgumentException e) {
                    bytes = data.getBytes(java.nio.charset.StandardCharsets.UTF_8); // e.g. the face photo's prefixed text
                }
                if (names.length() > 0) {
                    names.append('|');
                }
                names.append(st.putFile(name, bytes));
            }
            JSONObject o = ok(names.toString());
            o.put("SftpType", r.s("SftpType"));
            return o;
        });
        f.on("聊天业务-SvcApi-Upload2", r -> f.dispatchAs("SvcApi-Upload2", r));
        // MultiChatFragment.uploadImgs: UserId, IsCompress, "d" = the picture (base64) -> Imgs, ImgsCompress (URLs)
        Funcs.Handler imgs = r -> {
            if (r.d == null || r.d.isEmpty()) {
                return fail("No picture");
            }
            String part = r.d.split("\\|")[0];
            String name = part.contains(",") ? part.substring(0, part.indexOf(',')) : "img.jpg";
            byte[] bytes = Base64.getMimeDecoder().decode(part.contains(",") ? part.substring(part.indexOf(',') + 1) : part);
            String stored = st.putFile(name, bytes);
            JSONObject o = ok("");
            o.put("Imgs", "https://cdn.chat.example/Notice/" + stored);
            // no re-encoding here: the "compressed" copy is the same picture under its own name
            o.put("ImgsCompress", "Y".equals(r.s("IsCompress")) ? "https://cdn.chat.example/Notice/" + st.putFile("c_" + name, bytes) : "");
            return o;
        };
        f.on("聊天业务-AppMessegeAddressBook-UploadImgs", imgs);
        f.on("聊天业务-AppMessegeAddressBook-UpImgs3", imgs);

        // quick replies (EditReplayActivity / AddReplayActivity): ReplayBean (Gson: IsOK, Msg, List[ReplyId int, EmpNo, ReplyOrder, ReplyContent])
        f.on("聊天业务-Reply-getQuickReplyList", r -> {
            List<JSONObject> l = st.quickRepliesOf(r.s("EmpNo"));
            synchronized (st) {
                l.sort(Comparator.comparingInt(x -> x.getIntValue("ReplyOrder")));
                return list("", new JSONArray(new java.util.ArrayList<>(l)));
            }
        });
        f.on("聊天业务-Reply-addQuickReply", r -> {
            if (r.s("ReplyContent").isEmpty()) {
                return fail("Content is empty");
            }
            List<JSONObject> l = st.quickRepliesOf(r.s("EmpNo"));
            synchronized (st) {
                for (JSONObject x : l) {
                    if (String.valueOf(x.getIntValue("ReplyId")).equals(r.s("ReplyId"))) {
                        x.put("ReplyContent", r.s("ReplyContent"));
                        return ok("Saved");
                    }
                }
                JSONObject x = new JSONObject(true);
                x.put("ReplyId", st.nextId());
                x.put("EmpNo", r.s("EmpNo").toUpperCase());
                x.put("ReplyOrder", String.valueOf(l.size() + 1));
                x.put("ReplyContent", r.s("ReplyContent"));
                l.add(x);
            }
            return ok("Saved");
        });
        f.on("聊天业务-Reply-delQuickReply", r -> {
            synchronized (st) {
                boolean removed = st.quickRepliesOf(r.s("EmpNo")).removeIf(x -> String.valueOf(x.getIntValue("ReplyId")).equals(r.s("ReplyId")));
                return removed ? ok("Deleted") : fail("No such reply");
            }
        });
        // ReplyType "1": ReplyId1 = the whole order ("3,1,2"); "2": ReplyId1 = one id pinned to the top
        f.on("聊天业务-Reply-changeReplyOrder", r -> {
            List<JSONObject> l = st.quickRepliesOf(r.s("EmpNo"));
            synchronized (st) {
                l.sort(Comparator.comparingInt(x -> x.getIntValue("ReplyOrder")));
                List<String> ids = java.util.Arrays.asList(r.s("ReplyId1").split(","));
                if ("2".equals(r.s("ReplyType"))) {
                    JSONObject pinned = null;
                    for (JSONObject x : l) {
                        if (String.valueOf(x.getIntValue("ReplyId")).equals(ids.get(0).trim())) {
                            pinned = x;
                        }
                    }
                    if (pinned == null) {
                        return fail("No such reply");
                    }
                    l.remove(pinned);
                    l.add(0, pinned);
                } else {
                    l.sort(Comparator.comparingInt(x -> {
                        int i = ids.indexOf(String.valueOf(x.getIntValue("ReplyId")));
                        return i < 0 ? Integer.MAX_VALUE : i;
                    }));
                }
                for (int i = 0; i < l.size(); i++) {
                    l.get(i).put("ReplyOrder", String.valueOf(i + 1));
                }
            }
            return ok("Saved");
        });

        // GroupNameEditFragment: EmpNo, RoomId, NaturalName, ChineseName, TraditionalName (owner or administrator)
        f.on("聊天业务-Muc-updateMucRoomName", r -> {
            JSONObject g = st.group(r.s("RoomId"));
            if (g == null) {
                return fail("No such group");
            }
            if ("0".equals(Chat.role(g, r.s("EmpNo")))) {
                return fail("Only the owner or an administrator can rename the group");
            }
            synchronized (st) {
                String name = !r.s("ChineseName").isEmpty() ? r.s("ChineseName") : r.s("NaturalName");
                if (!name.isEmpty()) {
                    g.put("RoomName", name);
                }
                if (!r.s("TraditionalName").isEmpty()) {
                    g.put("RoomNameTra", r.s("TraditionalName"));
                }
                if (!r.s("NaturalName").isEmpty()) {
                    g.put("RoomNameEn", r.s("NaturalName"));
                }
            }
            return ok("Saved");
        });
        // MultiQrCodeConfirmFragment: RoomId -> MucInfoBean (list[joinControl], list2 = members)
        f.on("聊天业务-getMucInfoByRoomId", r -> {
            JSONObject g = st.group(r.s("RoomId"));
            if (g == null) {
                return fail("This group no longer exists");
            }
            JSONObject info = new JSONObject(true);
            info.put("JoinControl", g.getString("JoinControl") == null ? "0" : g.getString("JoinControl"));
            info.put("RoomId", g.getString("RoomId"));
            info.put("NaturalName", g.getString("RoomName"));
            // the same reply read as GroupFriendsBean (showGroupInfo): the room's name and its shown name
            info.put("Name", g.getString("RoomId"));
            info.put("ChineseName", g.getString("RoomName"));
            info.put("MemberCount", String.valueOf(g.getJSONArray("Members").size()));
            JSONArray ms = new JSONArray();
            for (String e : Handlers.strings(g.getJSONArray("Members"))) {
                JSONObject a = st.account(e);
                if (a != null) {
                    JSONObject m = new JSONObject(true);
                    m.put("EmpNo", a.getString("EmpNo"));
                    m.put("EmpName", a.getString("EmpName"));
                    ms.add(m);
                }
            }
            JSONObject o = list("", Funcs.arr(info));
            o.put("List2", ms);
            return o;
        });
        // CreateMultiChatFragment3: EmpNo, RoomId -> List[0].AtAll ("1" owner/administrator may @all)
        f.on("聊天业务-Muc-getAtAll", r -> {
            JSONObject g = st.group(r.s("RoomId"));
            if (g == null) {
                return fail("No such group");
            }
            JSONObject x = new JSONObject(true);
            x.put("AtAll", "0".equals(Chat.role(g, r.s("EmpNo"))) ? "0" : "1");
            return list("", Funcs.arr(x));
        });
        // MultiChatCreateFragment, MultiSettingFriendFrgment: AdminNo (owner), RoomId, EmpNo (new owner) -> ownership transfer
        f.on("聊天业务-AppMessegeAddressBook-changeMucAdmin", r -> {
            JSONObject g = st.group(r.s("RoomId"));
            if (g == null) {
                return fail("No such group");
            }
            if (!g.getString("Owner").equalsIgnoreCase(r.s("AdminNo"))) {
                return fail("Only the owner can hand the group over");
            }
            if (!Store.contains(g.getJSONArray("Members"), r.s("EmpNo"))) {
                return fail("The new owner must be a member");
            }
            synchronized (st) {
                g.put("Owner", r.s("EmpNo").toUpperCase());
                g.getJSONArray("Admins").removeIf(x -> String.valueOf(x).equalsIgnoreCase(r.s("EmpNo")));
            }
            return ok("Owner changed");
        });
        // NickNameFragment: EmpNo, EmpName, RoomId, MucType ("1" nick name), MucValue; getUserMucSetting (EmpNo, RoomId) -> GetGroupNickName
        f.on("聊天业务-AppMessegeAddressBook-addUserMucSetting", r -> {
            JSONObject g = st.group(r.s("RoomId"));
            if (g == null || !Store.contains(g.getJSONArray("Members"), r.s("EmpNo"))) {
                return fail("Not a member of this group");
            }
            synchronized (st) {
                JSONObject nicks = g.getJSONObject("NickNames");
                if (nicks == null) {
                    nicks = new JSONObject(true);
                    g.put("NickNames", nicks);
                }
                nicks.put(r.s("EmpNo").toUpperCase(), r.s("MucValue"));
            }
            return ok("Saved");
        });
        f.on("聊天业务-AppMessegeAddressBook-getUserMucSetting", r -> {
            JSONObject g = st.group(r.s("RoomId"));
            if (g == null) {
                return fail("No such group");
            }
            JSONArray out = new JSONArray();
            JSONObject nicks = g.getJSONObject("NickNames");
            if (nicks != null) {
                for (String e : nicks.keySet()) {
                    if (!e.equalsIgnoreCase(r.s("EmpNo"))) {
                        continue;
                    }
                    JSONObject a = st.account(e);
                    JSONObject x = new JSONObject(true);
                    x.put("EmpNo", e);
                    x.put("EmpName", a == null ? "" : a.getString("EmpName"));
                    x.put("NickName", nicks.getString(e));
                    x.put("RoomId", g.getString("RoomId"));
                    out.add(x);
                }
            }
            JSONObject o = list("", out);
            o.put("NoticeInfo", g.getString("Notice"));
            return o;
        });
        // GroupChatFragment: EmpNo, RoomId, MuteType -> the group's mute setting (owner/administrator)
        f.on("聊天业务-Muc-AddMucMute", r -> {
            JSONObject g = st.group(r.s("RoomId"));
            if (g == null) {
                return fail("No such group");
            }
            if ("0".equals(Chat.role(g, r.s("EmpNo")))) {
                return fail("Only the owner or an administrator can mute the group");
            }
            synchronized (st) {
                g.put("MuteType", r.s("MuteType"));
            }
            return ok("Saved");
        });
        // CommonGroupFragment: EmpNo, FriendNo -> groups both are in (CommonGroupBean.list)
        f.on("聊天业务-Muc-getCommonGroupList", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject g : st.groupsOf(r.s("EmpNo"))) {
                if (Store.contains(g.getJSONArray("Members"), r.s("FriendNo"))) {
                    JSONObject x = new JSONObject(true);
                    x.put("Roomid", g.getString("RoomId"));
                    x.put("Name", g.getString("RoomId"));
                    x.put("Naturalname", g.getString("RoomName"));
                    x.put("ChineseName", g.getString("RoomName"));
                    x.put("TraditionalName", g.getString("RoomNameTra") == null ? g.getString("RoomName") : g.getString("RoomNameTra"));
                    x.put("MemberCount", String.valueOf(g.getJSONArray("Members").size()));
                    x.put("Description", g.getString("Notice"));
                    x.put("Serviceid", "conference." + st.homeSettings.getString(Chat.XMPP_DOMAIN_KEY));
                    out.add(x);
                }
            }
            return list("", out);
        });

        // OpenAccountActivity: Agreement-GetAgreement (Type "Login") -> List[Id, Name, Url] = the seeded agreements of that Type
        // (registration.json; the app opens Id 4 user agreement, Id 3 privacy policy, adding "?Language=")
        f.on("账号-Agreement-GetAgreement", r -> {
            JSONArray rows = st.registration.getJSONObject("Agreements").getJSONArray(r.s("Type"));
            return list("", rows == null ? new JSONArray() : rows);
        });
        // OpenAccountActivity: getIsFaceRequired (EmpNo) -> list[isFaceRequired] (the account's company setting)
        f.on("账号-Account-getIsFaceRequired", r -> {
            JSONObject a = st.account(r.s("EmpNo"));
            if (a == null) {
                return fail("This employee number does not exist");
            }
            JSONObject x = new JSONObject(true);
            x.put("IsFaceRequired", a.getBooleanValue("FaceRequired") ? "1" : "0");
            return list("", Funcs.arr(x));
        });
        // VoiceActivity: getEispAccountInfo (EmpNo = a phone/SIP number or EmpNo, TypeId) -> EmpNo, EmpName
        f.on("框架-Account-getEispAccountInfo", r -> {
            JSONObject a = st.account(r.s("EmpNo"));
            if (a == null) {
                synchronized (st) {
                    for (JSONObject x : st.accounts.values()) {
                        if (r.s("EmpNo").equals(x.getString("Phone")) || r.s("EmpNo").equals(x.getString("SipId"))
                                || r.s("EmpNo").equals(x.getString("CallId"))) {
                            a = x;
                        }
                    }
                }
            }
            if (a == null) {
                return fail("Unknown number");
            }
            if ("1".equals(r.s("TypeId")) && (a.getString("CallId") == null || a.getString("CallId").isEmpty())) {
                return fail("This employee has no call number"); // TypeId 1: the chat's call asks for the friend's CallId
            }
            JSONObject o = ok("");
            o.put("EmpNo", a.getString("EmpNo"));
            o.put("EmpName", a.getString("EmpName"));
            // the Agora call screens and ChatFragment read List[0] (EmpNo, names, CallId)
            JSONObject x = new JSONObject(true);
            for (String k : new String[]{"EmpNo", "EmpName", "EnName", "ChineseName", "CallId"}) {
                x.put(k, a.getString(k) == null ? "" : a.getString(k));
            }
            o.put("List", Funcs.arr(x));
            return o;
        });

        // ChatTeamFragment: getCommonQuestion (EmpNo) -> QuestionBean (feedBackUrl, list[questionName, webUrls, feedBackUrl])
        f.on("框架-AppMessegeAddressBook-getCommonQuestion", r -> {
            JSONObject o = list("", st.homeSettings.getJSONArray("Questions"));
            o.put("FeedBackUrl", st.homeSettings.getString("FeedbackUrl"));
            return o;
        });
        // ContactsFragment.loadFriendVCards: EmpNo1, EmpNo2 ("" = all friends) -> VCardInfoBean.list (ContactEntityAddress rows)
        f.on("框架-Web-GetFriendsVcardInfo", r -> {
            JSONObject me = st.account(r.s("EmpNo1"));
            if (me == null) {
                return fail("Unknown EmpNo");
            }
            JSONArray out = new JSONArray();
            for (String e : st.friendsOf(me.getString("EmpNo"))) {
                if (r.s("EmpNo2").isEmpty() || r.s("EmpNo2").equalsIgnoreCase(e)) {
                    JSONObject a = st.account(e);
                    if (a != null) {
                        out.add(Chat.person(st, me, a));
                    }
                }
            }
            return list("", out);
        });
        // custom emoticons: GetCustomEmoticonsList (EmpNo) -> list[id, imgName, ImgUrls]; InsCustomEmoticons (EmpNo, Id, ImgUrls,
        // ImgName): an Id already in the list removes it (GifEmotionAdapter deletes with it), otherwise the picture is added
        f.on("聊天业务-Emoticons-GetCustomEmoticonsList", r -> {
            JSONObject a = st.account(r.s("EmpNo"));
            if (a == null) {
                return fail("Unknown EmpNo");
            }
            JSONArray l = a.getJSONArray("Emoticons");
            return list("", l == null ? new JSONArray() : l);
        });
        f.on("聊天业务-Emoticons-InsCustomEmoticons", r -> {
            JSONObject a = st.account(r.s("EmpNo"));
            if (a == null) {
                return fail("Unknown EmpNo");
            }
            synchronized (st) {
                JSONArray l = a.getJSONArray("Emoticons");
                if (l == null) {
                    l = new JSONArray();
                    a.put("Emoticons", l);
                }
                if (!r.s("Id").isEmpty() && l.removeIf(x -> ((JSONObject) x).getString("Id").equals(r.s("Id")))) {
                    return ok("Deleted");
                }
                if (r.s("ImgUrls").isEmpty()) {
                    return fail("No picture");
                }
                JSONObject x = new JSONObject(true);
                x.put("Id", String.valueOf(st.nextId()));
                x.put("ImgName", r.s("ImgName"));
                x.put("ImgUrls", r.s("ImgUrls"));
                l.add(x);
            }
            return ok("Added");
        });
        // CarDetalsFrg: AppCommonInfo-GetEmpBaseInfo (EmpId, User) -> List[EmpId, FullName, DeptCode, PositionCode ...]
        f.on("AppCommonInfo-GetEmpBaseInfo", r -> {
            JSONObject a = st.account(r.s("EmpId"));
            if (a == null) {
                return fail("Unknown EmpNo");
            }
            JSONObject x = new JSONObject(true);
            x.put("EmpId", a.getString("EmpNo"));
            x.put("FullName", a.getString("EmpName"));
            x.put("DeptCode", a.getString("DeptCode"));
            x.put("PositionCode", a.getString("Title"));
            return list("", Funcs.arr(x));
        });
        // MsgPerInfoFragmentOrganizational: EmpNo -> GetPersonInfo.List[DeptAbbr, EmpName, EnglishName, PassportName]
        f.on("人员基本信息（中干）-获取员工姓名等基本信息(含中干，派驻，海外)", r -> {
            JSONObject a = st.account(r.s("EmpNo"));
            return a == null ? fail("Unknown EmpNo") : list("", Funcs.arr(Handlers.userInfo(a)));
        });
        // VoiceActivity: Sip-updateSipPhone (EmpNo, Telphone, Inuse) -> the remote SIP number the account has in use ("" = free);
        // SipId stays the account's own extension (getHomeSetting)
        f.on("聊天业务-Sip-updateSipPhone", r -> {
            JSONObject a = st.account(r.s("EmpNo"));
            if (a == null) {
                return fail("Unknown EmpNo");
            }
            synchronized (st) {
                a.put("SipInUse", "0".equals(r.s("Inuse")) ? "" : r.s("Telphone"));
            }
            return ok("Saved");
        });
    }
}
