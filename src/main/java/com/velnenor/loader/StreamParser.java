/*
 * Turns an opened stream into a value; both loaders here open the stream and close it afterwards.
 */
package com.velnenor.loader;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public interface StreamParser<T> {
    T load(InputStream is) throws IOException, JSONException;
}
