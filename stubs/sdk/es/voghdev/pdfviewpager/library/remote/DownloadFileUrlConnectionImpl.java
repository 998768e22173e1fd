// Stand-in for PdfViewPager (es.voghdev.pdfviewpager, not served by any registry): fetches a PDF from
// an http(s) URL, or copies a local file, on a worker thread; reports to the Listener on the main thread.
package es.voghdev.pdfviewpager.library.remote;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileUrlConnectionImpl implements DownloadFile {
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Listener listener;

    /**
     * The stub takes only the listener and always posts callbacks to the main looper; the
     * library's constructor also takes a Context and the Handler on which it reports.
     */
    public DownloadFileUrlConnectionImpl(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void download(final String url, final String destinationPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                OutputStream out = null;
                try {
                    int total;
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.connect();
                        if (connection.getResponseCode() / 100 != 2) {
                            throw new java.io.IOException("HTTP " + connection.getResponseCode());
                        }
                        total = connection.getContentLength();
                        in = connection.getInputStream();
                    } else {
                        File source = new File(url.startsWith("file://") ? url.substring(7) : url);
                        total = (int) source.length();
                        in = new FileInputStream(source);
                    }
                    File destination = new File(destinationPath);
                    if (destination.getParentFile() != null) {
                        destination.getParentFile().mkdirs();
                    }
                    out = new FileOutputStream(destination);
                    byte[] buffer = new byte[8192];
                    int read;
                    int done = 0;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        final int progress = done;
                        final int max = total;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgressUpdate(progress, max);
                            }
                        });
                    }
                    out.flush();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(url, destinationPath);
                        }
                    });
                } catch (final Exception e) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                } finally {
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }, "pdf-download").start();
    }
}
