/*
 * Shows a group room's notice and lets an admin edit, post or clear it. onBindView reads roomId
 * and isAdmin from the arguments, wires the views and calls loadNotice. loadNotice fetches the
 * current notice and fills in the author, time and text, or opens the input straight into edit
 * mode when there is no notice. The edit label's displayed text works as the mode flag: onClick
 * compares it with the ip_edit and ip_complete strings to decide whether to start editing or to
 * submit. Posting, clearing and leaving all go through showConfirmDialog, whose confirm button
 * calls submitNotice or pop.
 */
package app.chat.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.zentaria.dallas_mo.MoApplication;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.bean.MucNotice;

import app.config.HorizontalAnimFragment;
import app.core.AppContexts;
import app.gallery.view.util.DensityUtils;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.common2.BitmapUtils;
import app.crypto.AesCipher;
import app.util.file.FileUtils2;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;

public class MucNoticeFragment extends HorizontalAnimFragment implements View.OnClickListener {

    public ImageView        photo;
    public TextView         nameView;
    public TextView         timeView;
    public EditText         noticeInput;
    public TextView         editLabel;
    public Button           backButton;
    /**
     * Set in onBindView and used by the request callbacks and dialogs, so those assume onBindView
     * has already run.
     */
    public Context          context;
    public ConstraintLayout messageLayout;
    public String           roomId;
    /**
     * Raw argument string; only "1" and "2" enable editing, as checked in onBindView.
     */
    public String           isAdmin;
    /**
     * Rounds avatar corners with a 50-pixel radius. imageRequest applies it and resizes the image
     * to 300 by 300 pixels, for local and remote avatars alike.
     */
    public RoundedCorners                circleTransform = new RoundedCorners(50);
    public RequestOptions imageRequest      =
        RequestOptions.bitmapTransform(circleTransform).override(300, 300);

    @Override
    public void onClick(View view) {
        // Leaving goes through confirmation mode 3, which pops only if the user confirms.
        if (view.getId() == R.id.btn_back) {
            showConfirmDialog(3,null);

        } else if (view.getId() == R.id.tv_edit
                   && editLabel.getText().toString().equals(context.getResources().getString(R.string.ip_edit))) {
            // Setting the label text to ip_complete is what puts the screen into edit mode, so the
            // next tap on it takes the submit branch below.
            editLabel.setText(context.getResources().getString(R.string.ip_complete));
            noticeInput.setEnabled(true);
            noticeInput.requestFocus(noticeInput.length());
            InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.showSoftInput(noticeInput, 0);
        } else if (view.getId() == R.id.tv_edit
                   && editLabel.getText().toString().equals(context.getResources().getString(R.string.ip_complete))) {
            String notice = noticeInput.getText().toString();
            // Empty text is treated as a clear request (mode 1) and anything else as a post (mode
            // 2). Both reach submitNotice only after confirmation.
            if (TextUtils.isEmpty(notice)) {
                showConfirmDialog(1,notice);
            } else {
                showConfirmDialog(2,notice);
            }

        }
    }

    /**
     * Sends the notice for roomId as an encrypted request, then AES-decrypts the response and
     * parses it as MucNotice before checking IsOK. On success, mode 2 caches the text in
     * MoApplication and posts "sendMucNotice" on EventBus, while any other mode posts
     * "cleanMucNotice". Both then close the screen.
     */
    public final void submitNotice(int mode,String notice) {
        // addMucNotice	空白值代表清空內容

        WeakHashMap<String, Object> body = new WeakHashMap<>();
        body.put("Func", "框架-Muc-addMucNotice");
        body.put("EmpNo", AppPrefs.getEmpNo());
        body.put("RoomId", roomId);
        body.put("NoticeInfo", notice);

        RequestBuilder requestBuilder = NetworkRequest.builder();
        requestBuilder.params(body);
        requestBuilder.apiId("<ADD_MUC_NOTICE_API_ID>");
        requestBuilder.encrypt(true);
        requestBuilder.success(new StringCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    String decryptString = AesCipher.decrypt(s);
                    MucNotice mucNoticeModel = com.alibaba.fastjson.JSON.parseObject(decryptString, MucNotice.class);
                    if (mucNoticeModel != null) {
                        if (mucNoticeModel.getIsOK().equals("1")) {
                            if (mode == 2){
                                // Cached before the event is posted, so the new text is already
                                // set when "sendMucNotice" goes out.
                                MoApplication.setMucNotice(notice);
                                EventBus.getDefault().post("sendMucNotice");
                                pop();
                            }else {
                                EventBus.getDefault().post("cleanMucNotice");
                                pop();
                            }

                        } else {
                            // When IsOK is not "1", the server's own message is shown and the
                            // screen stays open for another try.
                            ToastUtils.show(context, mucNoticeModel.getMsg());
                        }
                    } else {
                        ToastUtils.show(context, AppContexts.getAppContext().getString(R.string.server_error));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        requestBuilder.complete(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.show(context, AppContexts.getAppContext().getString(R.string.server_error));
            }
        });
        requestBuilder.error(new ErrorCallback() {
            @Override
            public void onError(int i, String msg) {
                ToastUtils.show(context, msg);
            }
        });
        requestBuilder.build().post();
    }

    /**
     * Builds a confirm dialog for three modes: 1 clear, 2 post, 3 leave editing. mode sets the
     * title and the confirm text. With any other mode, the layout's default texts stay and confirm
     * only closes the dialog. notice is passed unchanged to submitNotice.
     */
    public final void showConfirmDialog(int mode , String notice) {

        final View view = getLayoutInflater().inflate(R.layout.dialog_login_overtime, null);
        final Dialog myDialog = new Dialog(getActivity(), R.style.AlertDialog);

        TextView title = view.findViewById(R.id.tv_title);
        if (mode ==1){
            title.setText(context.getResources().getString(R.string.multi_group_notice_clear));

        }else if (mode ==2) {
            title.setText(context.getResources().getString(R.string.multi_group_notice_is_post));
        }else if (mode ==3) {
            title.setText(context.getResources().getString(R.string.multi_group_notice_exit_edit));
        }

        // Converts 40 dp side padding and 22 dp vertical padding to pixels for the current
        // density, for example 80 and 44 px at density 2.
        int padding1 = DensityUtils.dp2px(context, 40);
        int padding2 = DensityUtils.dp2px(context, 22);
        title.setPadding(padding1, padding2, padding1, padding2);
        title.setGravity(Gravity.CENTER_HORIZONTAL);


        TextView cancelBtn = view.findViewById(R.id.tv_go_home);
        cancelBtn.setText(context.getResources().getString(R.string.public_cancel));
        cancelBtn.setTextColor(Color.parseColor("#3478F6"));


        TextView confirmBtn = view.findViewById(R.id.tv_go_open_account);
        if (mode ==1){
            confirmBtn.setText(context.getResources().getString(R.string.multi_group_notice_clear_ok));
        }else if (mode ==2){
            confirmBtn.setText(context.getResources().getString(R.string.multi_group_notice_post));
        }else if (mode ==3){
            confirmBtn.setText(context.getResources().getString(R.string.multi_group_notice_exit));
        }

        confirmBtn.setTextColor(Color.parseColor("#3478F6"));

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.cancel();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before acting, so its dismiss listener restores the
                // window alpha even when pop then closes the fragment.
                myDialog.cancel();
                if (mode ==1 || mode==2){
                    submitNotice(mode,notice);
                }else if (mode == 3){
                    pop();
                }

            }
        });

        // The dialog width is three quarters of the screen using integer division, for example
        // 1080 / 4 * 3 = 810 pixels; the height wraps the content.
        myDialog.setContentView(view, new ViewGroup.LayoutParams(com.blankj.utilcode.util.ScreenUtils.getScreenWidth() / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Outside taps are ignored, so the dialog closes only through its buttons or a cancel.
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();

        //Dialog背景半透明
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // The change applies to the activity window, not the dialog, and lasts until the dismiss
        // listener below sets alpha back to 1.
        params.alpha = 0.5f;
        getActivity().getWindow().setAttributes(params);

        // cancel() also dismisses, so both buttons and any other cancel reach this listener.
        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Fetches the current notice for roomId using the same encrypted request and
     * decrypt-then-parse steps as submitNotice. Only the first list entry is displayed.
     */
    public final void loadNotice() {
        // getMucNotice 群公告
        WeakHashMap<String, Object> body = new WeakHashMap<>();
        body.put("Func", "框架-Muc-getMucNotice");
        body.put("EmpNo", AppPrefs.getEmpNo());
        body.put("RoomId", roomId);
        RequestBuilder requestBuilder = NetworkRequest.builder();
        requestBuilder.params(body);
        requestBuilder.apiId("<GET_MUC_NOTICE_API_ID>");
        requestBuilder.encrypt(true);
        requestBuilder.success(new StringCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    String decryptString = AesCipher.decrypt(s);
                    MucNotice mucNoticeModel = com.alibaba.fastjson.JSON.parseObject(decryptString, MucNotice.class);
                    if (mucNoticeModel != null) {
                        if (mucNoticeModel.getIsOK().equals("1")) {

                            // With no notice yet, the author row is hidden and editing starts at
                            // once. The label is already set to ip_complete, so the next tap
                            // submits.
                            if (mucNoticeModel.getList() == null || mucNoticeModel.getList().size()==0){
                                photo.setVisibility(View.GONE);
                                nameView.setVisibility(View.GONE);
                                editLabel.setText(context.getResources().getString(R.string.ip_complete));
                                noticeInput.setEnabled(true);
                                noticeInput.requestFocus(noticeInput.length());
                                InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
                                imm.showSoftInput(noticeInput, 0);
                            }else {
                                // Looks under the avatar directory for a cached file named by the
                                // lower-cased employee number. decodeFile returns null when that
                                // file is missing or unreadable, and the code then falls back to
                                // BitmapUtils.loadAvatar with the original-case number.
                                Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/" + mucNoticeModel.getList().get(0).getEmpNo().toLowerCase());
                                if (bitmap == null) {
                                    BitmapUtils.loadAvatar(mucNoticeModel.getList().get(0).getEmpNo(), photo, imageRequest, context);
                                } else {
                                    Glide.with(context).load(bitmap).apply(imageRequest).into(photo);
                                }
                                // Shown as the name followed by the English name in parentheses,
                                // for example "A (B)".
                                nameView.setText(mucNoticeModel.getList().get(0).getEmpName() + " (" + mucNoticeModel.getList().get(0).getEnName() + ")");
                                timeView.setText(mucNoticeModel.getList().get(0).getAddDt());
                                noticeInput.setText(mucNoticeModel.getList().get(0).getNoticeInfo());
                            }

                        } else {
                            ToastUtils.show(context, mucNoticeModel.getMsg());
                        }
                    } else {
                        ToastUtils.show(context, AppContexts.getAppContext().getString(R.string.server_error));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        requestBuilder.complete(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.show(context, AppContexts.getAppContext().getString(R.string.server_error));
            }
        });
        requestBuilder.error(new ErrorCallback() {
            @Override
            public void onError(int i, String msg) {
                ToastUtils.show(context, msg);
            }
        });
        requestBuilder.build().post();
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {

        // getArguments must be non-null. A missing key yields null, which counts as non-admin.
        roomId = getArguments().getString("roomId");
        isAdmin = getArguments().getString("isAdmin");
        context = getContext();
        editLabel = (TextView) findView(R.id.tv_edit);
        editLabel.setOnClickListener(this);
        backButton = (Button) findView(R.id.btn_back);
        backButton.setOnClickListener(this);
        photo = (ImageView) findView(R.id.iv_photo);
        nameView = (TextView) findView(R.id.tv_name);
        timeView = (TextView) findView(R.id.tv_time);
        noticeInput = (EditText) findView(R.id.et_muc_notice);
        messageLayout = (ConstraintLayout) findView(R.id.ll_msg);
        // Admins ("1" or "2") get the edit label, and the message layout is set to INVISIBLE so it
        // keeps its space. Everyone else sees the message layout and has no edit control.
        if (TextUtils.equals(isAdmin, "1") || TextUtils.equals(isAdmin, "2")) {
            editLabel.setVisibility(View.VISIBLE);
            messageLayout.setVisibility(View.INVISIBLE);
        } else {
            editLabel.setVisibility(View.GONE);
            messageLayout.setVisibility(View.VISIBLE);
        }

        // Called last because its callbacks write into the views looked up above.
        loadNotice();
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_edit_muc_notice;
    }

}
