/*
 * Turns raw NFC text-record payloads into URIs and broadcasts them: onNfcData decodes the bytes,
 * parses the text with Uri.parse and hands the result to every registered NfcTouchListener. A
 * copy-on-write set holds the listeners, so registration may change during a notification.
 */
package com.velnenor.hdl.core.accessory.nfc;

import android.net.Uri;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * NFC.
 *
 */
public class NfcController {
    private static final Class<NfcController> LOG_TAG = NfcController.class;
    public static final String FEATURE_NAME = "hostapp_nfc";

    private final CopyOnWriteArraySet<NfcTouchListener> mNfcTouchListeners = new CopyOnWriteArraySet<>();

    public void onNfcData(byte[] data) {
        String decoded = decodeNfcPayload(data);
        HostAppLog.d(LOG_TAG, "Got nfc data: %s", decoded);
        if (decoded == null) {
            return;
        }
        notifyNfcTouchListeners(Uri.parse(decoded));
    }

    private String decodeNfcPayload(byte[] data) {
        try {
            // Get the Text Encoding
            String textEncoding = (data[0] & 0200) == 0 ? "UTF-8" : "UTF-16";

            // Get the Language Code
            int languageCodeLength = data[0] & 0077;
            // Bit 7 of the status byte (octal 0200) selects the encoding, and its low six bits
            // (octal 0077) give the language code length. With status 0x02 and 10 bytes of data,
            // the text starts at index 3 and is 7 bytes long.
            int substringStart = languageCodeLength + 1;
            int substringLength = data.length - languageCodeLength - 1;
            String text =  new String(data, substringStart, substringLength, textEncoding);
            return text;

        } catch (Exception e) {
            // An empty array or a language length past the end throws above and ends here as null,
            // which onNfcData treats as nothing to report.
            HostAppLog.e(LOG_TAG, "Record Parsing Failure!");
            return null;
        }
    }

    private void notifyNfcTouchListeners (Uri uri) {
        for (NfcTouchListener listener : mNfcTouchListeners) {
            listener.onNfcTouch(uri);
        }
    }

    public void registerNfcTouchListener(NfcTouchListener listener) {
        mNfcTouchListeners.add(listener);
    }

    public void unregisterNfcTouchListener(NfcTouchListener listener) {
        mNfcTouchListeners.remove(listener);
    }
}
