package com.zentaria.dallas_mo.view;

import android.content.Context;

import app.chat.emoji2.EmojiHelper;
import app.config.HorizontalAnimFragment;

/**
 * Message text as shown in a chat row: links made clickable (opened from the given fragment) and
 * emoji/sticker tags drawn as images. The dallas_mo name of app.chat.emoji2.EmojiHelper.buildEmojiText.
 */
public class MessageTextHighlighter {

    public static CharSequence highlight(Context context, String text, HorizontalAnimFragment fragment) {
        return EmojiHelper.buildEmojiText(context, text, fragment);
    }
}
