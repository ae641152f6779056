/*
 * Checks a file's or a byte array's contents against a signature string, using one public key
 * fixed at construction. Both methods parse the signature string with SignatureData.parse and pass
 * content, signature and key to SignatureVerifier. Any parse, I/O or crypto failure is logged and
 * returned as false rather than thrown, so a false result can mean a bad signature or unusable
 * input.
 */
package com.velnenor.agent.asset.common.registry.core.signature;

import com.google.common.io.Files;
import com.velnenor.agent.asset.common.security.signature.SignatureData;
import com.velnenor.agent.asset.common.security.signature.SignatureKey;
import com.velnenor.agent.asset.common.security.signature.SignatureVerifier;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignatureChecker {

    private final Logger mLogger = LoggerFactory.getLogger(SignatureChecker.class);

    /**
     * Used only in toString, to show which registered base URL supplied the key.
     */
    private final String baseUrl;
    private final SignatureKey publicKey;

    private final SignatureVerifier verifier;


    public SignatureChecker(final String baseUrl, final SignatureKey publicKey) {
        this.baseUrl = baseUrl;
        this.publicKey = publicKey;
        this.verifier = new SignatureVerifier();
    }

    public boolean verifyFile(File fileIn, String rawSigData) {
        try {
            // The whole file is read into memory before verification.
            byte[] contents = Files.toByteArray(fileIn);
            SignatureData sigData = SignatureData.parse(rawSigData);
            return this.verifier.verify(contents, sigData, this.publicKey);
        } catch (GeneralSecurityException | IOException e) {
            mLogger.warn("verify() GeneralSecurityException | IOException error.", e);
            return false;
        }
    }

    public boolean verifyBytes(byte[] contents, String rawSigData) {
        try {
            // Same flow as verifyFile, minus the file read.
            SignatureData sigData = SignatureData.parse(rawSigData);
            return this.verifier.verify(contents, sigData, this.publicKey);
        } catch (GeneralSecurityException | IOException e) {
            mLogger.warn("verify() GeneralSecurityException | IOException error.", e);
            return false;
        }
    }

    @Override
    public String toString() {
        return "SignatureChecker{mBaseUrl='" + baseUrl + "', mPublicKey=" + publicKey + "}";
    }
}
