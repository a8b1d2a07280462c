/* Stand-in for zbar's Symbol (see ImageScanner): one decoded barcode's text. */
package com.yanzhenjie.zbar;

public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
