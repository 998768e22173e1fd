package com.zentaria.dallas_core.util.cipher;

import app.crypto.AesCipher;

/**
 * The gateway cipher under the names the dallas_core callers use; the work is done by
 * {@link AesCipher} (AES/CBC/PKCS5Padding, zero IV, Base64, default key from JniManager).
 */
public class AES256Cipher extends AesCipher {

    public static String AES_Encode(String str, String key) {
        return encrypt(str, key);
    }

    public static String AES_Decode(String str, String key) {
        return decrypt(str, key);
    }

    public static String AES_Encode_Default_Key(String str) {
        return encryptWithDefaultKey(str);
    }

    /**
     * Decodes a gateway reply {"r": cipher text} with the default key.
     */
    public static String AES_Decode_Post_Default_Key(String response) {
        return decryptResponse(response);
    }

    public static String AES_Decode_Post_Default_Key_pic(String response) {
        return decryptLogged(response);
    }

    public static String getStrByAESForIportal(String str) {
        return encryptSafe(str);
    }
}
