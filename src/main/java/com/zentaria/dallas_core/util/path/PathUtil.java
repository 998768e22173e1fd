package com.zentaria.dallas_core.util.path;

/**
 * Same as {@link com.zentaria.dallas_core.util.file.PathUtil}, under the name one caller imports.
 */
public class PathUtil extends com.zentaria.dallas_core.util.file.PathUtil {
}
