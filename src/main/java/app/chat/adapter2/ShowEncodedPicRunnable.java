/*
 * Runs on the UI thread to show a bitmap decoded from the message's local picture path, rotated by
 * BitmapUtils using that same path. EncodedPicLoadListener records the load outcome, and the rest
 * of the method sets the loading bar, cover image and status icon from the message status. The
 * status icon gets an EncodedResendListener bound to this runnable.
 */
package app.chat.adapter2;

import android.graphics.Bitmap;
import android.view.View;

import com.zentaria.dallas_mo.R;

import com.bumptech.glide.Glide;
import app.common2.BitmapUtils;

public class ShowEncodedPicRunnable implements Runnable {

    public final PicLoadTask task;
    public final Bitmap bitmap;

    public ShowEncodedPicRunnable(PicLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Rotation happens here on the UI thread, after PicLoadTask decoded the file in the
        // background.
        Glide.with(ChatMessageAdapter.getContext(task.adapter))
            .load(BitmapUtils.rotateBitmap(bitmap, task.message.getPicPath()))
            .placeholder(task.portraitEncoded ? R.drawable.bg_image_placeholder : R.drawable.bg_image_placeholder_hor)
            .listener(new EncodedPicLoadListener(this))
            .into(task.holder.contentImage);

        // The loading bar and cover show only when content is not a URL and the status is "1"; a
        // holder without a cover image passes the null check and is skipped.
        if (!task.adapter.isUrl(task.message.getContent()) && task.message.getMsgStatus().equals("1")) {
            task.holder.loadingBar.setVisibility(View.VISIBLE);

            if (task.holder.coverImage != null) {
                task.holder.coverImage.setVisibility(View.VISIBLE);
            }
        } else {
            task.holder.loadingBar.setVisibility(View.GONE);

            if (task.holder.coverImage != null) {
                task.holder.coverImage.setVisibility(View.GONE);
            }
        }

        // Statuses "1", "2" and "4" hide the icon and clear its click handler.
        if(task.message.getMsgStatus().equals("1") || task.message.getMsgStatus().equals("2") || task.message.getMsgStatus().equals("4")) {
            task.holder.statusImage.setVisibility(View.GONE);
            task.holder.statusImage.setOnClickListener(null);
        } else if(task.message.getMsgStatus().equals("3")) {
            task.holder.statusImage.setVisibility(View.VISIBLE);
            Glide.with(ChatMessageAdapter.getContext(task.adapter))
                .load(R.drawable.es_conversation_icon_failtosend)
                .placeholder(task.portraitEncoded ? R.drawable.bg_image_placeholder : R.drawable.bg_image_placeholder_hor)
                .into(task.holder.statusImage);
            task.holder.statusImage.setOnClickListener(new EncodedResendListener(this));
        }
    }
}
