// Stand-in for PdfViewPager (es.voghdev.pdfviewpager, not served by any registry): a ViewPager that
// first fetches the PDF at a URL (or local path) into the app's cache and tells the Listener where it is.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import java.io.File;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.remote.DownloadFileUrlConnectionImpl;

public class RemotePDFViewPager extends ViewPager implements DownloadFile.Listener {
    private final DownloadFile.Listener listener;

    public RemotePDFViewPager(Context context, String pdfUrl, DownloadFile.Listener listener) {
        super(context);
        this.listener = listener;
        init(context, pdfUrl);
    }

    /**
     * This constructor ignores attrs and never starts a download, so a pager inflated from XML
     * stays empty; the library's XML constructor reads the PDF URL from the layout attributes and
     * fetches it.
     */
    public RemotePDFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.listener = null;
    }

    private void init(Context context, String pdfUrl) {
        if (pdfUrl == null) {
            return;
        }
        String name = pdfUrl.substring(pdfUrl.lastIndexOf('/') + 1);
        if (name.isEmpty()) {
            name = "document.pdf";
        }
        String destination = new File(context.getCacheDir(), name).getAbsolutePath();
        if (destination.equals(new File(pdfUrl).getAbsolutePath())) {
            onSuccess(pdfUrl, destination);
            return;
        }
        new DownloadFileUrlConnectionImpl(this).download(pdfUrl, destination);
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        if (listener != null) {
            listener.onSuccess(url, destinationPath);
        }
    }

    @Override
    public void onFailure(Exception e) {
        if (listener != null) {
            listener.onFailure(e);
        }
    }

    @Override
    public void onProgressUpdate(int progress, int total) {
        if (listener != null) {
            listener.onProgressUpdate(progress, total);
        }
    }
}
