/*
 * Builds a Base64 key string from three parts. The first is the text of the asset named configName
 * plus "_A". The second is a string field named configName plus "_S". The third is a field named
 * configName plus "_H", whose hex text is decoded before use. Both fields are read by reflection
 * as static fields of the class named buildConfigName. A missing asset, class or field raises
 * java.lang.Error, which ordinary Exception handlers do not catch.
 */
package com.velnenor.agent.asset.config.loader;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;

/**
 * 鍵読み込みクラス。
 */
public class ConfigKeyReader {

    private final String buildConfigName;

    public ConfigKeyReader(String buildConfigName) {
        this.buildConfigName = buildConfigName;
    }

    /**
     * Assetから鍵部分（configName_A)を読み込む。
     * @param context アプリケーションコンテキスト
     * @param configName 設定値ファイル名
     * @return 取得鍵部分文字列
     */
    private String readKeyAsset(Context context, String configName) {
        try (InputStream in = context.getAssets().open(configName + "_A")) {
            byte[] bytes = ByteStreams.toByteArray(in);
            return new String(bytes, Charsets.UTF_8);
        } catch (IOException e) {
            throw new Error("key load error.", e);
        }
    }

    /**
     * BuildConfigクラス上にある鍵部分（configName_Hとconfig_Name_S)を取得する。
     * @param fieldName フィールド名（xxxxx_Hとxxxxx_S)
     * @return 取得鍵部分文字列
     */
    private String readKeyField(String fieldName) {
        ClassLoader classLoader = getClassLoader(ConfigKeyReader.class);
        String configClassName = buildConfigName;
        try {
            // get(null) reads a static field and getField finds only public fields; the class is
            // loaded through this class's own loader.
            return (String) classLoader.loadClass(configClassName).getField(fieldName).get(null);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            throw new Error("must set key field. buildConfigName=" + configClassName
                    + ", fieldName=" + fieldName);
        }
    }

    static ClassLoader getClassLoader(Class clazz) {
        ClassLoader classLoader = clazz.getClassLoader();
        Preconditions.checkState(classLoader != null, "Class loader must not null");
        return classLoader;
    }

    /**
     * 鍵文字列（BASE64文字列）を構成する。
     * @param context アプリケーションコンテキスト
     * @param configName 設定値ファイル名
     * @return 構成した鍵文字列（BASE64文字列）
     */
    public String readConfigText(Context context, String configName) {
        String keyStr1 = readKeyAsset(context, configName);
        String keyStr2 = readKeyField(configName + "_H");
        // Guava's base16() expects upper-case hex text of even length, and other input throws
        // IllegalArgumentException.
        String keyStr2D = new String(BaseEncoding.base16().decode(keyStr2), Charsets.UTF_8);
        // The parts are joined as asset, then the _S field, then the decoded _H field, which
        // differs from the order in which they are read; changing the join order changes the key.
        String keyStr3 = readKeyField(configName + "_S");
        // 構成
        return keyStr1 + keyStr3 + keyStr2D;
    }
}
