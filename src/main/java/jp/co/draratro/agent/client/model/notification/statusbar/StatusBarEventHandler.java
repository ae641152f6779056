/*
 * Base class for the per-app handlers that react to one status bar notification.
 * StatusBarNotificationHandler builds each subclass reflectively through the one-argument
 * constructor, caches it, and calls exec for every matching notification. Subclasses read the user
 * settings model to check whether notifications and privacy protection are on. They turn the
 * notification into a NotifiedMsgItem whose body is capped at 2048 UTF-8 bytes by
 * trimLongerString.
 */
package jp.co.draratro.agent.client.model.notification.statusbar;

import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;

import java.nio.charset.Charset;

import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.notification.common.BaseNotificationHandler;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;

/**
 * ステータスバー通知系のイベント処理のスーパークラス。<br>
 * StatusBarNotificationHandler から呼び出される。
 */
public abstract class StatusBarEventHandler extends BaseNotificationHandler {

    /**
     * コンストラクタ。
     * @param dialogConductorManager Agentを発話/聞き取りさせるコントローラ
     */
    public StatusBarEventHandler(final DialogConductorManager dialogConductorManager) {
        super(dialogConductorManager);
    }

    /**
     * ステータスバー通知イベントを処理する。<br>
     * この処理は、自身が担当するステータスバーの通知に対して呼び出される。
     * @param statusBarObject ステータスバー通知
     */
    public abstract void exec(final StatusBarNotificationObject statusBarObject);

    /**
     * 通知機能が有効かどうかを返す。
     * @return 通知機能が有効ならtrue、無効ならfalse
     */
    protected boolean isEnableNotificationFuncstion() {
        // The settings are read again on every call, so a change to the user setting takes effect
        // on the next notification without rebuilding the handler.
        UserSettingModel userSettingModel = (UserSettingModel)getModel(ModelType.USER_SETTING);
        return userSettingModel.isNotificationFunction();
    }

    /**
     * プライバシー保護機能が有効かどうかを返す。
     * @return {@code true} プライバシー保護機能が有効な場合、{@code false} プライバシー保護機能が無効な場合
     */
    protected boolean isEnablePrivacyProtection() {
        UserSettingModel userSettingModel = (UserSettingModel)getModel(ModelType.USER_SETTING);
        return userSettingModel.isPrivacy();
    }

    /**
     * 通知オブジェクト自身の持つフィールド情報を生成して返す。
     * @param statusBarObject ステータスバーから取得した通知オブジェクト
     * @return 通知オブジェクト自身の情報
     */
    protected NotifiedMsgItem createNotifiedMsgItem(final StatusBarNotificationObject statusBarObject) {
        // getTitle and getText return an empty string rather than null when the data is missing,
        // so name and body are never null here. Read is always false for a freshly received
        // notification.
        final NotifiedMsgItem item = new NotifiedMsgItem(
                statusBarObject.getId(),                                //id
                statusBarObject.getPostTime(),                          //date
                statusBarObject.getTitle(),                             //name
                trimLongerString(statusBarObject.getText()),                                             //body
                statusBarObject.getPackageName(),                       //provider
                statusBarObject.getPackageAppName(),                    //providerName
                false);                //read
        return item;
    }

    /**
     * 本文を長さ制限に合わせて削ったNotifiedMsgItemを生成して返す。
     * @param basicNotifiedMsgItem 生成時のNotifiedMsgItem
     * @return フィルター通過後のNotifiedMsgItem
     */
    protected NotifiedMsgItem notifiedMsgItemFilter(final NotifiedMsgItem basicNotifiedMsgItem) {
        String newNorifiedName = basicNotifiedMsgItem.getName();
        String newNorifiedBody = basicNotifiedMsgItem.getBody();
        // Copies every field unchanged except the body, which is trimmed again. An ASCII body
        // already cut to 2048 bytes comes back from trimLongerString unchanged, because it is
        // within the limit.
        final NotifiedMsgItem newNotifiedMsgItem = new NotifiedMsgItem(
                basicNotifiedMsgItem.getId(),
                basicNotifiedMsgItem.getDate(),
                newNorifiedName,
                trimLongerString(newNorifiedBody),
                basicNotifiedMsgItem.getProvider(),
                basicNotifiedMsgItem.getProviderName(),
                basicNotifiedMsgItem.isRead());
        return newNotifiedMsgItem;
    }

    /**
     * UTF-8で2048バイトを超える長文を削り、末尾を{@code \u2026}にする.
     * @param original 元の文
     * @return 文
     */
    protected String trimLongerString(String original) {
        if (original == null) {
            return null;
        }
        // U+2026 is the horizontal ellipsis, three bytes in UTF-8, which marks that the text was
        // cut.
        String trimString = "\u2026";
        byte[] bytes = original.getBytes(Charset.forName("UTF-8"));
        // The limit is measured in encoded bytes, not characters, so 1000 three-byte characters
        // (3000 bytes) are trimmed while 2000 ASCII characters are not.
        if (bytes.length <= 2048) {
            return original;
        }
        // Cutting at 2046 bytes may split a multi-byte character; this String constructor replaces
        // such a broken tail with the charset's replacement text instead of throwing.
        String byteCastedString = new String(bytes, 0, 2046, Charset.forName("UTF-8"));
        // The last decoded character is dropped before the ellipsis is added. For a 3000-character
        // ASCII text, 2046 characters are decoded, 2045 remain, and 2045 + 3 bytes of ellipsis
        // gives exactly 2048 bytes.
        return byteCastedString.substring(0, byteCastedString.length() - 1) + trimString;
    }
}
