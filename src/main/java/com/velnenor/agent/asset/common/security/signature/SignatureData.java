/*
 * Immutable pair of a signature algorithm name and raw signature bytes, parsed from a
 * comma-separated string. The byte array is copied on the way in and out, so callers cannot change
 * it.
 */
package com.velnenor.agent.asset.common.security.signature;

import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.util.Arrays;

public class SignatureData {

    private final String algorithm;
    private final byte[] signature;

    public SignatureData(String signAlgorithm, byte[] sig) {
        this.algorithm = signAlgorithm;
        this.signature = sig.clone();
    }

    // Expects "<algorithm>,<encoded signature>".
    public static SignatureData parse(String rawData) throws IOException {
        // Base64 text holds no commas, so exactly one comma is expected: a,QUJD gives algorithm a
        // and three bytes. String.split drops trailing empty tokens, so a,QUJD, still yields two
        // tokens, while a,b,c raises IOException.
        String[] tokens = rawData.split(",");
        if (tokens.length != 2) {
            throw new IOException("illegal data format. " + rawData);
        }

        String algorithmName = tokens[0];
        String encoded = tokens[1];
        // Invalid Base64 makes decode throw IllegalArgumentException, which is not an IOException.
        byte[] sig = BaseEncoding.base64().decode(encoded);

        return new SignatureData(algorithmName, sig);
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] getSignature() {
        return signature.clone();
    }

    @Override
    public String toString() {
        return "SignatureData{mSignAlgorithm='" + algorithm + "', mSignature=" + Arrays.toString(
                signature) + '}';
    }

}
