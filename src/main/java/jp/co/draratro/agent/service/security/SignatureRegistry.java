/*
 * Maps package names to normalized expected fingerprints. add strips spaces, requires exactly 64
 * hex characters and stores the value uppercased. verify looks up the stored value and delegates
 * to PackageSignatures, so an unregistered package gives null and fails.
 */
package jp.co.draratro.agent.service.security;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class SignatureRegistry {
    private final Map<String, String> hashes;

    public SignatureRegistry() {
        hashes = new HashMap<String, String>();
    }

    public boolean verify(final Context context, final String s) {
        return PackageSignatures.matchesSignature(context, s, this.hashes.get(s));
    }

    public boolean add(final String s, final String s2) {
        if (s == null) {
            return false;
        }
        if (s2 == null) {
            return false;
        }
        final String replaceAll = s2.replaceAll(" ", "");
        if (replaceAll.length() != 64) {
            return false;
        }
        final String toUpperCase = replaceAll.toUpperCase();
        // Deleting every run of hex digits leaves an empty string only if every character was hex.
        if (toUpperCase.replaceAll("[0-9A-F]+", "").length() != 0) {
            return false;
        }
        // Adding a name again replaces its earlier fingerprint.
        this.hashes.put(s, toUpperCase);
        return true;
    }
}
