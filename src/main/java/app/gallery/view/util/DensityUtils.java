package app.gallery.view.util;

/**
 * Same as {@link app.common2.DensityUtils}, under the name one caller imports.
 */
public class DensityUtils extends app.common2.DensityUtils {
}
