/*
 * Decrypts a blob laid out as a 2-byte header, a 16-byte IV and then AES-CBC ciphertext with PKCS5
 * padding, using the provider named "BC". The key bytes must start with the 2-byte header 0x00
 * 0x02. createCipher checks this header, then builds the real key by reversing the remaining bytes
 * and inverting their bits. The header of the source blob is skipped and not checked.
 */
package com.velnenor.agent.asset.config.loader;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 復号クラス。
 */
final class Decryptor {

    private static final byte[] header = {0x00, 0x02};

    /**
     * Cipherクラスのインスタンスを取得する。
     *
     * @param algorithm   鍵のアルゴリズム
     * @param cipherType  Cipherのタイプ
     * @param bcProvider  プロバイダ
     * @param encryptMode Key暗号化/復号の指定（Cipher.ENCRYPT_MODE/Cipher.DECRYPT_MODE)
     * @param initKey     Key（先頭2byteがヘッダ）
     * @param iv          Initialization Vector。nullの場合指定なし。
     * @return Cipherクラスのインスタンス
     */
    private static Cipher createCipher(final String algorithm, final String cipherType,
                                       final String bcProvider, final int encryptMode,
                                       final byte[] initKey, final byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(cipherType, bcProvider);

            int size = initKey.length;
            byte[] convertKey;

            checkHeader(initKey);
            // ヘッダ以降を逆順にしてビット反転したものが実際の鍵
            convertKey = new byte[size - header.length];
            for (int i = header.length; i < size; i++) {
                // Index i goes to size - i - 1, so key bytes {00, 02, A, B, C} give convertKey
                // {~C, ~B, ~A}: the last byte lands at 0 and the first byte after the header lands
                // at the end.
                convertKey[size - i - 1] = (byte) ~initKey[i];
            }

            // SecretKeySpec copies the array, so zeroing convertKey only clears the local copy.
            // The key left after the header must be 16, 24 or 32 bytes long, or init throws
            // InvalidKeyException.
            SecretKeySpec key = new SecretKeySpec(convertKey, algorithm);
            Arrays.fill(convertKey, (byte) 0);

            if (iv != null) {
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                cipher.init(encryptMode, key, ivSpec);
            } else {
                cipher.init(encryptMode, key);
            }
            return cipher;

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            // Checked setup failures, including a missing "BC" provider, are rethrown unchecked,
            // so callers do not declare them.
            throw new RuntimeException(e);
        }
    }

    /**
     * 暗号文を復号する。
     *
     * @param source 暗号文
     * @param key    鍵情報
     * @return 復号化後のバイナリ
     */
    static byte[] decrypt(byte[] source, byte[] key) {
        try {
            /*
             * ヘッダ2byteの後の16byteがAESの暗号化用IVなので、定数値で取得。
             */
            byte[] ivPos = Arrays.copyOfRange(source, header.length, header.length + 16);
            Cipher cipher = createCipher("AES", "AES/CBC/PKCS5Padding", "BC", Cipher.DECRYPT_MODE, key, ivPos);

            /*
             *  16byte + 2byte 以降からが暗号化された本文なので暗号本文を復号して戻り値に。
             */
            byte[] autalValue = Arrays.copyOfRange(source, header.length + 16, source.length);
            // doFinal removes the PKCS5 padding. A wrong key or corrupted data surfaces here as
            // BadPaddingException or IllegalBlockSizeException, which is rewrapped as
            // RuntimeException.
            byte[] ret = cipher.doFinal(autalValue);
            Arrays.fill(autalValue, (byte) 0);
            Arrays.fill(ivPos, (byte) 0);

            return ret;
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new RuntimeException(e);
        }
    }

    private static void checkHeader(byte[] initKey) {
        // Only the first two bytes are compared, and a key shorter than two bytes throws
        // ArrayIndexOutOfBoundsException instead.
        if (initKey[0] != header[0] || initKey[1] != header[1]) {
            throw new IllegalArgumentException("This is not correct key");
        }
    }
}
