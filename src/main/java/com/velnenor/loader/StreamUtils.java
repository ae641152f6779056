/*
 * Reads a whole stream as text and parses that text as one JSON object.
 */
package com.velnenor.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamUtils {
    /**
     * Lines are joined without their line breaks, so "a\nb" reads as "ab"; bytes are decoded with
     * the platform default charset, and the caller closes the stream.
     */
    public static String readText(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuffer sb = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * Throws JSONException if the text is not a single JSON object.
     */
    public static JSONObject readJson(InputStream stream) throws IOException, JSONException {
        String text = readText(stream);
        return new JSONObject(text);
    }
}
