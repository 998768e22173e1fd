/*
 * Null-tolerant stream closing: each helper closes the given stream if it is not null and swallows
 * the IOException that close may throw.
 */
package app.speech;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Quiet closing of streams (null allowed, close errors ignored).
 */
public class IoUtils {

    public static void closeOutput(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void closeInput(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
