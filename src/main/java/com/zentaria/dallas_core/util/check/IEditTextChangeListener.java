package com.zentaria.dallas_core.util.check;

/**
 * Notified when an input field's content changes, reporting only whether it is now empty.
 */
public interface IEditTextChangeListener {
    /**
     * 输入框值发生改变
     *
     * @param isEmpty 是否为空
     */
    void textChange(boolean isEmpty);

}
