package app.util.file;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size check of a file before it is sent.
 */
public class FileSizeUtils {

    /** "limit" when the file is larger than limit bytes, else its size as text ("12.34KB"). */
    public static String checkSizeLimit(String path, int limit) {
        long size = new File(path).length();
        if (size > limit) {
            return "limit";
        }
        DecimalFormat format = new DecimalFormat("#.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            return format.format((double) size / 1024) + "KB";
        } else {
            return format.format((double) size / 1048576) + "MB";
        }
    }
}
