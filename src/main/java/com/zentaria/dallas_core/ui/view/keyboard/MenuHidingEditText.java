/*
 * An EditText subclass that replaces the platform text toolbar with its own menus for select all,
 * select, copy, cut and paste. One field, actionState, carries state between toolbar showings:
 * each click handler sets it, and the next onPrepareActionMode reads it to choose which menu
 * resource to inflate. On API 23 and later, one anonymous Callback2 serves both selection and
 * insertion action modes; below that, the inner SelectionActionCallback serves selection mode
 * only. Copy and cut both go through extractSelectedText, which puts the selected range on the
 * clipboard and returns the text the field should hold afterwards.
 */
package com.zentaria.dallas_core.ui.view.keyboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.zentaria.dallas_core.R;

import app.chat.image.EmojiParser;

public class MenuHidingEditText extends AppCompatEditText {
    /**
     * Kept so every handler can look up the clipboard service.
     */
    private final Context context;
    private MenuHidingEditText editText;
    /**
     * Held in a field so the same instance can be registered as both the selection and the
     * insertion callback.
     */
    private ActionMode.Callback2 selectionCallback;
    /**
     * 0 is the start state, 1 is set after select all or after select on non-empty text, and 2 is
     * set after a cut leaves the field empty. onPrepareActionMode inflates menu1 for 1, menu or
     * menu0 for 0, and menu2 for 2; any other value leaves the cleared menu empty.
     */
    private int actionState = 0;


    public MenuHidingEditText(Context context) {
        super(context);
        this.context = context;
        this.editText = this;
        setupActionCallback();
    }

    public MenuHidingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.editText = this;
        setupActionCallback();
    }

    public MenuHidingEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.editText = this;
        setupActionCallback();
    }

    /**
     * Returning false tells TextView not to offer its spelling suggestion popup for this field.
     */
    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }

    /**
     * Called from every constructor, after super has finished, so the callbacks are in place
     * before the field is shown.
     */
    private void setupActionCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API 23及以上使用新方法
            selectionCallback = new ActionMode.Callback2() {
                // Captured in onPrepareActionMode so the click handlers can close it, which means
                // they rely on a prepare having run first.
                private Menu menu;
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Returning true lets the action mode start; the items are added in
                    // onPrepareActionMode instead.
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    // Prepare can run more than once for the same mode, so clearing first stops
                    // items from the previous inflate from piling up.
                    menu.clear();
                    ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    CharSequence clipText = manager.getText();
                    if (actionState == 1){
                        inflater.inflate(R.menu.menu1, menu);
                    }else if (actionState == 0){
                        // In state 0 the choice depends on the clipboard: any text there gives
                        // menu, while an empty or non-text clip gives menu0.
                        if (!TextUtils.isEmpty(clipText)) {
                             inflater.inflate(R.menu.menu,menu);
                        }else {
                            inflater.inflate(R.menu.menu0,menu);
                        }
                    }else if (actionState == 2){
                        inflater.inflate(R.menu.menu2, menu);
                    }
                    this.menu = menu;
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    int id = item.getItemId();
                    if (id == R.id.it_all) {
                        // 处理全选
                        editText.selectAll();
                        actionState = 1;
                        menu.close();
                    } else if (id == R.id.it_select) {
                        // 处理选择
                        if (editText.getText().length() != 0){
                            actionState = 1;
                            // Selects the single character before the cursor; for example, a
                            // cursor at 3 selects the range 2 to 3, and a cursor at 0 gives the
                            // empty range 0 to 0.
                            editText.setSelection(Math.max(0, editText.getSelectionStart() - 1),editText.getSelectionStart());
                        }
                        menu.close();
                        editText.setSelection(editText.getText().length());

                    } else if (id == R.id.it_copy) {
                        // 处理复制
                        extractSelectedText(SelectMode.COPY);
                        actionState = 0;
                        menu.close();
                        editText.setSelection(editText.getText().length());
                    } else if (id == R.id.it_cut) {
                        // 处理剪切
                        String newString = extractSelectedText(SelectMode.CUT);
                        // extractSelectedText in CUT mode returns the full text without the
                        // selected range, and setText replaces the whole content with it.
                        editText.setText(newString);
                        // For example, cutting all of "abc" leaves "", which moves the widget to
                        // state 2 so the next prepare inflates menu2.
                        if (TextUtils.isEmpty(editText.getText())){
                            actionState = 2;
                        }else {
                            actionState = 0;
                        }
                        menu.close();
                        editText.setSelection(editText.getText().length());
                    } else if (id == R.id.it_paste) {

                        // 处理粘贴
                        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        CharSequence clipText = manager.getText();
                        String text = "";
                        if (!TextUtils.isEmpty(clipText)) {
                            text = clipText.toString();
                            // Only the part before the first comma is kept; "ab,cd" becomes "ab",
                            // text without a comma is unchanged, and ",x" becomes an empty string.
                            text = text.split(",", -1)[0];
                            // The trimmed value is written back to the clipboard, so later pastes
                            // see the same text.
                            manager.setText(text);
                            Log.d("TAG ", "onTextPaste() called, deviceSn=" + text);

                            int cursorPosition = editText.getSelectionStart(); // 获取当前光标位置
                            Editable editable = editText.getEditableText(); // 获取编辑器的Editable对象

                            // 解析文本中的表情符号
                            CharSequence spannable = EmojiParser.parseEmoji(getContext(), text, null);

                            // 在当前光标位置插入文本
                            if (cursorPosition >= 0 && cursorPosition < editable.length()) {
                                // For example, text "abc" with the cursor at 1 and a pasted "x"
                                // gives "axbc"; a cursor at 3, equal to the length, or at -1 falls
                                // through to append.
                                editable.insert(cursorPosition, spannable); // 如果光标在有效范围内，在当前位置插入文本
                            } else {
                                editable.append(spannable); // 如果光标在末尾，在末尾添加文本
                            }
                        }
                        actionState = 0;
                        menu.close();
                    }
                    return false;
                }

                @Override
                public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                    // Defers to the default content rectangle, so the toolbar is placed as the
                    // platform would place it.
                    super.onGetContentRect(mode, view, outRect);
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
            };

            // Registering the same callback for insertion mode means a tap on the bare cursor
            // shows these menus too, not only a range selection.
            setCustomSelectionActionModeCallback(selectionCallback);
            setCustomInsertionActionModeCallback(selectionCallback);
        } else {
            // API 23以下使用旧方法
            setCustomSelectionActionModeCallback(new SelectionActionCallback());
        }
    }

    /**
     * The callback for API levels below 23. It follows the same state rules as the anonymous
     * Callback2 and adds no onGetContentRect.
     */
    private class SelectionActionCallback implements ActionMode.Callback {
        private Menu menu;
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            menu.clear();
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence clipText = manager.getText();
            // The same actionState-to-menu mapping as in the Callback2 branch: 1 gives menu1, 0
            // gives menu or menu0 depending on the clipboard, and 2 gives menu2.
            if (actionState == 1){
                inflater.inflate(R.menu.menu1, menu);
            }else if (actionState == 0){
                if (!TextUtils.isEmpty(clipText)) {
                    inflater.inflate(R.menu.menu,menu);
                }else {
                    inflater.inflate(R.menu.menu0,menu);
                }
            }else if (actionState == 2){
                inflater.inflate(R.menu.menu2, menu);
            }
            this.menu = menu;
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.it_all) {
                // 处理全选
                editText.selectAll();
                actionState = 1;
                menu.close();
            } else if (id == R.id.it_select) {
                // 处理选择
                if (editText.getText().length() != 0){
                    actionState = 1;
                    editText.setSelection(Math.max(0, editText.getSelectionStart() - 1),editText.getSelectionStart());
                }
                menu.close();
                editText.setSelection(editText.getText().length());

            } else if (id == R.id.it_copy) {
                // 处理复制
                extractSelectedText(SelectMode.COPY);
                actionState = 0;
                menu.close();
                editText.setSelection(editText.getText().length());
            } else if (id == R.id.it_cut) {
                // 处理剪切
                String newString = extractSelectedText(SelectMode.CUT);
                editText.setText(newString);
                if (TextUtils.isEmpty(editText.getText())){
                    actionState = 2;
                }else {
                    actionState = 0;
                }
                menu.close();
                editText.setSelection(editText.getText().length());
            } else if (id == R.id.it_paste) {

                // 处理粘贴
                ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence clipText = manager.getText();
                // A null clipboard result becomes "", so the emptiness check below covers both
                // null and empty text.
                String text = clipText == null ? "" : clipText.toString();

                if (!TextUtils.isEmpty(text)) {
                    // Keeps the text before the first comma, as in the Callback2 branch; "ab,cd"
                    // pastes as "ab".
                    text = text.split(",", -1)[0];
                    manager.setText(text);

                    Log.d("TAG ", "onTextPaste() called, deviceSn=" + text);

                    int cursorPosition = editText.getSelectionStart(); // 获取当前光标位置
                    Editable editable = editText.getEditableText(); // 获取编辑器的Editable对象

                    // 解析文本中的表情符号
                    CharSequence spannable = EmojiParser.parseEmoji(getContext(), text, null);

                    // 在当前光标位置插入文本
                    if (cursorPosition >= 0 && cursorPosition < editable.length()) {
                        editable.insert(cursorPosition, spannable); // 如果光标在有效范围内，在当前位置插入文本
                    } else {
                        editable.append(spannable); // 如果光标在末尾，在末尾添加文本
                    }

                }
                actionState = 0;
                menu.close();
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }

    /**
     * Copies the range from selectionStart to selectionEnd to the primary clip as plain text with
     * a null label. COPY returns the full text unchanged, while CUT returns the text with that
     * range removed and leaves it to the caller to apply.
     */
    private String extractSelectedText(SelectMode mode) {
        // 获取系统剪切板服务
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 获取selectionStart
        int selectionStart = editText.getSelectionStart();
        // 获取selectionEnd
        int selectionEnd = editText.getSelectionEnd();
        Log.i("TAG", "selectionStart=" + selectionStart + ",selectionEnd=" + selectionEnd);

        String selectedText = editText.getText().toString();
        // For example, "hello" with a selection from 1 to 3 puts "el" on the clipboard.
        String substring = selectedText.substring(selectionStart, selectionEnd);
        Log.i("TAG", "substring=" + substring);
        ClipData clip = ClipData.newPlainText(null, substring);
        cmb.setPrimaryClip(clip);
        if (mode == SelectMode.COPY) {
            return selectedText;
        }
        // Continuing that example, CUT returns "h" + "lo" = "hlo".
        return selectedText.substring(0, selectionStart) + selectedText.substring(selectionEnd);
    }

    /**
     * Picks whether extractSelectedText returns the text unchanged or with the selection removed.
     */
    public enum SelectMode {
        COPY, CUT;
    }

}
