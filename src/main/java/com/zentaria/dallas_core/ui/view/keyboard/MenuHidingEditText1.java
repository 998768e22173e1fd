/*
 * An EditText subclass whose text toolbar never appears, because its callback returns false from
 * onCreateActionMode, which cancels the action mode, and long clicks are turned off. The callback
 * still defines a menu with handlers for select all, copy, cut and paste that show a Toast, with
 * copy and cut going through extractSelectedText. Unlike MenuHidingEditText, it has no state
 * field, and paste replaces the whole content instead of inserting at the cursor.
 */
package com.zentaria.dallas_core.ui.view.keyboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.zentaria.dallas_core.R;

public class MenuHidingEditText1 extends AppCompatEditText {
    private final Context context;
    private MenuHidingEditText1 editText;

    public MenuHidingEditText1(Context context) {
        super(context);
        this.context = context;
        this.editText = this;
        setupActionCallback();
    }

    public MenuHidingEditText1(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.editText = this;
        setupActionCallback();
    }

    public MenuHidingEditText1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.editText = this;
        setupActionCallback();
    }

    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }

    private void setupActionCallback() {
        setCustomSelectionActionModeCallback(new SelectionActionCallback());
        // Turning off long clicks stops the long-press gesture from starting a selection.
        setLongClickable(false);
    }



    private class SelectionActionCallback implements ActionMode.Callback {
        private Menu menu;


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning false stops the action mode from starting, so no toolbar is shown.
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            menu.clear();
            inflater.inflate(R.menu.menu, menu);
            this.menu = menu;
            // Returning false here as well reports the menu as not updated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.it_all) {
                // 处理全选
                editText.selectAll();
                Toast.makeText(context, "完成全选", Toast.LENGTH_SHORT).show();
            } else if (id == R.id.it_copy) {
                // 处理复制
                String selectedText = extractSelectedText(SelectMode.COPY);
                // In COPY mode extractSelectedText returns the whole text unchanged, so this sets
                // the field back to the same content.
                editText.setText(selectedText);
                Toast.makeText(context, "选中的内容已复制到剪切板", Toast.LENGTH_SHORT).show();
                menu.close();
            } else if (id == R.id.it_cut) {
                // 处理剪切
                String selectedText = extractSelectedText(SelectMode.CUT);
                // In CUT mode the returned string has the selected range removed, and setText
                // makes that the new content.
                editText.setText(selectedText);
                Toast.makeText(context, "选中的内容已剪切到剪切板", Toast.LENGTH_SHORT).show();
                menu.close();
            } else if (id == R.id.it_paste) {
                // 处理粘贴
                ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (manager.hasPrimaryClip()) {
                    // The first item of the primary clip replaces the entire content, whatever the
                    // cursor or selection.
                    editText.setText(manager.getPrimaryClip().getItemAt(0).getText());
                }
                menu.close();
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }

    /**
     * Copies the selected range to the clipboard as plain text. For example, "hello" with a
     * selection from 1 to 3 puts "el" there; COPY returns "hello", while CUT returns "hlo".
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
        String substring = selectedText.substring(selectionStart, selectionEnd);
        Log.i("TAG", "substring=" + substring);
        ClipData clip = ClipData.newPlainText(null, substring);
        cmb.setPrimaryClip(clip);
        if (mode == SelectMode.COPY) {
            return selectedText;
        }
        return selectedText.substring(0, selectionStart) + selectedText.substring(selectionEnd);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Passes every touch event to the default EditText handling unchanged.
        return super.onTouchEvent(event);
    }

    /**
     * Picks whether extractSelectedText returns the text unchanged or with the selection removed.
     */
    public enum SelectMode {
        COPY, CUT;
    }

}
