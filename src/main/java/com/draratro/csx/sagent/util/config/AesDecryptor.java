package com.draratro.csx.sagent.util.config;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AesDecryptor {

    /**
     * Every key and every encrypted file begins with these two bytes, and both are skipped before
     * use.
     */
    private static final byte[] keyHeader = { 0x00, 0x01 };

    /**
     * Decrypt AES/CBC data (header, 16 byte IV, cipher text) with the given key.
     * 
     * @param encrypted file data
     * @param key AES key
     * @return decrypted data. return null if fail to decrypt.
     */
    public static byte[] decrypt(byte[] encrypted, byte[] key) {
        byte[] plain = null;
        try {
            // The file layout is 2 header bytes, then a 16-byte IV, then the cipher text.
            byte[] ivBytes = Arrays.copyOfRange(encrypted, keyHeader.length, keyHeader.length + 16);
            // AlgorithmParameters.init(byte[]) expects DER encoding, so the IV is wrapped as an
            // OCTET STRING: tag 0x04, length 0x10, then 16 bytes, 18 bytes in all.
            byte[] iv = new byte[ivBytes.length + 2];
            iv[0] = 0x04; // DER OCTET STRING
            iv[1] = 0x10; // octet length
            {
                // Input must hold at least one byte after header and IV. Input shorter than 18
                // bytes has already failed in arraycopy above.
                Preconditions.checkArgument(encrypted.length > keyHeader.length + 16);
                System.arraycopy(encrypted, keyHeader.length, iv, 2, 16);
            }
            Cipher cipher = createCipher("AES", "AES/CBC/PKCS5Padding", "BC", Cipher.DECRYPT_MODE, key, iv);
            byte[] toDecrypt = Arrays.copyOfRange(encrypted, keyHeader.length + 16, encrypted.length);
            // Bad padding or length gives null rather than an exception. Key or provider problems
            // still throw from createCipher.
            plain = cipher.doFinal(toDecrypt);

            // security
            Arrays.fill(toDecrypt, (byte) 0); // zero clear
            Arrays.fill(ivBytes, (byte) 0); // zero clear

        } catch (IllegalBlockSizeException e) {
            // Ignore
        } catch (BadPaddingException e) {
            // Ignore
        }
        return plain;
    }

    /**
     * create AES cipher with the given provider
     * 
     * @param algorithm specific algorithm of secret key
     * @param mode transformation, see Cipher.getInstance
     * @param padding provider name, see Cipher.getInstance
     * @param cryptMode see Cipher.init mode
     */
    private static Cipher createCipher(String algorithm, String mode, String padding, int cryptMode, byte[] encKey, byte[] iv) {
        Cipher cipher;
        try {
            // Names the "BC" provider explicitly; if it is not installed, a RuntimeException is
            // thrown.
            cipher = Cipher.getInstance(mode, padding);

            // check length & header
            int keylen = encKey.length;
            checkKey(encKey);

            // The AES key length is the input length minus 2, so an 18-byte key array gives a
            // 16-byte AES-128 key.
            byte[] skey = new byte[keylen - keyHeader.length];

            // inverting and reversing of key
            for (int i = keyHeader.length; i < keylen; i++) {
                // Byte i maps to position keylen-i-1 after inversion. With keylen 18, input byte 2
                // lands in skey[15] and input byte 17 lands in skey[0].
                skey[keylen - i - 1] = (byte) ~encKey[i];
            }

            SecretKeySpec key = new SecretKeySpec(skey, algorithm);
            //security
            Arrays.fill(skey, (byte)0); // zero clear

            if (iv == null) {
                cipher.init(cryptMode, key);
            } else {
                AlgorithmParameters params = AlgorithmParameters.getInstance("AES");
                params.init(iv);
                cipher.init(cryptMode, key, params);
            }

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        } catch (NoSuchProviderException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }

        return cipher;
    }

    /**
     * check AES KEY header.
     * 
     * @param key
     */
    private static void checkKey(byte[] key) {
        // A key shorter than 2 bytes throws ArrayIndexOutOfBoundsException instead of
        // IllegalArgumentException.
        if (key[0] != keyHeader[0] || key[1] != keyHeader[1]) {
            throw new IllegalArgumentException("This is not correct key");
        }
    }
}
