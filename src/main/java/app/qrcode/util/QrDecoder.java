package app.qrcode.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.charset.Charset;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code from a picture (album image, saved chat image).
 */
public class QrDecoder {

    public interface DecodeCallback {
        /** Called on the main thread; result is null when the picture holds no readable code. */
        void onDecoded(Result result);
    }

    /** Decodes on a worker thread and reports on the main thread. */
    public static void decodeAsync(final Bitmap bitmap, final DecodeCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(bitmap);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDecoded(result);
                    }
                });
            }
        }, "qr-decode").start();
    }

    public static Result decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(image, hints);
        } catch (NotFoundException | com.google.zxing.ChecksumException | com.google.zxing.FormatException e) {
            // a picture that is the code alone (a saved card): its finder patterns can be mistaken among look-alike data modules
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            try {
                return new QRCodeReader().decode(image, hints);
            } catch (Exception pure) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Text that was read as ISO-8859-1 although its bytes are UTF-8 or GBK is decoded again with
     * the charset its bytes fit; any other text is returned as it is.
     */
    public static String fixChineseEncoding(String text) {
        if (text == null) {
            return null;
        }
        boolean latin1Only = true;
        boolean high = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 0xFF) {
                latin1Only = false;
                break;
            }
            if (c >= 0x80) {
                high = true;
            }
        }
        if (!latin1Only || !high) {
            return text;
        }
        byte[] bytes = text.getBytes(Charset.forName("ISO-8859-1"));
        for (String name : new String[]{"UTF-8", "GBK"}) {
            try {
                return Charset.forName(name).newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(bytes)).toString();
            } catch (CharacterCodingException e) {
                // try the next charset
            }
        }
        return text;
    }
}
