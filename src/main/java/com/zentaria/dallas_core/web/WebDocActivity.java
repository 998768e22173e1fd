/*
 * Shows a document from the app's save directory inside a TbsReaderView, with optional watermark
 * overlays. onCreate sets the layout, asks for hardware acceleration, then runs initView. initView
 * writes the employee number and name into four text views and adds the reader view to ll_web. If
 * the intent's "waterMark" extra is true, it also styles four WatermarkViews and marks the window
 * secure. It then calls displayFile for a fixed file path. displayFile opens the file when the
 * reader accepts its extension; otherwise it shows a toast, passes the save directory to
 * AppUtil.deleteFile and finishes. onPause does the same deletion each time the screen leaves the
 * foreground.
 */
package com.zentaria.dallas_core.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.activites.PermissionCheckActivity;
import com.zentaria.dallas_core.app.AppContants;
import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

public class WebDocActivity extends PermissionCheckActivity implements View.OnClickListener, ValueCallback<String> {

    private BroadcastReceiver receiver;
    private Context context;
    private RelativeLayout rl_system;
    private String mHomeUrl;
    private TbsReaderView mTbsReaderView;
    private Activity aty;
    private Button btn_back;
    private LinearLayout ll_web;
    private WatermarkView water_view1,water_view2,water_view3,water_view4;
    private boolean waterMark;
    private TextView tv1,tv2,tv3,tv4;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_doc);
        context = this;
        aty = this;
        initHardwareAccelerate();
        initView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            this.finish();
        }
    }

    /**
     * Sets the hardware-acceleration window flag on API 16 and above. Any exception is swallowed,
     * so a failure leaves the window as it was and the document still opens.
     */
    private void initHardwareAccelerate() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {

        }
    }

    private void initView() {
        tv1= (TextView) findViewById(R.id.tv_1);
        tv2= (TextView) findViewById(R.id.tv_2);
        tv3= (TextView) findViewById(R.id.tv_3);
        tv4= (TextView) findViewById(R.id.tv_4);
        // Each label shows "number name" twice on two lines, read fresh from DallasPreference for
        // every part of the string.
        tv1.setText(DallasPreference.getEmpNo()+" "+DallasPreference.getEmpName()+"\n"+DallasPreference.getEmpNo()+" "+DallasPreference.getEmpName());
        tv2.setText(DallasPreference.getEmpNo()+" "+DallasPreference.getEmpName()+"\n"+DallasPreference.getEmpNo()+" "+DallasPreference.getEmpName());
        tv3.setText(DallasPreference.getEmpNo()+" "+DallasPreference.getEmpName()+"\n"+DallasPreference.getEmpNo()+" "+DallasPreference.getEmpName());
        tv4.setText(DallasPreference.getEmpNo()+" "+DallasPreference.getEmpName()+"\n"+DallasPreference.getEmpNo()+" "+DallasPreference.getEmpName());
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        ll_web = (LinearLayout) findViewById(R.id.ll_web);
        // readerCallback is a field initialiser, so it is already assigned when onCreate reaches
        // this line.
        mTbsReaderView = new TbsReaderView(this, readerCallback);
        rl_system = (RelativeLayout) findViewById(R.id.rl_system);
        ll_web.addView(mTbsReaderView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        //获取水印样式和属性
        waterMark=getIntent().getBooleanExtra("waterMark",false);
        // The style defaults to 1 when the extra is absent, and is only used when waterMark is
        // true.
        int waterMarkStyle=getIntent().getIntExtra("waterMarkStyle",1);
        if(waterMark){
            // FLAG_SECURE blocks screenshots and display on non-secure screens while a watermarked
            // document is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            //设置水印的相关属性
            water_view1= (WatermarkView) findViewById(R.id.water_view1);
            water_view2= (WatermarkView) findViewById(R.id.water_view2);
            water_view3= (WatermarkView) findViewById(R.id.water_view3);
            water_view4= (WatermarkView) findViewById(R.id.water_view4);
            setWaterMarkStyle(water_view1,waterMarkStyle);
            setWaterMarkStyle(water_view2,waterMarkStyle);
            setWaterMarkStyle(water_view3,waterMarkStyle);
            setWaterMarkStyle(water_view4,waterMarkStyle);
        }
        // The path always ends in "1.docx". fileName is the text after the last "/", so a save
        // directory ".../docs/" gives "1.docx", and getFileType later gives "docx".
        mHomeUrl =AppContants.SYS_CONF.SpFile_save_dirpath+"1.docx";
        int index = mHomeUrl.lastIndexOf("/");
        String fileName = mHomeUrl.substring(index + 1);
        displayFile(fileName);
    }

    private void setWaterMarkStyle(WatermarkView waterView1, int waterMarkStyle) {
        waterView1.setStyle(waterMarkStyle);
    }

    private void displayFile(String fileName) {
        boolean result;
        String bsReaderTemp = AppContants.SYS_CONF.TBS_save_dirpath;
        File bsReaderTempFile = new File(bsReaderTemp);
        if (!bsReaderTempFile.exists()) {
            Log.d("print", "准备创建/TbsReaderTemp！！");
            // mkdir creates only the last path element. A failure is only logged, and opening
            // continues anyway.
            boolean mkdir = bsReaderTempFile.mkdir();
            if (!mkdir) {
                Log.d("print", "创建/TbsReaderTemp失败！！！！！");
            }
        }
        // The bundle carries the document path and the temporary directory for the reader. It is
        // only used if preOpen accepts the extension.
        Bundle bundle = new Bundle();
        bundle.putString("filePath", mHomeUrl);
        bundle.putString("tempPath", AppContants.SYS_CONF.TBS_save_dirpath);
        result = mTbsReaderView.preOpen(getFileType(fileName), false);
        Log.d("print", "查看文档---" + result);
        if (result) {
            mTbsReaderView.openFile(bundle);
        } else {
            // On an unsupported type, the whole save directory is handed to AppUtil.deleteFile
            // before the screen closes.
            Toast.makeText(context, "不支持" + getFileType(fileName) + "的文件", Toast.LENGTH_SHORT).show();

            File file = new File(AppContants.SYS_CONF.SpFile_save_dirpath);
            AppUtil.deleteFile(file);
            this.finish();
        }
    }

    /**
     * Returns the text after the last '.', or "" for a null or empty name or one with no dot. For
     * example, "a.tar.gz" gives "gz" and "name." gives "".
     */
    public static String getFileType(String fileName) {
        String type = "";

        if (TextUtils.isEmpty(fileName)) {
            return type;
        }

        int i = fileName.lastIndexOf('.');
        if (i <= -1) {
            return type;
        }

        type = fileName.substring(i + 1);
        return type;
    }

    @Override
    protected void onPause() {
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
        // The reader is stopped before super.onPause. The save directory is then passed to
        // AppUtil.deleteFile, so the file is removed whenever the screen is paused, not only when
        // it closes.
        mTbsReaderView.onStop();
        super.onPause();
        File file = new File(AppContants.SYS_CONF.SpFile_save_dirpath);
        AppUtil.deleteFile(file);
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
        mTbsReaderView.onStop();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity on key-down, and the event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every reader callback action is ignored.
     */
    private TbsReaderView.ReaderCallback readerCallback = new TbsReaderView.ReaderCallback() {
        @Override
        public void onCallBackAction(Integer integer, Object o, Object o1) {

        }
    };

    @Override
    public void onReceiveValue(String s) {
        Log.e("test", "onReceiveValue,val =" + s);
    }

}
