package com.zentaria.dallas_core.ui.view.keyboard.emotion;

import android.content.Context;
import android.widget.EditText;

import com.zentaria.dallas_core.ui.view.keyboard.ChatKeyboard;
import com.zentaria.dallas_core.util.msgutil.emoji.EmotionType;

import app.chat.emoji.EmojiItemClickListener;

/**
 * Tap on an emotion of a grid: inserts it at the cursor (insert mode) or sends it (the dallas_core
 * name of app.chat.emoji.EmojiItemClickListener).
 */
public class EmotionItemClickListener extends EmojiItemClickListener {
    public EmotionItemClickListener(Context context, EditText input, EmotionType emotionType, boolean insertMode,
                                    ChatKeyboard.KeyboardOperateListener keyboardListener) {
        super(context, input, emotionType, insertMode, keyboardListener);
    }
}
