/*
 * AES in CBC mode with PKCS5 padding over Base64 text: encrypt returns Base64 cipher text, the
 * decrypt variants reverse it, and each path answers a caught failure by returning its input
 * unchanged. The key is either passed in or the default read once from the JNI manager at class
 * load, and every call uses the shared iv array. Gateway replies are JSON whose "r" field holds
 * the cipher text; the response helpers unwrap that field first and decrypt the whole string when
 * parsing fails.
 */
package app.crypto;

import android.util.Log;

import com.zentaria.iportal.jni.JniManager;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class AesCipher {

    /**
     * Must stay above aesKey: static fields initialize in text order and aesKey reads this field,
     * so swapping them would call getAesKey on null.
     */
    public static JniManager jniManager=JniManager.getInstance();
    public static final String aesKey = jniManager.getAesKey();
    /**
     * Every method here passes this array as the CBC IV, so cipher text only decrypts correctly
     * with the same array contents used to encrypt it.
     */
    public static byte[] iv = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,0, 0,0};

    public static String decrypt(String cipherText, String aesKey) {
        // Preset to the input so any caught failure, malformed Base64 included, returns the cipher
        // text unchanged.
        String output = cipherText;
        try {
            final byte[] decodedCipherText = android.util.Base64.decode(cipherText, android.util.Base64.NO_WRAP);

            // AES 解密组件
            AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
            // The key string's UTF-8 bytes are the raw AES key, so they must total 16, 24 or 32
            // bytes; any other length makes init throw InvalidKeyException, caught below.
            SecretKeySpec newKey = new SecretKeySpec(aesKey.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);

            output = new String(cipher.doFinal(decodedCipherText), "UTF-8");
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return output;
    }

    public static String decryptWithDefaultKey(String cipherText) {
        return decrypt(cipherText, aesKey);
    }

    public static String decryptResponse(String response) {
        try {
            // A JSONException from invalid JSON or a missing "r" leaves response as received, so
            // {"r":"abc"} decrypts abc while a bare abc also decrypts abc.
            response = new JSONObject(response).getString("r");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return decrypt(response, aesKey);
    }

    public static String decryptLogged(String response) {

        Log.d("43545","1111:"+response);
        try {
            response = new JSONObject(response).getString("r");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses decryptOrFallback rather than decrypt, so it differs from decryptResponse in Base64
        // flags and in which exceptions are absorbed.
        return decryptOrFallback(response, aesKey);
    }

    public static String decryptJsonWithKey(String response, String aesKey) {
        try {
            response = new JSONObject(response).getString("r");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return decrypt(response, aesKey);
    }

    public static String decryptOrFallback(String cipherText, String aesKey) {
        String output = cipherText;
        try {
            // Unlike decrypt, there is no IllegalArgumentException catch here, so malformed Base64
            // propagates to the caller instead of returning the input.
            final byte[] decodedCipherText = android.util.Base64.decode(cipherText, android.util.Base64.DEFAULT);

            // AES 解密组件
            AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec newKey = new SecretKeySpec(aesKey.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);

            output = new String(cipher.doFinal(decodedCipherText), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return output;
    }

    public static String encrypt(String cleartext, String aesKey) {
        String output = cleartext;
        try {
            final byte[] plaintext = cleartext.getBytes("UTF-8");

            // AES 加密组件
            AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec newKey = new SecretKeySpec(aesKey.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);

            // PKCS5 pads up to the next 16-byte block, so 5 plaintext bytes become 16 cipher bytes
            // and 24 Base64 chars, while 16 bytes become 32 and 44 chars.
            return android.util.Base64.encodeToString(cipher.doFinal(plaintext), android.util.Base64.NO_WRAP);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * 加密, 如果遇到问题, 返回原始字符串
     */
    public static String encryptSafe(String source) {
        return encryptChecked(source, 0);
    }

    public static String encryptWithDefaultKey(String cleartext) {
        return encrypt(cleartext, aesKey);
    }

    public static String encryptWithOffset(String cleartext, int offset) throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return encrypt(cleartext, aesKey);
    }

    public static String encryptChecked(String source, int offset) {
        if (source == null) {
            // Null becomes empty text, which still encrypts to one full padding block of 24 Base64
            // chars rather than returning null.
            source = "";
        }
        String result = source;
        try {
            result = encryptWithOffset(source, offset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decodes a gateway reply {"r": cipher text} with the default key (same as decryptResponse).
     */
    public static String decrypt(String response) {
        return decryptResponse(response);
    }
}
