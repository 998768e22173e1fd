package com.zentaria.dallas_core.zxing.tools;

import android.graphics.Bitmap;

import app.qrcode.util.QrImageUtil;

/**
 * QR code image maker (the dallas_core name of app.qrcode.util.QrImageUtil).
 */
public class QRCodeUtils extends QrImageUtil {

    /** Writes content as a width x height QR code (logo in the middle if given) to filePath. */
    public static boolean createQRImage(String content, int width, int height, Bitmap logo, String filePath) {
        return saveQrCode(content, width, height, logo, filePath);
    }
}
