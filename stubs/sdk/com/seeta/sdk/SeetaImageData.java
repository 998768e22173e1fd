// Stand-in for the SeetaFace6 SDK (com.seeta.sdk, native, not served by any registry): the types the app code names.
// An image as the SDK takes it: width x height pixels of channels bytes (BGR), row by row.
package com.seeta.sdk;

public class SeetaImageData {
    public byte[] data;
    public int width;
    public int height;
    public int channels;

    public SeetaImageData(int width, int height, int channels) {
        this.width = width;
        this.height = height;
        this.channels = channels;
        this.data = new byte[width * height * channels];
    }

    public SeetaImageData(int width, int height) {
        this(width, height, 3);
    }
}
