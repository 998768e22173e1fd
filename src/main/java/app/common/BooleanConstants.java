package app.common;

/**
 * Pre-boxed boolean constants.
 */
public final class BooleanConstants {

    /**
     * These are the same instances as Boolean.TRUE and Boolean.FALSE, so == compares them
     * correctly.
     */
    public static final Boolean TRUE_BOXED = Boolean.TRUE;
    public static final Boolean FALSE_BOXED = Boolean.FALSE;
}
