/*
 * Fixed table that maps an app package name to the StatusBarEventHandler subclass responsible for
 * its notifications. StatusBarNotificationHandler scans the constants in declaration order and
 * uses the first package that matches exactly. A notification from any package not listed falls
 * back to NotificationRecipeHandler. Each listed handler class must have a public constructor
 * taking a DialogConductorManager, because that constructor is what gets called reflectively.
 */
package jp.co.draratro.agent.client.model.notification.statusbar;

import jp.co.draratro.agent.client.model.recipe.communication.CommunicationNotificationHandler;
import jp.co.draratro.agent.client.model.recipe.notification.NotificationRecipeHandler;
import jp.co.draratro.agent.client.model.recipe.schedule.ScheduleNotificationHandler;

/**
 * ステータスバーから取得される、通知のイベントリスト。<br>
 * ステータスバーから取得される通知のパッケージ名とハンドラクラスのマップ。
 */
public enum StatusBarEventList {
    /**
     * All package names in the table are distinct, so declaration order never decides between two
     * entries; a duplicated name would make every later entry with it unreachable.
     */
    DEFAULT_SMS("com.android.mms", CommunicationNotificationHandler.class),
    DEFAULT_SMS_M("com.android.messaging", CommunicationNotificationHandler.class),
    GOOGLE_SMS("com.google.android.apps.messaging", CommunicationNotificationHandler.class),
    XPERIA_SMS("com.sonyericsson.conversations", CommunicationNotificationHandler.class),
    HANGOUTS("com.google.android.talk", CommunicationNotificationHandler.class),
    LINE("jp.naver.line.android", CommunicationNotificationHandler.class),
    /** FacebookMessenger*/
    FACEBOOK_MESSENGER("com.facebook.orca", CommunicationNotificationHandler.class),
    /**
     * The messaging apps above all share CommunicationNotificationHandler, so they are served by
     * one cached handler instance.
     */
    WHATSAPP("com.whatsapp", CommunicationNotificationHandler.class),
    /** スケジュール通知のハンドラ。 */
    SCHEDULE("com.android.calendar", ScheduleNotificationHandler.class),
    /**
     * The calendar packages all share ScheduleNotificationHandler.
     */
    GOOGLE_SCHEDULE("com.google.android.calendar", ScheduleNotificationHandler.class),
    XPERIA_SCHEDULE("com.velnenor.calendar", ScheduleNotificationHandler.class),
    /** Twitter通知のハンドラ。 */
    TWITTER("com.twitter.android", NotificationRecipeHandler.class),
    /** メール通知専用のハンドラ */
    GMAIL("com.google.android.gm", CommunicationNotificationHandler.class),
    /**
     * Mail packages map to the same CommunicationNotificationHandler class as the messaging apps.
     */
    EMAIL("com.android.email", CommunicationNotificationHandler.class),
    XPERIA_EMAIL("com.velnenor.email", CommunicationNotificationHandler.class);
    /** パッケージ名 */
    private String mPackageName;

    /** ハンドラクラス */
    private Class<? extends StatusBarEventHandler> mHandlerClass;

    /**
     * コンストラクタ。
     * @param packageName パッケージ
     * @param handlerClass ハンドラクラス
     */
    private StatusBarEventList(final String packageName, final Class<? extends StatusBarEventHandler> handlerClass) {
        this.mPackageName = packageName;
        this.mHandlerClass = handlerClass;
    }

    /**
     * ハンドラクラスを返す。
     * @return ハンドラクラス
     */
    public Class<? extends StatusBarEventHandler> getHandlerClass() {
        // The handler class is returned as a type token, not an instance; instantiation and
        // caching happen in StatusBarNotificationHandler.
        return mHandlerClass;
    }
    /**
     * パッケージ名を返す。
     * @return パッケージ名
     */
    public String getPackageName() {
        return mPackageName;
    }
}
