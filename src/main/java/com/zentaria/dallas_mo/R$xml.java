/*
 * Holds int identifiers for XML resources as compile-time constants, in a class that is never
 * instantiated.
 */
package com.zentaria.dallas_mo;

public final class R$xml {
    public static final int file_paths = 2131951616;
    public static final int file_paths_public = 2131951617;
    /**
     * Steps from 2131951617 to 2131951619, so 2131951618 matches no field here.
     */
    public static final int network_security_config = 2131951619;
    public static final int provider_paths = 2131951620;
    public static final int util_code_provider_paths = 2131951621;

    private R$xml() {
    }
}
