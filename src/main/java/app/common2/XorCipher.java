package app.common2;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import app.crypto.AesCipher;

/**
 * XOR cipher for face photos sent as "CD_" + text: each UTF-8 byte XORed with the app's default key,
 * repeated, then Base64.
 */
public class XorCipher {

    public static String encrypt(String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] key = AesCipher.aesKey.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= key[i % key.length];
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
