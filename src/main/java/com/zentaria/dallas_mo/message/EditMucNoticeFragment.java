/*
 * Shows a chat room's group notice and lets permitted users edit, post or clear it. onBindView
 * reads the room id and role flag from the arguments, switches between the edit control and the
 * read-only message area, then loadMucNotice fetches the current notice through an encrypted
 * request and fills in the author's avatar, name, time and text. If no notice exists yet, it goes
 * straight into edit mode. The edit label's own text serves as the edit state. Finishing an edit
 * or pressing back opens showConfirmDialog, whose type decides whether submitNotice sends the text
 * to the server or the fragment closes. A successful submit posts a string event on EventBus and
 * pops the fragment.
 */
package com.zentaria.dallas_mo.message;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.NetworkClient;
import com.zentaria.dallas_core.net.callback.ExceptionCallback;
import com.zentaria.dallas_core.net.callback.FailureCallback;
import com.zentaria.dallas_core.net.callback.NetSuccessCallback;
import com.zentaria.dallas_core.util.DensityUtils;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.crypto.CryptoUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.toast.ToastUtil;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_mo.MoApplication;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.bean.MucNotice;

import org.greenrobot.eventbus.EventBus;

import java.util.WeakHashMap;

/**
 * Fragment that loads a single group notice for roomId and, when the user's role allows it,
 * submits a replacement or an empty text to clear it.
 */
public class EditMucNoticeFragment extends DallasFragment implements View.OnClickListener {
    private TextView tvEdit;
    private Button btnBack;
    private Context context;
    private ImageView ivPhoto;
    private TextView tvName;
    private TextView tvTime;
    private EditText etMucNotice;
    private String roomId;
    private LinearLayout llMsg;
    /**
     * Role flag taken from the arguments. Only "1" or "2" shows the edit control; any other value,
     * including null, gives the read-only view.
     */
    private String isAdmin;
    /**
     * Corner radius used by requestOptions below.
     */
    private RoundedCorners roundedCorners = new RoundedCorners(50);
    /**
     * Shared by both avatar paths in loadMucNotice, so a cached file and a remote load are both
     * rounded and sized to 300 by 300.
     */
    private RequestOptions requestOptions = RequestOptions.bitmapTransform(roundedCorners).override(300, 
            300);

    @Override
    public Object getLayoutId() {
        return R.layout.fragment_edit_muc_notice;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View view) {
        // The fragment must be created with a Bundle holding "roomId" and "isAdmin"; without
        // arguments getArguments returns null and this line throws.
        roomId = getArguments().getString("roomId");
        isAdmin = getArguments().getString("isAdmin");
        context = getContext();
        tvEdit = findView(R.id.tv_edit);
        tvEdit.setOnClickListener(this);
        btnBack = findView(R.id.btn_back);
        btnBack.setOnClickListener(this);
        ivPhoto = findView(R.id.iv_photo);
        tvName = findView(R.id.tv_name);
        tvTime = findView(R.id.tv_time);
        etMucNotice = findView(R.id.et_muc_notice);
        llMsg = findView(R.id.ll_msg);
        // TextUtils.equals accepts null, so a missing flag simply falls to the read-only branch.
        if (TextUtils.equals(isAdmin, "1") || TextUtils.equals(isAdmin, "2")) {
            tvEdit.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the message area's space in the layout while
            // editors see the edit control.
            llMsg.setVisibility(View.INVISIBLE);
        } else {
            tvEdit.setVisibility(View.GONE);
            llMsg.setVisibility(View.VISIBLE);
        }
        loadMucNotice();
    }

    /**
     * Get the group notice
     */

    private void loadMucNotice() {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        // Func names the server operation. EmpNo and RoomId identify who is asking and which
        // room's notice is wanted.
        params.put("Func", "框架-Muc-getMucNotice");
        params.put("EmpNo", CurrentUser.getEmpNo());
        params.put("RoomId", roomId);
        NetworkClient.builder()
                .params(params)
                .serviceId("ffff-1615891483667-10195227226-0149")
                .encrypt(true)
                .success(new NetSuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // The body is decrypted before JSON parsing. Any exception from
                            // decryption, parsing or the view updates below lands in the catch and
                            // shows the generic server error.
                            String ret = CryptoUtil.decrypt(response);
                            MucNotice mucNotice = com.alibaba.fastjson.JSON.parseObject(ret, MucNotice.class);
                            if (mucNotice != null) {
                                // Only an IsOK of "1" counts as success; a null IsOK throws here
                                // and is reported through the catch.
                                if (mucNotice.getIsOK().equals("1")) {
                                    // An empty or missing list means the room has no notice. The
                                    // author views are hidden, the label is set to the complete
                                    // text so the next tap offers to post, and the field is
                                    // enabled with the keyboard shown.
                                    if (mucNotice.getList() == null || mucNotice.getList().size() == 0) {
                                        ivPhoto.setVisibility(View.GONE);
                                        tvName.setVisibility(View.GONE);
                                        tvEdit.setText(context.getResources().getString(R.string.ip_complete));
                                        etMucNotice.setEnabled(true);
                                        etMucNotice.requestFocus(etMucNotice.length());
                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.showSoftInput(etMucNotice, 0);
                                    } else {
                                        // Only the first list entry is used. A local avatar file
                                        // is looked up under the lower-cased EmpNo, for example
                                        // "AB12" becomes ".../ab12".
                                        String avatarPath = PathUtil.getAvatarPath() + "/" + mucNotice.getList().get(0).getEmpNo()
                                                .toLowerCase();
                                        Bitmap bit = BitmapFactory.decodeFile(avatarPath);
                                        // A missing or undecodable file yields null, so
                                        // AvatarLoader fetches the avatar instead; otherwise the
                                        // decoded bitmap goes through Glide with the same options.
                                        if(bit==null){
                                            AvatarLoader.load(mucNotice.getList().get(0).getEmpNo(), ivPhoto, requestOptions,
                                                    context);
                                        }else{
                                            Glide.with(context).load(bit).apply(requestOptions).into(ivPhoto);
                                        }
                                        // Renders as "EmpName (EnName)", for example "Li (Lee)".
                                        tvName.setText(mucNotice.getList().get(0).getEmpName() + " (" + mucNotice.getList().get(0)
                                                .getEnName() + ")");
                                        tvTime.setText(mucNotice.getList().get(0).getAddDt());
                                        etMucNotice.setText(mucNotice.getList().get(0).getNoticeInfo());
                                    }
                                } else {
                                    // Shows the server's own explanation when IsOK is not "1".
                                    ToastUtil.show(context, mucNotice.getMsg());
                                }
                            } else {
                                ToastUtil.show(context, Dallas.getApplicationContext().getString(R.string.server_error));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(context, Dallas.getApplicationContext().getString(R.string.server_error));
                        }
                    }
                })
                .exception(new ExceptionCallback() {
                    @Override
                    public void onException() {
                        ToastUtil.show(context, Dallas.getApplicationContext().getString(R.string.server_error));
                    }
                })
                .failure(new FailureCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        // Failure messages from the network layer are shown as they arrive.
                        ToastUtil.show(context, msg);
                    }
                })
                .build()
                .execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_edit) {
            // The label's current text is the state. The edit string switches to editing, and the
            // complete string moves to confirmation. Both resource strings must differ, or the
            // first branch always wins.
            if (tvEdit.getText().toString().equals(context.getResources().getString(R.string.ip_edit))) {
                tvEdit.setText(context.getResources().getString(R.string.ip_complete));
                etMucNotice.setEnabled(true);
                etMucNotice.requestFocus(etMucNotice.length());
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etMucNotice, 0);
            } else if (tvEdit.getText().toString().equals(context.getResources().getString(R.string.ip_complete))) {
                String info = etMucNotice.getText().toString();
                // Empty text is confirmed as clearing (type 1), anything else as posting (type 2).
                // Both end in the same request, differing only in NoticeInfo.
                if (TextUtils.isEmpty(info)) {
                    showConfirmDialog(1, info);
                } else {
                    showConfirmDialog(2, info);
                }
            }
        } else if (id == R.id.btn_back) {
            // Back always asks for confirmation, even when nothing was edited.
            showConfirmDialog(3, null);
        }
    }
    /**
     * Pop up window; type 1 = clear the notice, 2 = post the notice, 3 = exit editing
     */

    private void showConfirmDialog(final int type, final String content) {
        // Reuses the dialog_login_overtime layout. tv_go_home becomes the cancel button and
        // tv_go_open_account the confirm button.
        View mView = getLayoutInflater().inflate(R.layout.dialog_login_overtime, null);
        final Dialog confirmDialog = new Dialog(getActivity(), R.style.AlertDialog);

        TextView title = mView.findViewById(R.id.tv_title);

        // A type outside 1 to 3 leaves the layout's default title and button texts.
        if (type == 1) {
            title.setText(context.getResources().getString(R.string.multi_group_notice_clear));
        } else if (type == 2) {
            title.setText(context.getResources().getString(R.string.multi_group_notice_is_post));
        } else if (type == 3) {
            title.setText(context.getResources().getString(R.string.multi_group_notice_exit_edit));
        }
        // 40 dp side and 22 dp vertical padding are converted to pixels for the current screen
        // density.
        int paddingLeftRight = DensityUtils.dp2px(context, 40.0F);
        int paddingTopBottom = DensityUtils.dp2px(context, 22.0F);
        title.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        final TextView tvGoHome = mView.findViewById(R.id.tv_go_home);
        tvGoHome.setText(context.getResources().getString(R.string.public_cancel));
        tvGoHome.setTextColor(Color.parseColor("#3478F6"));
        final TextView tvOpenAccount = mView.findViewById(R.id.tv_go_open_account);
        if (type == 1) {
            tvOpenAccount.setText(context.getResources().getString(R.string.multi_group_notice_clear_ok));
        } else if (type == 2) {
            tvOpenAccount.setText(context.getResources().getString(R.string.multi_group_notice_post));
        } else if (type == 3) {
            tvOpenAccount.setText(context.getResources().getString(R.string.multi_group_notice_exit));
        }
        tvOpenAccount.setTextColor(Color.parseColor("#3478F6"));

        tvGoHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling also dismisses, which fires the listener below and restores the
                // window's alpha.
                confirmDialog.cancel();
            }
        });
        tvOpenAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before acting, so pop() or the request never runs with it
                // still on screen.
                confirmDialog.cancel();
                // Types 1 and 2 both submit; only type 3 leaves without saving.
                if (type == 1 || type == 2) {
                    submitNotice(type, content);
                } else if (type == 3) {
                    pop();
                }
            }
        });
        // The width is three quarters of the screen, with integer division done first. For
        // example, 1080 / 4 = 270, and 270 × 3 = 810 pixels.
        confirmDialog.setContentView(mView, new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth() / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Touching outside does not close the dialog; the user has to pick a button.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
        // The host window is dimmed to half opacity while the dialog shows. The dismiss listener
        // sets it back to 1.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }
    /**
     * Submitting a group announcement
     */

    private void submitNotice(final int type, final String info) {
        // Sends the same user and room as loadMucNotice plus the text. An empty NoticeInfo is how
        // a clear is requested.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "框架-Muc-addMucNotice");
        params.put("EmpNo", CurrentUser.getEmpNo());
        params.put("RoomId", roomId);
        params.put("NoticeInfo", info);
        NetworkClient.builder()
                .params(params)
                .serviceId("ffff-1615891312058-10195227226-0146")
                .encrypt(true)
                .success(new NetSuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            String ret = CryptoUtil.decrypt(response);
                            MucNotice addNotice = com.alibaba.fastjson.JSON.parseObject(ret, MucNotice.class);
                            if (addNotice != null) {
                                // On success, a post stores the text in MoApplication and
                                // broadcasts "sendMucNotice". A clear broadcasts "cleanMucNotice".
                                // Either way the fragment closes. Subscribers receive these plain
                                // strings as events.
                                if (addNotice.getIsOK().equals("1")) {
                                    if (type == 2) {
                                        MoApplication.setMucNotice(info);
                                        EventBus.getDefault().post("sendMucNotice");
                                        pop();
                                    } else {
                                        EventBus.getDefault().post("cleanMucNotice");
                                        pop();
                                    }
                                } else {
                                    // On a rejected submit the fragment stays open with the typed
                                    // text, so the user can retry.
                                    ToastUtil.show(context, addNotice.getMsg());
                                }
                            } else {
                                ToastUtil.show(context, Dallas.getApplicationContext().getString(R.string.server_error));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(context, Dallas.getApplicationContext().getString(R.string.server_error));
                        }
                    }
                })
                .exception(new ExceptionCallback() {
                    @Override
                    public void onException() {
                        ToastUtil.show(context, Dallas.getApplicationContext().getString(R.string.server_error));
                    }
                })
                .failure(new FailureCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        // The network layer's failure message is shown and the fragment stays
                        // open.
                        ToastUtil.show(context, msg);
                    }
                })
                .build()
                .execute();
    }

}
