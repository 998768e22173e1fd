package app.platform.core.util.date;

/**
 * Same as {@link app.date.DateUtils}, under the name one caller imports.
 */
public class DateUtils extends app.date.DateUtils {
}
