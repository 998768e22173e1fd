/*
 * Shows the current employee's name, number and English name from DallasPreference next to a QR
 * code built from the encrypted "empNo|empName" string. setLayout runs first: it stores the
 * activity and raises the window brightness. onBindView then fills the views and writes the QR
 * image to a per-employee file, which is read back into the ImageView. onDestroy restores the
 * default brightness through the same helper, using the activity stored in setLayout.
 */
package com.zentaria.dallas_mo.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.zxing.tools.QRCodeUtils;
import com.zentaria.dallas_mo.R;

public class OwnBusinessCardFrg extends DallasFragment implements View.OnClickListener {

    private Button btn_back;
    private Context context;
    private ImageView iv_qr_code;
    private Activity aty;
    /**
     * Set when the fragment is constructed, so the file is named after the employee number saved
     * at that moment.
     */
    private String filePath = FileUtil.createFile("card", DallasPreference.getEmpNo()).getPath();
    private TextView tv_name;
    private TextView tv_emp_no;
    private TextView tv_enname;
    private OwnBusinessCardFrg frg;

    @Override
    public Object setLayout() {
        context = getContext();
        frg = this;
        // aty must be set before the brightness call below, which reads its window; 225 becomes
        // 225/255, about 0.88.
        aty = getActivity();
        //显示二维码页面时调高屏幕亮度
        setWindowBrightness(aty,0xE1);//0xE1 十进制是225
        return R.layout.own_business_card_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        initView();
    }

    private void initView() {
        btn_back = $(R.id.btn_back);
        tv_name = $(R.id.tv_name);
        tv_emp_no = $(R.id.tv_emp_no);
        tv_enname = $(R.id.tv_enname);
        iv_qr_code = $(R.id.iv_qr_code);

        btn_back.setOnClickListener(this);

        tv_name.setText(DallasPreference.getEmpName());
        tv_emp_no.setText(DallasPreference.getEmpNo());
        tv_enname.setText(DallasPreference.getEnName());

        String encodeAES = AES256Cipher.AES_Encode_Default_Key(DallasPreference.getEmpNo() + "|" + DallasPreference.getEmpName());
        // Writes a 1200×1200 image to filePath; on false the ImageView keeps whatever the layout
        // gives it.
        boolean isSuccess = QRCodeUtils.createQRImage("xxt:" + encodeAES, 1200,1200,null, filePath);
        if (isSuccess){
            // The bitmap is decoded from the file just written, and runOnUiThread keeps the view
            // update on the UI thread.
            _mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iv_qr_code.setImageBitmap(BitmapFactory.decodeFile(filePath));

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            pop();
        }
    }

    @Override
    public void onDestroy() {
        setWindowBrightness(aty,-1);
        super.onDestroy();
    }

    /**
     * 设置屏幕亮度
     * brightness 为-1时恢复默认亮度
     *
     * @param brightness
     */
    private void setWindowBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置当前window亮度
        // 该值应该设置在0-1之间，-1为默认值
        if (brightness == -1) {
            lp.screenBrightness = -1f;
        } else {
            // Input of zero or less is raised to 1, so the window gets 1/255 instead of 0; any
            // value other than -1 is read on a 0–255 scale.
            if (brightness <= 0) {
                brightness = 1;//不要让brightness小于等于0
            }
            lp.screenBrightness = brightness / 255f;
        }
        window.setAttributes(lp);
    }

}
