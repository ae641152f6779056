/*
 * Deserializes JSON from a byte stream into an instance of a requested class through one Gson
 * instance created per deserializer. Malformed JSON is reported as the project's
 * JsonDeserializeException rather than Gson's own syntax exception.
 */
package com.velnenor.agent.asset.common.resource.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velnenor.agent.asset.common.resource.JsonDeserializeException;
import com.velnenor.agent.asset.common.resource.ResourceParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Implements the {@link ResourceParser} interface using the GSON library.
 */
public class GsonResourceDeserializer implements ResourceParser {

    private Gson mGson;

    public GsonResourceDeserializer() {
        mGson = new Gson();
    }

    @Override
    public <T>T parse(InputStream inputStream,
                      Class<T> classType) {
        // The stream is always read as UTF-8.
        InputStreamReader inputStreamReader =
                new InputStreamReader(inputStream, Charset.forName("UTF-8"));

        try {
            // The reader is never closed here, so closing inputStream is left to the caller.
            return mGson.fromJson(inputStreamReader, classType);
        } catch (JsonSyntaxException e) {
            throw new JsonDeserializeException();
        }
    }
}
