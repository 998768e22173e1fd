// Stand-in for the SeetaFace6 SDK (com.seeta.sdk, native, not served by any registry): the face recognizer.
// On this host a face is a QR code in the picture that carries the person's identity: extract() reads it
// (ZXing) from a grey (1 channel) or BGR (3 channels) image, null when no face is in view; similarity() is
// 1 for the same identity and 0 otherwise.
package com.seeta.sdk;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class FaceRecognizer {

    public String extract(SeetaImageData image) {
        byte[] grey = new byte[image.width * image.height];
        for (int i = 0; i < grey.length; i++) {
            if (image.channels == 1) {
                grey[i] = image.data[i];
            } else {
                int b = image.data[i * 3] & 0xFF, g = image.data[i * 3 + 1] & 0xFF, r = image.data[i * 3 + 2] & 0xFF;
                grey[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(grey, image.width, image.height, 0, 0, image.width, image.height, false))), hints).getText();
            return text.trim().isEmpty() ? null : text.trim();
        } catch (Exception e) {
            return null;
        }
    }

    public float similarity(String face, String other) {
        return face != null && face.equalsIgnoreCase(other) ? 1f : 0f;
    }
}
