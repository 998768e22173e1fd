package com.zentaria.dallas_core.util;

/**
 * Same as {@link com.zentaria.dallas_core.util.img.ImageUtil}, under the name two callers import.
 */
public class ImageUtil extends com.zentaria.dallas_core.util.img.ImageUtil {
}
