/*
 * Stand-in for the camera AAR's native zbar decoder, which is built for Android only and can't
 * load on this host. It decodes the frame's luminance plane with zxing (com.google.zxing:core)
 * and offers just the members that com.yanzhenjie.zbar.camera calls.
 */
package com.yanzhenjie.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageScanner {
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    /** zbar's scan density settings; zxing reads the whole frame and needs none. */
    public void setConfig(int symbol, int option, int value) {
    }

    /** Decodes the image and returns how many symbols were found (0 or 1). */
    public int scanImage(Image image) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width,
                image.height, 0, 0, image.width, image.height, false);
        Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            results = new SymbolSet(Collections.singletonList(new Symbol(result.getText())));
            return 1;
        } catch (NotFoundException e) {
            results = new SymbolSet(Collections.<Symbol>emptyList());
            return 0;
        }
    }

    public SymbolSet getResults() {
        return results;
    }
}
