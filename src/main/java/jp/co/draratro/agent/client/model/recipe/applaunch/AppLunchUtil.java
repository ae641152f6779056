package jp.co.draratro.agent.client.model.recipe.applaunch;

import android.content.Context;

import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;

/**
 * class for utility check to leanrn an app meaning
 */
public class AppLunchUtil {

    private UserSettingModel mUserSettingModel;

    /**
     * constructor
     */
    public AppLunchUtil(PresenterParam param) {
        mUserSettingModel = param.getModel(ModelType.USER_SETTING);
    }

    /**
     * convert from app name to package name
     *
     * @param appName source app name
     * @return package name
     */
    public String convertAppName2Package(String appName, Context context) {
        // The user setting is read and parsed on every call, so changes take effect at the next
        // lookup without caching.
        String appNamePackageListJson = mUserSettingModel.getAppLaunchUtterancePackageList();
        AppLunchNamePackage mAppLunchNamePackage = new AppLunchNamePackage();
        mAppLunchNamePackage.fromJsonStringToItem(appNamePackageListJson);
        return mAppLunchNamePackage.utteranceTarget2Package(appName, context);
    }

}
