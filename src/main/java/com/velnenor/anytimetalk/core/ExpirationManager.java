/*
 * PreferencesStore tied to its own fixed preferences file name; it adds no behavior.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;

class ExpirationManager extends PreferencesStore {

    ExpirationManager(Context context) {
        super(context, "com.velnenor.anytimetalk.core_invite_aid_expires");
    }
}
