package app.mobile.core.widget.gallery.util;

/**
 * Same as {@link com.zentaria.dallas_core.util.display.DisplayUtil}, under the name one caller imports.
 */
public class DisplayUtils extends com.zentaria.dallas_core.util.display.DisplayUtil {
}
