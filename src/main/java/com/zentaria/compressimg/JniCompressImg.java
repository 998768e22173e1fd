/*
 * Declares a static native image compression call whose library loads once per class.
 */
package com.zentaria.compressimg;

public class JniCompressImg {

    static {
        // A missing library fails class loading with UnsatisfiedLinkError.
        System.loadLibrary("jpeg-turbo");
    }

    public native static boolean nativeImageCompress(String bitmap, String path, int quality);
}
