/*
 * Builds a new AnytimeTalkRequestController for the given context on every call; no instance is
 * cached or shared.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import android.content.Context;

/** Creates new instance of AnytimeTalkRequestController. */
public class AnytimeTalkRequestControllerFactory {
    public static AnytimeTalkRequestController createInstance(Context context) {
        AnytimeTalkRequestController requestController = new AnytimeTalkRequestController(context);
        return requestController;
    }
}
