/*
 * Process-wide singleton that posts, removes and describes the app's status notifications: a
 * service outage, a required client update, a voice update, and numbered service notices.
 * initialize must supply a context and voice model first, and many methods check isInitialized and
 * return early until then. Every notification goes to the channel "notification_channel:900",
 * which must already exist on Android O and later. Its tap intent starts
 * NotificationForwardService with the notification ID and texts; doForward then opens a URL, opens
 * the store page for this package, or shows a language selector whose success cancels the voice
 * update notification through onFinished.
 */
package jp.co.draratro.agent.kizi.misc;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.SAgentClientUpdateInfo;
import com.draratro.csx.sagent.util.common.ServiceNotice;
import com.draratro.csx.sagent.util.common.ServiceNoticeItem;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import java.util.Locale;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.model.voice.DefaultVoiceCollector;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.ui.voice.LanguageSelector;
import jp.co.draratro.agent.client.util.Callback;
import jp.co.draratro.agent.client.util.LanguageUtils;
import jp.co.draratro.agent.kizi.apps.NotificationForwardService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements Callback so the language selector's success path can call onFinished on this
 * instance.
 */
public class NotificationPresenter implements Callback {

    private static final Logger sLogger = LoggerFactory.getLogger(NotificationPresenter.class);

    /**
     * Created eagerly at class load; the private constructor keeps it the only instance, reached
     * through getInstance.
     */
    private static NotificationPresenter sInstance = new NotificationPresenter();

    /**
     * Each fixed ID serves as both the NotificationManager notification ID and the PendingIntent
     * request code; doForward, canForward and the description methods switch on these values.
     */
    private static final int NOTIFY_ID_TTS_UPDATE = 1003;
    private static final int NOTIFY_ID_CLIENT_UPDATE = 1002;
    private static final int NOTIFY_ID_SERVICE_STATUS = 1001;
    /**
     * Counter for service notice IDs. It is pre-incremented before use, so notice IDs start at
     * 9001 and stay above the fixed IDs 1001 to 1003; canForward and doForward treat any ID over
     * 9000 as a notice.
     */
    private int notificationId = 9000;

    private NotificationPresenter() {
        // NOP
    }

    /**
     * Builds the tap action as a PendingIntent that starts the forward service. The notification
     * ID is the request code, so each notification keeps its own PendingIntent, and
     * FLAG_CANCEL_CURRENT replaces an earlier one with the same ID so its extras are current.
     * FORWARD_URL is added only when url is non-null, which the update notifications never pass.
     */
    private PendingIntent createForwardIntent(final int id, final String serverTitle, final String serverMassage, final String url) {

        final Intent forwardIntent = new Intent(mContext, NotificationForwardService.class);
        forwardIntent.putExtra("NOTIFY_ID", id);
        forwardIntent.putExtra("SERVER_TITLE", serverTitle);
        forwardIntent.putExtra("SERVER_MASSAGE", serverMassage);
        if (url != null) {
            forwardIntent.putExtra("FORWARD_URL", url);
        }

        return PendingIntent.getService(mContext, id, forwardIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static NotificationPresenter getInstance() {
        return sInstance;
    }

    /**
     * Falls back to "en_US" when the voice model or its current locale is null.
     */
    private String getVoiceLocaleString() {
        final Locale locale = mVoiceModel != null ? mVoiceModel.getCurrentLocale() : null;
        return locale != null ? locale.toString() : Locale.US.toString();
    }

    /**
     * All three fields are set only by initialize; a null system service there also leaves the
     * presenter uninitialized.
     */
    private boolean isInitialized() {
        return mContext != null && mNotificationManager != null && mVoiceModel != null;
    }

    /**
     * Puts the same extras as createForwardIntent, but starts the service at once instead of on a
     * tap; showTtsUpdate uses it when needForward is true.
     */
    private void startForwardService(final int id, final String serverTitle, final String serverMassage, final String url) {

        final Intent forwardIntent = new Intent(mContext, NotificationForwardService.class);
        forwardIntent.putExtra("NOTIFY_ID", id);
        forwardIntent.putExtra("SERVER_TITLE", serverTitle);
        forwardIntent.putExtra("SERVER_MASSAGE", serverMassage);
        if (url != null) {
            forwardIntent.putExtra("FORWARD_URL", url);
        }

        mContext.startService(forwardIntent);
    }

    /**
     * Check Notification Channel Exist
     *
     * @param context
     * @return true : Channel exist or no notification manager, false : Channel not exist
     */
    private boolean isValidChannel(final Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return true;
        }

        // Before Android O there are no channels, so the check passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        // This class only looks the channel up and never creates it, so the show methods post
        // nothing until the channel exists.
        NotificationChannel channel = manager.getNotificationChannel("notification_channel:900");
        if (channel == null) {
            sLogger.error("isValidChannel() : channel not created. notification_channel:900");
        }
        return channel != null ? true : false;
    }

    private String getUtteranceLocalizedString(final int resId) {
        String result = null;
        if (!isInitialized()) {
            sLogger.debug("getLangTypeStringByUtteranceLocale() Uninitialized");
            return result;
        }

        final String localeString = getVoiceLocaleString();
        // Reads the string from the app resources, then has LanguageUtils pick the variant for the
        // voice locale string.
        result = LanguageUtils.pickVariant(mContext, localeString, mContext.getString(resId));
        return result;
    }

    private String getDeviceLocalizedString(final int resId) {
        String result = null;
        if (!isInitialized()) {
            sLogger.debug("getLangTypeStringByDeviceLocale() Uninitialized");
            return result;
        }

        result = getDeviceLocalizedText(mContext.getString(resId));
        return result;
    }

    private String getDeviceLocalizedText(final String text) {
        String result = null;
        if (!isInitialized()) {
            sLogger.debug("getLangTypeStringByDeviceLocale() Uninitialized");
            return result;
        }

        // The device default locale is first mapped to a supported locale string; the utterance
        // path instead uses the voice locale string directly.
        final String localeString = LanguageUtils.resolveSupportedLocale(mContext, Locale.getDefault());
        result = LanguageUtils.pickVariant(mContext, localeString, text);
        return result;
    }

    /**
     * Acts on a tapped notification by its ID. The service status ID and notice IDs above 9000
     * open url in a viewer, the client update ID opens this package's store page, and the voice
     * update ID shows a language selector on the given activity. Any other ID does nothing.
     */
    public void doForward(final int notificationId, final String url, final Activity activity) {
        sLogger.debug("doForward()");

        if (!isInitialized()) {
            sLogger.debug("doForward() Uninitialized");
        }

        final Intent browserIntent;
        switch (notificationId) {
        case NOTIFY_ID_SERVICE_STATUS:
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            break;
        case NOTIFY_ID_CLIENT_UPDATE: {
            // The store link is formed from this context's package name and started here,
            // returning before the shared start at the end of the method.
            final String url2 = "market://details?id=" + mContext.getPackageName();
            sLogger.debug("playStoreUri:{}", url2);
            final Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setData(Uri.parse(url2));
            // NEW_TASK is needed because mContext need not be an Activity.
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent2);
            return;
        }
        case NOTIFY_ID_TTS_UPDATE:

            if (mVoiceModel != null) {
                final Locale locale = mVoiceModel.getCurrentLocale();
                // With no current voice locale there is nothing to select, so the tap is ignored.
                if (locale == null) {
                    return;
                }

                sLogger.debug("ID_TTS_UPDATE composable, previousCaller, caller = {} , {}, {}", languageSelector, this.activity, activity);

                // The selector is cached and rebuilt only when none exists or a different activity
                // instance is passed, so repeated taps from the same activity reuse it.
                if (languageSelector == null || activity != this.activity) {
                    languageSelector = new LanguageSelector(activity);
                    this.activity = activity;
                }
                final DefaultVoiceCollector collector = new DefaultVoiceCollector(mContext);

                final Voice voiceObject = collector.getVoiceObject(mVoiceModel.getCurrentLocale());
                // No voice object for the locale also ends the tap without showing anything.
                if (voiceObject == null) {
                    return;
                }

                final LanguageSelector.LanguageSelectListener listener = new LanguageSelector.LanguageSelectListener() {
                    @Override
                    public void onCancel() {
                        sLogger.debug(
                                "LanguageSelectListener.onCancel()");
                    }

                    @Override
                    public void onSuccess() {
                        sLogger.debug(
                                "LanguageSelectListener.onSuccess()");
                        // Success cancels the ongoing voice update notification; onCancel leaves
                        // it shown.
                        NotificationPresenter.this.onFinished();
                    }
                };

                languageSelector.selectLanguage(voiceObject, listener);
            }

            return;
        default:
            // Notice IDs start at 9001, so this range opens their URL like a service status, while
            // other unknown IDs are ignored.
            if (notificationId > 9000) {
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                return;
            }

        }

        // Only the service status and notice branches reach this point, and each has set
        // browserIntent.
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(browserIntent);
    }

    /**
     * Set by initialize and held for the singleton's lifetime; used for resources, intents, and
     * starting activities and services.
     */
    private Context mContext;
    private NotificationManager mNotificationManager;
    private VoiceModel mVoiceModel;
    /**
     * The activity the cached languageSelector was built for; doForward compares it by identity.
     */
    private Activity activity;
    private LanguageSelector languageSelector;

    /**
     * Can be called again to swap the context and voice model; the notification manager is looked
     * up again from the new context, and the notice counter keeps counting.
     */
    public void initialize(final Context context, final VoiceModel voiceModel) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mVoiceModel = voiceModel;
    }

    /**
     * Posts one ongoing, high-priority notification if any update entry reports REQUIRE_UPDATE.
     * Entries with LATEST_VERSION, NEW_VERSION_AVAILABLE or any other value are skipped, and the
     * loop breaks at the first required update, so duplicates still give a single notification
     * under NOTIFY_ID_CLIENT_UPDATE.
     */
    public void showClientUpdate(final SAgentClientUpdate data) {

        // Null data or a null list counts as size 0, which ends the method below.
        final int listSize = data != null && data.getUpdateList() != null ? data.getUpdateList().size() : 0;

        sLogger.debug("showSAgentClientUpdate() : listSize={}", listSize);

        if (!isValidChannel(mContext)) {
            return;
        }

        // The channel check runs before the initialization check, so mContext must be non-null
        // here or isValidChannel throws.
        if (!isInitialized() || listSize <= 0) {
            return;
        }

        for (final SAgentClientUpdateInfo info : data.getUpdateList()) {
            final SAgentClientUpdateInfo.ClientCompatibility compatibility = info.getCompatibility();
            sLogger.debug("ClientCompatibility:{}", compatibility);

            if (compatibility != SAgentClientUpdateInfo.ClientCompatibility.LATEST_VERSION) {
                if (compatibility != SAgentClientUpdateInfo.ClientCompatibility.NEW_VERSION_AVAILABLE) {
                    if (compatibility == SAgentClientUpdateInfo.ClientCompatibility.REQUIRE_UPDATE) {

                        final String content = getDeviceLocalizedString(AppResource.StringRes.duo_sagent_notification_app_update_desc);
                        final String tickerText = getDeviceLocalizedString(AppResource.StringRes.duo_sagent_notification_app_update_desc);

                        final Notification notification = new NotificationCompat.Builder(mContext, "notification_channel:900")
                                .setContentTitle(getDeviceLocalizedString(AppResource.StringRes.sagent_notification_app_update_title)).setContentText(content).setTicker(tickerText)
                                .setSmallIcon(AppResource.DrawableRes.sagent_host_notification_connected_icon).setAutoCancel(false).setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setContentIntent(createForwardIntent(NOTIFY_ID_CLIENT_UPDATE, null, null, null)).build();

                        // The ongoing flag keeps the user from swiping it away, and with
                        // auto-cancel off it stays until removeClientUpdate cancels it.
                        notification.flags |= Notification.FLAG_ONGOING_EVENT;
                        mNotificationManager.notify(NOTIFY_ID_CLIENT_UPDATE, notification);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Posts one auto-cancelling notification per item, each under a new ID from the shared
     * counter, so notices never replace one another: two items in the first call get 9001 and
     * 9002, and the next call goes on at 9003. The tap intent carries the raw title and
     * description, while the shown texts go through device-locale variant picking.
     */
    public void showServiceNotice(final ServiceNotice data) {

        final int listSize = data != null && data.getItemList() != null ? data.getItemList().size() : 0;

        sLogger.debug("showServiceNotice() : listSize={}", listSize);

        if (!isValidChannel(mContext)) {
            return;
        }

        if (!isInitialized() || listSize <= 0) {
            return;
        }

        for (final ServiceNoticeItem item : data.getItemList()) {
            sLogger.debug("ServiceNoticeItem={}", item);
            // Incremented before use, so the first notice gets 9001.
            notificationId++;

            final String content = item.getDescription();
            final String tickerText = item.getTitle();
            final String localizedContent = getDeviceLocalizedText(content);
            final String title = getDeviceLocalizedText(item.getTitle());
            final Notification notification = new NotificationCompat.Builder(mContext, "notification_channel:900").setContentTitle(title).setContentText(localizedContent).setTicker(localizedContent)
                    .setSmallIcon(AppResource.DrawableRes.sagent_host_notification_connected_icon).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(createForwardIntent(notificationId, tickerText, content, item.getUrl())).build();

            mNotificationManager.notify(notificationId, notification);

        }

    }

    /**
     * Posts only when the status type is SERVICE_OUTAGE; other types post nothing and leave any
     * existing status notification in place. It always uses NOTIFY_ID_SERVICE_STATUS, so a newer
     * outage replaces the earlier one.
     */
    public void showServiceStatus(final ServiceStatus data) {

        sLogger.debug("showServiceStatus() ServiceStatus={}", data);

        if (!isValidChannel(mContext)) {
            return;
        }

        if (!isInitialized() || data == null) {
            return;
        }

        // A null status type fails this check and posts nothing.
        if (ServiceStatus.StatusType.SERVICE_OUTAGE.equals(data.getStatusType())) {
            final String content = data.getDescription();
            final String tickerText = data.getTitle();
            final String localizedContent = getDeviceLocalizedText(content);
            final String title = getDeviceLocalizedText(tickerText);
            final Notification notification = new NotificationCompat.Builder(mContext, "notification_channel:900").setContentTitle(title).setContentText(localizedContent).setTicker(localizedContent)
                    .setSmallIcon(AppResource.DrawableRes.sagent_host_notification_connected_icon).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(createForwardIntent(NOTIFY_ID_SERVICE_STATUS, tickerText, content, data.getUrl())).build();

            mNotificationManager.notify(NOTIFY_ID_SERVICE_STATUS, notification);
        }
    }

    @Override
    public void onFinished() {
        sLogger.debug("removeTtsUpdate()");
        if (!isInitialized()) {
            sLogger.debug("removeTtsUpdate() Uninitialized");
            return;
        }

        mNotificationManager.cancel(NOTIFY_ID_TTS_UPDATE);
    }

    public void removeServiceStatus() {
        sLogger.debug("removeServiceStatus()");
        if (!isInitialized()) {
            sLogger.debug("removeServiceStatus() Uninitialized");
            return;
        }

        mNotificationManager.cancel(NOTIFY_ID_SERVICE_STATUS);
    }

    public void removeClientUpdate() {
        sLogger.debug("removeClientUpdate()");
        if (!isInitialized()) {
            sLogger.debug("removeClientUpdate() Uninitialized");
            return;
        }

        mNotificationManager.cancel(NOTIFY_ID_CLIENT_UPDATE);
    }

    /**
     * Checks initialization before the channel, so a call before initialize just returns. Posts an
     * ongoing voice update notification; when needForward is true it also starts the forward
     * service right away instead of waiting for a tap.
     */
    public void showTtsUpdate(final boolean needForward) {
        sLogger.debug("showTtsUpate() must={}", needForward);

        if (!isInitialized()) {
            sLogger.debug("showTtsUpate() Uninitialized");
            return;
        }

        if (!isValidChannel(mContext)) {
            return;
        }

        final String content = getDeviceLocalizedString(AppResource.StringRes.sagent_notification_tts_update_desc);
        final String tickerText = getDeviceLocalizedString(AppResource.StringRes.sagent_notification_tts_update_desc);

        final Notification notification = new NotificationCompat.Builder(mContext, "notification_channel:900")
                .setContentTitle(getDeviceLocalizedString(AppResource.StringRes.sagent_notification_tts_update_title)).setContentText(content).setTicker(tickerText)
                .setSmallIcon(AppResource.DrawableRes.sagent_host_notification_connected_icon).setAutoCancel(false).setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(createForwardIntent(NOTIFY_ID_TTS_UPDATE, null, null, null)).build();

        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(NOTIFY_ID_TTS_UPDATE, notification);

        if (!needForward) {
            return;
        }

        startForwardService(NOTIFY_ID_TTS_UPDATE, null, null, null);

        return;
    }

    /**
     * Returns the voice-locale description for the client update or voice update ID, and null for
     * any other ID or before initialize.
     */
    public String getTtsUpdateDescription(final int notificationId) {
        String result = null;
        int resId;
        switch (notificationId) {
        case NOTIFY_ID_CLIENT_UPDATE:
            resId = AppResource.StringRes.duo_sagent_notification_app_update_desc_notif;
            result = getUtteranceLocalizedString(resId);
            break;
        case NOTIFY_ID_TTS_UPDATE:
            resId = AppResource.StringRes.sagent_notification_tts_update_desc_notif;
            result = getUtteranceLocalizedString(resId);
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * Same lookup as getTtsUpdateDescription, but with the detail strings; null for other IDs or
     * before initialize.
     */
    public String getNotificationDetail(final int notificationId) {
        String result = null;
        int resId;
        switch (notificationId) {
        case NOTIFY_ID_CLIENT_UPDATE:
            resId = AppResource.StringRes.sagent_notification_app_update_detail;
            result = getUtteranceLocalizedString(resId);
            break;
        case NOTIFY_ID_TTS_UPDATE:
            resId = AppResource.StringRes.sagent_notification_tts_update_detail;
            result = getUtteranceLocalizedString(resId);
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * Tells whether a tap on the ID leads anywhere. The two update IDs always do. The service
     * status ID and notice IDs above 9000 need a URL that is non-null and not made only of spaces,
     * so "" or "   " give false. Any other ID gives false.
     */
    public boolean canForward(final int notificationId, final String url) {
        switch (notificationId) {
        case NOTIFY_ID_SERVICE_STATUS:
            if (url != null && !url.matches(" *")) {
                return true;
            }
            break;
        case NOTIFY_ID_CLIENT_UPDATE:
            return true;
        case NOTIFY_ID_TTS_UPDATE:
            return true;
        default:
            if (notificationId > 9000) {
                if (url != null && !url.matches(" *")) {
                    return true;
                }
            } else {
                return false;
            }
            break;

        }
        return false;
    }

    /**
     * Like getUtteranceLocalizedString but for text already at hand rather than a resource ID;
     * null before initialize.
     */
    public String getUtteranceLocalizedText(final String text) {
        String result = null;
        if (!isInitialized()) {
            sLogger.debug("getLangTypeStringByUtteranceLocale() Uninitialized");
            return result;
        }

        final String localeString = getVoiceLocaleString();
        result = LanguageUtils.pickVariant(mContext, localeString, text);
        return result;
    }
}
