/*
 * Turns bytes into lowercase hex text and back, two characters per byte with the high nibble
 * first.
 */
package app.util2;

/**
 * Hex text form of bytes, used by AppPrefs to store serialized objects as strings.
 */
public class TextCodec {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String encode(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0, j = 0; i < data.length; i++) {
            // Masking before the shift drops the sign extension, so byte 0xA5 (-91) writes 'a'
            // then '5'.
            out[j++] = DIGITS[(data[i] & 0xF0) >>> 4];
            out[j++] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }

    public static byte[] decode(char[] data) {
        // Each byte needs exactly two characters, so an odd length is rejected.
        if ((data.length & 1) != 0) {
            throw new IllegalArgumentException("Odd number of characters.");
        }
        byte[] out = new byte[data.length / 2];
        for (int i = 0, j = 0; j < data.length; i++) {
            int f = Character.digit(data[j++], 16) << 4;
            f = f | Character.digit(data[j++], 16);
            out[i] = (byte) (f & 0xFF);
        }
        return out;
    }
}
