/*
 * Identifies the package behind a uid and compares an installed package's signing certificate with
 * an expected SHA-256 fingerprint. hash reads the package's signatures, requires exactly one,
 * digests it and renders it as uppercase hex. matchesSignature strips spaces from the expected
 * value and compares the two strings, so a null at any stage gives false.
 */
package jp.co.draratro.agent.service.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PackageSignatures {
    /**
     * When several packages share the uid, only the first returned is used; returns null when
     * there are none.
     */
    public static String getPackageForUid(final Context context, final int uid) {
        final String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
        if (packagesForUid != null && packagesForUid.length > 0) {
            return packagesForUid[0];
        }
        return null;
    }

    private static String byte2hex(final byte[] array) {
        if (array == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        for (final byte b : array) {
            // Formats each byte unsigned as two uppercase digits, so -1 gives "FF" and a 32-byte
            // digest gives 64 characters.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static byte[] computeSha256(final byte[] array) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(array);
        } catch (NoSuchAlgorithmException ex) {
            return null;
        }
    }

    public static boolean matchesSignature(final Context context, final String s, final String s2) {
        // Case-sensitive, so an expected value in lowercase hex never matches the uppercase output
        // of hash.
        return s2 != null && s2.replaceAll(" ", "").equals(hash(context, s));
    }

    private static String hash(final Context context, final String s) {
        if (s == null) {
            return null;
        }
        try {
            // 64: GET_SIGNATURES
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(s, 64);
            // No signer or several signers yields null, which makes the match fail.
            if (packageInfo.signatures.length != 1) {
                return null;
            }
            return byte2hex(computeSha256(packageInfo.signatures[0].toByteArray()));
        } catch (PackageManager.NameNotFoundException ex) {
            return null;
        }
    }
}
