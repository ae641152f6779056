/*
 * Immutable public key description, holding an algorithm name plus encoded key bytes. It is read
 * as UTF-8 text from a stream and parsed from a comma-separated form. Key bytes are copied in and
 * out, so the instance cannot be changed from outside.
 */
package com.velnenor.agent.asset.common.security.signature;

import com.google.common.base.Charsets;
import com.google.common.io.BaseEncoding;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;

public class SignatureKey {

    private final String algorithm;
    private final byte[] keyBytes;

    public SignatureKey(String algorithm, byte[] keyBytes) {
        this.algorithm = algorithm;
        this.keyBytes = keyBytes.clone();
    }

    // Expects "<key algorithm>,<encoded X.509 key>".
    private static SignatureKey parse(String rawData) throws IOException {
        // Nothing is trimmed before splitting, so the text is used exactly as read from the
        // stream.
        String[] tokens = rawData.split(",");
        if (tokens.length != 2) {
            throw new IOException("illegal data format. " + rawData);
        }

        String algorithmName = tokens[0];
        String encoded = tokens[1];
        byte[] keyBytes = BaseEncoding.base64().decode(encoded);

        return new SignatureKey(algorithmName, keyBytes);

    }

    public static SignatureKey read(InputStream in) throws IOException {
        InputStream is = in;

        // Closing the reader also closes the caller's stream.
        try (Reader reader = new InputStreamReader(is, Charsets.UTF_8)) {
            // Reads the stream to its end as one string before parsing.
            String data = CharStreams.toString(reader);

            return parse(data);
        }
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] getKeyBytes() {
        return keyBytes.clone();
    }

    @Override
    public String toString() {
        return "SignatureKey{mKeyAlgorithm='" + algorithm + "', mKeyBytes=" + Arrays.toString(
                keyBytes) + '}';
    }

}
