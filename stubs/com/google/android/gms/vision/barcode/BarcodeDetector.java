package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.ByteBuffer;

/**
 * Stands in for Google Play services' {@code BarcodeDetector}: finds a QR code in a camera frame,
 * decoded with ZXing.
 */
public class BarcodeDetector extends Detector<Barcode> {

    /**
     * Builds a detector.
     */
    public static class Builder {

        /**
         * Starts a builder.
         *
         * @param context a context
         */
        public Builder(Context context) {
        }

        /**
         * Sets the formats to look for; QR codes are what this detector finds.
         *
         * @param formats the formats
         * @return this builder
         */
        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        /**
         * Builds the detector.
         *
         * @return the detector
         */
        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }

    private final QRCodeReader mReader = new QRCodeReader();

    private BarcodeDetector() {
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        ByteBuffer data = frame.getGrayscaleImageData();
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        byte[] bytes = new byte[data.remaining()];
        data.duplicate().get(bytes);
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(bytes, width, height, 0, 0, width, height, false);
        try {
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            found.put(0, new Barcode(result.getText()));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            mReader.reset();
        }
        return found;
    }
}
