package app.common2;

import pinyin.PinyinUtil;

/**
 * Pinyin of a text, for sorting names; each Chinese character becomes its pinyin, other
 * characters stay as they are.
 */
public class PinyinUtils {

    public static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(PinyinUtil.toPinyin(text.charAt(i)));
        }
        return builder.toString();
    }
}
