/*
 * Looks up an installed package's versionName through PackageManager. A null context, a blank
 * package name and an unknown package all return an empty string instead of throwing.
 */
package com.draratro.csx.sagent.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.draratro.csx.sagent.common.util.common.StringUtils;

/**
 * アプリのバージョン情報取得ヘルパ
 */
public final class AppVersionHelper {

    /**
     * 指定したパッケージのアプリのバージョン情報を取得する
     * @param context コンテキスト
     * @param packageName アプリのパッケージ名
     * @return アプリのバージョン、取得に失敗した場合は""
     */
    public static String getVersionName(Context context, String packageName) {
        if (context == null) {
            return "";
        }
        // isBlank trims first, so a name made only of spaces is treated like a missing one.
        if (StringUtils.isBlank(packageName)) {
            return "";
        }
        PackageManager pm = context.getPackageManager();
        try{
            // Flags 0 requests only the basic package info, which already carries versionName.
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            return info.versionName;
        }catch(NameNotFoundException e){
            return "";
        }
    }
}
