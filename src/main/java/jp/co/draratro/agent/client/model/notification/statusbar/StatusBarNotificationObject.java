/*
 * Immutable snapshot of one posted status bar notification: post time, package name, display app
 * name and the Android Notification. It is built either from explicit values or from a
 * StatusBarNotification plus an app name supplied by the caller. getTitle and getText read the
 * standard title and text extras. They return an empty string when the data is missing, so callers
 * such as StatusBarEventHandler never receive null from them.
 */
package jp.co.draratro.agent.client.model.notification.statusbar;

import static com.google.common.base.Preconditions.checkNotNull;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import jp.co.draratro.agent.client.model.notification.common.BaseNotificationObject;

/**
 * ステータスバー通知系イベントの通知からの情報を保持するクラス。<br>
 * 通知(Notification)を保持し、タイトルやテキストなどの情報を参照可能。
 */
public class StatusBarNotificationObject extends BaseNotificationObject {

    /** ステータスバー通知が行われた時刻 */
    private long mPostTime;

    /** ステータスバー通知を行ったアプリパッケージ名 */
    private String mPackageName;

    /** ステータスバー通知を行ったアプリ名 */
    private String mPackageAppName;

    /** 通知のマスターデータ */
    private Notification mNotification;

    /**
     * コンストラクタ。
     * @param postTime ステータスバー通知が行われた時刻
     * @param packageName アプリパッケージ名
     * @param packageAppName アプリ名
     * @param notification 通知
     */
    public StatusBarNotificationObject(
            final long postTime,
            final String packageName,
            final String packageAppName,
            final Notification notification) {
        // Guava checkNotNull throws NullPointerException at construction, so the package name, app
        // name and notification are non-null from the start.
        checkNotNull(packageName);
        checkNotNull(packageAppName);
        checkNotNull(notification);
        mPostTime = postTime;
        mPackageName = packageName;
        mPackageAppName = packageAppName;
        mNotification = notification;
    }

    /**
     * コンストラクタ。
     * @param statusBarNotification ステータスバー通知
     * @param packageAppName アプリ名
     */
    public StatusBarNotificationObject(
            final StatusBarNotification statusBarNotification,
            final String packageAppName) {
        checkNotNull(statusBarNotification);
        checkNotNull(packageAppName);
        // The app name is not part of StatusBarNotification, so the caller must supply it; the
        // time, package and Notification are taken from the platform object.
        mPostTime = statusBarNotification.getPostTime();
        mPackageName = statusBarNotification.getPackageName();
        mPackageAppName = packageAppName;
        mNotification = statusBarNotification.getNotification();
    }

    /**
     * マスターデータを返す。
     * @return マスターデータ
     */
    public Notification getNotification() {
        return mNotification;
    }

    /**
     * アプリ名を返す。
     * @return アプリ名
     */
    public String getPackageAppName() {
        return mPackageAppName;
    }

    /**
     * アプリパッケージ名を返す。
     * @return アプリパッケージ名
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * ステータスバー通知が行われた時刻を返す。
     * @return ステータスバー通知が行われた時刻
     */
    public long getPostTime() {
        return mPostTime;
    }

    /**
     * テキストの内容<br>
     * 不明の場合は、空文字列を返す
     * @return テキストの内容
     */
    public String getText() {
        // Notification.extras is a public field that may be null, so both levels are checked
        // before reading.
        final Bundle extras = getNotification().extras;

        // extrasがnullの場合は、空文字を返す
        if (extras == null) {
            return "";
        }

        final CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        // textがnullの場合は、空文字を返す
        if (text == null) {
            return "";
        } else {
            // toString drops any styling spans and keeps only the plain characters.
            return text.toString();
        }
    }

    /**
     * タイトル<br>
     * 不明の場合は、空文字列を返す
     * @return タイトル
     */
    public String getTitle() {
        final Bundle extras = getNotification().extras;

        // extrasがnullの場合は、空文字を返す
        if (extras == null) {
            return "";
        }

        // Same null handling as getText, applied to the title extra.
        final CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        // titleがnullの場合は、空文字を返す
        if (title == null) {
            return "";
        } else {
            return title.toString();
        }
    }
}
