package com.draratro.csx.sagent.recipe.applaunch.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * AppLaunchReverseInvoker.r1のInput
 *
 *
 */
public class AppLaunchReverseInvokerInput implements Transportable{

    /** Commandタイプ */
    private AppLaunchReverseInvokerCommand mCommandType;

    /** Server側で管理されているAppの情報の設定バージョン */
    private String mServerSettingVersion;
    
    /** appName */
    private String mAppName;
    
    /** server setting */
    private String mServerSetting;
    
    /**
     * Constructor
     * @param commandType Commandタイプ
     */
    public AppLaunchReverseInvokerInput(AppLaunchReverseInvokerCommand commandType){
        // Only the command is set here; app name, server setting and its version stay null until
        // their setters are called.
        this.mCommandType = commandType;
    }

    /**
     * @return the appName
     */
    public String getAppName() {
        // Returns null unless setAppName was called after construction.
        return mAppName;
    }

    /**
     * @return the commandType
     */
    public AppLaunchReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    /**
     * @return the serverSetting
     */
    public String getServerSetting() {
        return mServerSetting;
    }

    /**
     * @return the serverSettingVersion
     */
    public String getServerSettingVersion() {
        // Returns null unless setServerSettingVersion was called after construction.
        return mServerSettingVersion;
    }

    /**
     * @param appName the appName to set
     */
    public void setAppName(String appName) {
        // No checks are made on any setter, so null is stored as given and later read back as
        // null.
        this.mAppName = appName;
    }

    /**
     * @param commandType the commandType to set
     */
    public void setCommandType(AppLaunchReverseInvokerCommand commandType) {
        this.mCommandType = commandType;
    }

    /**
     * @param serverSetting the serverSetting to set
     */
    public void setServerSetting(String serverSetting) {
        this.mServerSetting = serverSetting;
    }

    /**
     * @param serverSettingVersion the serverSettingVersion to set
     */
    public void setServerSettingVersion(String serverSettingVersion) {
        this.mServerSettingVersion = serverSettingVersion;
    }
}
