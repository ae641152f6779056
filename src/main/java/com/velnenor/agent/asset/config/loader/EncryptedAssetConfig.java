/*
 * Serves one encrypted JSON asset as a flat map from strings to strings. Each getAll or getValue
 * call rebuilds the key through ConfigKeyReader, decrypts the asset bytes with Decryptor and
 * parses the result with Gson. Only the raw encrypted bytes are kept between calls, and they are
 * read once per instance under a lock. Asset I/O failures and empty decrypted text become
 * java.lang.Error.
 */
package com.velnenor.agent.asset.config.loader;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;
import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnenor.agent.asset.config.AssetConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 設定値取得クラス。
 */
class EncryptedAssetConfig implements AssetConfig {

    private static final Logger sLogger
            = LoggerFactory.getLogger(EncryptedAssetConfig.class);
    private final Object lock = new Object();

    private final Context mAppContext;
    private final ConfigKeyReader keyReader;
    private final String configName;
    private byte[] cachedBytes;

    /**
     * コンストラクタ。
     *
     * @param context Context
     * @param configName Asset内の設定値ファイル名
     * @param keyReader 鍵読み込みクラス
     */
    EncryptedAssetConfig(Context context, String configName, ConfigKeyReader keyReader) {
        mAppContext = context.getApplicationContext();
        this.configName = configName;
        this.keyReader = keyReader;
    }

    /**
     * 設定値を読み込みMapとして返す。
     */
    private Map<String, String> loadConfigMap() {

        String keyStr = keyReader.readConfigText(mAppContext, configName);
        // base64() rejects characters outside the standard alphabet, so the joined key string must
        // be valid Base64 as a whole.
        byte[] keyBytes = BaseEncoding.base64().decode(keyStr);

        Map<String, String> configMap;
        try {
            // 復号
            byte[] binary = readAssetBytes();
            // The cached array is passed to Decryptor as is; decrypt only copies ranges from it
            // and returns a new array on each call.
            byte[] configBytes = Decryptor.decrypt(binary, keyBytes);
            configMap = parseJson(new String(configBytes, Charsets.UTF_8));
        } catch (IOException e) {
            sLogger.error("Config load error.", e);
            throw new Error("Config load error.", e);
        }
        logLoadedConfig(configMap);
        return configMap;
    }

    /**
     * Asset内のファイルをByte配列として取得する。
     */
    private byte[] readAssetBytes() throws IOException {
        synchronized (lock) {
            // The lock makes the first read happen once even under concurrent calls, and later
            // calls get the same array back without a copy.
            if (cachedBytes != null) {
                return cachedBytes;
            }
            try (InputStream in = mAppContext.getAssets().open(configName)) {
                cachedBytes = ByteStreams.toByteArray(in);
                return cachedBytes;
            }
        }
    }

    /**
     * JSON文字列をパースしてMapを返す。
     */
    static Map<String, String> parseJson(String jsonStr) throws IOException {
        if (Strings.isNullOrEmpty(jsonStr)) {
            sLogger.error("toJson() : jsonStr is null or empty.");
            throw new IOException("jsonStr is null or empty");
        }
        Map<String, String> result = new Gson()
                .fromJson(jsonStr, new TypeToken<HashMap<String, String>>() {
                }.getType());
        // Gson returns null when the text is the JSON literal null, and this check turns that case
        // into IllegalStateException.
        Preconditions.checkState(result != null);
        return result;
    }

    /**
     * 読み込んだ設定値の情報をログに出力する。
     */
    private void logLoadedConfig(Map<String, String> configMap) {
        // Only these two keys are logged, not the whole map, and a key that is absent prints as
        // null.
        sLogger.info("load configs : configName=" + configName
                + ", CONFIG.VERSION=" + configMap.get("CONFIG.VERSION")
                + ", CONFIG.BUILD.VARIANT=" + configMap.get("CONFIG.BUILD.VARIANT"));
    }

    @Override
    public Map<String, String> getAll() {
        return loadConfigMap();
    }

    @Override
    public String getValue(String key) {
        // The whole asset is decrypted and parsed even to look up a single key; an absent key
        // gives null.
        return loadConfigMap().get(key);
    }
}
