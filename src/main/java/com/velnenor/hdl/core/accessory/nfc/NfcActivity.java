/*
 * Receives an NDEF-discovered intent and checks step by step that it carries an NDEF message whose
 * first record has a non-empty payload. That payload goes to the NfcController found through
 * Feature.get, which decodes it and notifies its listeners. Each failed check is logged, and the
 * activity finishes at the end of onCreate on every path, so it never stays open.
 */
package com.velnenor.hdl.core.accessory.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * NFC activity, handling tag data.
 *
 */
public class NfcActivity extends Activity {
    private static final Class<NfcActivity> LOG_TAG = NfcActivity.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            HostAppLog.e(LOG_TAG, "Missing intent when starting activity. Exiting...");
        } else {
            String action = intent.getAction();
            if (action == null) {
                HostAppLog.e(LOG_TAG, "Missing action when starting activity. Exiting...");
            } else if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
                HostAppLog.e(LOG_TAG, "Non-relevant action: %s. Exiting...", action);
            } else {
                // Only the first message and, further down, its first record are used; any other
                // messages or records on the tag are ignored.
                Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                if (rawMessages == null || rawMessages.length < 1) {
                    HostAppLog.e(LOG_TAG, "No NDEF messages found in tag. Exiting...");
                } else if (!(rawMessages[0] instanceof NdefMessage)) {
                    HostAppLog.e(LOG_TAG, "No NDEF message found in tag. Exiting...");
                } else {
                    NdefMessage message = (NdefMessage)rawMessages[0];
                    NdefRecord[] records = message.getRecords();
                    if (records.length < 1) {
                        HostAppLog.e(LOG_TAG, "Invalid NDEF record. Exiting...");
                    } else {
                        NdefRecord record = records[0];
                        byte[] payload = record.getPayload();
                        // An empty payload must stop here because NfcController reads payload[0]
                        // as the status byte.
                        if (payload.length < 1) {
                            HostAppLog.e(LOG_TAG, "Invalid NDEF payload. Exiting...");
                        } else {
                            // The controller is looked up by FEATURE_NAME on the application
                            // rather than created here, so listeners registered on it elsewhere
                            // receive the resulting URI.
                            NfcController nfcController = Feature.get(NfcController.FEATURE_NAME, getApplication());
                            nfcController.onNfcData(payload);
                        }
                    }
                }
            }
        }
        finish();
    }
}
