/*
 * Shows a modal yes/no dialog whose message names the employee from the given chat item. onCreate
 * inflates the layout, disables dismissal by back press or outside touch, then wires the two
 * buttons. Each button calls the listener from setListener and then dismisses, so a listener must
 * be set first: with none, taps do nothing and the dialog stays open.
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
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;

public class ClearManageDialog extends Dialog {
	
	private final Context context;
	private TextView contentView;
	private Button okButton;
	private Button cancelButton;

	private GroupChatItemBean chatItem;

	public interface ClearManageListener{
		void onConfirm();
		void cancel();
	}

	private ClearManageListener listener;

	public ClearManageDialog(Context context, GroupChatItemBean chatItem) {
		super(context, R.style.dialog);
		this.context = context;
		this.chatItem = chatItem;
	}


	private void initViews() {
		LinearLayout rootView = (LinearLayout) findViewById(R.id.root_view);
		contentView = (TextView) findViewById(R.id.tv_content);

		okButton = (Button) findViewById(R.id.btn_ok);
		// The message is a string resource followed by the item's employee name and a question
		// mark; chatItem is read without a null check, so it must be non-null.
		contentView.setText(context.getResources().getString(R.string.multi_add_admin_03)+ chatItem.getEmpName()+"?");
		cancelButton = (Button) findViewById(R.id.btn_cancel);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
	
	public void setListener(ClearManageListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because its findViewById calls look up views in
		// this layout.
		setContentView(R.layout.group_clear_manage_dialog);
		setCancelable(false);
		initViews();
	}
	
	@Override
	public void show() { 
		super.show();
	}
}
