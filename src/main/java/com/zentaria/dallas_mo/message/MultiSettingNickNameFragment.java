/*
 * Shows the current user's avatar and an editable group nickname, prefilled from the "NickName"
 * argument. On confirm, it posts the trimmed text as MucValue with MucType "1" for the room in an
 * encrypted request. When IsOK is "1", the parent chat is refreshed if one was given, the server's
 * Msg is shown and the page closes; any other result only shows Msg. The avatar comes from a
 * locally cached file when one decodes, and otherwise from ImageViewUtil.getHeadPic.
 */
package com.zentaria.dallas_mo.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.net.callback.ISuccessByte;
import com.zentaria.dallas_core.util.ImageViewUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_mo.R;

import java.net.URLEncoder;
import java.util.WeakHashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  @描述：群昵称设置页面
 */
@SuppressLint("ValidFragment")
public class MultiSettingNickNameFragment extends DallasFragment implements View.OnClickListener{
    private Activity aty;
    /**
     * Null when the no-argument constructor is used; the success handler checks for this before
     * refreshing.
     */
    private GroupChatFragment groupChatFragment;
    private Context mContext;
    private Button btn_back;
    private ImageView iv_avatar;
    private EditText edt_setting_nick_name;
    private TextView title;
    private TextView tv_ok;
    private String roomId = "",nickName = "";

    @SuppressLint("ValidFragment")
    public MultiSettingNickNameFragment(GroupChatFragment frg) {
        this.groupChatFragment = frg;
    }

    public MultiSettingNickNameFragment() {
    }
    /**
     * Shared avatar transform: center-crop first, then round the corners with radius 20.
     */
    RequestOptions requestOptions = (new RequestOptions()).transforms(new CenterCrop(),new RoundedCorners(20));

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {

            pop();

        } else if (id == R.id.tv_ok) {
            // Blank or whitespace-only input is ignored and no request is sent.
            if (!TextUtils.isEmpty(edt_setting_nick_name.getText().toString().trim()))
                getNickName();
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_setting_nick_name;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        aty = getActivity();
        mContext = getContext();
        btn_back = (Button) $(R.id.btn_back);
        btn_back.setOnClickListener(this);
        title = (TextView) $(R.id.title);
        iv_avatar = (ImageView) $(R.id.iv_avatar);
        tv_ok = (TextView) $(R.id.tv_ok);
        tv_ok.setOnClickListener(this);
        edt_setting_nick_name = (EditText) $(R.id.edt_setting_nick_name);
        // "roomId" is required for the request; "NickName" is optional and only prefills the field
        // when it is non-empty.
        roomId = getArguments().getString("roomId");
        nickName = getArguments().getString("NickName");
        if (!TextUtils.isEmpty(nickName)){
            edt_setting_nick_name.setText(nickName);
        }

        // Cache path is the chat-head folder plus "/" plus the lowercased EmpNo, so "E1" reads
        // ".../e1". decodeFile gives null when the file is missing or unreadable, and that case
        // falls through to getHeadPic.
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/"+DallasPreference.getEmpNo().toLowerCase());
        if(bitmap == null){
            ImageViewUtil.getHeadPic(DallasPreference.getEmpNo(),iv_avatar,requestOptions,mContext);
        }else{
            Glide.with(mContext).load(bitmap).apply(requestOptions).into(iv_avatar);
        }
    }

    /**
     * Despite its name, this method saves the nickname. The text is re-read and trimmed at call
     * time, so it matches the value checked in onClick.
     */
    private void getNickName(){
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("EmpNo", DallasPreference.getEmpNo());
        map.put("EmpName", DallasPreference.getEmpName());
        map.put("RoomId", roomId);
        map.put("MucType", "1");
        map.put("MucValue",edt_setting_nick_name.getText().toString().trim());
        map.put("Func", "聊天业务-AppMessegeAddressBook-addUserMucSetting");
        RestClient.builder()
                .params(map)
                .apiid("ffff-1599181450472-10195227226-0177")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The body is decrypted with the default key before being parsed as JSON.
                        String urlDecodeResponsePost = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(urlDecodeResponsePost);
                            // A missing IsOK or Msg key throws JSONException, which is only
                            // printed, so no toast appears and the page stays open.
                            if ("1".equals(object.getString("IsOK"))) {
                                if (groupChatFragment != null)
                                    groupChatFragment.refreshData();
                                Toast.makeText(mContext,object.getString("Msg"),Toast.LENGTH_LONG).show();
                                pop();
                            }else {
                                Toast.makeText(mContext,object.getString("Msg"),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .failure(new IFailure() {
                    // Network failures and server errors are ignored, so the page stays as it is
                    // with no feedback.
                    @Override
                    public void onFailure() {
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                    }
                })
                .build()
                .post();
    }

    private void loadHeadImg(ImageView imageView, String empNo) {

        WeakHashMap<String, String> tempParamsMap = new WeakHashMap<>();
        tempParamsMap.put("role", URLEncoder.encode(AES256Cipher.getStrByAESForIportal("30567")));
        tempParamsMap.put("userno", URLEncoder.encode(AES256Cipher.getStrByAESForIportal(empNo)));
        RestClient.builder()
                .paramsIWX(tempParamsMap)
                .isEncryption(false)
                .apiid("ffff-1599118312178-10195227226-0103")
                .successByte(new ISuccessByte() {
                    @Override
                    public void onSuccess(ResponseBody response) {
                        Bitmap bitmap = BitmapFactory.decodeStream(response.byteStream());
                        Glide.with(mContext)
                                .load(bitmap)
                                .apply(requestOptions)
                                .into(imageView);
                       if (null != bitmap){
                           ImageViewUtil.saveToLocal(bitmap,FileUtil.getAppChatHead() + "/"+ empNo.toLowerCase());
                       }
                    }

                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                    }
                })
                .build()
                .getByte();

    }
}
