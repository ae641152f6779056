/*
 * A preference file that registers the user ID and selected-recognizer settings with their
 * defaults.
 */
package com.draratro.csx.sagent.client.service.lib.client_manager_service;

import android.content.Context;

import com.draratro.csx.sagent.util.preference.Preference;

public class ClientManagerServicePreference extends Preference {

    public static final String USER_ID_KEY = "user_id_string_key";

    public static final String SELECTED_RECOGNIZER_KEY = "selected_recognizer_int_key";

    public ClientManagerServicePreference(final String filename, final Context context) {
        super(filename, context);
        // An empty user ID means none has been generated yet, and PreferenceInitializer replaces
        // it with a new one.
        this.registerSetting(new Setting<String>(USER_ID_KEY, ""));
        // The default of 0 is the stored recognizer ID until setSelectedRecognizer writes another.
        this.registerSetting(new Setting<Integer>(SELECTED_RECOGNIZER_KEY, 0));
    }
}
