/*
 * Lets the user change their own nickname in a group room. The room id and current nickname come
 * from the arguments, and the nickname prefills the text field. The avatar comes from a local
 * file, or from BitmapUtils when that file cannot be decoded. On confirm, a non-blank trimmed
 * value is posted encrypted as a room setting of MucType "1". A reply with IsOK "1" refreshes
 * GroupChatFragment, shows the server's Msg and pops; any other reply only shows Msg.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.dallas_mo.R;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.config.HorizontalAnimFragment;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.common2.BitmapUtils;
import app.crypto.AesCipher;
import app.util.file.FileUtils2;
import app.prefs.AppPrefs;

import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Edits the user's nickname in a group chat.
 */
@SuppressLint("ValidFragment")
public class NickNameFragment extends HorizontalAnimFragment implements View.OnClickListener
{
    private Context context;

    private String roomId = "";
    /**
     * Used only to prefill the text field. What gets saved is always read from the field.
     */
    private String nickName="";

    private Button backButton;
    private ImageView avatarView;
    private TextView okButton;
    private EditText nickNameEdit;

    private RequestOptions imageOptions;

    /**
     * Its refreshAfterChange is called once the server accepts the new nickname.
     */
    private GroupChatFragment callback;

    @SuppressLint("ValidFragment")
    public NickNameFragment(GroupChatFragment groupChatFragment)
    {
        imageOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));
        callback=groupChatFragment;
    }

    @Override
    public Object setLayout()
    {
        return R.layout.fragment_setting_nick_name;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView)
    {
        getActivity();

        context = getContext();

        backButton = (Button) findView(R.id.btn_back);
        backButton.setOnClickListener(this);//back

        TextView titleView = (TextView) findView(R.id.title);

        avatarView = (ImageView) findView(R.id.iv_avatar);

        okButton = (TextView) findView(R.id.tv_ok);
        okButton.setOnClickListener(this);//ok

        nickNameEdit=(EditText) findView(R.id.edt_setting_nick_name);

        // Reads the "roomId" and "NickName" arguments. An empty or missing nickname leaves the
        // field as laid out.
        roomId = getArguments().getString("roomId");
        nickName = getArguments().getString("NickName");

        if(!TextUtils.isEmpty(nickName))
            nickNameEdit.setText(nickName);

        // The file is decoded on the calling thread. A null bitmap, for a missing or undecodable
        // file, falls back to loading by employee number.
        String tgtAvatarPath = FileUtils2.getAvatarDir() + "/" + AppPrefs.getEmpNo().toLowerCase();
        Bitmap bitmap = BitmapFactory.decodeFile(tgtAvatarPath);
        if (bitmap == null)
        {
            BitmapUtils.loadImage(AppPrefs.getEmpNo(), avatarView, imageOptions , context);
        } else
        {
            //set real avatar
            com.bumptech.glide.Glide.with(context).load(bitmap).apply(imageOptions).into(avatarView);
        }
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        if (id == R.id.btn_back)
        {
            pop();
        }
        else if (id == R.id.tv_ok)
        {
            // Blank input is ignored without a message, so "   " trims to empty and nothing is
            // sent.
            if(!TextUtils.isEmpty(nickNameEdit.getText().toString().trim()))
                saveNickName();
        }
    }

    private void saveNickName()
    {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("EmpName", AppPrefs.getEmpName());
        params.put("RoomId", roomId);
        params.put("MucType", "1");
        // Trimmed again here, so "  Ann " is sent as "Ann".
        params.put("MucValue", nickNameEdit.getText().toString().trim());

        params.put("Func", "聊天业务-AppMessegeAddressBook-addUserMucSetting");
        RequestBuilder req = NetworkRequest.newBuilder();
        req.setParams(params);
        req.setTag("API_ID_ADD_USER_MUC_SETTING");
        req.setEncrypted(true);
        req.setResponseHandler(new StringCallback()
        {
            @Override
            public void onSuccess(String response)
            {
                try
                {
                    String decryptedResponse = AesCipher.decryptResponse(response);
                    JSONObject responseJson = new JSONObject(decryptedResponse);
                    // A reply without IsOK or Msg throws a JSONException, which is caught below,
                    // so no toast appears and the page stays open.
                    if("1".equals(responseJson.getString("IsOK")))
                    {
                        // The chat page is refreshed before the toast and the pop.
                        callback.refreshAfterChange();

                        Toast.makeText(context, responseJson.getString("Msg"), Toast.LENGTH_LONG).show();
                        pop();
                    } else
                    {
                        Toast.makeText(context, responseJson.getString("Msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        // Both the completion and the error handlers are empty, so a failed request leaves the
        // page as it is.
        req.setResultHandler(new CompleteCallback()
        {
            @Override
            public void onComplete()
            {
            }
        });
        req.setCallback(new ErrorCallback()
        {
            @Override
            public void onError(int errorCode, String errorReason)
            {
            }
        });
        req.build().post();
    }
}
