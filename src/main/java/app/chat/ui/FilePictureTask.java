/*
 * Starts from a file path: decodes the picture, stamps it with the employee number and a time to
 * the second, and gets back a watermarked file. That file is recompressed in place according to
 * its size, a smaller copy is written to the cache directory, and both are read as base64, saved
 * into chat file storage and removed from the gallery. The send is posted to the main looper one
 * second later as a DelayedFileSend or DelayedFileSendCopy, which read this task's package-private
 * fragment, record, type and text fields.
 */
package app.chat.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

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
import java.util.Date;

/**
 * Loads a picture from a file path, watermarks and compresses it,
 * then schedules it to be sent.
 */
public class FilePictureTask implements Runnable {
    /**
     * Package-private so the delayed runnables can read fragment, record, type and text after this
     * task has finished.
     */
    final ForwardChatFragment fragment;
    private final String filePath;
    final ChatRecord record;
    final int type;
    final String text;

    public FilePictureTask(ForwardChatFragment fragment, String filePath,
                           ChatRecord record, int type, String text) {
        this.fragment = fragment;
        this.filePath = filePath;
        this.record = record;
        this.type = type;
        this.text = text;
    }

    @Override
    public void run() {
        try {
            Bitmap originImg = BitmapFactory.decodeFile(filePath);
            String inviteeNo = AppPrefs.getEmpNo();
            // Watermark text is the employee number, a space, then 14 digits of local time down to
            // the second.
            String waterMark = inviteeNo + " " + DateUtils.nowFormatted("yyyyMMddHHmmss");
            File img = WatermarkUtils.addWatermark(fragment.getContext(),
                    originImg, waterMark, filePath);
            if (img.getAbsolutePath() != null) {
                // A fragment no longer attached to a context ends the task here, before any
                // compression, saving or sending.
                if (fragment.getContext() == null) return;
                // The cache copy is named only by the current millisecond, with no file extension.
                String cachedImgName = AppContexts.getAppContext().getCacheDir().getAbsolutePath()
                        + File.separator + DateUtils.currentMillis();
                // The larger the watermarked file, the harder both copies are compressed
                double sizeMb = FileUtils2.getFileSizeMb(img.getAbsolutePath(), 3);
                // A 3.4 MB file takes the second branch: the watermarked file is rewritten at
                // quality 80, then the cache copy is made at 40; at 2 MB or less the watermarked
                // file is left as is and only the cache copy is made, at 60.
                if (sizeMb <= 2) {
                    JniCompressImg.nativeImageCompress(img.getAbsolutePath(), cachedImgName, 60);
                } else if (sizeMb <= 5 && sizeMb > 2) {
                    // The in-place pass must come first, since the cache copy is then compressed
                    // from the already reduced file.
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

                final String base64 = ImageFiles.readFileAsBase64(compressedFile.getAbsolutePath());
                String base64_orignal = ImageFiles.readFileAsBase64(
                        img.getAbsolutePath());

                // Multi-chat mode needs a non-null, non-empty selection and a more-mode flag equal
                // to "1"; then both files are filed under the first selected chat's username only,
                // otherwise under the record's friend.
                if (ForwardChatFragment.getSelectedChatsOf(fragment) != null && ForwardChatFragment.getSelectedChatsOf(fragment).size() > 0  && TextUtils.equals(ForwardChatFragment.getIsMoreMode(fragment), "1")) {
                    // Only the compressed copy's saved path is kept and passed on; the watermarked
                    // file's save result is dropped.
                    String savedChatFilePath = FileUtils2.saveChatFile(compressedFile, ForwardChatFragment.getSelectedChatsOf(fragment).get(0).getFriendUsername(), DateUtils.formatMillis(new Date()));
                    FileUtils2.saveChatFile(img, ForwardChatFragment.getSelectedChatsOf(fragment).get(0).getFriendUsername(), DateUtils.formatMillis(new Date()));

                    // Both working files are taken out of the gallery; the base64 strings already
                    // read are what gets sent.
                    BitmapUtils.deleteImageFromGallery(img.getAbsolutePath(),ForwardChatFragment.getHostContext(fragment));
                    BitmapUtils.deleteImageFromGallery(compressedFile.getAbsolutePath(),ForwardChatFragment.getHostContext(fragment));

                    // The send runs on the main thread 1000 ms later, not on the thread running
                    // this task.
                    new Handler(Looper.getMainLooper()).postDelayed(new DelayedFileSend(this, base64, base64_orignal, fileName, savedChatFilePath), 1000);
                } else {
                    String savedChatFilePath = FileUtils2.saveChatFile(compressedFile, record.getFriendUsername(), DateUtils.formatMillis(new Date()));
                    FileUtils2.saveChatFile(img, record.getFriendUsername(), DateUtils.formatMillis(new Date()));
                    BitmapUtils.deleteImageFromGallery(img.getAbsolutePath(),ForwardChatFragment.getHostContext(fragment));
                    BitmapUtils.deleteImageFromGallery(compressedFile.getAbsolutePath(),ForwardChatFragment.getHostContext(fragment));

                    // Same scheduling as the multi-chat branch, only through DelayedFileSendCopy.
                    new Handler(Looper.getMainLooper()).postDelayed(new DelayedFileSendCopy(this, base64, base64_orignal, fileName, savedChatFilePath), 1000);
                }
            }
        } catch (Exception e) {
            // Any failure in decoding, watermarking, compression or saving is only logged; nothing
            // is sent and the user sees no message.
            Log.e("FilePictureTask", "picture could not be prepared for sending", e);
        }
    }
}
