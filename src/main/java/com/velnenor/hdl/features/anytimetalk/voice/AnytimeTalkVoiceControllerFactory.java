/*
 * Creates a new AnytimeTalkVoiceController for the given context on each call.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import android.content.Context;

public class AnytimeTalkVoiceControllerFactory {

    public static AnytimeTalkVoiceController createInstance(Context context) {
        return new AnytimeTalkVoiceController(context);
    }
}
