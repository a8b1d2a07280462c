/*
 * Stand-in for zbar's Image (see ImageScanner): a frame's size, format and bytes, luminance
 * plane first as the camera delivers it.
 */
package com.yanzhenjie.zbar;

public class Image {
    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
