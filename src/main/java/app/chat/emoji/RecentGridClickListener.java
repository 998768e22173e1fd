/*
 * Handles taps in a KeyboardEmotionAdapter grid. In insert mode, a tap before the last seven cells
 * saves the emotion to the front of the recent list and inserts it at the EditText cursor,
 * re-rendered through EmotionSpans. Otherwise the tapped string is sent through the keyboard
 * listener's onEmotionSend. The recent list is the same AppPrefs emotion-use string written by the
 * other recent listeners, kept as comma-terminated entries.
 */
package app.chat.emoji;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.zentaria.dallas_core.ui.view.keyboard.ChatKeyboard;
import com.zentaria.dallas_core.util.msgutil.emoji.EmotionType;

import app.prefs.AppPrefs;
import emoji.adapter.KeyboardEmotionAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecentGridClickListener implements AdapterView.OnItemClickListener {
    public Context context;
    public EditText input;
    public EmotionType emotionType;
    public boolean insertMode;
    public ChatKeyboard.KeyboardOperateListener keyboardListener;

    public RecentGridClickListener(Context context, EditText input, EmotionType emotionType, boolean insertMode, ChatKeyboard.KeyboardOperateListener keyboardListener) {
        this.context = context;
        this.input = input;
        this.emotionType = emotionType;
        this.insertMode = insertMode;
        this.keyboardListener = keyboardListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!(parent.getAdapter() instanceof KeyboardEmotionAdapter))
            return;
        KeyboardEmotionAdapter adapter = (KeyboardEmotionAdapter) parent.getAdapter();

        if (insertMode) {
            // Taps on the last seven cells are ignored in insert mode. With 21 items, only
            // positions 0 to 13 insert text.
            if (position < (adapter.getCount() - 7)) {
                String emotion = adapter.getItem(position);

                saveRecentGrid(emotion);

                int index = input.getSelectionStart();
                StringBuilder stringBuilder = new StringBuilder(input.getText().toString());
                stringBuilder.insert(index, emotion);
                input.setText(EmotionSpans.buildSpannableForView(context, emotionType, input, stringBuilder.toString()));
                input.setSelection(index + emotion.length());
            }
        } else {
            // In send mode every position is sent, and the recent list is left unchanged.
            String sendMsg = adapter.getItem(position);
            keyboardListener.onEmotionSend(EmotionSpans.buildSpannableForView(context, emotionType, input, sendMsg).toString());
        }
    }

    // 最近使用的表情：当前表情放在最前，最多保留 7 个
    public final void saveRecentGrid(String grid){
        String useGrid = AppPrefs.getEmotionUse(context);
        // A missing history starts as this single entry with a trailing comma.
        if("".equals(useGrid)){
            AppPrefs.setEmotionUse(context, grid+",");
        }else{
            useGrid.substring(0, useGrid.length()-1);

            // The trailing comma leaves no empty last element, because split drops trailing empty
            // strings.
            String[] arr = useGrid.split(",");
            List<String> arrList = new ArrayList<String>();

            for (int j = 0; j < arr.length; j++) {
                arrList.add(arr[j]);
            }

            boolean isContain = arrList.contains(grid);
            // Removing the earlier copy keeps each entry once and moves this one to the front.
            if (isContain) {
                arrList.remove(grid);
            }
            String newUseGrid = grid+",";

            for (int j = 0; j < arrList.size(); j++) {
                // Only the first six old entries are appended, which caps the list at seven. For
                // example, "p,q," plus a tap on q gives "q,p,".
                if (j < 6)
                    newUseGrid = newUseGrid + arrList.get(j) + ",";
            }

            AppPrefs.setEmotionUse(context, newUseGrid);
        }
    }
}
