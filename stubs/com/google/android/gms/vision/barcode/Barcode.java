package com.google.android.gms.vision.barcode;

/**
 * Stand-in for Google Play services Vision's {@code Barcode}: one decoded barcode with its raw
 * text.
 */
public class Barcode {

    /** Format flag of QR codes. */
    public static final int QR_CODE = 256;

    /** The barcode's content as text. */
    public String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
