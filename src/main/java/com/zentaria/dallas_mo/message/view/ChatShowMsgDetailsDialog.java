/*
 * Shows one message's text in a full-screen dialog, which closes on a tap on the text or on the
 * root view. onCreate fills the text through getText. A subclass can therefore return styled text
 * and set up tv_content inside getText, since that view is already found when getText runs.
 */
package com.zentaria.dallas_mo.message.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

/**
 * Shows the whole text of one message full screen; a tap anywhere closes it.
 */
public class ChatShowMsgDetailsDialog extends Dialog {
    protected final Context context;
    protected final String content;
    protected TextView tv_content;

    public ChatShowMsgDetailsDialog(Context context, String content) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        this.context = context;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_show_msg_dialog);
        Window window = getWindow();
        if (window != null) {
            // Makes the window fill the screen in both directions.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // This lookup must come before getText, because subclasses use tv_content inside it.
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setText(getText());
        View root = findViewById(R.id.root_view);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        root.setOnClickListener(close);
        // Both the text and the background share the one listener, which only dismisses the
        // dialog.
        tv_content.setOnClickListener(close);
    }

    /**
     * Returns the raw string; subclasses override it to return formatted text.
     */
    protected CharSequence getText() {
        return content;
    }
}
