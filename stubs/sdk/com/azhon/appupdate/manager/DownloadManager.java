// Stand-in for the azhon AppUpdate library (com.azhon:appupdate, not served by the registries here):
// downloads an APK over HTTP(S) on a worker thread into the download path and reports start,
// progress, done, cancel and error to the configured listener on the main thread. When the
// configuration asks for it, the finished file is handed to the system installer through the
// app's own FileProvider (the one its manifest declares).
package com.azhon.appupdate.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps one process-wide instance, set up through chained setters, that fetches an APK into
 * downloadPath/apkName. download() checks that the URL, name and path are set, then starts a
 * daemon thread. That thread streams the response into a .part file, renames it over the target
 * and, if the configuration asks, opens the system installer through the first FileProvider the
 * package declares. Listener calls are posted to the main looper; cancel() sets a flag that is
 * read between buffer reads, and download() does nothing while a download is running.
 */
public class DownloadManager {
    private static final String TAG = "AppUpdate.DownloadManager";
    private static DownloadManager instance;

    private Context context;
    private String apkName;
    private String apkUrl;
    private String downloadPath;
    private int smallIcon;
    private UpdateConfiguration configuration = new UpdateConfiguration();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile boolean downloading;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /** The instance made by getInstance(Context); null before that. */
    public static synchronized DownloadManager getInstance() {
        return instance;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
        return this;
    }

    /**
     * The icon is stored, but nothing here reads it or the notification and toast options. This
     * stub shows no notification, unlike the library, which reports download progress in a
     * notification with this small icon.
     */
    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration == null ? new UpdateConfiguration() : configuration;
        return this;
    }

    public void download() {
        if (downloading) {
            return;
        }
        if (apkUrl == null || apkName == null || downloadPath == null) {
            post(l -> l.error(new IllegalArgumentException("apkUrl, apkName and downloadPath must be set")));
            return;
        }
        cancelled = false;
        downloading = true;
        final File target = new File(downloadPath, apkName);
        Thread t = new Thread(() -> run(target), "appupdate-download");
        t.setDaemon(true);
        t.start();
    }

    private void run(File target) {
        post(OnDownloadListener::start);
        HttpURLConnection conn = null;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(apkUrl).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + apkUrl);
            }
            final int max = conn.getContentLength();
            File part = new File(target.getPath() + ".part");
            int done = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (cancelled) {
                        break;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    final int progress = done;
                    post(l -> l.downloading(max, progress));
                }
            }
            if (cancelled) {
                part.delete();
                post(OnDownloadListener::cancel);
                return;
            }
            if (target.exists()) {
                target.delete();
            }
            if (!part.renameTo(target)) {
                throw new IOException("cannot move download to " + target);
            }
            post(l -> l.done(target));
            if (configuration.isJumpInstallPage()) {
                mainHandler.post(() -> install(target));
            }
        } catch (Exception e) {
            if (configuration.isEnableLog()) {
                Log.e(TAG, "download failed", e);
            }
            post(l -> l.error(e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            downloading = false;
        }
    }

    private void install(File apk) {
        try {
            Uri uri = FileProvider.getUriForFile(context, fileProviderAuthority(), apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "cannot open the installer for " + apk, e);
        }
    }

    /** The authority of the app's own FileProvider (the first provider of the package that is one). */
    private String fileProviderAuthority() throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                try {
                    if (FileProvider.class.isAssignableFrom(Class.forName(provider.name))) {
                        return provider.authority.split(";")[0];
                    }
                } catch (ClassNotFoundException ignored) {
                    // not a class of this app
                }
            }
        }
        throw new IllegalStateException("no FileProvider declared for " + context.getPackageName());
    }

    private interface Call {
        void on(OnDownloadListener l);
    }

    private void post(Call call) {
        final OnDownloadListener l = configuration.getOnDownloadListener();
        if (l != null) {
            mainHandler.post(() -> call.on(l));
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public void release() {
        cancel();
        synchronized (DownloadManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
