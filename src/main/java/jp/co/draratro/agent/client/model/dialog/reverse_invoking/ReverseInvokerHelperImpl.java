/*
 * Answers requests from the reverse invoker library by pulling data from app models that are
 * fetched once from a ModelProvider in the constructor. Music info, notified messages, performance
 * values and smart alarm results each run on a fresh single-thread executor. The caller blocks on
 * get(), the result travels in a parcelable wrapper that is unwrapped before return, and the
 * executor is shut down in finally. Interruption is rethrown, while a failure inside the task
 * becomes null or 0. News data and battery status are read directly on the calling thread.
 */
package jp.co.draratro.agent.client.model.dialog.reverse_invoking;

import android.content.Context;

import com.draratro.csx.sagent.client.aidl.GaSetResultParcelable;
import com.draratro.csx.sagent.client.aidl.MusicInfoParcelable;
import com.draratro.csx.sagent.client.aidl.NotifiedMsgListParcelable;
import com.draratro.csx.sagent.client.aidl.SmartAlarmSetResultParcelable;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.common.category.CategoryGroup;
import com.draratro.csx.sagent.util.SAgentProperties;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;
import com.draratro.csx.sagent.util.mplayer.MusicInfo;
import com.draratro.csx.sagent.util.result.ResultCode;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.NotificationType;
import jp.co.draratro.agent.client.model.notification.media.MediaMetadataNotificationObject;
import jp.co.draratro.agent.client.model.notification.media.MediaPlaybackStatusNotificationObject;
import jp.co.draratro.agent.client.model.recipe.communication.CommunicationMessageAnalyzer;
import jp.co.draratro.agent.client.model.recipe.mplayer.MplayerUtil;
import jp.co.draratro.agent.client.model.recipe.news.NewsModel;
import jp.co.draratro.agent.client.model.security.SecurityModel;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.service.TimingRecorder;

/**
 * ReverseInvokerHelper implementation class.
 */
public final class ReverseInvokerHelperImpl implements ReverseInvokerHelper {

    private final Context mContext;
    private final SAgentProperties mSAgentConfig;
    private final SecurityModel mSecurityModel;
    private final NotificationModel mNotificationModel;
    private final UserSettingModel mUserSettingModel;
    private final NewsModel mNewsModel;
    private final VoiceModel mVoiceModel;
    private final HeadsetAudioController mBtManager;

    public ReverseInvokerHelperImpl(Context context, SAgentProperties saConfig, ModelProvider provider, HeadsetAudioController btManager) {
        mContext = context;
        mSAgentConfig = saConfig;
        // Each model is looked up once here and cast, so a provider returning the wrong type fails
        // at construction rather than on a later request.
        mSecurityModel = (SecurityModel) provider.getModel(ModelType.SECURITY);
        mNotificationModel = (NotificationModel) provider.getModel(ModelType.NOTIFICATION);
        mUserSettingModel = (UserSettingModel) provider.getModel(ModelType.USER_SETTING);
        mNewsModel = (NewsModel) provider.getModel(ModelType.NEWS);
        mVoiceModel = (VoiceModel) provider.getModel(ModelType.VOICE);
        mBtManager = btManager;
    }

    @Override
    public BatteryStatus getAccessoryBatteryStatus() throws InterruptedException {
        // Runs on the calling thread and passes through any InterruptedException raised while
        // reading the connected device.
        return mBtManager.getConnectedDeviceBatteryStatus();
    }

    @Override
    public SAgentProperties getConfig() {
        return mSAgentConfig;
    }

    @Override
    public MusicInfo getMusicInfo() throws InterruptedException {
        // A new executor per call means no thread outlives the request, because finally always
        // calls shutdownNow.
        ExecutorService service = Executors.newSingleThreadExecutor();
        MusicInfoParcelable musicInfo = null;
        try {
            musicInfo = service.submit(new Callable<MusicInfoParcelable>() {
                @Override
                public MusicInfoParcelable call() {
                    boolean isNotificationAccess = mSecurityModel.isNotificationAccess();
                    // The casts run inside the task, so a ClassCastException, like any other
                    // exception here, reaches the caller as an ExecutionException and becomes a
                    // null result.
                    MediaPlaybackStatusNotificationObject lastPlaybackState
                            = (MediaPlaybackStatusNotificationObject) mNotificationModel.getLastNotificationObject(NotificationType.MEDIA_PLAYBACK_STATE);
                    MediaMetadataNotificationObject lastMetadata
                            = (MediaMetadataNotificationObject) mNotificationModel.getLastNotificationObject(NotificationType.MEDIA_METADATA);

                    // Combines notification-access permission with the last recorded playback
                    // state and metadata; either lookup may have produced null, and MplayerUtil
                    // receives it as is.
                    MusicInfo midleWare = MplayerUtil.getMusicInfo(isNotificationAccess, lastMetadata, lastPlaybackState);
                    return new MusicInfoParcelable(midleWare);
                }
            }).get();
        } catch (InterruptedException e) {
            // Interruption while waiting is rethrown rather than swallowed, so the caller can tell
            // a cancelled request from a failed one.
            throw e;
        } catch (ExecutionException e) {
            return null;
        } finally {
            service.shutdownNow();
        }
        // The wrapper is unwrapped here, so callers get a plain MusicInfo or null.
        return (musicInfo != null) ? musicInfo.getMusicInfo() : null;
    }

    @Override
    public CategoryGroup getNewsData() {
        // Locale, device id and category list are read on the calling thread at request time, so
        // changed user settings apply to the next request without any refresh step.
        Locale locale = mVoiceModel.getCurrentLocale();
        String deviceId = mUserSettingModel.getNewsDeviceId();
        List<String> categories = mUserSettingModel.getNewsCategoryList();
        return mNewsModel.createNewsData(locale, deviceId, categories);
    }

    @Override
    public List<NotifiedMsgItem> getNotifiedMsgList() throws InterruptedException {
        ExecutorService service = Executors.newSingleThreadExecutor();
        NotifiedMsgListParcelable notifiedMsgListParcelable = null;
        try {
            notifiedMsgListParcelable = service.submit(new Callable<NotifiedMsgListParcelable>() {
                @Override
                public NotifiedMsgListParcelable call() {
                    // Only objects of type NOTIFICATION are taken, and the analyzer turns them
                    // into message items; a new analyzer is created on every call.
                    List notificationObjects = mNotificationModel.getNotificationObjects(NotificationType.NOTIFICATION);
                    CommunicationMessageAnalyzer analyzer = new CommunicationMessageAnalyzer();
                    List<NotifiedMsgItem> midleWare = analyzer.getMessageObjects(notificationObjects);
                    return new NotifiedMsgListParcelable(midleWare);
                }
            }).get();
        } catch (InterruptedException e) {
            throw e;
        } catch (ExecutionException e) {
            return null;
        } finally {
            service.shutdownNow();
        }
        // Returns null both when the task fails and when the wrapper is missing, so callers must
        // handle null as well as an empty list.
        return (notifiedMsgListParcelable != null) ? notifiedMsgListParcelable.getNotifiedMsgList() : null;
    }

    public String getSessionName() {
        return null;
    }

    @Override
    public int setGAPerformanceValue(final String key, final String value) throws InterruptedException {
        ExecutorService service = Executors.newSingleThreadExecutor();
        GaSetResultParcelable result = null;
        try {
            result = service.submit(new Callable<GaSetResultParcelable>() {
                @Override
                public GaSetResultParcelable call() {
                    updateGAPerformanceDataBase(key, value);
                    return new GaSetResultParcelable(1);
                }
            }).get();
        } catch (InterruptedException e) {
            throw e;
        } catch (ExecutionException e) {
            return 0;
        } finally {
            service.shutdownNow();
        }
        return (result != null) ? result.getResultCode() : 0;
    }

    @Override
    public ResultCode setSmartAlarm(final long arg) throws InterruptedException {
        ExecutorService service = Executors.newSingleThreadExecutor();
        ResultCode resultCode = null;
        try {
            SmartAlarmSetResultParcelable smartAlarmSetResultParcelable = service.submit(new Callable<SmartAlarmSetResultParcelable>() {
                @Override
                public SmartAlarmSetResultParcelable call() {
                    return new SmartAlarmSetResultParcelable(ResultCode.SUCCESS);
                }
            }).get();
            // Unwrapping happens inside the try, so the value returned is the code the task
            // produced, or null if the task failed.
            resultCode = (smartAlarmSetResultParcelable != null) ? smartAlarmSetResultParcelable.getResultCode() : null;
        } catch (InterruptedException e) {
            throw e;
        } catch (ExecutionException e) {
            return null;
        } finally {
            service.shutdownNow();
        }
        return resultCode;
    }

    /**
     * Records a timing only for the six whitelisted keys: map.get returns null for any other key,
     * isNotBlank then fails and nothing is recorded. For example, key "time_get_news_info" with
     * value "250" records 250, the same key with "abc" records 0, and key "foo" records nothing.
     */
    private void updateGAPerformanceDataBase(final String key, final String value) {
        Map<String, String> map = new HashMap<>();
        // 有効なKey値
        map.put("time_get_weather_info", "time_get_weather_info");
        map.put("time_get_news_info", "time_get_news_info");
        map.put("time_get_train_info", "time_get_train_info");
        map.put("time_get_contact_info", "time_get_contact_info");
        map.put("time_get_music_info", "time_get_music_info");
        map.put("time_get_schedule_info", "time_get_schedule_info");

        String findKey = map.get(key);
        if (StringUtils.isNotBlank(findKey)) {
            // Starts at 0, so a value that fails to parse is still recorded, as a duration of 0,
            // rather than skipped.
            long timeValue = 0;
            try {
                timeValue = Long.parseLong(value);
            } catch (NumberFormatException e) {
                // ignore
            }
            TimingRecorder.recordDuration(mContext, findKey, timeValue);
        }
    }
}
