/*
 * Parses a manifest input stream as JSON and keeps only its version; the resource utility hands
 * this parser to asset and file loaders, then logs any error they return.
 */
package com.velnenor.eg.xea20.client.service.assistantcharacter.resource.manifest;

import com.velnenor.loader.StreamParser;
import com.velnenor.loader.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the assistant_manifest.json
 */
public class AssistantCharacterManifestLoader implements StreamParser<AssistantCharacterManifest> {

    private static final String KEY_VERSION = "version";

    @Override
    public AssistantCharacterManifest load(InputStream inputStream)
            throws IOException, JSONException {
        JSONObject json = StreamUtils.readJson(inputStream);
        // getLong throws JSONException when the key is missing or cannot be read as a number, so
        // no manifest is built with a default version.
        long version = json.getLong(KEY_VERSION);
        return new AssistantCharacterManifest(version);
    }

}
