/*
 * Acts as a WebView DownloadListener that asks the user to confirm a download, fetches the file
 * over HTTP on a background AsyncTask, and then offers to install or open it. onDownloadStart
 * passes only the URL to showDownloadConfirm, which derives a file name from the URL's last path
 * segment and starts a DownloadTask when the user confirms. The task may replace that name with
 * one taken from Content-Disposition, writes into downloadDir, and on the main thread reports to
 * showDownloadComplete or handleDownloadFailure. The downloadTask field is shared state: it is set
 * when a download starts and cleared by either of those two methods, and while it is set a second
 * confirmation only shows a toast.
 */
package app.web.client;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.core.StorageUtils;
import app.speech.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 下载处理使用
 */
public class DownloadHandler implements DownloadListener {

    /**
     * Used for dialogs, toasts, FileProvider lookups and starting activities; only the apk branch
     * of showDownloadComplete checks it for null, and every other path assumes it is set.
     */
    public Context context;
    /**
     * May stay null; dismissProgressDialog treats null as nothing to dismiss.
     */
    public ProgressDialog progressDialog;
    /**
     * Guards against overlapping downloads: it is non-null from the confirm click until
     * showDownloadComplete or handleDownloadFailure clears it.
     */
    public DownloadTask downloadTask;
    /**
     * Every download is written to and looked up in this directory, which is resolved once from
     * StorageUtils when the class loads.
     */
    public static final String downloadDir = StorageUtils.Paths.fileDir;

    public DownloadHandler(Context context) {
        this.context = context;
    }

    /**
     * 文件是否已经下载到本地
     */
    public final boolean fileExists(String fileName) {
        File dir = new File(downloadDir);
        // Creates the directory as a side effect when it is absent and reports false, because a
        // directory that was just created cannot hold the file yet.
        if (!dir.exists()) {
            dir.mkdirs();
            return false;
        }
        File file = new File(dir, fileName);
        return file.exists();
    }

    public final void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                // The field is cleared only after a successful dismiss; if dismiss throws, the
                // stack trace is printed and the reference is kept.
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Without mounted external storage nothing happens at all: no dialog and no download.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void showDownloadConfirm(String url) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String fileName;
            if (url.substring(url.lastIndexOf("/") + 1).contains("?")) {
                fileName = url.substring(url.lastIndexOf("/") + 1).substring(0, url.substring(url.lastIndexOf("/") + 1).indexOf("?"));
            } else {
                fileName = url.substring(url.lastIndexOf("/") + 1);
            }
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
            } else {
                builder = new AlertDialog.Builder(context);
            }
            // Only the message differs when the file already exists; confirming writes over it.
            String msg = fileExists(fileName) ? "文件已存在。是否重新下载 " : "是否下载此文件! ";
            final String targetName = fileName;
            builder.setMessage(msg)
                    .setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // A confirm made while a task is still running starts nothing and only
                            // shows a toast.
                            if (downloadTask == null) {
                                downloadTask = new DownloadTask();
                                downloadTask.execute(url, targetName);
                            } else {
                                Toast.makeText(context, "正在下载", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).setTitle("确认下载").create().show();
        }
    }

    /**
     * Called from onPostExecute when the task fails. It dismisses progress and clears downloadTask
     * so a new download can start. When fileName is non-null it shows a toast and deletes any file
     * of that name in downloadDir, which removes a partly written copy. The name may be the one
     * taken from Content-Disposition rather than from the URL.
     */
    public final void handleDownloadFailure(String fileName) {
        dismissProgressDialog();
        downloadTask = null;
        if (fileName != null) {
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            downloadTask = null;
            File file = new File(downloadDir, fileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 下载类
     */
    public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * 下载文件的地址
         */
        public String url = null;

        /**
         * 下载文件的文件名
         */
        public String fileName = null;

        /**
         * Runs off the main thread. params[0] is the URL and params[1] is the name derived in
         * showDownloadConfirm. It returns true only when a 200 response has been copied to the end
         * of its stream. The fields url and fileName are updated here so that onPostExecute sees
         * the final name.
         */
        @Override
        public Boolean doInBackground(String... params) {
            url = params[0];
            fileName = params[1];
            HttpParams httpParams = new BasicHttpParams();
            // Allows 5000 ms to connect and 5000 ms of waiting between reads; a timeout surfaces
            // as an IOException and the result is false.
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            InputStream in = null;
            FileOutputStream out = null;
            HttpGet httpGet = new HttpGet(url);
            try {
                HttpResponse response = httpClient.execute(httpGet);
                // The header is read before the status check, so a non-200 response can still
                // change fileName, and failure cleanup then uses that name.
                Header dispositionHeader = response.getFirstHeader("Content-Disposition");
                String header = dispositionHeader == null ? null : dispositionHeader.getValue();
                if (!TextUtils.isEmpty(header)) {
                    String dispositionName = dispositionFileName(header);
                    // Only the last path segment of the header name is kept. For example,
                    // filename="dir/b.apk" gives "b.apk". A null result keeps the URL-derived
                    // name.
                    String headerName = dispositionName == null ? null : lastPathSegment(dispositionName);
                    if (headerName != null) {
                        fileName = headerName;
                    }
                }
                int responseCode = response.getStatusLine().getStatusCode();
                // Any status other than 200 returns false before anything is written, and that
                // includes other 2xx codes such as 206.
                if (HttpURLConnection.HTTP_OK == responseCode) {
                    in = response.getEntity().getContent();
                } else {
                    return false;
                }
                File file = new File(downloadDir, fileName);
                // The target must resolve under downloadDir plus a separator. For example, with
                // base "/d/files", "/d/files/b.apk" passes, while a name that resolves to
                // "/d/filesX/b.apk" or "/d/b.apk" returns false before the file is opened.
                String basePath = new File(downloadDir).getCanonicalPath();
                if (!file.getCanonicalPath().startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
                    return false;
                }
                out = new FileOutputStream(file);
                // Copies in chunks of 2048 bytes and writes only the count each read returned,
                // until read signals the end with -1.
                byte[] b = new byte[2048];
                int length;
                while ((length = in.read(b)) != -1) {
                    out.write(b, 0, length);
                }
                // The streams are closed here before returning true. The finally block passes them
                // to the IoUtils helpers again, and on an early failure either one may still be
                // null there.
                out.close();
                in.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeOutput(out);
                IoUtils.closeInput(in);
            }
            return false;
        }

        /**
         * Finds "filename=" case-insensitively, takes the text up to the next ';', trims it and
         * strips one pair of surrounding quotes. For example, 'attachment; FileName="a b.pdf";
         * size=3' gives "a b.pdf". It returns null when the parameter is absent or its value is
         * empty, and a "filename*=" parameter on its own does not match.
         */
        private String dispositionFileName(String header) {
            int start = header.toLowerCase(Locale.US).indexOf("filename=");
            if (start < 0) {
                return null;
            }
            String value = header.substring(start + "filename=".length());
            int end = value.indexOf(';');
            if (end >= 0) {
                value = value.substring(0, end);
            }
            value = value.trim();
            // Quotes are removed only when both ends carry one, so a lone '"' stays as it is.
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            return value.isEmpty() ? null : value;
        }

        /**
         * Keeps the text after the last '/' or '\', so "..\\x/y.apk" gives "y.apk". It returns
         * null for "", "." or "..", and the caller then keeps the URL name.
         */
        private String lastPathSegment(String name) {
            String segment = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
            if (segment.isEmpty() || ".".equals(segment) || "..".equals(segment)) {
                return null;
            }
            return segment;
        }

        /**
         * Runs on the main thread with the possibly replaced fileName. doInBackground returns only
         * true or false, so unboxing result does not meet null.
         */
        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                showDownloadComplete(fileName);
            } else {
                handleDownloadFailure(fileName);
            }
        }

        /**
         * doInBackground never publishes progress, so this only defers to the superclass.
         */
        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Dismisses progress but leaves downloadTask as it is.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            dismissProgressDialog();
        }

        @Override
        public void onPreExecute() {
            // Shown on the main thread before the background work starts.
            super.onPreExecute();
            Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开一个文件的Intent
     *
     * @param file 文件对象
     * @return Intent对象
     */
    public final Intent createOpenIntentForFile(File file) {
        // Builds a VIEW intent for the file, with its type chosen by extension in getMimeType.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fileUri = FileProvider.getUriForFile(context, "com.example.iportal.camera.fileprovider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        String fileType = getMimeType(file);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the intent start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(fileUri, fileType);
        return intent;
    }

    /**
     * Returns the text after the last dot. "a.tar.gz" gives "gz", "name." gives "", and null or a
     * name with no dot gives null.
     */
    public final String getFileExtension(String fileName) {
        String extension = null;
        if (fileName != null && fileName.contains(".")) {
            try {
                extension = fileName.substring(fileName.lastIndexOf(".") + 1);
            } catch (IndexOutOfBoundsException e) {

            }
        }
        return extension;
    }

    /**
     * pdf, xls and ppt match case-insensitively; every other extension, including doc and docx,
     * gets the Word type.
     */
    private String officeMimeType(String extension) {
        if ("pdf".equalsIgnoreCase(extension)) {
            return "application/pdf";
        }
        if ("xls".equalsIgnoreCase(extension)) {
            return "application/vnd.ms-excel";
        }
        if ("ppt".equalsIgnoreCase(extension)) {
            return "application/vnd.ms-powerpoint";
        }
        return "application/msword";
    }

    public final String getMimeType(File file) {
        String url = file.getName();
        String type = null;
        String end = url.substring(url.lastIndexOf(".") + 1);
        if (end.equalsIgnoreCase("pdf")) {
            type = "application/pdf";
        } else if (end.equalsIgnoreCase("m4a") || end.equalsIgnoreCase("mp3")
                || end.equalsIgnoreCase("mid") || end.equalsIgnoreCase("xmf")
                || end.equalsIgnoreCase("ogg") || end.equalsIgnoreCase("wav")) {
            type = "audio/*";
        } else if (end.equalsIgnoreCase("3gp") || end.equalsIgnoreCase("mp4")) {
            type = "video/*";
        } else if (end.equalsIgnoreCase("jpg") || end.equalsIgnoreCase("gif")
                || end.equalsIgnoreCase("png") || end.equalsIgnoreCase("jpeg")
                || end.equalsIgnoreCase("bmp")) {
            type = "image/*";
        } else if (end.equalsIgnoreCase("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "*/*";
        }
        return type;
    }

    /**
     * Uses only the URL; the user agent, disposition, MIME type and length are ignored here.
     */
    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype,
                                long contentLength) {
        showDownloadConfirm(url);
    }

    /**
     * Clears downloadTask before any branch runs, then chooses by extension. Apk files get an
     * install prompt, office and pdf files get an open prompt, and any other file only gets a
     * toast.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void showDownloadComplete(final String fileName) {
        int sdkVersion = Build.VERSION.SDK_INT;
        AlertDialog.Builder builder = null;
        downloadTask = null;
        String extension = getFileExtension(fileName);
        // The install intent comes from createOpenIntentForFile, whose getMimeType maps .apk to
        // the package-archive type.
        if (context != null && extension != null && "apk".equalsIgnoreCase(extension)) {
            if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
            } else {
                builder = new AlertDialog.Builder(context);
            }
            builder.setMessage(fileName + " 下载完成. 是否立即安装?")
                    .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            File file = new File(downloadDir, fileName);
                            Intent intent = createOpenIntentForFile(file);
                            context.startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).create().show();

        } else if ("doc".equalsIgnoreCase(extension) || "docx".equalsIgnoreCase(extension)
                || "xls".equalsIgnoreCase(extension) || "ppt".equalsIgnoreCase(extension)
                || "DOC".equalsIgnoreCase(extension) || "DOCX".equalsIgnoreCase(extension)
                || "XLS".equalsIgnoreCase(extension) || "pdf".equalsIgnoreCase(extension)
                || "PPT".equalsIgnoreCase(extension)) {
            // Reached for doc, docx, xls, ppt and pdf in any letter case, because every comparison
            // ignores case.
            if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
            } else {
                builder = new AlertDialog.Builder(context);
            }
            // The message shows a fixed relative path label followed by the file name, not the
            // real value of downloadDir.
            builder.setMessage("存储路径:Iportal/file/" + fileName)
                    .setPositiveButton("打开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent intentPDF = new Intent();
                            intentPDF.setAction(Intent.ACTION_VIEW);
                            File file = new File(downloadDir, fileName);
                            int sdkVersion = Build.VERSION.SDK_INT;
                            if (sdkVersion >= Build.VERSION_CODES.N) {
                                intentPDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            if (sdkVersion >= Build.VERSION_CODES.N) {
                                Uri fileUri = FileProvider.getUriForFile(context, "com.example.iportal.camera.fileprovider", file);
                                intentPDF.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intentPDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intentPDF.setDataAndType(fileUri, officeMimeType(getFileExtension(fileName)));
                            } else {
                                intentPDF.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intentPDF.setDataAndType(Uri.fromFile(file), officeMimeType(getFileExtension(fileName)));
                            }
                            intentPDF.setAction(Intent.ACTION_VIEW);
                            context.startActivity(intentPDF);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).setTitle("下载完成").create().show();
        } else {
            // Any other extension, or a null name, only gets a completion toast.
            Toast.makeText(context, fileName + " 下载完成", Toast.LENGTH_SHORT).show();
        }
    }
}
