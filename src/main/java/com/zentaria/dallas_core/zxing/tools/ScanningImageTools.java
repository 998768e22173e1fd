package com.zentaria.dallas_core.zxing.tools;

import app.qrcode.util.QrDecoder;

/**
 * Scan result helpers (the dallas_core name of app.qrcode.util.QrDecoder).
 */
public class ScanningImageTools extends QrDecoder {

    /** Re-decodes a scanned text whose Chinese characters were read in the wrong charset. */
    public static String recode(String text) {
        return fixChineseEncoding(text);
    }
}
