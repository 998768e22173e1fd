/*
 * Opens the photo preview over the chat when a bound image is tapped, passing every adapter item
 * and the row's layout position at tap time.
 */
package app.chat.adapter2;

import android.os.Bundle;
import android.view.View;

import app.ui.dialog.PhotoPreviewFragment;

import java.io.Serializable;

public class PhotoClickListener implements View.OnClickListener {

    public final ImageBindTask imageBindTask;

    public PhotoClickListener(ImageBindTask imageBindTask){
        this.imageBindTask = imageBindTask;
    }

    @Override
    public void onClick(View v) {
        PhotoPreviewFragment photoView = new PhotoPreviewFragment();
        Bundle args = new Bundle();
        // The adapter's item list must be Serializable for this cast.
        args.putSerializable("Photos", (Serializable) imageBindTask.chatAdapter.getItems());
        args.putInt("Position", imageBindTask.viewHolder.getLayoutPosition());
        photoView.setArguments(args);
        ChatMessageAdapter.getChatView(imageBindTask.chatAdapter).getFragmentManager().addFragment(photoView);
    }
}
