/*
 * Background job that picks one way to show a chat message's picture and posts the matching show
 * runnable to the UI thread. The order is: a non-empty local picture path is decoded and shown
 * with rotation. Otherwise a non-empty picCompressBase is decoded from the compress directory. If
 * that yields nothing and picCompress is a URL, the URL is shown and also downloaded and saved.
 * With neither local value set, a URL in picCompress is shown uncached at full size; in any other
 * case nothing is posted.
 */
package app.chat.adapter2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;

import app.core.AppContexts;
import app.config.AppConfig;
import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.util.file.FileUtils2;

import com.bumptech.glide.Glide;

import java.io.File;

public class PicLoadTask implements Runnable {

    public final ChatMessageAdapter adapter;
    public final ChatMessage message;
    /**
     * Each of the five portrait flags chooses the vertical or horizontal placeholder, and where
     * used the error image, in exactly one place: Full for ShowFullPicRunnable, Bitmap for
     * ShowBitmapRunnable and ResendClickListener, Compress, Path and Encoded for their like-named
     * runnables.
     */
    public final boolean portraitFull;
    /**
     * The holder's views are touched only inside the runnables posted to the UI thread, never from
     * run() itself.
     */
    public final ChatMessageAdapter.ImageViewHolder holder;
    public final boolean portraitBitmap;
    public final boolean portraitCompress;
    public final boolean portraitPath;
    public final boolean portraitEncoded;

    public PicLoadTask(ChatMessageAdapter adapter,
                       ChatMessage message,
                       boolean portraitFull,
                       ChatMessageAdapter.ImageViewHolder holder,
                       boolean portraitBitmap,
                       boolean portraitCompress,
                       boolean portraitPath,
                       boolean portraitEncoded) {
        this.adapter = adapter;
        this.message = message;
        this.portraitFull = portraitFull;
        this.holder = holder;
        this.portraitBitmap = portraitBitmap;
        this.portraitCompress = portraitCompress;
        this.portraitPath = portraitPath;
        this.portraitEncoded = portraitEncoded;
    }

    @Override
    public void run() {
        try {
            // Decoding here keeps file I/O off the UI thread; the result goes to
            // ShowEncodedPicRunnable, which rotates it using the same path.
            if (message.getPicPath() != null && !"".equals(message.getPicPath())) {
                Bitmap bitmap;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(message.getPicPath(), options);
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // decodeFile returns null when the file is missing or cannot be decoded; that null
                // is passed on unchecked in this branch.
                bitmap = BitmapFactory.decodeFile(message.getPicPath(), options);
                boolean debug = AppConfig.debug;
                ((Activity) ChatMessageAdapter.getContext(adapter)).
                    runOnUiThread(new ShowEncodedPicRunnable(this, bitmap));
            } else if (message.getPicCompressBase() != null && !"".equals(message.getPicCompressBase())) {
                if (message.getPicPath() != null && !"".equals(message.getPicPath())) {
                    Bitmap bitmap;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(message.getPicPath(), options);
                    options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(message.getPicPath(), options);
                    boolean debug = AppConfig.debug;
                    ((Activity) ChatMessageAdapter.getContext(adapter)).
                        runOnUiThread(new ShowPicPathRunnable(this, bitmap));
                } else {
                    // picCompressBase is appended directly to FileUtils2.getCompressDir(), so it
                    // must hold a name or path relative to that directory.
                    Bitmap bitmap;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(FileUtils2.getCompressDir() + message.getPicCompressBase(), options);
                    options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(FileUtils2.getCompressDir() + message.getPicCompressBase(), options);

                    // A successful decode is shown at once with no network access.
                    if (bitmap != null) {
                        ((Activity) ChatMessageAdapter.getContext(adapter)).runOnUiThread(
                            new ShowBitmapRunnable(this, bitmap));
                    } else {
                        // When the local compressed file is unusable and picCompress is a URL, the
                        // URL is displayed right away while this thread separately downloads it to
                        // rebuild the local file.
                        if (adapter.isUrl(message.getPicCompress())) {
                            ((Activity) ChatMessageAdapter.getContext(adapter)).runOnUiThread(
                                new ShowCompressPicRunnable(this));
                            // download the compressed picture and keep a local copy of it
                            File file = Glide.with(AppContexts.getAppContext())
                                .load(message.getPicCompress())
                                .downloadOnly(100, 200)
                                .get();
                            // get() blocked until the download finished, so run() must be on a
                            // worker thread; the local message shadows the field and is the stored
                            // copy whose picCompressBase receives the saved file's path, making
                            // the next run decode locally.
                            ChatMessage message = ChatQueries.findMessageByContent(this.message);
                            String filePath = FileUtils2.saveCompressFile(file, this.message.getFriendUsername(), this.message.getDatetime());
                            message.setPicCompressBase(filePath);
                            ChatServices.getInstance().getChatDatabase().updateMessage(message);
                        }
                    }
                }
            } else if (adapter.isUrl(message.getPicCompress())){
                ((Activity) ChatMessageAdapter.getContext(adapter)).
                    runOnUiThread(new ShowFullPicRunnable(this));
            }
        } catch (Exception e) {
            // Any exception ends the task after a stack trace, including a failed download, no
            // stored message or a context that is not an Activity; a runnable posted earlier still
            // runs.
            e.printStackTrace();
        }
    }
}
