/*
 * Works like the file-path picture task but starts from a content URI: it stops at once without a
 * context, loads the bitmap through MediaStore and names the watermarked file after the URI's file
 * name. The watermarked file is recompressed by size with a smaller cache copy, both are read as
 * base64, saved into chat file storage and removed from the gallery. The send is posted to the
 * main looper one second later as DelayedUriSend or DelayedUriSendCopy, which read this task's
 * package-private fragment, record, type and text.
 */
package app.chat.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zentaria.compressimg.JniCompressImg;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;

import app.core.AppContexts;
import app.util.DateUtils;
import app.common2.ImageFiles;
import app.util.file.FileUtils2;
import app.common2.BitmapUtils;
import app.prefs.AppPrefs;
import app.common2.WatermarkUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Loads a picture from a content URI, watermarks and compresses it,
 * then schedules it to be sent.
 */
public class UriPictureTask implements Runnable {
    /**
     * Package-private for the delayed runnables, which read fragment, record, type and text when
     * they run.
     */
    final ForwardChatFragment fragment;
    private final Uri uri;
    final ChatRecord record;
    final int type;
    final String text;

    public UriPictureTask(ForwardChatFragment fragment, Uri uri,
                          ChatRecord record, int type, String text) {
        this.fragment = fragment;
        this.uri = uri;
        this.record = record;
        this.type = type;
        this.text = text;
    }

    @Override
    public void run() {
        // Only IOException is caught: an I/O failure ends the task silently with nothing sent, and
        // any other exception leaves run().
        try {
            // Checked before loading because the content resolver comes from this context; a
            // detached fragment ends the task with nothing done.
            Context context = fragment.getContext();
            if (context == null) {
                return;
            }
            // Reads the whole image at full size; an unreadable URI throws IOException, which the
            // catch below swallows.
            Bitmap originImg = MediaStore.Images.Media.getBitmap(
                    context.getContentResolver(), uri);
            String inviteeNo = AppPrefs.getEmpNo();
            String waterMark = inviteeNo + " " + DateUtils.nowFormatted("yyyyMMddHHmmss");
            // The third argument is the URI's file name, where the file-path task passes the full
            // path.
            File img = WatermarkUtils.addWatermark(context, originImg,
                    waterMark, FileUtils2.getFileNameFromUri(
                            ForwardChatFragment.getHostContext(fragment), uri));
            if (img.getAbsolutePath() != null) {
                // Checked again after the load and watermark step; a fragment detached meanwhile
                // skips compression, saving and sending without notice.
                if (fragment.getContext() != null) {
                    String cachedImgName = AppContexts.getAppContext().getCacheDir().getAbsolutePath() + File.separator + DateUtils.currentMillis();

                    // The larger the watermarked file, the harder both copies are compressed
                    double sizeMb = FileUtils2.getFileSizeMb(img.getAbsolutePath(), 3);
                    // A 7.2 MB file falls into the third branch: the watermarked file is rewritten
                    // at quality 70, then the cache copy is made at 30; above 10 MB the pair is 60
                    // and 20.
                    if (sizeMb <= 2) {
                        JniCompressImg.nativeImageCompress(img.getAbsolutePath(), cachedImgName, 60);
                    } else if (sizeMb <= 5 && sizeMb > 2) {
                        // The in-place pass comes first, so the cache copy starts from the already
                        // reduced file.
                        JniCompressImg.nativeImageCompress(img.getAbsolutePath(), img.getAbsolutePath(), 80);
                        JniCompressImg.nativeImageCompress(img.getAbsolutePath(), cachedImgName, 40);
                    } else if (sizeMb <= 10 && sizeMb > 5) {
                        JniCompressImg.nativeImageCompress(img.getAbsolutePath(), img.getAbsolutePath(), 70);
                        JniCompressImg.nativeImageCompress(img.getAbsolutePath(), cachedImgName, 30);
                    } else {
                        JniCompressImg.nativeImageCompress(img.getAbsolutePath(), img.getAbsolutePath(), 60);
                        JniCompressImg.nativeImageCompress(img.getAbsolutePath(), cachedImgName, 20);
                    }
                    File compressedFile = new File(cachedImgName);
                    String fileName = img.getName();
                    // The compressed copy and the watermarked file, possibly rewritten above, are
                    // both read as base64 and later sent as the 1.jpg and 2.jpg parts.
                    final String base64 = ImageFiles.readFileAsBase64(compressedFile.getAbsolutePath());
                    String base64_orignal = ImageFiles.readFileAsBase64(img.getAbsolutePath());
                    FileUtils2.getFileNameFromUri(ForwardChatFragment.getHostContext(fragment), uri);
                    // In multi-chat mode, with a non-empty selection and more-mode flag "1", both
                    // files are filed under the first selected chat's username; otherwise under
                    // the record's friend.
                    if (ForwardChatFragment.getSelectedChatsOf(fragment) != null && ForwardChatFragment.getSelectedChatsOf(fragment).size() > 0  && TextUtils.equals(ForwardChatFragment.getIsMoreMode(fragment), "1")) {
                        // Only the compressed copy's saved path is passed on to the send; the
                        // watermarked file's save result is dropped.
                        String savedChatFilePath = FileUtils2.saveChatFile(compressedFile, ForwardChatFragment.getSelectedChatsOf(fragment).get(0).getFriendUsername(), DateUtils.formatMillis(new Date()));
                        FileUtils2.saveChatFile(img, ForwardChatFragment.getSelectedChatsOf(fragment).get(0).getFriendUsername(), DateUtils.formatMillis(new Date()));
                        BitmapUtils.deleteImageFromGallery(img.getAbsolutePath(), ForwardChatFragment.getHostContext(fragment));
                        BitmapUtils.deleteImageFromGallery(compressedFile.getAbsolutePath(), ForwardChatFragment.getHostContext(fragment));
                        // The send runs on the main thread after 1000 ms, not on the thread
                        // running this task.
                        new Handler(Looper.getMainLooper()).postDelayed(new DelayedUriSend(this, base64, base64_orignal, fileName, savedChatFilePath), 1000L);
                    } else {
                        String savedChatFilePath = FileUtils2.saveChatFile(compressedFile, record.getFriendUsername(), DateUtils.formatMillis(new Date()));
                        FileUtils2.saveChatFile(img, record.getFriendUsername(), DateUtils.formatMillis(new Date()));
                        BitmapUtils.deleteImageFromGallery(img.getAbsolutePath(), ForwardChatFragment.getHostContext(fragment));
                        BitmapUtils.deleteImageFromGallery(compressedFile.getAbsolutePath(), ForwardChatFragment.getHostContext(fragment));
                        // Same scheduling as the multi-chat branch, only through
                        // DelayedUriSendCopy.
                        new Handler(Looper.getMainLooper()).postDelayed(new DelayedUriSendCopy(this, base64, base64_orignal, fileName, savedChatFilePath), 1000L);
                    }
                }
            }
        } catch (IOException e) {
        }
    }
}
