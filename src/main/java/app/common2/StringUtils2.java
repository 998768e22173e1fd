package app.common2;

/**
 * Text helpers under the name one popup uses; see {@link app.util.StringUtils2}.
 */
public class StringUtils2 extends app.util.StringUtils2 {

    /** True for null or "" (whitespace is not empty). */
    public static boolean isEmpty(String value) {
        return isBlankString(value);
    }
}
