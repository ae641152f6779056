package jp.co.draratro.agent.client.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Checks that another app is installed and signed with a known certificate.
 */
public final class PackageVerifier {

    private PackageVerifier() {
    }

    /**
     * @param packageManager the package manager
     * @param packageName    the app
     * @return true when the app is installed
     */
    public static boolean isPackageInstalled(final PackageManager packageManager, final String packageName) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @param packageManager the package manager
     * @param packageName    the app
     * @param keyHash        SHA-256 of the signing certificate, in hex
     * @return true when one of the app's signatures has that hash
     */
    @SuppressWarnings("deprecation")
    public static boolean isValidPackage(final PackageManager packageManager, final String packageName,
            final String keyHash) {
        try {
            final PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return false;
            }
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (final Signature signature : info.signatures) {
                final StringBuilder hex = new StringBuilder();
                for (final byte b : digest.digest(signature.toByteArray())) {
                    hex.append(String.format(Locale.ROOT, "%02X", b));
                }
                if (hex.toString().equalsIgnoreCase(keyHash)) {
                    return true;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return false;
        }
    }
}
