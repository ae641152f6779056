/*
 * Verifies a signature with the standard Java security API. The key bytes are decoded as an X.509
 * public key under the key's algorithm, and the signature algorithm named in the signature data
 * checks the contents. A mismatch returns false after a warning; unknown algorithms, bad key bytes
 * or malformed signatures throw instead.
 */
package com.velnenor.agent.asset.common.security.signature;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignatureVerifier {


    private final Logger mLogger = LoggerFactory.getLogger(SignatureVerifier.class);

    public boolean verify(byte[] contents, SignatureData sigData, SignatureKey key)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(key.getKeyBytes());

        // Key and signature algorithms are looked up separately, so both names must be known to
        // the installed providers.
        KeyFactory keyFact = KeyFactory.getInstance(key.getAlgorithm());
        PublicKey pubKey = keyFact.generatePublic(pubKeySpec);

        Signature sig = Signature.getInstance(sigData.getAlgorithm());
        sig.initVerify(pubKey);
        sig.update(contents);
        boolean verifySignature = sig.verify(sigData.getSignature());
        if (!verifySignature) {
            mLogger.warn("verifySignature() : failure");
        }
        return verifySignature;
    }
}
