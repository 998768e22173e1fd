package com.zentaria.dallas_mo.message.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;

import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_mo.view.HtmlLinkTextView;

/**
 * Shows the whole text of a quoted message full screen, with its links clickable (they open in
 * the given chat screen); a tap elsewhere closes it.
 */
public class ChatShowMsgDialog extends ChatShowMsgDetailsDialog {
    private final DallasFragment fragment;

    public ChatShowMsgDialog(Context context, String content, DallasFragment fragment) {
        super(context, content);
        this.fragment = fragment;
    }

    @Override
    protected CharSequence getText() {
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        return HtmlLinkTextView.checkAutoLink(context, content, fragment);
    }
}
