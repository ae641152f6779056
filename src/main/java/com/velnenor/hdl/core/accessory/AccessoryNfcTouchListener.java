/*
 * Forwards NFC touches whose URI passes the tag matcher to the shared AccessoryController, which
 * is looked up by feature name.
 */
package com.velnenor.hdl.core.accessory;

import android.content.Context;
import android.net.Uri;

import com.velnenor.hdl.core.accessory.nfc.NfcTagMatcher;
import com.velnenor.hdl.core.accessory.nfc.NfcTouchListener;
import com.velnenor.hdl.core.feature.Feature;

public class AccessoryNfcTouchListener<T> implements NfcTouchListener {

    private final Context mContext;

    private final NfcTagMatcher mNfcTagMatcher;

    public AccessoryNfcTouchListener(Context context, NfcTagMatcher nfcTagMatcher) {
        mContext = context;
        mNfcTagMatcher = nfcTagMatcher;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNfcTouch(Uri uri) {
        if (mNfcTagMatcher.isMatch(uri)) {
            AccessoryController<T> accessoryController =
                    (AccessoryController<T>) Feature.get(AccessoryController.FEATURE_NAME,
                            mContext);
            accessoryController.onAccessoryNfcTouch(uri.getLastPathSegment(), uri.getHost());
        }

    }
}
