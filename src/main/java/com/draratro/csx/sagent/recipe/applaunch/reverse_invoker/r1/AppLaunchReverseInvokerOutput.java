/*
 * Carries the reply of the app-launch reverse-invoker exchange: an app setting item, a flag saying
 * whether the app exists, and a flag saying whether the settings need refreshing. The values can
 * be set only at construction, since there are no setters. The no-argument form leaves the item
 * null and both flags false.
 */
package com.draratro.csx.sagent.recipe.applaunch.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.common.api.AppLaunchSettingItem;

/**
 * AppLaunchReverseInvoker.r1のOutput
 *
 *
 */
public class AppLaunchReverseInvokerOutput implements Transportable{

    /** Appの情報 */
    private AppLaunchSettingItem mAppInfo = null;
    
    /** Appが存在しているかどうか */
    private boolean mAppAvailable = false;

    /** 設定の最新化が必要かどうか */
    private boolean mNeedUpdateSetting = false;
    
    /**
     * constructor
     * @param appInfo appInfo
     * @param appAvailable app存在しているかどうか
     * @param needUpdateSetting 設定の最新化が必要かどうか
     */
    public AppLaunchReverseInvokerOutput(AppLaunchSettingItem appInfo, boolean appAvailable, boolean needUpdateSetting) {
        // The item is stored exactly as passed, so a null item stays null and getAppInfo returns
        // it.
        this.mAppInfo = appInfo;
        this.mAppAvailable = appAvailable;
        this.mNeedUpdateSetting = needUpdateSetting;
    }
    
    /**
     * constructor
     */
    public AppLaunchReverseInvokerOutput() {
    }

    /**
     * @return the appInfo
     */
    public AppLaunchSettingItem getAppInfo() {
        return mAppInfo;
    }

    /**
     * @return mAppAvailable
     */
    public boolean isAppAvailable() {
        return mAppAvailable;
    }

    /**
     * @return the needUpdateSetting
     */
    public boolean isNeedUpdateSetting() {
        return mNeedUpdateSetting;
    }
}
