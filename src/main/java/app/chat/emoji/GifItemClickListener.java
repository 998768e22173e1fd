/*
 * Handles taps in a GIF emotion grid. Position 0 calls the keyboard listener's onVoiceCancel, and
 * any other position sends the tapped item's image URLs through onTextSend. Only the keyboard
 * listener is kept from the constructor arguments.
 */
package app.chat.emoji;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.zentaria.dallas_core.bean.EmotionGifItemBean;
import com.zentaria.dallas_core.ui.view.keyboard.ChatKeyboard;
import com.zentaria.dallas_core.util.msgutil.emoji.EmotionType;

import emoji.adapter.GifEmotionAdapter;

public class GifItemClickListener implements AdapterView.OnItemClickListener {
    public GifItemClickListener(Context context, EditText input, EmotionType emotionType, boolean insertMode, ChatKeyboard.KeyboardOperateListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public ChatKeyboard.KeyboardOperateListener keyboardListener;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!(parent.getAdapter() instanceof GifEmotionAdapter))
            return;
        GifEmotionAdapter adapter = (GifEmotionAdapter) parent.getAdapter();
        // The first grid cell is not treated as a GIF item; it triggers onVoiceCancel instead.
        if (position == 0) {
            keyboardListener.onVoiceCancel();
        } else {
            EmotionGifItemBean emotionItemBean = adapter.getItem(position);
            keyboardListener.onTextSend(emotionItemBean.getImgUrls());
        }

    }
}
