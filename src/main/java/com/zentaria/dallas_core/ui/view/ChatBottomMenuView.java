/*
 * Inflates the chat bottom "more" panel into this LinearLayout and reports taps on its two image
 * buttons to one listener as a number: 1 for the images button and 2 for the camera button. The
 * constructor inflates before wiring clicks, because the click setup reads the button fields that
 * inflation fills in.
 */
package com.zentaria.dallas_core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentaria.dallas_core.R;

public class ChatBottomMenuView extends LinearLayout {
    public View moreView;
    public ImageView imagesButton;
    public ImageView cameraButton;
    /**
     * Optional. It is read at click time, so it can be set or replaced after construction, and
     * taps are dropped while it is null.
     */
    public OnBottomItemClickListener listener;

    public ChatBottomMenuView(Context context) {
        this(context, null);
    }

    public ChatBottomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        setClickListeners();
    }

    public final void initViews() {
        // Because this view is passed as the root, the layout's views are attached here and
        // inflate returns this view, so moreView refers to this layout itself.
        moreView = LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_bottom_more, this);
        imagesButton = moreView.findViewById(R.id.bottom_images);
        cameraButton = moreView.findViewById(R.id.bottom_camera);
    }

    public final void setClickListeners() {
        imagesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onBottomItemClick(1);
            }
        });
        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onBottomItemClick(2);
            }
        });
    }

    public void setOnBottomItemClickListener(OnBottomItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnBottomItemClickListener {
        public void onBottomItemClick(int which);
    }

}
