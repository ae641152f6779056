/*
 * Computes SHA-256 fingerprints of an installed package's signing certificates as uppercase hex.
 * It then checks whether any of them is allowed by a whitelist for that add-on. A package that is
 * not installed yields no hashes, so verification fails.
 */
package com.velnenor.agent.asset.validation;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApkSignatureHasher {

    private static final Logger sLogger = LoggerFactory.getLogger(ApkSignatureHasher.class);

    ApkSignatureHasher() {
    }

    private static String byte2hex(final byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            // "%02X" gives two uppercase hex digits per byte and treats negative bytes as
            // unsigned: 10 becomes "0A" and -1 becomes "FF". A 32-byte digest therefore gives 64
            // characters.
            result.append(String.format("%02X", b));
        }
        return result.toString();
    }

    private static byte[] computeSha256(final byte[] input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return digest.digest(input);
        } catch (NoSuchAlgorithmException e) {
            // A missing SHA-256 provider surfaces as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public static List<String> getSignatureHashes(final Context context, final String packageName) {
        List<String> result = new ArrayList<>();
        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_SIGNATURES fills packageInfo.signatures, and the loop adds one hash per entry in
            // that order.
            int flags = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, flags);
            for (int i = 0; i < packageInfo.signatures.length; ++i) {
                byte[] bytes = packageInfo.signatures[i].toByteArray();
                result.add(byte2hex(computeSha256(bytes)));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed is logged, and the list is returned empty.
            sLogger.warn("calcApkSignatureHash() : PackageManager.NameNotFoundException.", e);
        }
        return result;
    }

    boolean verifySignatures(final Context context,
            final ApkWhiteList whiteList, final ApkLicenseItemId apkItemId) {
        boolean result = false;
        for (String sig : getSignatureHashes(context, apkItemId.getPackageName())) {
            // Returns true as soon as one hash is allowed. An empty hash list gives false.
            if (whiteList.isAllowed(apkItemId, sig)) {
                result = true;
                break;
            }
        }
        sLogger.debug("verify() : result={}", result);
        return result;
    }
}
