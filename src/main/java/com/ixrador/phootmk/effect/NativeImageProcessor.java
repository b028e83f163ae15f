package com.ixrador.phootmk.effect;

/**
 * Pixel operations of the native library. Each works in place on ARGB pixels (w * h of them),
 * clamps the colour channels to 0..255 and keeps alpha. Percent parameters keep the results exact.
 */
public class NativeImageProcessor {

    static {
        // CFTPEditorActivity loads it too; a second load from the same class loader is a no-op.
        System.loadLibrary("NativeImageProcessor");
    }

    // c + value
    public static native void doBrightness(int[] pixels, int value, int w, int h);

    // 128 + (c - 128) * percent / 100
    public static native void doContrast(int[] pixels, int percent, int w, int h);

    // grey + (c - grey) * percent / 100, grey = (299 r + 587 g + 114 b) / 1000; 0 gives greyscale
    public static native void doSaturation(int[] pixels, int percent, int w, int h);

    // c * channel percent / 100
    public static native void doColourMultiply(int[] pixels, int red, int green, int blue, int w, int h);
}
