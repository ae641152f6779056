/*
 * Decides whether a notification should be handled at all. A notification matches only if it comes
 * from the status bar and its package name is a key in the user's notification app list. The list
 * is read from the user settings model on every check, so changes to the setting apply to the next
 * notification.
 */
package jp.co.draratro.agent.client.model.notification.statusbar;

import java.util.Map;

import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.notification.common.BaseNotificationCondition;
import jp.co.draratro.agent.client.model.notification.common.NotificationObject;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ステータスバー通知系の起動条件について保持・判定するクラス。
 */
public class StatusBarNotificationCondition extends BaseNotificationCondition {

    /** ロガー */
    private final Logger mLogger = LoggerFactory.getLogger(StatusBarNotificationCondition.class);

    /**
     * コンストラクタ。
     * @param modelProvider 各種モデル。
     */
    public StatusBarNotificationCondition(final ModelProvider modelProvider) {
        super(modelProvider);
    }

    /**
     * 通知対象となるアプリパッケージのリストを取得する。
     * @return 通知対象となるアプリパッケージのリスト
     */
    public Map<String, String> getNotificationAppList() {
        final UserSettingModel userSettingModel = (UserSettingModel)getModel(ModelType.USER_SETTING);
        // Keys are package names and values are app names; isMatch relies only on the lookup
        // result being non-null.
        return userSettingModel.getNotificationAppList();
    }

    @Override
    public boolean isMatch(final NotificationObject notificationObject) {
        // Other kinds of notification objects never match this status bar condition.
        if (!(notificationObject instanceof StatusBarNotificationObject)) {
            return false;
        }

        final String packageName = ((StatusBarNotificationObject)notificationObject).getPackageName();
        mLogger.debug(packageName);
        // A package missing from the map gives false, and so does a key explicitly mapped to a
        // null app name.
        final String packageAppName = getNotificationAppList().get(packageName);
        return packageAppName != null;
    }
}
