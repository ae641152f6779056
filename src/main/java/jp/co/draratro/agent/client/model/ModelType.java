/*
 * Lists each model the app builds and binds each constant to its model class; ModelFactory builds
 * one model per constant and keys its map by the constant.
 */
package jp.co.draratro.agent.client.model;

import jp.co.draratro.agent.client.model.Accessory.AccessoryModel;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.debug.DebugSettingModel;
import jp.co.draratro.agent.client.model.init.InitModel;
import jp.co.draratro.agent.client.model.lisence.UserPolicyModel;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.oobe.OobeModel;
import jp.co.draratro.agent.client.model.recipe.mplayer.MplayerModel;
import jp.co.draratro.agent.client.model.recipe.news.NewsModel;
import jp.co.draratro.agent.client.model.security.SecurityModel;
import jp.co.draratro.agent.client.model.service_info.ServiceInfoModel;
import jp.co.draratro.agent.client.model.setting.CachedAppPkgModel;
import jp.co.draratro.agent.client.model.telephone.TelephoneModel;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.kizi.model.dialog.KiziDialogModel;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;

/**
 * ModelFactory builds models in this declaration order, so a model calling getModel in its
 * constructor sees only models declared earlier.
 */
public enum ModelType {
    ACCESSORY(AccessoryModel.class),
    USER_SETTING(KiziUserSettingModel.class),
    DEBUG_SETTING(DebugSettingModel.class),
    NOTIFICATION(NotificationModel.class),
    SECURITY(SecurityModel.class),
    SERVICE_INFO(ServiceInfoModel.class),
    OOBE(OobeModel.class),
    MPLAYER(MplayerModel.class),
    USER_POLICY(UserPolicyModel.class),
    NEWS(NewsModel.class),
    DIALOG(KiziDialogModel.class),
    INITIALIZE(InitModel.class),
    CONFIG(ConfigModel.class),
    VOICE(VoiceModel.class),
    TELEPHONE(TelephoneModel.class),
    CACHED_APP_PKG(CachedAppPkgModel.class);

    private Class<? extends BaseModel> mClazz;

    ModelType(Class<? extends BaseModel> clazz) {
        mClazz = clazz;
    }

    /**
     * A linear search by exact class equality: a subclass of a listed class, an unlisted class or
     * null gives null.
     */
    public static ModelType fromClass(Class<? extends BaseModel> clazz) {
        for( ModelType item : ModelType.values() ){
            if( item.getModelClass().equals( clazz ) ){
                return item;
            }
        }

        return null;
    }

    /**
     * Lets ModelFactory choose which constructor to look up for this constant.
     */
    public Class<? extends BaseModel> getModelClass() {
        return mClazz;
    }
}
