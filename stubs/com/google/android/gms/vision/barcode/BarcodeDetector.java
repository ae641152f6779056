package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for Google Play services Vision's {@code BarcodeDetector}: decodes QR codes in camera
 * frames with ZXing.
 */
public class BarcodeDetector extends Detector<Barcode> {

    private final QRCodeReader mReader = new QRCodeReader();

    private BarcodeDetector() {
    }

    @Override
    protected SparseArray<Barcode> detect(byte[] nv21, int width, int height) {
        SparseArray<Barcode> items = new SparseArray<>();
        LuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width,
                height, false);
        try {
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            items.put(0, new Barcode(result.getText()));
        } catch (ReaderException e) {
            // No QR code in this frame.
        } finally {
            mReader.reset();
        }
        return items;
    }

    /**
     * Builds a detector; only QR codes are decoded.
     */
    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
