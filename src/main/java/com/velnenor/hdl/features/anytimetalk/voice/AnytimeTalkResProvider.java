/*
 * Declares lookups of drawables, strings, formatted strings and styled text by a resource name
 * string, to be resolved by implementers.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import android.graphics.drawable.Drawable;

/** Interface for providing resources by name. */
public interface AnytimeTalkResProvider {
    Drawable getDrawable(String resourceString);
    String getString(String resourceString);
    String getString(String key, Object... formatArgs);
    CharSequence getText(String resourceString);
}
