/*
 * Offers a newer version, then downloads the APK and launches its installer. showUpdate fills the
 * prompt from the first VersionInfo item. The confirm button's Integer tag drives a small state
 * machine that buttonOper and closeDialog branch on: 3 means not started, 2 downloading, 1
 * downloaded and 0 failed. The library's DownloadManager does the download and reports back
 * through the listener methods implemented here. Progress updates the views directly, while
 * completion and failure post messages to a Handler that switches buttons and labels. The dialog
 * cannot be cancelled by the user and refuses to close while the tag is 2.
 */
package com.zentaria.dallas_mo.checkupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.manager.DownloadManager;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.util.storage.ExternalStorage;
import com.zentaria.dallas_mo.R;

import java.io.File;

public class UpdateDialogView extends AlertDialog implements View.OnClickListener, OnDownloadListener {

    private ProgressBar progressBar;
    private NumberProgressBar progressBar1;
    private TextView tv_check_update, tv_updating_progress_status;
    private Button btn_confirm, btn_cancle;
    private String title;
    private LinearLayout checking_update_ly;
    private LinearLayout btn_group_ly;
    private LinearLayout lv_updating_progress_status;
    /**
     * Loop flag read by startProgressBar; showCheckFinish and showUpdate both clear it.
     */
    private boolean start = false;
    private TextView update_dialog_title;
    private TextView update_finish_tv;
    private TextView update_finish_content_tv;
    private Context context;
    /**
     * Full path of the APK, set in buttonOper before the download starts and read again when the
     * install intent is built.
     */
    private String filePath;
    private String getPathDir;
    private DallasFragment FRAGMENT;
    private DownloadManager manager;
    private VersionInfo versionInfo;
    /**
     * First entry of versionInfo's list; its version, version code and URL name and locate the
     * downloaded APK.
     */
    private VersionInfo.VersionInfoItem versionInfoItem;

    public UpdateDialogView(Context context, String title) {
        super(context, R.style.Theme_CustomDialog);
        this.context = context;
        this.title = title;
    }

    public UpdateDialogView(Context context) {
        super(context, R.style.Theme_CustomDialog);
        this.context = context;
    }

    /**
     * Runs on the first show(), so every view field stays null until the dialog has been shown.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_verson);
        Window window = getWindow();
        // An empty BitmapDrawable replaces the theme's window background, so only the custom
        // layout's own drawing shows.
        window.setBackgroundDrawable(new BitmapDrawable());
        initView();
    }

    private void initView() {
        checking_update_ly = (LinearLayout) findViewById(R.id.checking_update_ly);
        btn_group_ly = (LinearLayout) findViewById(R.id.btn_group_ly);
        lv_updating_progress_status = (LinearLayout) findViewById(R.id.lv_updating_progress_status);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar1 = (NumberProgressBar) findViewById(R.id.progressBar1);
        tv_check_update = (TextView) findViewById(R.id.tv_check_update);
        update_dialog_title = (TextView) findViewById(R.id.update_dialog_title);
        update_finish_tv = (TextView) findViewById(R.id.update_finish_tv);
        update_finish_content_tv = (TextView) findViewById(R.id.update_finish_content_tv);
        tv_updating_progress_status = (TextView) findViewById(R.id.tv_updating_progress_status);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_cancle = (Button) findViewById(R.id.btn_cancel);
        // Tag 3 is the starting state, so the first confirm tap begins the download.
        btn_confirm.setTag(3);
        btn_confirm.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);
        // Back press and outside touches cannot dismiss the dialog; it closes only through
        // closeDialog, dismiss or cancel.
        setCancelable(false);
        if (!TextUtils.isEmpty(title)) {
            update_dialog_title.setText(title);
        }
    }

    public void setText(String str) {
        tv_check_update.setText(str);
    }

    public void startProgressBar() {
        int i = 0;
        while (start) {
            progressBar.setProgress(i);
            i += 10;
        }
    }

    /**
     * 当检测同步结束时显示当前结果
     */
    public void showCheckFinish(String str) {
        start = false;
        btn_group_ly.setVisibility(View.GONE);
        checking_update_ly.setVisibility(View.GONE);
        update_finish_tv.setVisibility(View.VISIBLE);
        update_finish_tv.setText(str);

        // The Handler uses the calling thread's looper, so closeDialog runs there after 2000 ms;
        // if a download has started by then (tag 2), the dialog stays open.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {

            public void run() {
                closeDialog();
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    public void showUpdate(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
        if (versionInfo.getList().size() > 0) {
            versionInfoItem = versionInfo.getList().get(0);
            start = false;
            checking_update_ly.setVisibility(View.GONE);
            update_finish_tv.setVisibility(View.VISIBLE);
            update_finish_content_tv.setVisibility(View.VISIBLE);
            btn_group_ly.setVisibility(View.VISIBLE);
            update_finish_tv.setText("发现新版本 " + versionInfoItem.getVersion() + ", 是否更新？");
            update_finish_content_tv.setText(versionInfoItem.getVersionDesc());
            // With IsOk "3" the cancel button is removed, leaving confirm as the only choice.
            hideBtnCancle();
        }

    }

    public void closeDialog() {
        // Every state change sets the tag to an Integer, so the unboxing holds; tag 2 means
        // downloading, and the dialog then stays open.
        int status = (Integer) btn_confirm.getTag();
        if (status != 2)//如果当前在下载状态，则不允许关闭
            dismiss();
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            closeDialog();
        } else if (id == R.id.btn_confirm) {
            buttonOper();
        }
    }

    private void buttonOper() {
        // Both prompt texts are hidden on every tap, so the progress area can take their place.
        update_finish_tv.setVisibility(View.GONE);
        update_finish_content_tv.setVisibility(View.GONE);
        int tag1 = (Integer) btn_confirm.getTag();

        // Tag 2 has no case, and the button is also unclickable in that state.
        switch (tag1) {
            case 0:
                closeDialog();
                break;
            case 1:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //Android7.0版本采取不一样的uri格式
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(context, "com.zentaria.ichat.camera.fileprovider", new File(getFilePath()));
                } else {
                    uri = Uri.fromFile(new File(getFilePath()));
                }
                intent.setDataAndType(uri,
                        "application/vnd.android.package-archive");
                context.startActivity(intent);
                // cancel() dismisses without the tag check that closeDialog makes.
                this.cancel();
                break;

            case 3:
                // The name must equal the one built in initDownload so the install step finds the
                // file: package "com.example.app", version "V 2.1" and code 21 give
                // "com.example.appV2.1-21.apk" inside the update directory.
                setFilePath(getUpdateAppDirPath() + context.getPackageName() + versionInfoItem.getVersion().replace(" ", "") + "-" + versionInfoItem.getVersionCode() + ".apk");
                lv_updating_progress_status.setVisibility(View.VISIBLE);
                initDownload();


                break;
        }


    }


    private void initDownload() {
        // Turns on the jump to the install page after completion, turns off notifications and the
        // background toast, and registers this dialog as the listener.
        UpdateConfiguration configuration = new UpdateConfiguration()
                // 输出错误日志
                .setEnableLog(false)
                // 下载完成自动跳动安装页面
                .setJumpInstallPage(true)
                // 设置是否显示通知栏进度
                .setShowNotification(false)
                // 设置是否提示后台下载toast
                .setShowBgdToast(false)
                // 设置强制更新
                .setForcedUpgrade(false)
                // 设置下载过程的监听
                .setOnDownloadListener(this);

        try {
            // Releases any earlier download singleton before a retry; an exception from release or
            // the progress reset is printed and skipped, so the new download still starts.
            DownloadManager.getInstance().release();
            progressBar1.setProgress(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager = DownloadManager.getInstance(context);
        // Saves into getUpdateAppDirPath() under the same file name that case 3 of buttonOper
        // stored as filePath.
        manager.setApkName(context.getPackageName() + versionInfoItem.getVersion().replace(" ", "") + "-" + versionInfoItem.getVersionCode() + ".apk")
                .setApkUrl(versionInfoItem.getUpdateUrl())
                .setDownloadPath(getUpdateAppDirPath())
                .setSmallIcon(R.mipmap.logo)
                .setConfiguration(configuration)
                .download();
    }

    public String getUpdateAppDirPath() {
        // Callers append the APK name straight onto the returned string; missing directories are
        // created before it is returned.
        String path = ExternalStorage.getLocalHost_dirPath() + ExternalStorage.UpdateApp_dirpath;
        if (!new File(path).exists())
            new File(path).mkdirs();
        return path;
    }


    private void sendMessage(int what, int size) {
        // obtain(handler) takes a pooled Message that already targets handler.
        Message m = Message.obtain(handler);
        m.what = what;
        m.arg1 = size;
        handler.sendMessage(m);
    }

    private void sendMessage(int what) {
        Message m = Message.obtain(handler);
        m.what = what;
        handler.sendMessage(m);
    }

    /**
     * Created in a field initializer, so it runs on the looper of the thread that constructs the
     * dialog; done and error post here so their view changes run on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Failure: tag 0 turns confirm into a close button, and the progress bar is
                // hidden.
                case 0:
                    tv_updating_progress_status.setText("获取更新文件失败, 稍后请重试");
                    tv_updating_progress_status.setTextColor(context.getResources().getColor(R.color.red));
                    btn_confirm.setTag(0);
                    btn_confirm.setClickable(true);
                    btn_confirm.setText("确定");
                    btn_cancle.setText("取消");
                    progressBar1.setVisibility(View.GONE);
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
                // Success: cancel is made visible, then hidden again when IsOk is "3"; tag 1 makes
                // the next confirm tap launch the installer.
                case 1:
                    tv_updating_progress_status.setText("更新版本已下载完成, 请点击进行安装");
                    progressBar1.setVisibility(View.GONE);
                    btn_cancle.setVisibility(View.VISIBLE);
                    hideBtnCancle();
                    btn_confirm.setText("安装");
                    btn_confirm.setTag(1);
                    btn_confirm.setClickable(true);
                    btn_cancle.setText("取消");
                    Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(context, "准备下载", Toast.LENGTH_SHORT).show();
                    break;


            }
            super.handleMessage(msg);
        }

    };

    public String getGetPathDir() {
        return getPathDir;
    }

    public void setGetPathDir(String getPathDir) {
        this.getPathDir = getPathDir;
    }

    public String getFilePath() {
        return filePath;
    }


    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    private void hideBtnCancle() {
        // Relies on showUpdate having already stored versionInfo.
        if (versionInfo.getIsOk().equals("3")) {
            btn_cancle.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing changes on start; the first downloading callback switches the dialog into its
     * downloading state.
     */
    @Override
    public void start() {

    }

    @Override
    public void downloading(int max, int progress) {
        System.out.println("==== "+progress+" : "+max);
        // Both values are divided by 10000 before they reach the bar: max 25,000,000 and progress
        // 12,340,000 show as 1234 of 2500.
        progressBar1.setProgress(progress / 10000);
        progressBar1.setMax(max / 10000);
        // Runs only while the tag is not 2, so the labels and buttons switch once per download and
        // later callbacks only move the bar.
        int status = (Integer) btn_confirm.getTag();
        if (status != 2) { //如果当前不在下载状态则设置为下载状态
            lv_updating_progress_status.setVisibility(View.VISIBLE);
            btn_cancle.setVisibility(View.GONE);
            tv_updating_progress_status.setText("正在下载...");
            btn_confirm.setText("下载");
            btn_confirm.setTag(2);
            btn_confirm.setClickable(false);
            btn_cancle.setText("取消");
        }

    }

    @Override
    public void done(File apk) {
        // Posts to the handler instead of touching views here; the install step later reads
        // filePath rather than this File.
        sendMessage(1);
    }

    @Override
    public void error(Exception e) {
        sendMessage(0);
    }
}
