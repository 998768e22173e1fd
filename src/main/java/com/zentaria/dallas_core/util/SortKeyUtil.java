package com.zentaria.dallas_core.util;

import app.common2.PinyinUtils;

/**
 * Sort key of a name: its pinyin in upper case.
 */
public class SortKeyUtil {

    public static String getSortKey(String name) {
        return PinyinUtils.toPinyin(name).toUpperCase();
    }
}
