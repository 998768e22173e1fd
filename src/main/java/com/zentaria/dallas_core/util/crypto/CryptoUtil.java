package com.zentaria.dallas_core.util.crypto;

import app.crypto.AesCipher;

/**
 * Gateway cipher under the names used by the NetworkClient callers; see {@link AesCipher}.
 */
public class CryptoUtil extends AesCipher {

    // decrypt(String) of a gateway reply is AesCipher's.

    public static String decode(String response) {
        return decryptResponse(response);
    }

    public static String decodeResponse(String response) {
        return decryptResponse(response);
    }

    public static String encrypt(String str) {
        return encryptSafe(str);
    }
}
