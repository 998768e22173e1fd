package com.zentaria.dallas_core.util.prefs;

/**
 * Same as {@link com.zentaria.dallas_core.util.user.CurrentUser}, under the name one caller imports.
 */
public class CurrentUser extends com.zentaria.dallas_core.util.user.CurrentUser {
}
