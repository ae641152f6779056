package com.velnenor.hdl.core.accessory.nfc;

import android.net.Uri;

/**
 * Listener for URIs read from touched NFC tags.
 *
 */
public interface NfcTouchListener {

    /**
     * Receives the URI parsed from a tag's first text record.
     */
    public void onNfcTouch(Uri uri);

}
