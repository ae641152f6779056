package jp.co.draratro.agent.client.util;

import android.util.Pair;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the data the agent keeps in its preferences (the dialog history). The key is
 * derived with PBKDF2 from the app's passphrase and a salt kept beside the ciphertext.
 */
public final class CryptoUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final char[] PASSPHRASE = CryptoUtils.class.getName().toCharArray();
    private static final int ITERATIONS = 10000;
    private static final int KEY_BITS = 256;
    private static final int SALT_BYTES = 16;

    private static final SecureRandom sRandom = new SecureRandom();

    private CryptoUtils() {
    }

    /**
     * Encrypts the data with a fresh IV.
     *
     * @param data the plain data
     * @param salt the salt of the stored data; a new one is made when it is null or empty
     * @return the ciphertext with the pair (IV, salt) needed to decrypt it
     */
    public static Pair<byte[], Pair<byte[], byte[]>> encrypt(final byte[] data, final byte[] salt) {
        byte[] useSalt = salt;
        if (useSalt == null || useSalt.length == 0) {
            useSalt = new byte[SALT_BYTES];
            sRandom.nextBytes(useSalt);
        }
        try {
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(useSalt), sRandom);
            final byte[] encrypted = cipher.doFinal(data);
            return new Pair<>(encrypted, new Pair<>(cipher.getIV(), useSalt));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("encryption failed", e);
        }
    }

    /**
     * Decrypts data made by {@link #encrypt(byte[], byte[])}.
     *
     * @param encrypted the ciphertext
     * @param iv        its IV
     * @param salt      its salt
     * @return the plain data, or null when it can't be decrypted
     */
    public static byte[] decrypt(final byte[] encrypted, final byte[] iv, final byte[] salt) {
        try {
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(salt), new IvParameterSpec(iv));
            return cipher.doFinal(encrypted);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static SecretKeySpec key(final byte[] salt) throws GeneralSecurityException {
        final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        final byte[] raw = factory.generateSecret(new PBEKeySpec(PASSPHRASE, salt, ITERATIONS, KEY_BITS)).getEncoded();
        return new SecretKeySpec(raw, "AES");
    }
}
