/*
 * Supplies decrypted JSON to JsonConfigParser. The whole stream is read as bytes, decrypted by
 * AesDecryptor with the key given at construction, and decoded as UTF-8 before being parsed.
 */
package com.draratro.csx.sagent.util.config;

import com.google.common.base.Charsets;
import com.google.common.io.ByteStreams;
import com.draratro.csx.sagent.common.util.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

public class EncryptedConfigParser extends JsonConfigParser {

    private final byte[] key;

    public EncryptedConfigParser(byte[] key) {
        this.key = key;
    }

    @Override
    protected String readContent(InputStream inputStream) throws IOException {
        byte[] encryptedBytes = ByteStreams.toByteArray(inputStream);
        byte[] decrypted = AesDecryptor.decrypt(encryptedBytes, key);
        String content = decrypted != null ? new String(decrypted, Charsets.UTF_8) : null;
        // A failed decryption (null) or blank text becomes "". JSONObject rejects that, so parse
        // returns false.
        return StringUtils.isBlank(content) ? "" : content;
    }

}
