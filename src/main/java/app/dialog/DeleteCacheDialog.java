/*
 * Confirmation dialog for deleting cached data that keeps the layout's own text and forwards OK
 * and cancel to a DeleteCacheListener before dismissing. The buttons are looked up in initViews,
 * run by onCreate after setContentView, so the public button fields stay null until the dialog is
 * first created.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.dallas_core.R;

public class DeleteCacheDialog extends Dialog {


    public Button okButton;
    public Button cancelButton;

    public interface DeleteCacheListener {
        void cancel();
        void onConfirm();
    }

    private DeleteCacheListener listener;

    private void initViews() {
        final LinearLayout root = (LinearLayout) findViewById(R.id.root_view);
        TextView text = (TextView) findViewById(R.id.tv_content);
        okButton = (Button) findViewById(R.id.btn_ok);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the OK handler, dismisses only when a listener exists; set one before
                // showing, since the non-cancelable dialog has no other way to close.
                if (listener != null) {
                    listener.cancel();
                    DeleteCacheDialog.this.dismiss();
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                    DeleteCacheDialog.this.dismiss();
                }
            }
        });
    }

    public void setListener(DeleteCacheListener listener) {
        this.listener = listener;
    }

    public DeleteCacheDialog(Context context) {
        super(context, R.style.dialog);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.delete_cache_dialog);
        this.setCancelable(false);
        initViews();
    }

    public void show() {
        super.show();
    }


}
