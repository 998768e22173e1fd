package com.zentaria.dallas_mo.translate;

/**
 * Client of a text translation service, built with that service's app id and security key.
 * The chat menu passes placeholder credentials and no service address stands anywhere in the
 * program, so {@link #getTransResult} has no service to ask and returns null, which the caller
 * shows as a failed translation.
 */
public class TransApi {

    private String appid;
    private String securityKey;

    public TransApi(String appid, String securityKey) {
        this.appid = appid;
        this.securityKey = securityKey;
    }

    /**
     * Translates query from one language code to another ("auto" detects the source); returns the
     * service's JSON reply ({from, to, trans_result: [{src, dst}]}), or null when it fails.
     */
    public String getTransResult(String query, String from, String to) {
        return null;
    }
}
