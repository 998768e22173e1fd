/*
 * Shows the add-contacts screen with three actions: open contact search, open the QR scanner, or
 * show the user's own QR card in a dialog. The card dialog encrypts a string built from the stored
 * employee number and name, draws it as a QR image into a per-employee file at filePath, and has
 * Glide load that file into the dialog. The avatar in the dialog is looked up from the user's
 * vCard on an IO thread and drawn circle-cropped on the main thread through the shared options
 * field.
 */
package com.zentaria.dallas_mo.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.smack.SmackManager;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.zxing.tools.QRCodeUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.qrcode.MsgScanFragment;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MsgAddContactsFragment extends DallasFragment implements View.OnClickListener{
    private Context context;
    private Activity aty;
    public static final String TAG = MsgAddContactsFragment.class.getName();
    private MsgAddContactsFragment frg;
    private Button btn_back;
    private ImageView iv_qr_code;
    private LinearLayout ll_scan_qrcode;
    private TextView tv_search;
    /**
     * Resolved once, when the fragment is constructed, from the employee number; every opening of
     * the dialog rewrites the same file, and Glide then reads it back by this path.
     */
    private String filePath = FileUtil.createFile("card",DallasPreference.getEmpNo()).getPath();

    CircleCrop circleCrop = new CircleCrop();
    /**
     * One circle-crop transform is reused for every avatar load.
     */
    RequestOptions options = RequestOptions.bitmapTransform(circleCrop);
    @Override
    public Object setLayout() {
        return R.layout.msg_add_contacts_fragment;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        context = getContext();
        aty = getActivity();
        frg = this;
        iv_qr_code = $(R.id.iv_qr_code);
        iv_qr_code.setOnClickListener(this);
        ll_scan_qrcode = $(R.id.ll_scan_qrcode);
        ll_scan_qrcode.setOnClickListener(this);
        tv_search = $(R.id.tv_search);
        tv_search.setOnClickListener(this);
        btn_back = $(R.id.btn_back);
        btn_back.setOnClickListener(this);
        TextView title = $(R.id.title);
        title.setText("Add Contacts");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.tv_search) {
            MsgSearchFragment msgSearchFragment = new MsgSearchFragment();
            Bundle bundle = new Bundle();
            // MsgSearchFragment receives this class's name under the key SOURCE.
            bundle.putString("SOURCE", TAG);
            msgSearchFragment.setArguments(bundle);
            getSupportDelegate().start(msgSearchFragment);
        } else if (id == R.id.iv_qr_code) {
            qrcodeDialog();
        } else if (id == R.id.ll_scan_qrcode) {
            getSupportDelegate().start(new MsgScanFragment());
        }
    }

    private void qrcodeDialog() {

        final AlertDialog qrDialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window content is set, so the layout set below replaces
        // what AlertDialog installs on show; the findViewById calls further down rely on that
        // layout.
        qrDialog.show();

        final Window window = qrDialog.getWindow();
        if (window != null) {
            // 设置屏幕模式为背景调暗
            window.setContentView(R.layout.diglog_display_qr_code);
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(com.zentaria.dallas_core.R.style.anim_panel_up_from_bottom);
            // A fully transparent background, so only the dialog layout's own drawing is visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Assigning flags replaces any earlier flags with dim-behind alone; with dimAmount 0.5
            // the screen behind is darkened by half.
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.5f;
            window.setAttributes(params);
            qrDialog.setCancelable(true);

            ImageView dialog_iv_qr_code = (ImageView) qrDialog.findViewById(R.id.dialog_iv_qr_code);
            ImageView iv_avatar = (ImageView) qrDialog.findViewById(R.id.iv_avatar);
            TextView tv_name = (TextView) qrDialog.findViewById(R.id.tv_name);
            TextView tv_emp_no = (TextView) qrDialog.findViewById(R.id.tv_emp_no);

            tv_name.setText(DallasPreference.getEmpName());
            tv_emp_no.setText(DallasPreference.getEmpNo());

            // For example, number E001 and name Ann give "dallas:E001|Ann", which is encrypted
            // with the default key and drawn as a 1200 by 1200 image written to filePath; the
            // result tells whether the image was written.
            boolean isCreate = QRCodeUtils.createQRImage(AES256Cipher.
                    AES_Encode_Default_Key("dallas:" + DallasPreference.getEmpNo() +
                            "|" + DallasPreference.getEmpName()),1200,1200,null,filePath);
            if(isCreate){
                // The load is posted to the UI thread; if the image was not written, the QR view
                // stays empty.
                _mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(context).load(filePath).into(dialog_iv_qr_code);
                    }
                });
            }

            // The avatar is filled in asynchronously, after the dialog is already visible.
            freshAvatar(iv_avatar);



        }
    }

    private void freshAvatar(ImageView iv_avatar) {
        Observable.create(new Observable.OnSubscribe<VCard>() {
            @Override
            public void call(Subscriber<? super VCard> subscriber) {
                // Looked up by the lower-cased employee number; when no vCard is found, nothing is
                // emitted, and the avatar view keeps what the layout gives it.
                VCard vCard = SmackManager.getInstance().getUserVCard(DallasPreference.getEmpNo().toLowerCase());
                if (vCard != null) {
                    subscriber.onNext(vCard);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<VCard>() {
            @Override
            public void call(VCard vCard) {
                Glide.with(context).load(vCard.getAvatar()).apply(options).into(iv_avatar);
            }
        });
    }
}
