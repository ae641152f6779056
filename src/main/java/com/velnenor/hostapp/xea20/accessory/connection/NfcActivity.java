/*
 * Receives an NDEF-discovered intent, checks step by step that it holds an NDEF message whose
 * first record has a non-empty payload, and hands those payload bytes to the NFC controller
 * feature. Each failed check logs an error and ends the activity at once. Any other action is
 * logged and otherwise ignored. Every path ends in finish, so the activity shows no lasting
 * screen.
 */
package com.velnenor.hostapp.xea20.accessory.connection;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;

import com.velnenor.hdl.core.accessory.nfc.NfcController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Implements transparent activity to receive NFC data. Will forward data
 * to the NFC controller.
 */
public class NfcActivity extends Activity {

    /**
     * Constant used to identify NFC payload from NFC data received.
     */
    public static final String EXTRA_NFC_PAYLOAD = "com.velnenor.hdl.core.action.NFC_PAYLOAD";

    /**
     * Custom intent action used when receiving intents with custom NFC data.
     */
    public static final String NFC_PAIR_REQUEST = "com.velnenor.hdl.core.action.NFC_PAIR_REQUEST";

    /**
     * LOG TAG used for logging.
     */
    private static final Class<NfcActivity> LOG_TAG = NfcActivity.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Without an intent there is nothing to read, so the activity ends right away.
        if (intent == null) {
            HostAppLog.e(LOG_TAG, "Missing intent when starting activity. Exiting...");
            finish();
            return;
        }

        // Check the action that started the activity
        String action = intent.getAction();
        if (action == null) {
            HostAppLog.e(LOG_TAG, "Missing action when starting activity. Exiting...");
            finish();
            return;
        }

        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

            // A missing extra gives null and a tag without messages gives an empty array; both end
            // the activity here.
            Parcelable[] parcelables =
                    intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (parcelables == null || parcelables.length < 1) {
                HostAppLog.e(LOG_TAG, "No NDEF messages found in tag. Exiting...");
                finish();
                return;
            }

            // Checking the type first keeps the cast below from throwing on an element that is not
            // an NdefMessage.
            if (!(parcelables[0] instanceof NdefMessage)) {
                HostAppLog.e(LOG_TAG, "No NDEF message found in tag. Exiting...");
                finish();
                return;
            }

            NdefMessage message = (NdefMessage) parcelables[0];
            NdefRecord[] records = message.getRecords();
            if (records.length < 1) {
                HostAppLog.e(LOG_TAG, "Invalid NDEF record. Exiting...");
                finish();
                return;
            }

            // Only the first record of the first message is used; for a tag with two records,
            // record 0's payload is sent and record 1 is ignored.
            NdefRecord record = records[0];
            byte[] nfcPayloadData = record.getPayload();
            if (nfcPayloadData.length < 1) {
                HostAppLog.e(LOG_TAG, "Invalid NDEF payload. Exiting...");
                finish();
                return;
            }

            // The payload bytes are passed unparsed to the controller obtained through the feature
            // lookup.
            NfcController nfcController = (NfcController) Feature
                    .get("hostapp_nfc", getApplicationContext());
            nfcController.onNfcData(nfcPayloadData);

        } else {
            // This branch does nothing but log; control falls through to the finish below.
            HostAppLog.e(LOG_TAG, "Non-relevant action: %s. Exiting...", action);
        }

        // Reached both after a successful hand-off and after an unrelated action, so the activity
        // closes in every case.
        finish();
    }
}
