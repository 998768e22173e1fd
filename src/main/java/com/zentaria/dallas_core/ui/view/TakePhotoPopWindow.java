/*
 * Shows a full-screen translucent popup with take-photo, pick-photo and cancel buttons. The first
 * two call the matching ClickInterface method when one is set and then close the popup; cancel
 * only closes it. A touch listener on the root view also closes it when a touch is released above
 * the pop_layout view.
 */
package com.zentaria.dallas_core.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zentaria.dallas_core.R;

public class TakePhotoPopWindow extends PopupWindow implements View.OnClickListener {
	private Context context;
	/**
	 * Public, so callers can change the buttons after construction.
	 */
	public Button btn_take_photo, btn_pick_photo, btn_cancel;
	private View view;
    private ClickInterface clickInterface;

    public TakePhotoPopWindow(Context mContext) {
		this.context = mContext;
		view = LayoutInflater.from(context).inflate(R.layout.poppage_from_bottom, null);
		btn_take_photo = (Button) view.findViewById(R.id.btn_take_picture);
		btn_pick_photo = (Button) view.findViewById(R.id.btn_pick_picture);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

		btn_cancel.setOnClickListener(this);
		btn_take_photo.setOnClickListener(this);
		btn_pick_photo.setOnClickListener(this);

		setOutsideTouchable(true);

		// 点击弹出布局上方的区域时关闭
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Example: pop_layout top at 800 and a release at y = 500 closes the popup; a
				// release at 900 does not.
				int height = view.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root, including ACTION_DOWN, so the
				// ACTION_UP of the same gesture reaches this listener.
				return true;
			}
		});

		this.setContentView(view);
		// Filling the parent lets the translucent background cover the whole screen behind the
		// buttons.
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setFocusable(true);

		// Black with alpha 0xB0, the backdrop drawn behind the buttons.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.take_photo_anim);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_take_picture) {
            if (clickInterface != null) {
                clickInterface.take_photo();
            }
			dismiss();
		} else if (id == R.id.btn_pick_picture) {
            if (clickInterface != null) {
                clickInterface.pick_photo();
            }
			dismiss();
		} else if (id == R.id.btn_cancel) {
			dismiss();
		}

	}
    public interface ClickInterface {
        void take_photo();
        void pick_photo();
    }

    /**
     * With no listener set, the photo buttons only close the popup.
     */
    public void setClickInterfacelistener(ClickInterface listener) {
        clickInterface = listener;
    }
}
