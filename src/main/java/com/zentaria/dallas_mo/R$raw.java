/*
 * Gives each raw resource an int identifier as a compile-time constant that the compiler copies
 * into callers, so a changed value only reaches them after they are recompiled.
 */
package com.zentaria.dallas_mo;

public final class R$raw {
    /**
     * beep starts at 2131689472 and each of the 16 entries adds one, ending with zxl_beep at
     * 2131689487, so every value in that range matches exactly one field.
     */
    public static final int beep = 2131689472;
    public static final int default_assistant_create = 2131689473;
    public static final int demopage_effect_pop = 2131689474;
    public static final int goldcoin_five = 2131689475;
    public static final int linphone_assistant_create = 2131689476;
    public static final int linphonerc_default = 2131689477;
    public static final int linphonerc_factory = 2131689478;
    public static final int lpconfig = 2131689479;
    public static final int micro_class_error = 2131689480;
    public static final int micro_class_ok = 2131689481;
    public static final int msg_tips_01 = 2131689482;
    public static final int msg_tips_02 = 2131689483;
    public static final int signed_failed = 2131689484;
    public static final int signed_success = 2131689485;
    public static final int wxmusic = 2131689486;
    public static final int zxl_beep = 2131689487;

    private R$raw() {
    }
}
