/*
 * Treats null text and zero-length text alike as empty.
 */
package com.zentaria.dallas_core.database.msgdatabase.utils;

/**
 * Empty text check.
 */
public class TextCheck {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
