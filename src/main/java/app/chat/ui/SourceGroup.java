/*
 * Runs the "Add Contacts" screen: back, a search entry that opens SearchFragment, a scan entry,
 * and a QR-code entry. The QR entry opens a dialog showing the user's name, employee number,
 * avatar and personal QR code. The QR payload is built from the stored employee number and name,
 * encrypted with AesCipher, and written to an image file at qrCodePath, which Glide then loads.
 * The avatar comes from the XMPP vCard, fetched on an IO thread and shown on the main thread with
 * a circle crop.
 */
package app.chat.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import app.config.HorizontalAnimFragment;
import app.chat.invite.XmppManager;
import app.crypto.AesCipher;
import app.qrcode.util.QrImageUtil;
import app.ui.scan.ScanActivity;
import app.util.file.FileUtils2;
import app.prefs.AppPrefs;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class SourceGroup extends HorizontalAnimFragment implements View.OnClickListener {
    public static final String TAG = SourceGroup.class.getName();
    private Button btn_back;
    private TextView tv_search;
    private Context context;
    private ImageView iv_qr_code;
    private LinearLayout ll_scan_qrcode;
    //二维码图片存放的地址;
    private String qrCodePath = FileUtils2.getFile("card", AppPrefs.getEmpNo()).getPath();
    private CircleCrop CircleTransform = new CircleCrop();
    /**
     * Circle-crop options applied to the avatar load.
     */
    private RequestOptions requestOptions = RequestOptions.bitmapTransform(CircleTransform);

    @Override
    public Object setLayout() {
        return R.layout.msg_add_contacts_fragment;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View rootView) {
        context = getContext();
        getActivity();

        iv_qr_code = (ImageView) findView(R.id.iv_qr_code);
        iv_qr_code.setOnClickListener(this);
        ll_scan_qrcode = (LinearLayout) findView(R.id.ll_scan_qrcode);
        ll_scan_qrcode.setOnClickListener(this);

        tv_search = (TextView) findView(R.id.tv_search);
        tv_search.setOnClickListener(this);
        btn_back = (Button) findView(R.id.btn_back);
        btn_back.setOnClickListener(this);
        TextView title = (TextView) findView(R.id.title);
        title.setText("Add Contacts");
    }

    /**
     * 设置头像
     */
    private void loadAvatar(final ImageView iv_avatar) {
        // Looks up the vCard with the lowercased employee number. If none is found, nothing is
        // emitted and the stream never completes, so the avatar view keeps what its layout shows.
        rx.Observable.create(new rx.Observable.OnSubscribe<VCard>() {
            @Override
            public void call(rx.Subscriber<? super VCard> subscriber) {
                VCard vCard = XmppManager.getInstance().getVCard(AppPrefs.getEmpNo().toLowerCase());
                if (vCard == null) {
                    return;
                }
                subscriber.onNext(vCard);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<VCard>() {
                    @Override
                    public void call(VCard vCard) {
                        //显示图片的配置
                        com.bumptech.glide.Glide.with(context)
                                .load(vCard.getAvatar())
                                .apply(requestOptions)
                                .into(iv_avatar);
                    }
                });

    }

    /**
     * 显示二维码弹窗
     */
    private void showQrCodeDialog() {
        // The dialog is shown first so that its window exists. The window's content is then
        // replaced with the custom layout, and the findViewById calls below search that layout.
        final AlertDialog mAlertDialog = new AlertDialog.Builder(context).create();//创建对话框
        mAlertDialog.show();//显示对话框
        Window window = mAlertDialog.getWindow();//获取window
        if (window != null) {
            window.setContentView(R.layout.diglog_display_qr_code);//加载布局
            window.setGravity(Gravity.CENTER);//窗口居中显示
            window.setWindowAnimations(com.zentaria.dallas_core.R.style.anim_panel_up_from_bottom);//添加动画
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//使用xml背景实现透明
            WindowManager.LayoutParams mParams = window.getAttributes();//获取属性
            mParams.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度铺满
            mParams.flags = 0x00000002;//背景变暗
            mParams.dimAmount = 0.5f;//背景变暗的程度
            window.setAttributes(mParams);
            mAlertDialog.setCancelable(true);//设置对话框是否可取消
            final ImageView iv_qr_code = (ImageView) mAlertDialog.findViewById(R.id.dialog_iv_qr_code);//二维码图片
            ImageView iv_avatar = (ImageView) mAlertDialog.findViewById(R.id.iv_avatar);//头像
            TextView tv_name = (TextView) mAlertDialog.findViewById(R.id.tv_name);//用户名
            TextView tv_emp_no = (TextView) mAlertDialog.findViewById(R.id.tv_emp_no);//用户ID
            tv_name.setText(AppPrefs.getEmpName());
            tv_emp_no.setText(AppPrefs.getEmpNo());

            // The payload is a fixed prefix, the employee number and the name, with "|" between
            // the last two. It is encrypted with the default key and rendered at 1200x1200.
            String text = "dallas:" + AppPrefs.getEmpNo() + "|" + AppPrefs.getEmpName();
            String encryptData = AesCipher.encryptWithDefaultKey(text);
            boolean isSaveSuccess = QrImageUtil.saveQrCode(encryptData, 1200, 1200, null, qrCodePath);
            // The image is loaded only after a successful save; if saving fails, the QR view stays
            // empty while the avatar still loads.
            if (isSaveSuccess) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.bumptech.glide.Glide.with(context).load(qrCodePath).into(iv_qr_code);
                    }
                });
            }
            loadAvatar(iv_avatar);
        }
    }

    @Override
    public void onClick(View v) {
        // Sends each clickable view to its action: back pops, search opens SearchFragment with
        // SOURCE set to this TAG, the QR image opens the dialog, and the scan row starts
        // ScanActivity.
        int i = v.getId();
        if (i == R.id.btn_back) {
            pop();

        } else if (i == R.id.tv_search) {
            SearchFragment searchFragment = new SearchFragment();
            Bundle bundle = new Bundle();
            bundle.putString("SOURCE", TAG);
            searchFragment.setArguments(bundle);
            start(searchFragment);

        } else if (i == R.id.iv_qr_code) {
            showQrCodeDialog();

        } else if (i == R.id.ll_scan_qrcode) {
            // The scanner is opened through the same start call used for SearchFragment.
            ScanActivity scanActivity = new ScanActivity();
            start(scanActivity);

        }
    }
}
