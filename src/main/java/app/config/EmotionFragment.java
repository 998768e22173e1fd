package app.config;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.zentaria.dallas_core.ui.view.keyboard.ChatKeyboard;
import com.zentaria.dallas_core.util.msgutil.emoji.EmotionType;

/**
 * One page of the chat keyboard's emotion panel: KeyBoardEmotionView creates it by class (from
 * its EmotionType) and hands it the input box and the keyboard listener its grid reports to.
 */
public abstract class EmotionFragment extends Fragment {
    public EmotionType emotionType;
    public EditText inputView;
    public ChatKeyboard.KeyboardOperateListener keyboardListener;

    public void setEmotionType(EmotionType emotionType) {
        this.emotionType = emotionType;
    }

    public void setInputView(EditText inputView) {
        this.inputView = inputView;
    }

    public void setKeyboardListener(ChatKeyboard.KeyboardOperateListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }
}
