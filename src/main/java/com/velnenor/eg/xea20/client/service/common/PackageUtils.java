package com.velnenor.eg.xea20.client.service.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PackageUtils {

    private static final Class CLASS_TAG = PackageUtils.class;

    private PackageUtils() {
        // nop
    }

    /**
     * Returns null if SHA-256 is unavailable. byte2hex passes the null through, and the comparison
     * then fails.
     */
    private static byte[] computeSha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static String byte2hex(byte[] data) {
        if (data == null) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();

        for (byte datum : data) {
            // Uppercase two-digit hex with no separators, so the expected hash must use the same
            // form, for example 0x0a becomes "0A".
            stringBuilder.append(String.format("%02X", datum));
        }

        return stringBuilder.toString();
    }

    /**
     * If the package is installed and enabled on the device.
     *
     * @param packageManager PackageManager
     * @param packageName Package name for check a target package is installed or not.
     * @return True if target package is installed and enabled on the device.
     */
    public static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        try {
            // Flags 0 requests only the basic ApplicationInfo. A disabled but installed package
            // reports false.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Verify whether the App is real (true)/fake (false) one
     * by comparing the SHA-256 hash of its signing certificate.
     *
     * @param packageManager PackageManager
     * @param targetPackageName Package name of target App to confirm.
     * @param hashValueSha256 Hash value as safety one.
     * @return true is trusted App.
     */
    public static boolean isValidPackage(PackageManager packageManager, String targetPackageName, String hashValueSha256) {
        try {
            // GET_SIGNATURES returns every signer. Rotated or multiple certificates are not
            // handled beyond the count check below.
            PackageInfo packageInfo = packageManager.getPackageInfo(targetPackageName, PackageManager.GET_SIGNATURES);

            Signature[] pkgs = packageInfo.signatures;

            // Exactly one certificate is required. A package with several signers is rejected even
            // if one matches. The log text says "more than one", but zero signers also ends here.
            if (pkgs.length != 1) {
                EgfwLog.d(CLASS_TAG, "It has more than one signature certificate. This is unexpected.");
                return false;
            }

            /* Verification */
            byte[] hash = computeSha256(pkgs[0].toByteArray());
            String hashString = byte2hex(hash);

            // Called on the expected value, so a null hashValueSha256 throws instead of returning
            // false. A null computed hash never matches.
            if (hashValueSha256.equals(hashString)) {
                /* Success of verification */
                return true;
            } else {
                /* Unmatch hash value. */
                EgfwLog.d(CLASS_TAG, "Hash is not matched with correct package. The package may be malicious one.");
                return false;
            }

        } catch (PackageManager.NameNotFoundException e) {

            EgfwLog.d(CLASS_TAG, targetPackageName + " not found");
            return false;
        }
    }

}
