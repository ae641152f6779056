package com.velnenor.anytimetalk.core;

import android.content.Context;

class DeviceInfo2 {

    /**
     * 機能APIバージョンを取得する。
     *
     * @param context the context
     * @return 機能APIバージョン
     */
    static int getApiVersion(Context context) {
        return context.getResources().getInteger(ResourceIds.ResourceVersions.api_version);
    }

    /**
     * 引数のapiバージョンを端末でサポートしているか否かを判定する。
     *
     * @param context the context
     * @param apiVersionStr 対象のapiバージョン
     * @return サポートしている場合はtrue
     */
    static boolean isApiVersionSupported(final Context context, String apiVersionStr) {

        // A null or non-numeric string gives false. Otherwise the result is true when the device
        // version is at least the given one, for example device 5 with "3".
        if (apiVersionStr == null) {
            return false;
        }

        int deviceApiVersion = getApiVersion(context);

        try {

            int needVersion = Integer.parseInt(apiVersionStr);

            if (deviceApiVersion >= needVersion) {
                return true;
            }

        } catch (NumberFormatException ne) {
            // ignore
        }

        return false;
    }
}
