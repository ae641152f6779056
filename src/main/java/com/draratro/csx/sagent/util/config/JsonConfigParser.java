package com.draratro.csx.sagent.util.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsing JSON text.
 * 
 * "{ "key" : "value", "key" : "value", ...}"
 * 
 * all key/value must be string. and all key/value must be put to property.
 * 
 */
public class JsonConfigParser implements ConfigParser {

    private void parseInto(InputStream inputStream, PropertyMap map) throws IOException, JSONException {
        String configText = readContent(inputStream);

        // Empty text, which EncryptedConfigParser returns after a failed decrypt, makes this throw
        // JSONException, so parse returns false.
        JSONObject jsonObj = new JSONObject(configText);

        // read all keys
        Iterator<String> keys = jsonObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // getString turns a non-string value into its text form. A null value makes put throw
            // NullPointerException, because the map is a ConcurrentHashMap.
            String value = jsonObj.getString(key);

            // put current key and values to properties
            map.put(key, value);
        }
    }

    @Override
    public boolean parse(InputStream stream, PropertyMap map) {
        try {
            parseInto(stream, map);
            return true;
        } catch (IOException e) {
            return false;
        } catch (JSONException e) {
            return false;
        }
    }

    protected String readContent(InputStream inputStream) throws IOException {
        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 always supported by Android
            throw new RuntimeException(e);
        }
        StringBuilder builder = new StringBuilder();
        while (true) {
            // readLine drops the line terminator, and every line, including the last, gets "\n".
            // This does not change how the JSON parses.
            String oneline = reader.readLine(); // don't care about crlf
            if (oneline == null) {
                break;
            }
            builder.append(oneline).append("\n");
        }
        return builder.toString();
    }

}
