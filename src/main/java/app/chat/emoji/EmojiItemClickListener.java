/*
 * Handles taps in an emoji grid whose adapter is an EmotionAdapter. In insert mode the tapped
 * string is spliced into the EditText at the cursor, and the whole text is re-rendered through
 * EmotionSpans so bracketed codes show as images. Otherwise the string is rendered the same way,
 * turned back into plain characters by toString, and passed to the keyboard listener's
 * onEmotionSend.
 */
package app.chat.emoji;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.zentaria.dallas_core.ui.view.keyboard.ChatKeyboard;
import com.zentaria.dallas_core.util.msgutil.emoji.EmotionType;

import emoji.adapter.EmotionAdapter;

public class EmojiItemClickListener implements AdapterView.OnItemClickListener {
    public Context context;
    public EditText input;
    public EmotionType emotionType;
    public boolean insertMode;
    public ChatKeyboard.KeyboardOperateListener keyboardListener;

    public EmojiItemClickListener(Context context, EditText input, EmotionType emotionType, boolean insertMode, ChatKeyboard.KeyboardOperateListener keyboardListener) {
        this.context = context;
        this.input = input;
        this.emotionType = emotionType;
        this.insertMode = insertMode;
        this.keyboardListener = keyboardListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps coming from any other adapter type are ignored.
        if (!(parent.getAdapter() instanceof EmotionAdapter))
            return;
        EmotionAdapter adapter = (EmotionAdapter) parent.getAdapter();
        if (insertMode) {
            String emoji = adapter.getItem(position);
            int index = input.getSelectionStart();
            StringBuilder stringBuilder = new StringBuilder(input.getText().toString());
            stringBuilder.insert(index, emoji);
            input.setText(EmotionSpans.buildSpannableForView(context, emotionType, input, stringBuilder.toString()));
            // Puts the cursor just after the inserted text, so a cursor at 3 plus a 4-character
            // code gives 7. This is needed because setText replaced the whole content.
            input.setSelection(index + emoji.length());
        } else {
            String sendMsg = adapter.getItem(position);
            keyboardListener.onEmotionSend(EmotionSpans.buildSpannableForView(context, emotionType, input, sendMsg).toString());
        }
    }
}
