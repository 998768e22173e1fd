/*
 * Shows the profile of one employee and lets the signed-in user open a chat with them, send a
 * contact request, or accept one. On bind it checks connectivity and reads the employee number,
 * name, chat flag and nickname from the arguments. It wires the views, then posts an encrypted
 * person-info request. Only a reply with a non-empty list fills the labels, loads the avatar and,
 * for anyone but the signed-in user, asks for the friend relation, whose answer sets the text of
 * the summit button. onClick later acts on that text, so the label strings are the page's state,
 * and avatars are cached per lower-case employee number.
 */
package com.zentaria.dallas_mo.message;

import com.zentaria.dallas_core.smack.SmackExt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zentaria.dallas_core.BuildConfig;
import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.net.callback.ISuccessByte;
import com.zentaria.dallas_core.smack.SmackManager;
import com.zentaria.dallas_core.util.ImageViewUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GetFriendRelation2;
import com.zentaria.dallas_mo.message.bean.GetPersonInfo;

import java.net.URLEncoder;
import java.util.WeakHashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Fragment that is also the click listener for the three views wired in initView: send_msg, summit
 * and btn_back.
 */
public class MsgPerInfoFragmentOrganizational extends DallasFragment implements View.OnClickListener {

    public static String TYPE = "TYPE";
    public static String USER = "USER";
    public static String TARGET = "TARGET";

    private ImageView iv_avatar, iv_gender;
    private LinearLayout ll_content, send_msg, ly_submit, ly_btn, ly_mail, ly_nick;
    private TextView tv_name, tv_eeid, tv_mail, tv_dept, summit, tv_send_msg, tv_nick;
    private Button btn_back;
    private Activity aty;
    private Context context;
    private String deptCode;
    private int target;
    private MsgPerInfoFragmentOrganizational frg;
    private byte[] vCardAvatar;
    private String userNo = "";
    private String chatFlag = "";//1：不發起會話，直接返回
    private String nickName = "";

    @Override
    public Object setLayout() {
        return R.layout.msg_per_info_frg;
    }

    /**
     * Filled from the arguments in onBindView and read again by onClick, openMessage, addFriend
     * and acceptFriend, so they hold the profile being shown for the life of the page.
     */
    String empNo = "";
    String empName = "";

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        // Captured before the network check because isNetworkConnected needs it, and the later
        // request callbacks use this field for toasts and Glide.
        context = getContext();
        // With no active network the page is popped at once: no views are bound and no request is
        // sent.
        if (!isNetworkConnected(context)) {
            pop();
        } else {
            aty = getActivity();
            frg = this;

            // An arguments bundle must be supplied, since it is dereferenced directly; the keys
            // read are "empNo", "name", "ChatFlag" and "NickName".
            empNo = getArguments().getString("empNo");
            empName = getArguments().getString("name");
            chatFlag = getArguments().getString("ChatFlag");
            nickName = getArguments().getString("NickName");
            initView();
            initData(empNo, empName);
        }
    }

    private void initView() {
        ll_content = $(R.id.ll_content);
        btn_back = $(R.id.btn_back);
        iv_avatar = $(R.id.iv_avatar);
        tv_name = $(R.id.tv_name);
        iv_gender = $(R.id.iv_gender);
        tv_eeid = $(R.id.tv_eeid);
        tv_mail = $(R.id.tv_mail);
        ly_submit = $(R.id.ly_submit);
        tv_dept = $(R.id.tv_dept);
        summit = $(R.id.summit);
        send_msg = $(R.id.send_msg);
        tv_send_msg = $(R.id.tv_send_msg);
        ly_mail = $(R.id.ly_mail);
        ly_nick = $(R.id.ly_nick);
        tv_nick = $(R.id.tv_nick);
        // The mail row stays hidden, and the nickname row is shown again only when the person-info
        // reply arrives and a non-empty NickName was passed in.
        ly_mail.setVisibility(View.GONE);
        ly_nick.setVisibility(View.GONE);
        ly_btn = $(R.id.ly_btn);

        TextView title = $(R.id.title);
        title.setText("个人信息");

        summit.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        send_msg.setOnClickListener(this);

        // The action-button row is visible only in builds where BuildConfig.IS_DEFAULT is true;
        // otherwise the page is read-only.
        if (BuildConfig.IS_DEFAULT) {
            ly_btn.setVisibility(View.VISIBLE);
        } else {
            ly_btn.setVisibility(View.GONE);
        }

    }

    private void initData(String empNo, String empName) {
        getOrganizationText(empNo, empName);
    }

    /**
     * 判斷手機網絡狀態
     */
    public boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when there is no active network; otherwise returns
        // what the active network reports from isAvailable.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }


    /**
     * The first of a chain of requests. Its success callback fills the page and, for other users,
     * starts GetFriendRelation2. Failure and error callbacks only toast.
     */
    private void getOrganizationText(String empNo, String empName) {
        final WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "人员基本信息（中干）-获取员工姓名等基本信息(含中干，派驻，海外)");
        map.put("EmpNo", empNo);
        RestClient.builder()
                .params(map)
                .apiid("YOUR_PERSON_INFO_API_ID")
                .aesKey("YOUR_AES_KEY")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // The reply is JSON whose "r" field holds ciphertext, decrypted with
                            // the same key the request was sent with.
                            String decode = AES256Cipher.AES_Decode(new JSONObject(response).getString("r"), "YOUR_AES_KEY");
                            GetPersonInfo getPersonInfo = JSON.parseObject(decode, GetPersonInfo.class);
                            if (getPersonInfo != null) {
                                if ("1".equals(getPersonInfo.getIsOK())) {
                                    // A missing or empty list is shown as a server error, and
                                    // nothing on the page is filled in.
                                    if (getPersonInfo.getList() != null&&getPersonInfo.getList().size()!=0) {
                                        // The cached avatar path is the chat-head directory plus
                                        // the lower-case number, e.g. "A12345" gives ".../a12345".
                                        // A cached image is shown at once and still passed to
                                        // getHeadPic so a changed picture can replace it. With no
                                        // cache, getHeadPic gets null and shows whatever it
                                        // downloads.
                                        Bitmap bm = BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + empNo.toLowerCase());
                                        if (bm == null) {
                                            getHeadPic(iv_avatar,empNo,null);
                                        } else {
                                            Glide.with(context).load(bm).apply(requestOptions).into(iv_avatar);
                                            getHeadPic(iv_avatar,empNo,bm);
                                        }

                                        VCard vCard = SmackManager.getInstance().getUserVCard(empNo.toLowerCase());
                                        if (vCard != null) {
                                            // If the vCard's English name equals empName, only the
                                            // name is shown; otherwise both are shown, e.g.
                                            // empName "Wang" and English name "Tom" give
                                            // "Wang(Tom)". With no vCard the plain name is used.
                                            if (TextUtils.equals(empName, SmackExt.getEnname(vCard))) {
                                                tv_name.setText("" + empName);
                                            } else {
                                                tv_name.setText(empName + "(" + SmackExt.getEnname(vCard) + ")");
                                            }
                                        } else {
                                            tv_name.setText("" + empName);
                                        }

                                        // Masks the number by keeping the first three and last two
                                        // characters, e.g. "A1234567" becomes "A12***67" and
                                        // "A1234" becomes "A12***34". Numbers of four characters
                                        // or fewer leave the label untouched.
                                        if (!TextUtils.isEmpty(empNo) && empNo.length() > 4) {
                                            String newEmpNo = empNo.substring(0, 3) + "***" + empNo.substring(empNo.length() - 2);
                                            tv_eeid.setText(getResources().getString(R.string.other_employee_number)+": " + newEmpNo);
                                        }
                                        // The department comes from the first list entry only.
                                        tv_dept.setText(getResources().getString(R.string.department)+": " + getPersonInfo.getList().get(0).getDeptAbbr());

                                        if (TextUtils.isEmpty(nickName)) {
                                            ly_nick.setVisibility(View.GONE);
                                        }else {
                                            ly_nick.setVisibility(View.VISIBLE);
                                            tv_nick.setText(": "+nickName);
                                        }

                                        // The profile is compared with the signed-in user's number
                                        // ignoring case. Viewing yourself hides the submit row and
                                        // skips the relation request, so no add or chat button is
                                        // labelled.
                                        if (empNo.toLowerCase().equalsIgnoreCase(DallasPreference.getEmpNo().toLowerCase())) {
                                            ly_submit.setVisibility(View.GONE);
                                        }else {
                                            GetFriendRelation2(DallasPreference.getEmpNo(), empNo, empName);
                                        }
                                    } else {
                                        ToastUtils.showShort(context, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
                                    }
                                } else {
                                    ToastUtils.showShort(context, getPersonInfo.getMsg());
                                }
                            } else {
                                ToastUtils.showShort(context, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showShort(context, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(context, msg);
                    }
                })
                .build()
                .post();
    }


    /**
     * Asks the server for the relation between EmpNo1, the signed-in user, and EmpNo2, the profile
     * shown. Unlike the person-info call, no AES key is set here, and the reply is decrypted with
     * the default-key decoder.
     */
    private void GetFriendRelation2(String empNo1, String empNo2, final String empName) {
        final WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "聊天业务-AppMessegeAddressBook-GetFriendRelation2");
        map.put("EmpNo1", empNo1);
        map.put("EmpNo2", empNo2);
        RestClient.builder()
                .params(map)
                .apiid("YOUR_FRIEND_RELATION_API_ID")
                .isEncryption(true)
                .success(new ISuccess() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onSuccess(String response) {

                        // A reply that comes after the page was left has nothing to label.
                        if (getContext() == null) return;
                        String decode = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        GetFriendRelation2 getFriendRelation2 = JSON.parseObject(decode, GetFriendRelation2.class);
                        if (getFriendRelation2 != null) {
                            // On success send_msg is shown. The relation code then picks the
                            // summit label: "0" gives add contact, "1" a greyed request-sent
                            // label, "2" agree, and "3" send a message. Code "3" also hides
                            // send_msg because summit itself then opens the chat. Any other code
                            // keeps the layout's text.
                            if ("1".equals(getFriendRelation2.getIsOK())) {
                                tv_send_msg.setText(getResources().getString(R.string.chat_perinfo));
                                send_msg.setVisibility(View.VISIBLE);
                                if ("0".equals(getFriendRelation2.getFriendRelation())) {
                                    summit.setText(getResources().getString(R.string.contacts_add_contacts));
                                } else if ("1".equals(getFriendRelation2.getFriendRelation())) {
                                    summit.setText(getResources().getString(R.string.other_request_sent));
                                    summit.setBackground(getResources().getDrawable(R.drawable.bg_gray_solid_15_rect));
                                } else if ("2".equals(getFriendRelation2.getFriendRelation())) {
                                    summit.setText(getResources().getString(R.string.other_agree));
                                } else if ("3".equals(getFriendRelation2.getFriendRelation())) {
                                    summit.setText(getResources().getString(R.string.other_send_a_message));
                                    send_msg.setVisibility(View.GONE);
                                }
                            } else {
                                ToastUtils.showShort(context, "" + getFriendRelation2.getMsg());
                            }
                        } else {
                            ToastUtils.showShort(context, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showShort(context, Dallas.getApplicationContext().getString(com.zentaria.dallas_core.R.string.server_error));
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(context, msg);
                    }
                })
                .build()
                .post();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        // Dispatches by view id; summit's action depends on its current label rather than on a
        // stored relation value.
        int id = v.getId();
        if (id == R.id.send_msg) {
            // Opens a person chat straight from the lower-case number and name, without a roster
            // lookup.
            IMUtil.startChatFragmentForPerson(frg, empNo.toLowerCase(), empName);
        } else if (id == R.id.summit) {
            // Each branch compares summit's text with a localized string, so the labels set in
            // GetFriendRelation2, addFriend and acceptFriend decide the action. A label matching
            // none of them, or the request-sent label, does nothing.
            if (summit.getText().equals(getResources().getString(R.string.other_send_a_message))) {
                // ChatFlag "1" means the caller came from a chat, so the page is popped instead of
                // opening another one.
                if (!TextUtils.isEmpty(chatFlag) && TextUtils.equals(chatFlag, "1")) {
                    pop();
                } else{
                    openMessage();
                }

            } else if (summit.getText().equals(getResources().getString(R.string.contacts_add_contacts))) {
                addFriend();
            } else if (summit.getText().equals(getResources().getString(R.string.other_agree))) {
                acceptFriend();
            } else if (summit.getText().equals(getResources().getString(R.string.other_request_sent))) {
            }
        } else if (id == R.id.btn_back) {
            pop();
        }
    }


    /**
     * Looks up the roster entry on an io thread and handles it on the main thread. If getFriend
     * returns null, nothing is emitted or completed, so no chat opens and no event is posted. The
     * number is passed to getFriend as given, not lower-cased.
     */
    private void openMessage() {
        Observable.create(new Observable.OnSubscribe<RosterEntry>() {
            @Override
            public void call(Subscriber<? super RosterEntry> subscriber) {
                RosterEntry entry = SmackManager.getInstance().getFriend(empNo);
                if (entry != null) {
                    subscriber.onNext(entry);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RosterEntry>() {
                    @Override
                    public void call(RosterEntry rosterEntry) {
                        IMUtil.startChatFragment(frg, rosterEntry, empName);
                        // After the chat fragment is started, the integer 0 is posted on the
                        // default EventBus.
                        EventBus.getDefault().post(0);

                    }
                });
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void addFriend() {
        // Only a true result changes the button: it shows request sent, greys out and stops taking
        // clicks. A false result leaves the page unchanged.
        boolean isAdmit = SmackManager.getInstance().addFriend(empNo, empName, null);
        if (isAdmit) {
            summit.setText(getResources().getString(R.string.other_request_sent));
            summit.setClickable(false);
            summit.setBackground(getResources().getDrawable(R.drawable.bg_gray_solid_15_rect));
        }
    }

    private void acceptFriend() {
        // On success the page is put in the same state as relation "3": summit says send a message
        // and is clickable again, and send_msg is hidden.
        boolean isAdmit = SmackManager.getInstance().admitFriend(empNo);
        if (isAdmit) {
            summit.setText(getResources().getString(R.string.other_send_a_message));
            summit.setClickable(true);
            send_msg.setVisibility(View.GONE);
        }
    }


    /**
     * Shared by every avatar load. The image is center-cropped first, then its corners are rounded
     * with a radius of 20 pixels.
     */
    RequestOptions requestOptions = new RequestOptions()
            .transforms(new CenterCrop(), new RoundedCorners(20));

    /**
     * Builds the avatar URL by replacing "{UserNo}" in the stored head-URL template with the
     * URL-encoded, encrypted employee number, then downloads it as a bitmap. With no cached image
     * the download is shown and saved. Otherwise it is shown and saved only when compare2Image
     * reports a difference, so an unchanged avatar is neither redrawn nor rewritten.
     */
    private void getHeadPic(ImageView imageView, String empNo, Bitmap oldBitmap) {

        // The cipher text is URL-encoded before substitution, since it may hold characters that
        // are not valid in a URL.
        final String url = DallasPreference.getHeadUrl().replace("{UserNo}", URLEncoder.encode(AES256Cipher.getStrByAESForIportal(empNo)));
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (oldBitmap==null){
                    if (resource!=null) {
                        Glide.with(context).load(resource).apply(requestOptions).into(imageView);
                        ImageViewUtil.saveToLocal(resource, FileUtil.getAppChatHead() + "/" + empNo.toLowerCase());
                    }
                }else {
                    if (resource!=null && !ImageViewUtil.compare2Image(resource, oldBitmap)){
                        Glide.with(context).load(resource).apply(requestOptions).into(imageView);
                        ImageViewUtil.saveToLocal(resource, FileUtil.getAppChatHead() + "/" + empNo.toLowerCase());
                    }
                }
            }
        });
    }

    /**
     * Fetches the avatar as raw bytes over RestClient instead of Glide, sending the encrypted,
     * URL-encoded "role" and "userno" parameters. It follows the same show-and-cache rule as
     * getHeadPic. Its failure and error callbacks do nothing, so the current avatar stays as it
     * is.
     */
    private void loadHeadImg(ImageView imageView, String empNo, Bitmap oldBitmap) {
        WeakHashMap<String, String> tempParamsMap = new WeakHashMap<>();
        tempParamsMap.put("role", URLEncoder.encode(AES256Cipher.getStrByAESForIportal("30567")));
        tempParamsMap.put("userno", URLEncoder.encode(AES256Cipher.getStrByAESForIportal(empNo)));

        RestClient.builder()
                .paramsIWX(tempParamsMap)
                .isEncryption(false)
                .apiid("YOUR_HEAD_IMAGE_API_ID")
                .successByte(new ISuccessByte() {
                    @Override
                    public void onSuccess(ResponseBody response) {
                        // decodeStream returns null when the bytes are not an image. With no old
                        // bitmap that null is still handed to Glide, but it is never saved.
                        Bitmap bm = BitmapFactory.decodeStream(response.byteStream());
                        if (oldBitmap==null){
                            Glide.with(context).load(bm).apply(requestOptions).into(imageView);
                            if (bm!=null) {
                                ImageViewUtil.saveToLocal(bm, FileUtil.getAppChatHead() + "/" + empNo.toLowerCase());
                            }
                        }else {
                            if (bm!=null && !ImageViewUtil.compare2Image(bm, oldBitmap)){
                                Glide.with(context).load(bm).apply(requestOptions).into(imageView);
                                ImageViewUtil.saveToLocal(bm, FileUtil.getAppChatHead() + "/" + empNo.toLowerCase());
                            }
                        }

                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {

            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {

            }
        }).build().getByte();
    }

}
