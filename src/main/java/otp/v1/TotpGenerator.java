package otp.v1;

import java.nio.ByteBuffer;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TotpGenerator {

    /**
     * The array length caps digits at 0 to 7. Asking for 8 digits fails with an index error, which
     * generateTotp wraps in a RuntimeException.
     */
    public static final int[] POWERS_OF_TEN =
            { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000 };

    // Decode a Base32 string (A–Z, 2–7) into raw bytes.
    public static byte[] base32Decode(String input) {
        // Anything outside A–Z and 2–7 is dropped before decoding, including '=' padding, spaces
        // and hyphens. Lower-case input is accepted.
        input = input.toUpperCase().replaceAll("[^A-Z2-7]", "");

        // The output size rounds up to whole bytes. For example, 16 characters carry 80 bits,
        // giving (80 + 7) / 8 = 10 bytes.
        byte[] output = new byte[(input.length() * 5 + 7) / 8];

        int buffer = 0;
        int bitsLeft = 0;
        int offset = 0;

        for (char c : input.toCharArray()) {
            int val;
            if (c <= '9') {
                val = 26 + (c - '2');   // '2'–'9' -> 26–31
            } else {
                val = c - 'A';          // 'A'–'Z' -> 0–25
            }

            // Older bits shift out of the top of the int. Only the low bitsLeft bits (fewer than
            // 13) are still pending, and the byte cast keeps just the 8 being emitted.
            buffer = (buffer << 5) | (val & 0x1F);
            bitsLeft += 5;

            if (bitsLeft >= 8) {
                output[offset++] = (byte) (buffer >> (bitsLeft - 8));
                bitsLeft -= 8;
            }
        }
        return output;
    }

    // Generate a TOTP code (HMAC-SHA1) for the given time step and number of digits.
    public static String generateTotp(
            String base32Secret, long timestampMillis, int timeStepSeconds, int digits) {

        // Any failure surfaces as a RuntimeException, including a zero timeStepSeconds. For
        // example, 59000 ms with a 30 s step gives counter 1, written as 8 big-endian bytes.
        try {
            byte[] key = base32Decode(base32Secret);

            // Time counter = floor(unixTime / timeStep)
            long counter = (timestampMillis / 1000) / timeStepSeconds;

            // HMAC-SHA1(K, counter)
            byte[] hash = hmacSha1(key, ByteBuffer.allocate(8).putLong(counter).array());

            // Dynamic truncation (per RFC 4226 / 6238)
            int offset = hash[hash.length - 1] & 0x0F;

            // An HMAC-SHA1 result is 20 bytes and offset is at most 15, so offset + 3 stays in
            // range. Masking the top bit keeps binCode non-negative.
            int binCode = ((hash[offset] & 0x7F) << 24)
                        | ((hash[offset + 1] & 0xFF) << 16)
                        | ((hash[offset + 2] & 0xFF) << 8)
                        | (hash[offset + 3] & 0xFF);

            // Reduce to desired number of digits
            int value = binCode % POWERS_OF_TEN[digits];

            // Zero-pad to fixed width
            return String.format(Locale.US, "%0" + digits + "d", value);
        } catch (Exception e) {
            throw new RuntimeException("TOTP generation failed", e);
        }
    }

    // Compute HMAC-SHA1 for TOTP.
    public static byte[] hmacSha1(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(data);
    }
}
