/*
 * Renders text as a QR code bitmap. ZXing's QRCodeWriter encodes the content into a BitMatrix with
 * error correction level M, and each cell becomes an opaque black or white ARGB pixel.
 * getQueryKeyValue separately joins a prefix resource to a body resource that has passed through
 * the controller.
 */
package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;

import java.util.Hashtable;

public class BarcodeUtil {

    private static final Class<BarcodeUtil> LOG_TAG = BarcodeUtil.class;

    /**
     * Fills a row-major pixel array in which cell (x, y) lands at y * width + x. For a matrix 3
     * cells wide, (1, 2) goes to index 7.
     */
    private static Bitmap convertBitMatrixToBitmap(BitMatrix result) {

        int width = result.getWidth();
        int height = result.getHeight();

        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    /**
     * Asks for a square of size by size pixels. A WriterException is logged and gives null, so
     * callers must handle a missing bitmap.
     */
    public static Bitmap generateQRCodeImage(String content, int size) {

        Writer qrCodeWriter = new QRCodeWriter();

        BitMatrix bitMatrix = null;
        try {
            bitMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, size, size,
                    getEncodeHint());
        } catch (WriterException e) {
            HostAppLog.d(LOG_TAG, "Couldn't write QR code", e);
        }

        if (bitMatrix == null) {
            return null;
        } else {
            return convertBitMatrixToBitmap(bitMatrix);
        }
    }

    private static Hashtable<EncodeHintType, Object> getEncodeHint() {

        ErrorCorrectionLevel ecLevelSettingId = ErrorCorrectionLevel.M;

        Hashtable<EncodeHintType, Object> hintMap =
                new Hashtable<EncodeHintType, Object>();
        hintMap.put(EncodeHintType.ERROR_CORRECTION, ecLevelSettingId);

        return hintMap;
    }

    public static String getQueryKeyValue(Context context,
            AnytimeTalkVoiceController controller) {
        Resources res = context.getResources();
        String queryKeyValuePrefix = res.getString(R.string.anytime_talk_query_key_value_prefix);
        String queryKeyValueBase =
                controller.getString(res.getString(R.string.anytime_talk_query_key_value_body));
        // Only the body goes through controller.getString; the prefix is used exactly as the
        // resource gives it.
        return queryKeyValuePrefix + queryKeyValueBase;
    }

}
