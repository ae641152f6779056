/*
 * Maps base URLs to public signature keys loaded from properties through the AssetRegistry parent.
 * It hands out a SignatureChecker for the most specific base URL that prefixes a given URL.
 * applyProperties fills the concurrent map with one key per property, and findSignatureChecker
 * only reads it.
 */
package com.velnenor.agent.asset.common.registry.core.signature;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.velnenor.agent.asset.common.properties.AssetRegistry;
import com.velnenor.agent.asset.common.registry.util.AssetUris;
import com.velnenor.agent.asset.common.security.signature.SignatureKey;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignatureRegistry extends AssetRegistry {

    private Logger mLogger;

    private Map<String, SignatureKey> checkers;

    public SignatureRegistry() {
        super("com.velnenor.agent.asset.Signature", false);
        this.mLogger = LoggerFactory.getLogger(SignatureRegistry.class);
        this.checkers = new ConcurrentHashMap<>();
    }

    /**
     * Reads a key from an asset URI or a plain file path; an I/O failure is logged and rethrown
     * unchecked, which stops registration.
     */
    private SignatureKey readKey(Context ctx, final String address) {
        try (InputStream in = AssetUris.openStream(ctx, address)) {
            return SignatureKey.read(in);
        } catch (IOException e) {
            this.mLogger.error("readKey() Key file I/O error.", e);
            throw new RuntimeException("Key file I/O error.", e);
        }
    }

    @Override
    protected void applyProperties(Context ctx, Properties props) {
        // Each property name is a base URL and its value is the location of its key file; an empty
        // value is passed to readKey as is.
        for (String baseUrl : props.stringPropertyNames()) {
            String prop = props.getProperty(baseUrl, "");
            SignatureKey key = this.readKey(ctx, prop);

            // The key is read before this check; a base URL already in the map from an earlier
            // load fails with IllegalStateException.
            Preconditions.checkState(!this.checkers.containsKey(baseUrl), "SignatureRegistry double register. " + key);

            this.checkers.put(baseUrl, key);
            this.mLogger.trace("register() baseUrl={}", baseUrl);
        }
    }

    public SignatureChecker findSignatureChecker(String url) {
        int maxLen = -1;
        Map.Entry<String, SignatureKey> maxEntry = null;

        // The registered base URL with the longest matching prefix wins.
        for (Map.Entry<String, SignatureKey> entry : checkers.entrySet()) {
            String entryKey = entry.getKey();

            // Example: with x/ and x/y/ registered, url x/y/z matches both and x/y/ wins with
            // length 4; url w/ matches neither, so null is returned.
            if (url.startsWith(entryKey)) {
                if (maxLen < entryKey.length()) {
                    maxLen = entryKey.length();
                    maxEntry = entry;
                }
            }
        }
        this.mLogger.trace("findSignatureChecker() uri={}, maxEntry={}", url, maxEntry);

        if (maxEntry != null) {
            // A new checker is built on every call.
            return new SignatureChecker(maxEntry.getKey(), maxEntry.getValue());
        }

        return null;
    }

}
