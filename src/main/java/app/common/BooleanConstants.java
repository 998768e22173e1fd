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

    /**
     * The same two flags under the names the chat screens test them by (each test reads
     * "first || second", as with TRUE_BOXED || FALSE_BOXED).
     */
    public static final boolean TRUE = TRUE_BOXED;
    public static final boolean showLeaveButton = TRUE_BOXED;
    public static final boolean showPunchButton = FALSE_BOXED;
    public static final boolean FORWARD_COLLECT = TRUE_BOXED;
    public static final boolean FULL_VERSION = FALSE_BOXED;
    public static final boolean PRIMARY_FLAG = TRUE_BOXED;
    public static final boolean SECONDARY_FLAG = FALSE_BOXED;

    /**
     * false: the chat connection service runs as a foreground service with its notification.
     */
    public static boolean foregroundDisabled = false;
}
