/*
 * Picks where an image message's picture comes from and starts showing it. Decoding and one
 * download block the calling thread. Each display step is posted to the Activity's UI thread as
 * its own runnable, whose listener records the download flag. Sources are tried in order: the
 * local picture path, then the stored compressed file under FileUtils2's base path, then the
 * compressed URL.
 */
package app.chat.adapter2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;

import app.config.AppConfig;
import app.core.AppContexts;
import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.util.file.FileUtils2;

import java.io.File;

public class ImageLoadTask implements Runnable {
    public final ChatMessageAdapter adapter;
    public final ChatMessage message;
    /**
     * isLeftUrl serves CompressedUrlLoadRunnable, isLeftLocal LocalBitmapDisplayRunnable,
     * isLeftRemote RemoteCompressedLoadRunnable, isLeftPath BitmapFromPathRunnable and
     * isLeftDecoded DecodedBitmapRunnable.
     */
    public final boolean isLeftUrl;
    public final ChatMessageAdapter.NamedImageViewHolder holder;
    public final boolean isLeftLocal;
    public final boolean isLeftRemote;
    public final boolean isLeftPath;
    public final boolean isLeftDecoded;

    public ImageLoadTask(ChatMessageAdapter adapter, ChatMessage message, boolean isLeftUrl,
                         ChatMessageAdapter.NamedImageViewHolder holder, boolean isLeftLocal, boolean isLeftRemote,
                         boolean isLeftPath, boolean isLeftDecoded) {
        this.adapter = adapter;
        this.message = message;
        this.isLeftUrl = isLeftUrl;
        this.holder = holder;
        this.isLeftLocal = isLeftLocal;
        this.isLeftRemote = isLeftRemote;
        this.isLeftPath = isLeftPath;
        this.isLeftDecoded = isLeftDecoded;
    }

    @Override
    public void run() {
        try {
            // A non-empty picture path wins even when a compressed file or URL also exists. If
            // decoding fails, the bitmap is null and is posted anyway.
            if (message.getPicPath() != null && !"".equals(message.getPicPath())) {
                // Reads the image bounds first, then decodes the full bitmap
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(message.getPicPath(), opts);
                BitmapFactory.Options options = new BitmapFactory.Options();
                opts.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(message.getPicPath(), options);
                boolean imageFlag = AppConfig.imageFlag;
                ((Activity) ChatMessageAdapter.getContext(adapter)).runOnUiThread(new DecodedBitmapRunnable(this, bitmap));
            } else if (message.getPicCompressBase() != null && !"".equals(message.getPicCompressBase())) {
                if (message.getPicPath() != null && !"".equals(message.getPicPath())) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(message.getPicPath(), opts);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(message.getPicPath(), options);
                    boolean imageFlag = AppConfig.imageFlag;
                    ((Activity) ChatMessageAdapter.getContext(adapter)).runOnUiThread(new BitmapFromPathRunnable(this, bitmap));
                } else {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    // The stored value is appended straight to the base path. For example, a base
                    // of /data/app/ and a value of img/7.jpg decodes /data/app/img/7.jpg.
                    BitmapFactory.decodeFile(FileUtils2.getBasePath() + message.getPicCompressBase(), opts);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getBasePath() + message.getPicCompressBase(), options);
                    // decodeFile returns null when that file is missing or cannot be decoded. In
                    // that case a URL compressed value is shown from the network, and a copy is
                    // downloaded to replace the stored reference. Without a URL nothing is shown.
                    if (bitmap != null) {
                        ((Activity) ChatMessageAdapter.getContext(adapter)).runOnUiThread(new LocalBitmapDisplayRunnable(this, bitmap));
                    } else if (adapter.isUrl(message.getPicCompress())) {
                        ((Activity) ChatMessageAdapter.getContext(adapter)).runOnUiThread(new RemoteCompressedLoadRunnable(this));
                        // Downloads the compressed image and stores it for the message
                        File target = com.bumptech.glide.Glide.with(AppContexts.getAppContext())
                                .load(message.getPicCompress())
                                .downloadOnly(100, 200).get();
                        // The downloadOnly get above blocks until Glide has fetched the file, so
                        // this task must run off the UI thread. The new file's encoded reference
                        // then overwrites the stored compressed value.
                        ChatMessage findMsg = ChatQueries.findMessageByContent(message);
                        findMsg.setPicCompressBase(FileUtils2.encodeFileForStorage(target, message.getFriendUsername(), message.getDatetime()));
                        ChatServices.getInstance().getChatDatabase().updateMessage(findMsg);
                    }
                }
            } else if (adapter.isUrl(message.getPicCompress())) {
                ((Activity) ChatMessageAdapter.getContext(adapter)).runOnUiThread(new CompressedUrlLoadRunnable(this));
            }
        } catch (Exception ex) {
            // Any exception, such as a failed or interrupted download or a null lookup result, is
            // printed and swallowed, and the steps after it are skipped.
            ex.printStackTrace();
        }
    }
}
