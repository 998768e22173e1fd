/*
 * Shows a full-screen, non-cancelable update prompt and drives the APK download and its install. A
 * caller first shows the dialog, which finds its views in onCreate, and then fills it through
 * bindVersionInfo or bindVersionData. Depending on BooleanConstants.TRUE_BOXED, confirm either
 * starts a download through the library's DownloadManager, with this dialog as listener, or opens
 * the app store's detail screen. Download callbacks write progress into progressText and leave a
 * tag (-1 failed, 1 done), which a tap on the progress bar reads to retry or to launch the
 * installer. Mode "3" turns the cancel buttons into exiting the app.
 */
package app.update;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.checkupdate.VersionInfo;
import com.zentaria.dallas_mo.checkupdate.ZZJDCVersionDataBean;

import app.common.BooleanConstants;
import app.config.HorizontalAnimFragment;
import app.core.StorageUtils;
import app.prefs.AppPrefs;
import app.chat.ui.MessageFragment;
import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.manager.DownloadManager;

import java.io.File;
import java.text.NumberFormat;

public class UpdateDialog extends AlertDialog implements OnDownloadListener, View.OnClickListener {
    public Button cancelButton;
    public Button confirmButton;
    public TextView contentText;
    public TextView versionText;
    public TextView tipText;
    public TextView sizeText;
    public DownloadManager downloader;
    /**
     * Whole-number percent formatter, created in startDownload and used by downloading().
     */
    public NumberFormat percentFormat;
    public NumberProgressBar progressBar;
    public TextView progressText;
    public Context context;
    public LinearLayout container;
    /**
     * First entry of versionInfo's list; it supplies the version name, version code and URL that
     * startDownload uses.
     */
    public VersionInfo.VersionInfoItem item;
    public VersionInfo versionInfo;
    /**
     * Full path of the downloaded APK, set in startDownload and read when launching the installer.
     */
    public String filePath;
    public String fileName;

    public UpdateDialog(Context context, HorizontalAnimFragment client) {
        super(context);
        this.context = context;
    }

    @Override
    public void start() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public void error(Exception e) {
        this.progressText.setText(this.getContext().getResources().getString(R.string.download_15));
        // Tag -1 lets a tap on the progress bar start the download again.
        this.progressText.setTag(-1);
    }

    @Override
    public void done(File file) {
        this.progressText.setText(this.getContext().getResources().getString(R.string.download_05));
        // Tag 1 lets a tap on the progress bar open the installer for filePath.
        this.progressText.setTag(1);
    }

    @Override
    public void downloading(int total, int progress) {
        // Both values are divided by 10000 before reaching the bar. Example: total 25,000,000 and
        // progress 12,500,000 give progress 1250 of max 2500, and the text reads 50%. A total of 0
        // makes the float division yield NaN or infinity rather than throw.
        this.progressBar.setProgress(progress / 10000);
        this.progressBar.setMax(total / 10000);
        float percent = (float) progress / (float) total;
        String format = this.percentFormat.format((double) (percent * 100.0F));
        this.progressText.setText(format + "%");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel-update stops the download; in mode "3" it exits the app instead of only
        // dismissing.
        if (id == R.id.btn_cancel_update) {
            this.downloader.cancel();
            if (this.versionInfo.getIsOk().equals("3")) {
                exitApp();
            } else {
                this.dismiss();
            }

        } else if (id == R.id.btn_confirm) {
            // TRUE_BOXED downloads in place and hides both buttons; otherwise the app store's
            // detail activity is opened for the app's package while the dialog stays up.
            if (BooleanConstants.TRUE_BOXED) {
                this.startDownload();
                this.cancelButton.setVisibility(View.GONE);
                this.confirmButton.setVisibility(View.GONE);
            } else {
                Intent intent = new Intent();
                ComponentName componentName = new ComponentName("com.zzdc.appstore", "com.zzdc.appstore.details.AppDetailActivity");
                intent.setComponent(componentName);
                intent.putExtra("AppPackageName", "com.zentaria.ichat");
                this.context.startActivity(intent);
            }

        } else if (id == R.id.btn_cancel) {
            // The cancel button's label decides the action: it carries download_17 only after mode
            // "3" was bound, so the label doubles as the forced flag.
            if (TextUtils.equals(this.cancelButton.getText().toString(), this.context.getResources().getString(R.string.download_17))) {
                exitApp();
            } else {
                this.dismiss();
            }
        } else if (id == R.id.progressBar) {
            this.openOrCancelDownload();
        }

    }

    // Progress tag: -1 after a failed download (retry), 1 after a finished one (install)
    public final void openOrCancelDownload() {
        // Binding sets the tag to 0, so a tap before any download result matches neither branch
        // and does nothing; the unboxing depends on a bind having set the tag at all.
        int tag = (Integer) this.progressText.getTag();
        if (tag == -1) {
            this.downloader.download();
        } else if (tag == 1) {
            Intent intent = new Intent("android.intent.action.VIEW");
            Uri uri = null;

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(this.context, "com.zentaria.ichat.camera.fileprovider", new File(this.filePath));
                } else {
                    uri = Uri.fromFile(new File(this.filePath));
                }

                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                this.context.startActivity(intent);
            } catch (Exception e) {
                // A missing provider or installer is only logged, and the dialog stays as it is.
                Log.d("fdvcxvsd", "e:" + e.toString());
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.update_verson2);
        // Not cancelable, so back presses and outside taps can't dismiss it; leaving goes through
        // the buttons.
        this.setCancelable(false);
        Window win = this.getWindow();
        if (win != null) {
            win.getDecorView().setPadding(0, 0, 0, 0);
            // -1 is opaque white, and -1 for width and height is MATCH_PARENT, so the dialog fills
            // the screen with no padding.
            win.getDecorView().setBackgroundColor(-1);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = -1;
            lp.height = -1;
            win.setAttributes(lp);
        }

        // Views exist only after this call, so the binding methods must run after show().
        this.bindViews();
    }

    /**
     * Creates the directory on first use; the returned path ends with a slash so a file name can
     * be appended directly.
     */
    public final String getDownloadDir() {
        String downloadPath = StorageUtils.HeadImageFiles.getAppFilesPath() + "/Ichat/" +
                "updateapk/";
        File file = new File(downloadPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        return downloadPath;
    }

    public final void bindViews() {
        this.versionText = (TextView) this.findViewById(R.id.tv_version_ver);
        this.tipText = (TextView) this.findViewById(R.id.tv_tip);
        this.container = (LinearLayout) this.findViewById(R.id.cl);
        this.progressBar = (NumberProgressBar) this.findViewById(R.id.progressBar);
        this.progressText = (TextView) this.findViewById(R.id.tv_progress);
        this.sizeText = (TextView) this.findViewById(R.id.tv_update_size);
        this.contentText = (TextView) this.findViewById(R.id.tv_content);
        this.cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        this.confirmButton = (Button) this.findViewById(R.id.btn_confirm);
        this.findViewById(R.id.btn_cancel_update).setOnClickListener(this);
        this.findViewById(R.id.btn_confirm).setOnClickListener(this);
        this.findViewById(R.id.btn_cancel).setOnClickListener(this);
        this.findViewById(R.id.progressBar).setOnClickListener(this);
    }

    /**
     * Uses only the first list entry, and keeps result for the mode checks in onClick and
     * updateCancelButton.
     */
    public void bindVersionInfo(VersionInfo result) {
        this.versionInfo = result;
        this.item = result.getList().get(0);
        this.tipText.setText(this.getContext().getResources().getString(R.string.download_01));
        if (!TextUtils.isEmpty(this.item.getVersion())) {
            this.versionText.setVisibility(View.VISIBLE);
            this.versionText.setText(this.item.getVersion());
        } else {
            this.versionText.setVisibility(View.GONE);
        }

        // With FollowSystem, the locale's language and country are joined; for example, zh and TW
        // give "zhTW", which selects getVersionDescCn, and unknown locales fall back to
        // getVersionDesc. Any other unmatched preference value leaves the content text unchanged.
        if (TextUtils.equals(AppPrefs.getLanguageType(), "FollowSystem")) {
            String language = this.context.getResources().getConfiguration().locale.getLanguage() + this.context.getResources().getConfiguration().locale.getCountry();
            if (TextUtils.equals(language, "zhCN")) {
                this.contentText.setText(this.item.getVersionDesc());
            } else if (TextUtils.equals(language, "zhTW")) {
                this.contentText.setText(this.item.getVersionDescCn());
            } else if (TextUtils.equals(language, "enUS")) {
                this.contentText.setText(this.item.getVersionDescEn());
            } else {
                this.contentText.setText(this.item.getVersionDesc());
            }
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "SimplifiedChinese")) {
            this.contentText.setText(this.item.getVersionDesc());
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "TraditionalChinese")) {
            this.contentText.setText(this.item.getVersionDescCn());
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "English")) {
            this.contentText.setText(this.item.getVersionDescEn());
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "Brazil")) {
            this.contentText.setText(this.item.getVersionDescBx());
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "India")) {
            this.contentText.setText(this.item.getVersionDescId());
        }

        this.sizeText.setText(this.getContext().getResources().getString(R.string.download_19) + "（" + this.item.getPackageSize() + "）");
        // Tag 0 means no download result yet.
        this.progressText.setTag(0);
        this.updateCancelButton();

    }

    /**
     * Fills only the tip, the version text and the cancel label from app-store data; versionInfo,
     * item, content and size are not set here. isOk "3" sets the same forced label as
     * updateCancelButton.
     */
    public void bindVersionData(ZZJDCVersionDataBean bean, String isOk) {
        this.tipText.setText(this.getContext().getResources().getString(R.string.download_01));
        if (!TextUtils.isEmpty(bean.getVersionName())) {
            this.versionText.setVisibility(View.VISIBLE);
            this.versionText.setText(bean.getVersionName());
        } else {
            this.versionText.setVisibility(View.GONE);
        }

        this.progressText.setTag(0);
        if (TextUtils.equals(isOk, "3")) {
            this.cancelButton.setText(this.getContext().getResources().getString(R.string.download_17));
            this.cancelButton.setTag(false);
        }

    }

    public final void updateCancelButton() {
        if (this.versionInfo.getIsOk().equals("3")) {
            this.cancelButton.setText(this.getContext().getResources().getString(R.string.download_17));
            this.cancelButton.setTag(false);
        }

    }

    public final void startDownload() {
        // Spaces are removed from the version name; for example, version "V 2.1" with code 35
        // gives IchatV2.1-35.apk. filePath is the download directory plus the same name, so it
        // points at where the downloader saves the file.
        this.fileName = "Ichat" + this.item.getVersion().replace(" ", "") + "-" + this.item.getVersionCode() + ".apk";
        this.filePath = this.getDownloadDir() + "Ichat" + this.item.getVersion().replace(" ", "") + "-" + this.item.getVersionCode() + ".apk";
        this.container.setVisibility(View.VISIBLE);
        Log.d("fdvcxvsd", "filePaht:" + this.filePath);
        UpdateConfiguration builder = new UpdateConfiguration();
        builder.setEnableLog(false);
        builder.setJumpInstallPage(true);
        builder.setShowNotification(false);
        builder.setShowBgdToast(false);
        builder.setForcedUpgrade(false);
        builder.setOnDownloadListener(this);

        try {
            // Any previous DownloadManager is released first, inside try so that a failure there
            // doesn't stop the new download.
            DownloadManager.getInstance().release();
            this.progressBar.setProgress(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.downloader = DownloadManager.getInstance(this.context);
        this.downloader.setApkName(this.fileName);
        this.downloader.setApkUrl(this.item.getUpdateUrl());
        this.downloader.setDownloadPath(this.getDownloadDir());
        this.downloader.setSmallIcon(R.mipmap.logo);
        this.downloader.setConfiguration(builder);
        this.downloader.download();
        // Zero fraction digits make downloading() show whole percents.
        this.percentFormat = NumberFormat.getInstance();
        this.percentFormat.setMaximumFractionDigits(0);
    }

    /** The shell's host exits the app; where the shell is another (MessageBottomFragment), the activity of this dialog does. */
    private void exitApp() {
        // When no login host exists and context is an Activity, finishAffinity closes it together
        // with the activities below it in its task that share its affinity; otherwise nothing
        // happens.
        if (MessageFragment.getInstance().getLoginHost() != null) {
            MessageFragment.getInstance().getLoginHost().exitApp();
        } else if (context instanceof android.app.Activity) {
            ((android.app.Activity) context).finishAffinity();
        }
    }
}
