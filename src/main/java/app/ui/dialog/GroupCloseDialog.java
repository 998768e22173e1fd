/*
 * Shows a modal two-button confirmation dialog whose text comes entirely from its layout. onCreate
 * inflates it, turns off cancel-by-back-press and outside touch, and hooks each button to call the
 * CloseListener given to setListener, then dismiss. Without a listener, button taps are ignored
 * and the user cannot close the dialog.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

public class GroupCloseDialog extends Dialog {


	private Button okButton;
	private Button cancelButton;
	
	public void setListener(CloseListener listener) {
		this.listener = listener;
	}
	
	private CloseListener listener;

	public GroupCloseDialog(Context context) {
		super(context, R.style.dialog);
	}
	
	private void initViews() {
		LinearLayout rootView = (LinearLayout) findViewById(R.id.root_view);
		TextView contentView = (TextView) findViewById(R.id.tv_content);
		okButton = (Button) findViewById(R.id.btn_ok);
		cancelButton = (Button) findViewById(R.id.btn_cancel);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it still sees the dialog showing.
				if(listener != null) {
					listener.cancel();
					dismiss();
				}
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onConfirm();
					dismiss();
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_close_dialog);
		setCancelable(false);
		initViews();
	}
	
	@Override
	public void show() { 
		super.show();
	}

	/**
	 * onConfirm is called from the OK button and cancel from the cancel button, each just before
	 * the dialog dismisses.
	 */
	public interface CloseListener{
		void onConfirm();
		void cancel();
	}
}
