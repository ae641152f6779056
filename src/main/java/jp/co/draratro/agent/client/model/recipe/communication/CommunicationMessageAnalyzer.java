/*
 * Turns status-bar notification snapshots from listed messaging and mail apps into NotifiedMsgItem
 * objects, or into null when a notification should not be passed on. getMessageObject looks up the
 * posting package in MsgType, and toNotifiedMsgItem switches to one convert method per app. Each
 * converter reads the sender from the title and the body through helpers such as getBigText or
 * getTextOfLastLine. It then drops blank, stale, duplicate, grouped or non-replyable notifications
 * by rules that differ per app and per Android version. Duplicate checks compare against a list of
 * earlier notifications supplied by the caller, and the class keeps no state besides its logger.
 */
package jp.co.draratro.agent.client.model.recipe.communication;

import android.app.Notification;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;
import jp.co.draratro.agent.client.util.AndroidVersion;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MessageAnalyzer
 *
 */
public class CommunicationMessageAnalyzer {
    /** Logger */
    private final Logger mLogger = LoggerFactory.getLogger(CommunicationMessageAnalyzer.class);
    /**
     * Age checks subtract Notification.when from getPostTime() in milliseconds. The limits are
     * 1000*60*10 = 600000 ms for mail, 180000 ms for WhatsApp and 30000 ms for SMS, and a gap
     * above the limit makes the converter return null.
     */
    private static final long MAIL_OLD_MESSAGE_LIMIT_TIME = (1000 * 60) * 10; // 10分以上前のメッセージを既読扱いにする
    private static final long WHATSAPP_OLD_MESSAGE_LIMIT_TIME = (1000 * 60) * 3; // 3分以上前のメッセージを既読扱いにする
    private static final long SMS_OLD_MESSAGE_LIMIT_TIME = (1000 * 30); // 30秒以上前のメッセージを既読扱いにする
    /**
     * Only this string's length, 3, is used: the LINE checks cut that many characters off the end
     * of the ticker text. For example, the 12-character ticker "Hello wor..." becomes "Hello wor"
     * before it is tested as a prefix of the body.
     */
    private static final String MSG_ELLIPSIS = "...";

    /**
     * メッセージの種類。
     */
    private enum MsgType {
        /**
         * Each constant maps one exact package name to a converter in toNotifiedMsgItem.
         * getMsgType matches by string equality, so a package missing from this list yields null
         * and its notifications are ignored.
         */
        DEFAULT_SMS("com.android.mms"),
        DEFAULT_SMS_M("com.android.messaging"),
        GOOGLE_SMS("com.google.android.apps.messaging"),
        XPERIA_SMS("com.sonyericsson.conversations"),
        HANGOUTS("com.google.android.talk"),
        LINE("jp.naver.line.android"),
        WHATSAPP("com.whatsapp"),
        FACEBOOK_MESSENGER("com.facebook.orca"),
        GMAIL("com.google.android.gm"),
        EMAIL("com.android.email"),
        XPERIA_EMAIL("com.velnenor.email"),
        ;
        private final String mPackgeName;

        /**
         * コンストラクタ。
         *
         * @param packageName
         *            パッケージ名。
         */
        private MsgType(final String packageName) {
            this.mPackgeName = packageName;
        }

        /**
         * パッケージ名を返す。
         *
         * @return パッケージ名。
         */
        public String getPackgeName() {
            return this.mPackgeName;
        }
    }

    /**
     * デフォルトのSMSを通知データに変換するメソッド。
     *
     * @param eachNotifyObj
     *            通知データ。
     * @param lastNotifyObjList
     *            過去の通知データリスト。
     *
     * @return コミュニケーション機能で扱う通知情報。
     */
    private NotifiedMsgItem convertDefaultShortMessage(final StatusBarNotificationObject eachNotifyObj,
            List<StatusBarNotificationObject> lastNotifyObjList) {
        // Both default SMS packages reuse the Xperia SMS rules unchanged, including its duplicate,
        // age, ticker and reply checks.
        return convertXperiaShortMessage(eachNotifyObj, lastNotifyObjList);
    }

    /**
     * EMailを通知データに変換するメソッド。
     *
     * @param eachNotifyObj
     *            通知データ。
     * @param lastNotifyObjList
     *            過去の通知データリスト。
     *
     * @return コミュニケーション機能で扱う通知情報。
     */
    private NotifiedMsgItem convertEmailMessage(final StatusBarNotificationObject eachNotifyObj,
            List<StatusBarNotificationObject> lastNotifyObjList) {
        // A null notification object throws NullPointerException here, before any field is read.
        Preconditions.checkNotNull(eachNotifyObj);

        // 検証対象となるNotification
        Notification notification = eachNotifyObj.getNotification();

        // チェック情報取得
        String title = eachNotifyObj.getTitle();
        // getBigText prefers EXTRA_BIG_TEXT and falls back to EXTRA_TEXT, and never returns null,
        // so a missing body reaches the blank check below as an empty string.
        String text = getBigText(notification);

        if (StringUtils.isBlank(title) || StringUtils.isBlank(text)) {
            // 送信者または件名が空の場合は除外する
            mLogger.debug("Not read. Contents empty. id={}, {}, {}", eachNotifyObj.getId(), title, text);
            return null;
        }

        // On Android 8 and above, the age limit and duplicate check apply but sort keys are not
        // examined. On 5 to 7, only the sort key is examined. Below 5 there is no further test, so
        // any notification with a non-blank title and body is accepted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8以上
            if (eachNotifyObj.getPostTime() - notification.when > MAIL_OLD_MESSAGE_LIMIT_TIME) {
                // 時刻があまりにも古い場合、既読扱いにする
                mLogger.debug("Not read. Old message. id={}, {}", eachNotifyObj.getId(),
                        eachNotifyObj.getPostTime() - notification.when);
                // For example, a postTime of 1000000 and a when of 300000 give a gap of 700000 ms,
                // which is above 600000, so the mail is dropped. A when later than postTime gives
                // a negative gap and passes.
                return null;
            }

            // 前回の通知と比較する（内容が同じなら無視）
            if (isSameMessageBigText(eachNotifyObj, lastNotifyObjList)) {
                return null;
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android 5以上
            if (notification.getSortKey() != null) {
                // Only sort keys "a" and "0" are accepted; any other non-null key is taken to mean
                // several mails were grouped into one notification. A null key skips this test.
                if (!Objects.equals("a", notification.getSortKey())
                        && !Objects.equals("0", notification.getSortKey())) {
                    // 2件以上まとめられている場合は除外
                    mLogger.debug("Not read. Multiple Messages. id={}", eachNotifyObj.getId());
                    return null;
                }
            }
        }

        // The reply flag is fixed at false for this app type, and hasReplyAction is never
        // consulted.
        return new NotifiedMsgItem(eachNotifyObj.getId(), eachNotifyObj.getPostTime(), title, text,
                eachNotifyObj.getPackageName(), eachNotifyObj.getPackageAppName(), false);
    }

    /**
     * FacebookMessengerを通知データに変換するメソッド。
     *
     * @param eachNotifyObj
     *            通知データ。
     * @param lastNotifyObjList
     *            過去の通知データリスト。
     *
     * @return コミュニケーション機能で扱う通知情報。
     */
    private NotifiedMsgItem convertFacebookMessage(final StatusBarNotificationObject eachNotifyObj,
            List<StatusBarNotificationObject> lastNotifyObjList) {
        Preconditions.checkNotNull(eachNotifyObj);

        // 検証対象となるNotification
        Notification notification = eachNotifyObj.getNotification();

        // チェック情報取得
        String title = eachNotifyObj.getTitle();
        // Takes the last non-blank line of android.textLines, or android.text when there is none,
        // so a notification stacking several lines yields only its final line as the body.
        String text = getTextOfLastLine(notification);

        if (StringUtils.isBlank(title) || StringUtils.isBlank(text)) {
            // 送信者または件名が空の場合は除外する
            mLogger.debug("Not read. Contents empty. id={}, {}, {}", eachNotifyObj.getId(), title, text);
            return null;
        }

        // 前回の通知と比較する（内容が同じなら無視）
        if (isSameMessageMultiText(eachNotifyObj, lastNotifyObjList)) {
            // The duplicate test goes through getText, which joins every non-blank line. Two
            // notifications therefore differ if any line differs, even when their last lines
            // match.
            return null;
        }

        // A reply action is required for this app; without one the notification is dropped after
        // the duplicate check.
        boolean replyEnabled = hasReplyAction(notification);
        if (!replyEnabled) {
            // 応答できないものはNG
            mLogger.debug("Not read. Can not reply. id={}", eachNotifyObj.getId());
            return null;
        }

        // Reaching this point means hasReplyAction returned true, which is why the flag is passed
        // as a literal true.
        return new NotifiedMsgItem(eachNotifyObj.getId(), eachNotifyObj.getPostTime(), title, text,
                eachNotifyObj.getPackageName(), eachNotifyObj.getPackageAppName(), true);
    }

    /**
     * GmailMessageを通知データに変換するメソッド
     *
     * @param eachNotifyObj
     *            通知データ。
     * @param lastNotifyObjList
     *            過去の通知データリスト。
     *
     * @return コミュニケーション機能で扱う通知情報。
     */
    private NotifiedMsgItem convertGmailMessage(final StatusBarNotificationObject eachNotifyObj,
            List<StatusBarNotificationObject> lastNotifyObjList) {
        Preconditions.checkNotNull(eachNotifyObj);

        // 検証対象となるNotification
        Notification notification = eachNotifyObj.getNotification();

        // チェック情報取得
        String title = eachNotifyObj.getTitle();
        // Gmail uses the same body source as the generic email converter.
        String bigText = getBigText(notification);

        if (StringUtils.isBlank(title) || StringUtils.isBlank(bigText)) {
            // 送信者または件名が空の場合は除外する
            mLogger.debug("Not read. Contents empty. id={}, {}, {}", eachNotifyObj.getId(), title, bigText);
            return null;
        }

        // Unlike convertEmailMessage, the 600000 ms age limit and the duplicate check run on every
        // Android version, and sort keys are never examined.
        if (eachNotifyObj.getPostTime() - notification.when > MAIL_OLD_MESSAGE_LIMIT_TIME) {
            // 時刻があまりにも古い場合、既読扱いにする
            mLogger.debug("Not read. Old message. id={}, {}", eachNotifyObj.getId(),
                    eachNotifyObj.getPostTime() - notification.when);
            return null;
        }

        // 前回の通知と比較する（内容が同じなら無視）
        if (isSameMessageBigText(eachNotifyObj, lastNotifyObjList)) {
            return null;
        }

        // 応答可否は判定しない

        return new NotifiedMsgItem(eachNotifyObj.getId(), eachNotifyObj.getPostTime(), title, bigText,
                eachNotifyObj.getPackageName(), eachNotifyObj.getPackageAppName(), false);
    }

    /** Google_SMSを通知データに変換するメソッド。
     *
     * @param eachNotifyObj
     *            通知データ。
     * @param lastNotifyObjList
     *            過去の通知データリスト。
     *
     * @return コミュニケーション機能で扱う通知情報。
     */
    private NotifiedMsgItem convertGoogleShortMessage(final StatusBarNotificationObject eachNotifyObj,
            List<StatusBarNotificationObject> lastNotifyObjList) {
        Preconditions.checkNotNull(eachNotifyObj);

        // 検証対象となるNotification
        Notification notification = eachNotifyObj.getNotification();

        // チェック情報取得
        String title = eachNotifyObj.getTitle();
        String text = eachNotifyObj.getText();
        // tickerText is converted to a String only when present, so a missing ticker stays null
        // and fails the blank check below.
        String tickerText = notification.tickerText != null ? String.valueOf(notification.tickerText) : null;

        // All three fields are required here, whereas the Xperia SMS path tolerates a blank ticker
        // on some versions.
        if (StringUtils.isBlank(title) || StringUtils.isBlank(text) || StringUtils.isBlank(tickerText)) {
            // 本文、送信者、tickerTextのいずれかが欠けている場合は除外する
            mLogger.debug("Not read. Contents empty. id={}", eachNotifyObj.getId());
            return null;
        }

        // 前回の通知と比較する（内容が同じなら無視）
        if (isSameMessage(eachNotifyObj, lastNotifyObjList)) {
            return null;
        }

        // The reply check comes after the duplicate check, so a duplicate is logged as such even
        // if it also has no reply action.
        boolean replyEnabled = hasReplyAction(notification);
        if (!replyEnabled) {
            // 応答できないものはNG
            mLogger.debug("Not read. Can not reply. id={}", eachNotifyObj.getId());
            return null;
        }

        // On Android 5 and above, only sort key "00" marks a single message. A null key, or an
        // older OS, skips this test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && notification.getSortKey() != null) {
            if (!Objects.equals("00", notification.getSortKey())) {
                // 2件以上まとめられている場合は除外
                mLogger.debug("Not read. Multiple Messages. id={}", eachNotifyObj.getId());
                return null;
            }
        }

        // replyEnabled is necessarily true here because the false case returned above.
        return new NotifiedMsgItem(eachNotifyObj.getId(), eachNotifyObj.getPostTime(), title, text,
                eachNotifyObj.getPackageName(), eachNotifyObj.getPackageAppName(), replyEnabled);
    }

    /**
     * Hangoutsを通知データに変換するメソッド。
     *
     * @param eachNotifyObj
     *            通知データ。
     * @param lastNotifyObjList
     *            過去の通知データリスト。
     *
     * @return コミュニケーション機能で扱う通知情報。
     */
    private NotifiedMsgItem convertHangoutsMessage(final StatusBarNotificationObject eachNotifyObj,
            List<StatusBarNotificationObject> lastNotifyObjList) {
        Preconditions.checkNotNull(eachNotifyObj);

        // 検証対象となるNotification
        Notification notification = eachNotifyObj.getNotification();

        // チェック情報取得
        final String title = eachNotifyObj.getTitle();
        final String text = eachNotifyObj.getText();
        final String tickerText = notification.tickerText != null ? String.valueOf(notification.tickerText) : null;

        if (StringUtils.isBlank(title) || StringUtils.isBlank(text) || StringUtils.isBlank(tickerText)) {
            // 本文、送信者、tickerTextのいずれかが欠けている場合は除外する
            mLogger.debug("Not read. Contents empty. id={}", eachNotifyObj.getId());
            return null;
        }

        // 前回の通知と比較する（内容が同じなら無視）
        if (isSameMessage(eachNotifyObj, lastNotifyObjList)) {
            return null;
        }

        // The reply ability is recorded on the item but not required for Hangouts, so accepted
        // items may carry false.
        boolean replyEnabled = hasReplyAction(notification);
        // On Android 5 and above, the ticker must begin with the title. For example, title
        // "Sender" with ticker "Sender: hi" passes, while ticker "hi" is rejected; older versions
        // skip this test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android5以上はtickerTextの先頭が送信者名であることを確認する
            if (!tickerText.startsWith(title)) {
                // tickerTextが送信者名で始まらない
                mLogger.debug("Not read. No sender name. id={}", eachNotifyObj.getId());
                return null;
            }
        }

        return new NotifiedMsgItem(eachNotifyObj.getId(), eachNotifyObj.getPostTime(), title, text,
                eachNotifyObj.getPackageName(), eachNotifyObj.getPackageAppName(), replyEnabled);
    }

    /**
     * LINEを通知データに変換するメソッド。
     *
     * @param eachNotifyObj
     *            通知データ。
     * @param lastNotifyObjList
     *            過去の通知データリスト。
     *
     * @return コミュニケーション機能で扱う通知情報。
     */
    private NotifiedMsgItem convertLineMessage(final StatusBarNotificationObject eachNotifyObj,
            List<StatusBarNotificationObject> lastNotifyObjList) {
        Preconditions.checkNotNull(eachNotifyObj);

        // 検証対象となるNotification
        final Notification notification = eachNotifyObj.getNotification();

        // チェック情報取得
        final String title = eachNotifyObj.getTitle();
        final String text = eachNotifyObj.getText();
        final String tickerText = notification.tickerText != null ? String.valueOf(notification.tickerText) : null;

        if (StringUtils.isBlank(title) || StringUtils.isBlank(text) || StringUtils.isBlank(tickerText)) {
            // 本文、送信者、tickerTextのいずれかが欠けている場合は除外する
            mLogger.debug("Not read. Contents empty. id={}", eachNotifyObj.getId());
            return null;
        }

        // 前回の通知と比較する（内容が同じなら無視）
        if (isSameMessage(eachNotifyObj, lastNotifyObjList)) {
            return null;
        }

        // Without a reply action the item is dropped. With one, two patterns in which the body
        // appears without the sender name are rejected.
        boolean replyEnabled = hasReplyAction(notification);
        if (replyEnabled) {
            // When the body and the ticker are identical, the body must contain the title. For
            // example, title "Sender" with body "Sender: hi" passes, but body "hi" is dropped.
            if (text.equals(tickerText)) {
                // 本文がtickerTextと一致しているときは、送信者を含んでいる必要あり
                if (!text.contains(title)) {
                    // 送信者を含まない場合は「本文のみ既読」なのでNG
                    mLogger.debug("Not read. No sender name. id={}", eachNotifyObj.getId());
                    return null;
                }
            } else if (tickerText.length() > MSG_ELLIPSIS.length()) {
                // 本文が途中で切れている場合に、tickerTextと先頭が一致する
                if (text.startsWith(tickerText.substring(0, tickerText.length() - MSG_ELLIPSIS.length()))
                        && !text.contains(title)) {
                    // 本文先頭がtickerTextと一致し、送信者は含まれないため「本文のみ既読」
                    mLogger.debug("Not read. No sender name. Forward match. id={}", eachNotifyObj.getId());
                    return null;
                }
            }
        } else {
            // 応答できないものは返さない
            mLogger.debug("Not read. Can not reply. id={}", eachNotifyObj.getId());
            return null;
        }

        // replyEnabled is always true here because the non-replyable branch returned null.
        return new NotifiedMsgItem(eachNotifyObj.getId(), eachNotifyObj.getPostTime(), title, text,
                eachNotifyObj.getPackageName(), eachNotifyObj.getPackageAppName(), replyEnabled);
    }

    /**
     * WhatsApp通知を通知データに変換するメソッド。
     *
     * @param eachNotifyObj
     *            通知データ。
     * @param lastNotifyObjList
     *            過去の通知データリスト。
     *
     * @return コミュニケーション機能で扱う通知情報。
     */
    private NotifiedMsgItem convertWhatsAppMessage(final StatusBarNotificationObject eachNotifyObj,
            List<StatusBarNotificationObject> lastNotifyObjList) {
        Preconditions.checkNotNull(eachNotifyObj);

        // 検証対象となるNotification
        Notification notification = eachNotifyObj.getNotification();

        // チェック情報取得
        String title = eachNotifyObj.getTitle(); // 送信者名
        // The title is used as the sender name, and the body is the last non-blank text line,
        // falling back to android.text.
        String text = getTextOfLastLine(notification); // 本文

        if (StringUtils.isBlank(title) || StringUtils.isBlank(text)) {
            // 送信者または件名が空の場合は除外する
            mLogger.debug("Not read. Contents empty. id={}, {}, {}", eachNotifyObj.getId(), title, text);
            return null;
        }

        // 前回の通知と比較する（内容が同じなら無視）
        if (isSameMessageMultiText(eachNotifyObj, lastNotifyObjList)) {
            return null;
        }

        // The reply ability is stored on the item but is not a condition for acceptance in this
        // converter.
        boolean replyEnabled = hasReplyAction(notification);

        // On Android 5 and above, only sort key "1" passes; a null or any other key means grouped
        // messages, after which the 180000 ms age limit applies. Older versions instead require
        // flags equal to 0 and at least one action, and apply no age check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android5以上は「1件」の時はsortKey=1なので、これ以外を除外する
            if (notification.getSortKey() == null || !Objects.equals("1", notification.getSortKey())) {
                // sortKey=1（1件だけの場合）以外は除外
                mLogger.debug("Not read. Multiple Messages. id={}", eachNotifyObj.getId());
                return null;
            }
            if (eachNotifyObj.getPostTime() - notification.when > WHATSAPP_OLD_MESSAGE_LIMIT_TIME) {
                // 時刻があまりにも古い場合、既読扱いにする
                mLogger.debug("Not read. Old message. id={}, {}", eachNotifyObj.getId(),
                        eachNotifyObj.getPostTime() - notification.when);
                return null;
            }
        } else {
            // Android4系以下はflagsが0以外の通知をシステムの通知とみなして除外する
            if (notification.flags != 0) {
                // 0以外は除外
                mLogger.debug("Not read. System message. id={}", eachNotifyObj.getId());
                return null;
            }
            // アクションがない場合は送信者不明として除外する
            if (!hasAction(notification)) {
                mLogger.debug("Not read. Unknown sender message. id={}", eachNotifyObj.getId());
                return null;
            }
        }

        return new NotifiedMsgItem(eachNotifyObj.getId(), eachNotifyObj.getPostTime(), title, text,
                eachNotifyObj.getPackageName(), eachNotifyObj.getPackageAppName(), replyEnabled);
    }

    /**
     * Xperia全般Mailを通知データに変換するメソッド
     *
     * @param eachNotifyObj
     *            通知データ。
     * @param lastNotifyObjList
     *            過去の通知データリスト。
     *
     * @return コミュニケーション機能で扱う通知情報。
     */
    private NotifiedMsgItem convertXperiaEmailMessage(final StatusBarNotificationObject eachNotifyObj,
            List<StatusBarNotificationObject> lastNotifyObjList) {
        Preconditions.checkNotNull(eachNotifyObj);

        // 検証対象となるNotification
        Notification notification = eachNotifyObj.getNotification();

        // チェック情報取得
        String title = eachNotifyObj.getTitle();
        String bigText = getBigText(notification);

        if (StringUtils.isBlank(title) || StringUtils.isBlank(bigText)) {
            // 送信者または件名が空の場合は除外する
            mLogger.debug("Not read. Contents empty. id={}, {}, {}", eachNotifyObj.getId(), title, bigText);
            return null;
        }

        // Same rules as convertEmailMessage: age limit and duplicate check on Android 8 and above,
        // sort key "a" or "0" on 5 to 7, and nothing further below 5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8以上
            if (eachNotifyObj.getPostTime() - notification.when > MAIL_OLD_MESSAGE_LIMIT_TIME) {
                // 10分より古い場合は無視する
                mLogger.debug("Not read. Old message. id={}, {}", eachNotifyObj.getId(),
                        eachNotifyObj.getPostTime() - notification.when);
                return null;
            }

            // 前回の通知と比較する（内容が同じなら無視）
            if (isSameMessageBigText(eachNotifyObj, lastNotifyObjList)) {
                return null;
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android 5以上
            if (notification.getSortKey() != null) {
                if (!Objects.equals("a", notification.getSortKey())
                        && !Objects.equals("0", notification.getSortKey())) {
                    // 2件以上まとめられている場合は読み上げ対象外とする
                    mLogger.debug("Not read. Multiple Messages. id={}", eachNotifyObj.getId());
                    return null;
                }
            }
        }

        // As with the other mail converters, the reply flag is fixed at false.
        return new NotifiedMsgItem(eachNotifyObj.getId(), eachNotifyObj.getPostTime(), title, bigText,
                eachNotifyObj.getPackageName(), eachNotifyObj.getPackageAppName(), false);
    }

    /**
     * Xperia全般SMSを通知データに変換するメソッド。
     *
     * @param eachNotifyObj
     *            通知データ。
     * @param lastNotifyObjList
     *            過去の通知データリスト。
     *
     * @return コミュニケーション機能で扱う通知情報。
     */
    private NotifiedMsgItem convertXperiaShortMessage(final StatusBarNotificationObject eachNotifyObj,
            List<StatusBarNotificationObject> lastNotifyObjList) {
        Preconditions.checkNotNull(eachNotifyObj);

        // 検証対象となるNotification
        Notification notification = eachNotifyObj.getNotification();

        // チェック情報取得
        String title = eachNotifyObj.getTitle();
        String text = eachNotifyObj.getText();
        // tickerText is read here but is not part of the first blank check; which OS branch runs
        // below decides whether it must be present.
        String tickerText = notification.tickerText != null ? String.valueOf(notification.tickerText) : null;

        if (StringUtils.isBlank(title) || StringUtils.isBlank(text)) {
            // 送信者または件名が空の場合の通知は除外
            mLogger.debug("Not read. Contents empty. id={}", eachNotifyObj.getId());
            return null;
        }

        // 前回の通知と比較する（内容が同じなら無視）
        if (isSameMessage(eachNotifyObj, lastNotifyObjList)) {
            return null;
        }

        // replyEnabled is computed once. Only the Android 5 to 6 branch requires it, but every
        // accepted item carries its value.
        boolean replyEnabled = hasReplyAction(notification);
        // OSバージョンごとに判定方法を分ける
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android7以上は2通以上まとめられたものを除外する必要あり
            if (!hasAction(notification)) {
                // アクション数0はシステムからの通知とみなす（利用不可）
                mLogger.debug("Not read. System message. id={}", eachNotifyObj.getId());
                return null;
            }
            // On Android 7 and above, a blank ticker is read as several messages grouped together.
            if (StringUtils.isBlank(tickerText)) {
                // 2件以上まとめられている場合はNG
                mLogger.debug("Not read. Multiple Messages. id={}", eachNotifyObj.getId());
                return null;
            }
            // The 30000 ms limit means that, for example, a postTime 45000 ms after when is
            // dropped, while one 20000 ms after it passes.
            if (eachNotifyObj.getPostTime() - notification.when > SMS_OLD_MESSAGE_LIMIT_TIME) {
                // 時刻があまりにも古い場合、既読扱いにする
                mLogger.debug("Not read. Old message. id={}, {}", eachNotifyObj.getId(),
                        eachNotifyObj.getPostTime() - notification.when);
                return null;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android 5 and 6 check only the reply ability, with no ticker, action or age test.
            if (!replyEnabled) {
                // 応答できないものはNG
                mLogger.debug("Not read. Can not reply. id={}", eachNotifyObj.getId());
                return null;
            }
        } else {
            // TickerTextと送信者名の一致でシステムからの通知ではないことを確認する
            if (StringUtils.isBlank(tickerText)) {
                mLogger.debug("Not read. System message. id={}", eachNotifyObj.getId());
                return null;
            }
            // Below Android 5, the ticker must exist and start with the title; this is the same
            // sender test Hangouts applies on newer versions.
            if (!tickerText.startsWith(title)) {
                mLogger.debug("Not read. No sender name. id={}", eachNotifyObj.getId());
                return null;
            }
        }

        return new NotifiedMsgItem(eachNotifyObj.getId(), eachNotifyObj.getPostTime(), title, text,
                eachNotifyObj.getPackageName(), eachNotifyObj.getPackageAppName(), replyEnabled);
    }

    /**
     * extras.BigTextを取得するメソッド。
     *
     * @param notification
     *            対象のnotification。
     * @return extras.BigText。
     */
    private String getBigText(final Notification notification) {
        // Starts as null so that below Android 5 the blank check always falls through to
        // EXTRA_TEXT.
        String bigText = null;

        // The big-text lookup is skipped entirely on versions below Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android5以上はbigTextを取得する
            CharSequence bigTextTmp = notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
            if (bigTextTmp != null) {
                bigText = bigTextTmp.toString();
            } else {
                bigText = "";
            }
        }

        // This branch is also taken when the big text is only whitespace. The result is never
        // null, only possibly empty, which lets callers pass it straight to StringUtils and
        // Objects.equals.
        if (StringUtils.isBlank(bigText)) {
            // bigTextがない場合はtextを取得
            CharSequence textTmp = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (textTmp != null) {
                bigText = textTmp.toString();
            } else {
                bigText = "";
            }
        }

        return bigText;
    }

    /**
     * パッケージ名からメッセージタイプを取得するメソッド。
     *
     * @param packageName
     *            パッケージ名。
     *
     * @return メッセージタイプ。
     */
    private MsgType getMsgType(final String packageName) {
        // Linear scan over all constants. A null packageName gives null, because equals is called
        // on each constant's non-null name.
        for (final MsgType msgType : MsgType.values()) {
            if (msgType.getPackgeName().equals(packageName)) {
                return msgType;
            }
        }
        return null;
    }

    /**
     * extras.TextとextrasTextLinesを取得するメソッド
     *
     * @param notification
     *            対象のnotification。
     * @return extras.TextLines、空の場合はextras.Text。
     */
    private String getText(final Notification notification) {
        CharSequence textCharSq = null;
        CharSequence[] textLinesCharSq = null;
        String text = null;
        String textLines = null;

        // The platform line separator is appended after every kept line, including the last, so
        // equal line lists always produce equal strings.
        String newLine = System.getProperty("line.separator");

        // android.text and android.textLines are the string values of Notification.EXTRA_TEXT and
        // Notification.EXTRA_TEXT_LINES.
        textCharSq = notification.extras.getCharSequence("android.text");
        if (textCharSq != null) {
            text = textCharSq.toString();
        } else {
            text = "";
        }

        textLinesCharSq = notification.extras.getCharSequenceArray("android.textLines");
        StringBuilder textLineSb = new StringBuilder();
        if (textLinesCharSq != null) {
            for (CharSequence eachLineCharSq : textLinesCharSq) {
                String eachLine = String.valueOf(eachLineCharSq);
                // Blank lines are skipped; for example, lines "a", " ", "b" join to "a",
                // separator, "b", separator.
                if (StringUtils.isNotBlank(eachLine)) {
                    textLineSb.append(eachLine).append(newLine);
                }
            }
            textLines = textLineSb.toString();
        }

        // When textLines is absent or contains only blank lines, the single android.text value is
        // returned instead. The result is never null, at worst empty.
        if (StringUtils.isBlank(textLines)) {
            return text;
        }
        return textLines;
    }

    /**
     * extras.TextLinesのうち最後の行を取得するメソッド
     *
     * @param notification
     *            対象のnotification。
     * @return extras.TextLines。
     */
    private String getTextOfLastLine(final Notification notification) {
        CharSequence[] textLinesCharSq = notification.extras.getCharSequenceArray("android.textLines");
        String textLines = null;
        boolean hasContentsLine = false;

        // Scans from the end and skips null and blank entries; for example, lines "hi", "yo", " "
        // yield "yo". An empty array is treated like a missing one.
        if (textLinesCharSq != null && textLinesCharSq.length != 0) {
            // 複数行の場合は最後の空でない行
            for (int i = textLinesCharSq.length - 1; i >= 0; i--) {
                if (textLinesCharSq[i] != null) {
                    if (StringUtils.isNotBlank(textLinesCharSq[i].toString())) {
                        textLines = textLinesCharSq[i].toString();
                        hasContentsLine = true;
                        break;
                    }
                }
            }
        }
        // Falls back to android.text, or to an empty string, when no non-blank line exists, so the
        // result is never null.
        if (hasContentsLine) {
            return textLines;
        } else {
            // SinglelineのときはgetTextを参照
            CharSequence textCharSq = notification.extras.getCharSequence("android.text");
            String text = "";
            if (textCharSq != null) {
                text = textCharSq.toString();
            }
            return text;
        }
    }

    /**
     * アクション付きかを判定するメソッド
     *
     * @param notification
     *            対象のnotification。
     * @return アクション付きかの結果。
     */
    private boolean hasAction(final Notification notification) {
        // True only when the actions array exists and has at least one entry; the contents of the
        // actions are not inspected.
        return (notification.actions != null && notification.actions.length > 0) ? true : false;
    }

    /**
     * 返信可能なReplyActionが設定されているかどうかを判定するメソッド。
     *
     * @param notification
     *            対象となるnotification。
     *
     * @return 返信可能なReplyActionが設定されているかどうか。
     */
    private boolean hasReplyAction(final Notification notification) {
        // WearableExtender reads the wearable actions kept in the notification's extras. These are
        // checked first, then the notification's own actions.
        NotificationCompat.WearableExtender wearable = new NotificationCompat.WearableExtender(notification);

        // wearableとnotificationの両方のActionを確認する
        for (NotificationCompat.Action action : wearable.getActions()) {
            android.support.v4.app.RemoteInput[] remoteInputs = action.getRemoteInputs();
            if (remoteInputs == null) {
                continue;
            }
            for (android.support.v4.app.RemoteInput remoteInput : remoteInputs) {
                // An action counts as a reply only if one of its remote inputs allows free-form
                // text, so inputs limited to fixed choices do not qualify. The first match returns
                // immediately.
                if (remoteInput.getAllowFreeFormInput()) {
                    mLogger.debug("ReplyAction (true) : Wearable Action + android.support.v4.app.RemoteInput");
                    return true;
                }
            }
        }

        // The notification's own actions are checked only when AndroidVersion.isAtLeastLollipop()
        // holds and the array is non-null. The method returns false when neither source has a
        // free-form input.
        if (AndroidVersion.isAtLeastLollipop() && notification.actions != null) {
            // 通知本体のActionのRemoteInputを確認する
            for (android.app.Notification.Action action : notification.actions) {
                android.app.RemoteInput[] remoteInputs = action.getRemoteInputs();
                if (remoteInputs == null) {
                    continue;
                }
                for (android.app.RemoteInput remoteInput : remoteInputs) {
                    if (remoteInput.getAllowFreeFormInput()) {
                        mLogger.debug("ReplyAction (true) : Notification Action + android.app.RemoteInput");
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Lineメッセージが本文のみ既読(送信者は既読扱いにならない)の状態かを判定するメソッド。 本文とtickerTextが一致するものが対象。
     *
     * @param eachNotifyObj
     *            対象となるnotification。
     *
     * @return 本文のみ既読の判定結果。
     */
    private boolean isReadBodyOnlyLineMessage(final StatusBarNotificationObject eachNotifyObj) {
        final String text = eachNotifyObj.getText();
        // String.valueOf turns a null tickerText into the text "null" instead of throwing, so the
        // comparisons below still run.
        final String tickerText = String.valueOf(eachNotifyObj.getNotification().tickerText);

        // テキストとtickerTextが同じ場合
        if (text.equals(tickerText)) {
            return true;
        }

        // 本文が途中で切れている場合に、tickerTextと先頭が一致する
        if (tickerText.length() > MSG_ELLIPSIS.length()) {
            // Unlike convertLineMessage, the title is not consulted: equality, or a prefix match
            // after the last 3 characters are trimmed, alone gives true. For example, ticker
            // "abcdef..." becomes "abcdef", and body "abcdefgh" matches.
            if (text.startsWith(tickerText.substring(0, tickerText.length() - MSG_ELLIPSIS.length()))) {
                return true;
            }
        }

        return false;
    }

    /**
     * 同じ本文(送信者、本文が一致)の通知かを判定するメソッド。
     *
     * @param eachNotifyObj
     *            対象となるnotification。
     * @param lastNotifyObjList
     *            過去の通知情報。
     *
     * @return 同じ本文の通知かの判定結果。
     */
    private boolean isSameMessage(final StatusBarNotificationObject eachNotifyObj,
            List<StatusBarNotificationObject> lastNotifyObjList) {
        // 過去の通知と比較する（同じものがあれば無視）
        for (StatusBarNotificationObject lastMyCommStatus : lastNotifyObjList) {
            // Only earlier notifications from the same package are compared. A match needs an
            // equal title and text but a different post time, so an entry with the same post time
            // as the new one, such as the notification itself, is not counted as a duplicate.
            if (lastMyCommStatus.getPackageName().equals(eachNotifyObj.getPackageName())) {
                // 投稿時刻が異なるものを対象とする
                if (lastMyCommStatus.getPostTime() != eachNotifyObj.getPostTime()
                        && Objects.equals(lastMyCommStatus.getTitle(), eachNotifyObj.getTitle())
                        && Objects.equals(lastMyCommStatus.getText(), eachNotifyObj.getText())) {
                    mLogger.debug("Not read. Same message. id={}, id={}", eachNotifyObj.getId(),
                            lastMyCommStatus.getId());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 同じ本文(送信者、bigTextが一致)の通知かを判定するメソッド。
     *
     * @param eachNotifyObj
     *            対象となるnotification。
     * @param lastNotifyObjList
     *            過去の通知情報。
     *
     * @return 同じ本文の通知かの判定結果。
     */
    private boolean isSameMessageBigText(final StatusBarNotificationObject eachNotifyObj,
            List<StatusBarNotificationObject> lastNotifyObjList) {
        // 過去の通知と比較する（同じものがあれば無視）
        for (StatusBarNotificationObject lastMyCommStatus : lastNotifyObjList) {
            // Same rule as isSameMessage, but the bodies are compared through getBigText on both
            // sides, so big text is what counts when present.
            if (lastMyCommStatus.getPackageName().equals(eachNotifyObj.getPackageName())) {
                // 投稿時刻が異なるものを対象とする
                if (lastMyCommStatus.getPostTime() != eachNotifyObj.getPostTime()
                        && Objects.equals(lastMyCommStatus.getTitle(), eachNotifyObj.getTitle())
                        && Objects.equals(getBigText(lastMyCommStatus.getNotification()),
                        getBigText(eachNotifyObj.getNotification()))) {
                    mLogger.debug("Not read. Same message. id={}, id={}", eachNotifyObj.getId(),
                            lastMyCommStatus.getId());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 同じ本文(送信者、textLinesまたはtextが一致)の通知かを判定するメソッド。
     *
     * @param eachNotifyObj
     *            対象となるnotification。
     * @param lastNotifyObjList
     *            過去の通知情報。
     *
     * @return 同じ本文の通知かの判定結果。
     */
    private boolean isSameMessageMultiText(final StatusBarNotificationObject eachNotifyObj,
            List<StatusBarNotificationObject> lastNotifyObjList) {
        // 過去の通知と比較する（同じものがあれば無視）
        for (StatusBarNotificationObject lastMyCommStatus : lastNotifyObjList) {
            // Bodies are compared through getText, so the whole joined textLines content must
            // match, not just the last line used as the item's body.
            if (lastMyCommStatus.getPackageName().equals(eachNotifyObj.getPackageName())) {
                // 投稿時刻が異なるものを対象とする
                if (lastMyCommStatus.getPostTime() != eachNotifyObj.getPostTime()
                        && Objects.equals(lastMyCommStatus.getTitle(), eachNotifyObj.getTitle())
                        && Objects.equals(getText(lastMyCommStatus.getNotification()),
                        getText(eachNotifyObj.getNotification()))) {
                    mLogger.debug("Not read. Same message. id={}, id={}", eachNotifyObj.getId(),
                            lastMyCommStatus.getId());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * コミュニケーション機能で扱う通知情報を生成するメソッド。
     *
     * @param msgType
     *            メッセージタイプ。
     * @param eachNotifyObj
     *            通知データ。
     * @param lastNotifyObjList
     *            過去の通知データリスト。
     *
     * @return コミュニケーション機能で扱う通知情報。
     */
    private NotifiedMsgItem toNotifiedMsgItem(final MsgType msgType, final StatusBarNotificationObject eachNotifyObj,
            List<StatusBarNotificationObject> lastNotifyObjList) {
        Preconditions.checkNotNull(msgType);
        Preconditions.checkNotNull(eachNotifyObj);

        NotifiedMsgItem notifiedObject = null;
        // Every MsgType constant has a case, so the default branch is not reached with the current
        // constants and would leave the result null.
        switch (msgType) {
        // SMS系
        case DEFAULT_SMS:
        // Both default SMS package names share a single converter.
        case DEFAULT_SMS_M:
            notifiedObject = convertDefaultShortMessage(eachNotifyObj, lastNotifyObjList);
            break;
        case GOOGLE_SMS:
            notifiedObject = convertGoogleShortMessage(eachNotifyObj, lastNotifyObjList);
            break;
        case XPERIA_SMS:
            notifiedObject = convertXperiaShortMessage(eachNotifyObj, lastNotifyObjList);
            break;

        // Messenger系
        case HANGOUTS:
            notifiedObject = convertHangoutsMessage(eachNotifyObj, lastNotifyObjList);
            break;
        case LINE:
            notifiedObject = convertLineMessage(eachNotifyObj, lastNotifyObjList);
            break;
        case WHATSAPP:
            notifiedObject = convertWhatsAppMessage(eachNotifyObj, lastNotifyObjList);
            break;
        case FACEBOOK_MESSENGER:
            notifiedObject = convertFacebookMessage(eachNotifyObj, lastNotifyObjList);
            break;

        // Email系
        case GMAIL:
            notifiedObject = convertGmailMessage(eachNotifyObj, lastNotifyObjList);
            break;
        case EMAIL:
            notifiedObject = convertEmailMessage(eachNotifyObj, lastNotifyObjList);
            break;
        case XPERIA_EMAIL:
            notifiedObject = convertXperiaEmailMessage(eachNotifyObj, lastNotifyObjList);
            break;
        default:
            break;
        }
        return notifiedObject;
    }

    /**
     * 通知データをコミュニケーション機能で扱う通知情報に変換するメソッド。
     *
     * @param eachNotifyObj
     *            通知のデータ。
     * @param lastNotifyObjList
     *            過去の通知データリスト。
     *
     * @return コミュニケーション機能で扱う通知情報。
     */
    public NotifiedMsgItem getMessageObject(final StatusBarNotificationObject eachNotifyObj,
            List<StatusBarNotificationObject> lastNotifyObjList) {
        Preconditions.checkNotNull(eachNotifyObj);

        NotifiedMsgItem notifiedMsgItem = null;

        // Packages not listed in MsgType return null before any converter runs. Otherwise the
        // converter's result, an item or null, is returned unchanged.
        final MsgType msgType = getMsgType(eachNotifyObj.getPackageName());
        if (msgType == null) {
            return notifiedMsgItem;
        }

        final NotifiedMsgItem notifiedObj = toNotifiedMsgItem(msgType, eachNotifyObj, lastNotifyObjList);
        if (notifiedObj == null) {
            return notifiedMsgItem;
        }

        return notifiedObj;
    }

    /**
     * 通知データ情報を指定フォーマットに変換するメソッド
     *
     * @param notifyObjects
     *            ステータスバーから取得した情報。
     *
     * @return コミュニケーション機能で扱う通知情報。
     */
    public List<NotifiedMsgItem> getMessageObjects(List<StatusBarNotificationObject> notifyObjects) {
        Preconditions.checkNotNull(notifyObjects);

        List<NotifiedMsgItem> notifiedObjList = new ArrayList<>();
        for (StatusBarNotificationObject eachNotifyObj : notifyObjects) {
            // Passing an empty earlier-notification list means the duplicate checks never match,
            // so duplicates within notifyObjects are not filtered and only the per-notification
            // rules apply.
            final NotifiedMsgItem notifiedObj = getMessageObject(eachNotifyObj, Collections.emptyList());
            // Null results are dropped, so the output can be shorter than the input and keeps the
            // input order.
            if (notifiedObj == null) {
                continue;
            }
            notifiedObjList.add(notifiedObj);
        }
        return notifiedObjList;
    }

    /**
     * メッセージが本文のみ既読(送信者は既読扱いにならない)の状態かを判定するメソッド。
     * 現状は、Lineのみ判定対象にしている。
     *
     * @param notificationData
     *            通知情報オブジェクト。
     *
     * @return 本文のみ既読の判定結果。
     */
    public boolean isReadBodyOnlyMessage(final StatusBarNotificationObject notificationData) {
        Preconditions.checkNotNull(notificationData);
        // 現状、Lineのみ判定する
        final MsgType msgType = getMsgType(notificationData.getPackageName());
        // Only LINE notifications are tested; any other package, known or not, returns false.
        if (msgType == MsgType.LINE) {
            return isReadBodyOnlyLineMessage(notificationData);
        }
        return false;
    }
}
