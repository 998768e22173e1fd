/*
 * Reports whether a character sequence is null or has length zero.
 */
package com.zentaria.dallas_core.database.msgdatabase.util;

/**
 * Empty check.
 */
public class ValueUtil {

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }
}
