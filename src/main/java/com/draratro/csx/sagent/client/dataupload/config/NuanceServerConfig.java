/*
 * Server configuration map that counts as valid only when every key in requiredKeys is present. It
 * also offers a helper that turns space-separated 4-character tokens into bytes by parsing their
 * last two characters as hex.
 */
package com.draratro.csx.sagent.client.dataupload.config;

import com.draratro.csx.sagent.util.config.PropertyMap;

public class NuanceServerConfig extends PropertyMap {

    /**
     * These are the keys checked by valid(): region, bucket, access and secret keys, per-locale
     * server IP and port entries with development ones, and app ID and key pairs. Adding a key
     * here makes any config that lacks it invalid.
     */
    private static final String[] requiredKeys = new String[] {
            "SERVER_REGION",
            "BUCKET", "ACCESS_KEY", "SECRET_KEY",
            "NUANCE_SERVER_IP_EN_US", "NUANCE_SERVER_IP_EN_GB", "NUANCE_SERVER_IP_FR_FR",
            "NUANCE_SERVER_IP_ES_ES", "NUANCE_SERVER_IP_IT_IT", "NUANCE_SERVER_IP_DE_DE",
            "NUANCE_SERVER_IP_RU_RU", "NUANCE_SERVER_IP_JA_JP", "NUANCE_SERVER_IP_DEVELOPMENT",
            "NUANCE_SERVER_PORT_EN_US", "NUANCE_SERVER_PORT_EN_GB", "NUANCE_SERVER_PORT_FR_FR",
            "NUANCE_SERVER_PORT_ES_ES", "NUANCE_SERVER_PORT_IT_IT", "NUANCE_SERVER_PORT_DE_DE",
            "NUANCE_SERVER_PORT_RU_RU", "NUANCE_SERVER_PORT_JA_JP", "NUANCE_SERVER_PORT_DEVELOPMENT",
            "NUANCE_APP_ID", "NUANCE_APP_ID_DEVELOPMENT", "NUANCE_APP_KEY", "NUANCE_APP_KEY_DEVELOPMENT"
    };

    /**
     * 16進数文字列をバイト配列へ変換
     *
     * @param arg 変換する16進数文字列
     * @return 変換後のバイト配列
     */
    public static byte[] hexToBytes(String arg) {
        // The array is sized by the token count, so tokens that are not exactly 4 characters long
        // leave zero bytes at the end. For "0x0A 12 0xFF" the result is {10, -1, 0}.
        String[] strArray = arg.split(" ");
        byte[] byteArray = new byte[strArray.length];
        int index = 0;
        for (String elements : strArray) {
            if (elements.length() == 4) {
                // Characters 2 and 3 are parsed in base 16 and narrowed to a byte, so "0xFF" gives
                // 255 and then -1. A non-hex pair throws NumberFormatException.
                byteArray[index++] = (byte) Integer.parseInt(elements.substring(2, 4), 16);
            }
        }

        return byteArray;
    }

    /**
     * セットされているキーが正しいかどうかを確認する。
     *
     * @return 全部のキーが含まれている場合は正解。
     */
    @Override
    public boolean valid() {
        // Returns false at the first missing key, so one absent entry fails the whole config.
        for (String key : requiredKeys) {
            if (!containsKey(key)) {
                return false;
            }
        }

        return true;
    }
}
