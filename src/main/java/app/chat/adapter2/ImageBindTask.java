/*
 * A Runnable that binds a chat image into the row's temporary image view and wires its listeners.
 * Each listener receives this task and reads the adapter, message, holders and position from its
 * fields. A touch listener records where a press began so the long-click popup can be placed
 * there.
 */
package app.chat.adapter2;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;

import app.chat.paging.FixedViewHolder;
import com.bumptech.glide.Glide;

public class ImageBindTask implements Runnable {

    public final ChatMessageAdapter chatAdapter;
    public final Bitmap bitmap;
    public final ChatMessageAdapter.ImageViewHolder imageHolder;
    public final FixedViewHolder viewHolder;
    public final ChatMessage message;
    public final int position;

    public ImageBindTask(ChatMessageAdapter chatAdapter, Bitmap bitmap, ChatMessageAdapter.ImageViewHolder imageHolder, FixedViewHolder viewHolder, ChatMessage message, int position) {
        this.chatAdapter = chatAdapter;
        this.bitmap = bitmap;
        this.imageHolder = imageHolder;
        this.viewHolder = viewHolder;
        this.message = message;
        this.position = position;
    }

    @Override
    public void run() {
        // Glide loads the adapter's display version of the bitmap, and GlideLoadListener notifies
        // the presenter once it is ready.
        Glide.with(ChatMessageAdapter.getContext(chatAdapter)).load(ChatMessageAdapter.getDisplayBitmap(chatAdapter, bitmap)).listener(new GlideLoadListener(this)).into(imageHolder.tempImage);
        imageHolder.tempImage.setVisibility(View.VISIBLE);
        imageHolder.tempImage.setOnClickListener(new PhotoClickListener(this));
        // A one-element array lets the anonymous touch listener write the press position while
        // ImageLongClickListener, which holds the same array, reads it.
        final int[] positionY = {0};
        imageHolder.tempImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN updates the value, which is relative to the view. Returning
                // false leaves the event unconsumed, so click and long-click still fire.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    positionY[0] = (int) event.getY();
                }
                return false;
            }
        });
        imageHolder.tempImage.setOnLongClickListener(new ImageLongClickListener(this, positionY));
    }

}
