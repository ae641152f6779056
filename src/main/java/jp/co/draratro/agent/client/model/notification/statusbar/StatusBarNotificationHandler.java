/*
 * Entry point for status bar notifications. For each NOTIFICATION event it fetches the
 * StatusBarNotificationObject from the notification model and finds the handler class for its
 * package in StatusBarEventList. If the package is not in the list, it uses
 * NotificationRecipeHandler. Handler instances are created lazily by reflection and kept in a map
 * keyed by class, so every package that maps to the same class shares one instance and its state
 * across notifications.
 */
package jp.co.draratro.agent.client.model.notification.statusbar;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.NotificationType;
import jp.co.draratro.agent.client.model.notification.common.BaseNotificationHandler;
import jp.co.draratro.agent.client.model.notification.common.NotificationEventValue;
import jp.co.draratro.agent.client.model.recipe.notification.NotificationRecipeHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ステータスバー通知系のイベント処理開始の起点クラス。<br>
 * 処理は、通知に含まれるパッケージ名（アプリ名）から、その通知を担当する<br>
 * 一次ハンドラ(StatusBarEventHandler)を呼び出す。
 */
public class StatusBarNotificationHandler extends BaseNotificationHandler {

    /** ロガー */
    private final Logger mLogger = LoggerFactory.getLogger(StatusBarNotificationHandler.class);

    /** ステータスバー用のNotificationHandler */
    private final Map<Class, StatusBarEventHandler> mEventHandler;

    /** Agentを発話/聞き取りさせるコントローラ */
    private final DialogConductorManager mDialogConductorManager;

    /**
     * コンストラクタ。
     * @param dialogConductorManager Agentを発話/聞き取りさせるコントローラ
     */
    public StatusBarNotificationHandler(final DialogConductorManager dialogConductorManager) {
        super(dialogConductorManager);
        mDialogConductorManager = dialogConductorManager;
        // The cache starts empty; entries are added only as each handler class is first needed and
        // are never removed.
        mEventHandler = new HashMap<Class, StatusBarEventHandler>();
    }

    /**
     * StatusBarEventListに定義される一次ハンドラ(StatusBarEventHandler)を呼び出す。<br>
     * まだ呼び出されたことがないクラスであれば、インスタンス化、マップに保存し、次回以降に利用する。
     * @param clazz ハンドラクラス
     * @param notification ステータスバー通知
     */
    private void execHandler(final Class<? extends StatusBarEventHandler> clazz,
            final StatusBarNotificationObject notification) {

        StatusBarEventHandler handler;
        try {
            handler = mEventHandler.get(clazz);
            // On the first use of a class, its constructor taking DialogConductorManager is called
            // with the same controller this handler was given.
            if (handler == null) {
                handler = clazz.getConstructor(new Class[] {
                    DialogConductorManager.class
                }).newInstance(new Object[] {
                    mDialogConductorManager
                });
                // Later notifications for any package mapped to this class reuse the stored
                // instance.
                mEventHandler.put(clazz, handler);
            }
            handler.exec(notification);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException | NoSuchMethodException e) {
            // Reflection failures are rethrown unchecked: a missing constructor, a constructor
            // that throws, or an inaccessible class. Exceptions thrown by exec itself are not in
            // this catch list and pass through unchanged.
            throw new RuntimeException(e);
        }
    }

    /**
     * 通知イベントを受け取り、担当する一次ハンドラを実行する。
     * @param event 通知イベント
     */
    public void onReceiveNotification(final NotificationEventValue event) {
        mLogger.debug("onReceiveNotification");
        // Only NOTIFICATION events are routed; every other event type is ignored.
        if (event.getType() != NotificationType.NOTIFICATION) {
            return;
        }
        final NotificationModel notificationModel = (NotificationModel)getModel(ModelType.NOTIFICATION);

        // ステータスバー通知のオブジェクトを取得
        final StatusBarNotificationObject notification = (StatusBarNotificationObject)notificationModel
                .getNotificationObject(event);
        // No handler runs when the model has no object for this event.
        if (notification == null) {
            return;
        }

        // The first constructor of StatusBarNotificationObject rejects a null package name, which
        // the equals call below depends on.
        final String packageName = notification.getPackageName();
        boolean isExecuted = false;
        /** マップに含まれるパッケージ名と通知のパッケージが一致すれば、その一次ハンドラを実行。*/
        for (StatusBarEventList statusBarList : StatusBarEventList.values()) {
            if (packageName.equals(statusBarList.getPackageName())) {
                execHandler(statusBarList.getHandlerClass(), notification);
                isExecuted = true;
                break;
            }
        }

        /** 既存のパッケージ名と通知のパッケージが一致しない場合、汎用のハンドラを実行。*/
        if (!isExecuted) {
            // A package absent from the table, such as any third-party app not listed, goes to the
            // generic NotificationRecipeHandler.
            execHandler(NotificationRecipeHandler.class, notification);
        }
    }
}
