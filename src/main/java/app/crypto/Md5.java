/*
 * Computes MD5 digests of a string's UTF-8 bytes, as 16 raw bytes or as 32 lowercase hex
 * characters; failures propagate to the caller.
 */
package app.crypto;

import java.security.MessageDigest;

public class Md5 {

    public static byte[] md5Bytes(String str) throws Exception {
        MessageDigest digest;
        try {
            digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(str.getBytes("UTF-8"));
            byte[] hash = digest.digest();

            return hash;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 计算字符串 UTF-8 编码的 MD5，返回小写十六进制字符串
     */
    public static String md5Hex(String str) throws Exception {
        byte[] digest = md5Bytes(str);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // High nibble then low nibble, so each byte yields exactly two digits with leading
            // zeros kept: 0x0a becomes 0a.
            buffer.append(Character.forDigit((digest[i] & 0xf0) >> 4, 16));
            buffer.append(Character.forDigit(digest[i] & 0xf, 16));
        }
        return buffer.toString();
    }
}
