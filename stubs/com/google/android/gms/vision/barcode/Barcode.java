package com.google.android.gms.vision.barcode;

/**
 * Stands in for Google Play services' {@code Barcode}: a code found in a frame and its text.
 */
public class Barcode {

    /** The QR code format. */
    public static final int QR_CODE = 256;

    /** The text the code carries. */
    public final String rawValue;

    /**
     * Creates a found code.
     *
     * @param rawValue its text
     */
    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
