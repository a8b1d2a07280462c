/*
 * Stand-in for zbar's Image (see ImageScanner): a frame's size and bytes, luminance plane first
 * as the camera delivers it; the format (Y800) is the only one the camera sends.
 */
package com.yanzhenjie.zbar;

public class Image {
    final int width;
    final int height;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
