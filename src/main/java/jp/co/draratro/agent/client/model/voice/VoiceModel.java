/*
 * Runs the voice-change lifecycle and keeps the voice list in step with add-on events.
 * requestVoiceChange() sets the pending voice and CHANGING state and posts REQUEST_CHANGE. A
 * change ends in exactly one of fixVoice(), cancelVoiceChange() or onError(), and each of them
 * calls reset() to drop the pending state. fixVoice() writes the choice to the content-provider
 * preferences and to UserPreference, whose "archive_key" is then read by
 * getCurrentArchiveBaseName(). Removal of the current add-on is two-step:
 * requestRemoveCurrentVoice() records a request in VoiceRemoveUtil, and onChange(REMOVE_READY)
 * completes it through removeCurrentSelectedVoice().
 */
package jp.co.draratro.agent.client.model.voice;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.client.config.SupportedLocale;
import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.setting.UserPreference;
import jp.co.draratro.agent.service.SmartEarUris;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds the voice list, the pending voice-change state and add-on voice events, and drives removal
 * of the selected add-on voice through VoiceRemoveUtil. While a change is pending, add-on
 * add/remove/update commands are queued and run only after the change is fixed, cancelled or
 * fails; only the add-on a pending change waits for is added at once.
 */
public class VoiceModel extends BaseModel implements VoiceEventListener, VoiceRemoveUtil.RemoveStateListener {

    /**
     * Detail string sent with CHANGE_FAILED when the Google TTS engine is missing or older than
     * GOOGLE_TTS_MINIMUM_VERSION_CODE; only changes to the ZH_TW archive are checked.
     */
    public static final String VOICE_EVENT_CHANGE_FAILED_GOOGLE_TTS_NOT_AVAILABLE = "GoogleTtsNotAvailable";
    private static final String GOOGLE_TTS_PACKAGE_NAME = "com.google.android.tts";
    private static final int GOOGLE_TTS_MINIMUM_VERSION_CODE = 210310101;
    /**
     * Values stored under the "must_download_language_data" key; fixVoice() rewrites "1" to "0"
     * and leaves any other value as it is.
     */
    private static final String TTS_MUST_DOWNLOAD = "1";
    private static final String TTS_ALREADY_DOWNLOADED = "0";

    private final Logger mLogger = LoggerFactory.getLogger(VoiceModel.class);
    private final ModelProvider mModelProvider;
    private final UserPreference mUserPref;
    private final List<Voice> mVoiceList;
    private final Context mContext;
    private final VoiceRemoveUtil mVoiceRemoveUtil;
    /**
     * Target of the change in progress: set by requestVoiceChange() and set to null by reset()
     * under mPendingVoiceSync; getPendingVoice() hands out only clones of it.
     */
    private Voice mPendingVoice;
    private final Object mPendingVoiceSync = new Object();
    /**
     * Add-on commands deferred by runAddonChanged() while a change is pending, kept in arrival
     * order; the list also serves as the lock for running them.
     */
    private final List<Runnable> mAddonChangedCommands = new LinkedList<>();
    /**
     * The REQUEST_CHANGE of a pending change to an add-on not yet listed, posted by onVoiceAdded()
     * when that add-on arrives; null otherwise.
     */
    private VoiceEvent mAwaitedAddonRequest;


    public enum VoiceState {
        IDLE, // 待機中 mPendingVoice == null
        CHANGING; // voice切替中 mPendingVoice != null
    }


    /**
     * CHANGING from requestVoiceChange() until reset(); fixVoice() does nothing while IDLE, and
     * onError() only reacts while CHANGING.
     */
    private VoiceState mState = VoiceState.IDLE;

    private DefaultVoiceCollector mDefaultVoiceCollector;

    /**
     * The list starts with the default voices from DefaultVoiceCollector, and add-ons join through
     * onVoiceAdded(); VoiceRemoveUtil registers a preference listener here, which destroy()
     * unregisters.
     */
    public VoiceModel(Context context, ModelProvider modelProvider) {
        super(context);
        mVoiceRemoveUtil = new VoiceRemoveUtil(context.getApplicationContext(), this);
        mUserPref = PreferenceFactory.obtain(context,
                context.getPackageName()).getPreference(UserPreference.class);
        mDefaultVoiceCollector = new DefaultVoiceCollector(context);
        mVoiceList = mDefaultVoiceCollector.getDefaultVoiceList();
        mModelProvider = modelProvider;
        mContext = context;
    }


    /**
     * Returns null for an uninstalled package, so the caller treats a missing engine and a too-old
     * one alike.
     */
    private static Integer getAppPackageVersionCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Remove a selected voice
     */
    private void removeCurrentSelectedVoice() {
        // Both names are read back from VoiceRemoveUtil's stored state;
        // requestRemoveCurrentVoice() wrote them when the current add-on was removed.
        String removedArchiveBaseName = mVoiceRemoveUtil.removedArchiveBaseName();
        String removedPackageName = mVoiceRemoveUtil.removedPackageName();
        if (removedArchiveBaseName != null && removedPackageName != null) {
        mLogger.debug("removeCurrentSelectedVoice() : removedArchiveBaseName={}", removedArchiveBaseName);
        ConfigModel configModel = (ConfigModel) mModelProvider.getModel(ModelType.CONFIG);
        configModel.removeConfigInstall(removedArchiveBaseName);
        VoiceEvent voiceEvent = new VoiceEvent(VoiceEvent.VoiceEventType.REMOVED);
        voiceEvent.setRemovedPackageName(removedPackageName);
        postEvent(voiceEvent);
        // Going back to NORMAL with null names also clears the stored archive, package and
        // previous default names; REMOVE_READY to NORMAL passes verifyState().
        mVoiceRemoveUtil.changeState(VoiceRemoveUtil.RemoveState.NORMAL, null, null, null);
        } else {
            mLogger.warn("removeCurrentSelectedVoice() : removedArchiveBaseName or removedPackageName is null.");
            // Only the state is reset here; whichever name was stored stays stored.
            mVoiceRemoveUtil.changeState(VoiceRemoveUtil.RemoveState.NORMAL);
        }
    }

    /**
     * For an add-on that is not the current voice, no remove state is involved:
     * REMOVED_NOT_SELECTED is posted and the config install entry is dropped at once.
     */
    private void removeNotSelectedVoice(String removedPackageName, String removedArchiveBaseName) {
        VoiceEvent theVoiceEvent = new VoiceEvent(VoiceEvent.VoiceEventType.REMOVED_NOT_SELECTED);
        theVoiceEvent.setRemovedPackageName(removedPackageName);

        postEvent(theVoiceEvent);
        ConfigModel configModel = (ConfigModel) mModelProvider.getModel(ModelType.CONFIG);
        configModel.removeConfigInstall(removedArchiveBaseName);
    }


    private void requestRemoveCurrentVoice(String packageName, String archiveBaseName) {
        // The last default archive saved by fixVoice() is stored with the request as the previous
        // default archive name.
        String previousArchiveName = mUserPref.getStringValue("previous_archive_key");
        mVoiceRemoveUtil.changeState(VoiceRemoveUtil.RemoveState.REMOVE_REQUEST,
                archiveBaseName, packageName, previousArchiveName);
    }

    /**
     * Returns the "value" column of the first row whose key matches; null if no row matches or the
     * column is absent. The cursor is closed in finally even on the early return.
     */
    private String getDBValue(String[] selectionArgs) {
        Uri preferencesUri = SmartEarUris.PreferencesUriFactory.getPreferencesUri(mContext);
        ContentResolver contentResolver = mContext.getContentResolver();
        final String COLUMN_KEY = "key";
        String selection = COLUMN_KEY + " = ?";
        Cursor cursor = contentResolver.query(
                preferencesUri,
                null,
                selection,
                selectionArgs,
                null);
        try {
            while (cursor.moveToNext()) {
                for (int index = 0; index < cursor.getColumnCount(); index++) {
                    String columnName = cursor.getColumnName(index);
                    if (columnName.equals("value")) {
                        return cursor.getString(index);
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * The pending voice and state are cleared before the queue is drained, because
     * runQueuedAddonCommands() stops while CHANGING and runAddonChanged() queues while
     * getPendingVoice() is non-null.
     */
    private void reset() {
        synchronized (mPendingVoiceSync) {
            mPendingVoice = null;
        }
        mAwaitedAddonRequest = null;
        mState = VoiceState.IDLE;
        runQueuedAddonCommands();
    }

    /**
     * The decision and an immediate run both happen under the queue lock, so a command cannot
     * interleave with a drain in runQueuedAddonCommands().
     */
    private void runAddonChanged(Runnable addonChangedCommand) {
        synchronized (mAddonChangedCommands) {
            if (getPendingVoice() == null) {
                mLogger.debug("runAddonChanged() : run now. addonChangedCommand={}", addonChangedCommand);
                addonChangedCommand.run();
            } else {
                mLogger.debug("runAddonChanged() : waiting. addonChangedCommand={}", addonChangedCommand);
                mAddonChangedCommands.add(addonChangedCommand);
            }
        }
    }

    private void runQueuedAddonCommands() {
        synchronized (mAddonChangedCommands) {
            Iterator<Runnable> itr = mAddonChangedCommands.iterator();
            // The state is checked before each command; if it becomes CHANGING, the remaining
            // commands stay queued for the next reset(). A command is removed only after it runs,
            // so one that throws stays queued.
            while (itr.hasNext() && mState != VoiceState.CHANGING) {
                Runnable command = itr.next();
                mLogger.debug("runQueuedAddonCommands() : run. command={}", command);
                command.run();
                itr.remove();
            }
        }
    }

    /**
     * Returns the provider's updated-row count; fixVoice() treats anything but 1 per key as
     * failure.
     */
    private int updateDB(String newValue, String[] selectionArgs) {
        Uri uri = SmartEarUris.PreferencesUriFactory.getPreferencesUri(getContext());
        ContentValues values = new ContentValues();
        values.put("value", newValue);
        final String COLUMN_KEY = "key";
        String selection = COLUMN_KEY + " = ?";
        return getContext().getContentResolver().update(uri, values, selection, selectionArgs);
    }

    /**
     * 音声切替を中止する.
     */
    public void cancelVoiceChange() {
        mLogger.trace("cancelVoiceChange()");
        // reset() runs queued add-on commands first, so their ADDED/REMOVED/UPDATED events are
        // posted before CHANGE_ABORTED.
        reset();
        postEvent(new VoiceEvent(VoiceEvent.VoiceEventType.CHANGE_ABORTED));
    }

    void destroy() {
        mVoiceRemoveUtil.destroy();
    }

    /**
     * Fix the pending voice as the current voice.
     */
    public void fixVoice() {
        mLogger.trace("fixVoice start");
        // Called with no change pending, it is a no-op rather than an error.
        if (mState.equals(VoiceState.CHANGING)) {
            mLogger.trace("fixVoice currentArchiveName:{} pending:{}",
                    getCurrentArchiveBaseName(), mPendingVoice.getArchiveBaseName());
            //language
            String[] selectionArgs = {"language"};
            // The language is stored as Locale.toString(), for example "ja_JP" for Japanese/Japan.
            final int result1 = updateDB(mPendingVoice.getLocale().toString(), selectionArgs);
            //plugin_archive_name
            selectionArgs = new String[]{"plugin_archive_name"};
            // Default voices store an empty plugin archive name; only an OtherVoice stores its
            // archive base name.
            String archive = "";
            if (mPendingVoice instanceof OtherVoice) {
                archive = mPendingVoice.getArchiveBaseName();
            }
            final int result2 = updateDB(archive, selectionArgs);

            //must_download_language_data
            selectionArgs = new String[]{"must_download_language_data"};
            String mustDownload = getDBValue(selectionArgs);
            // Starts at 1 so that a key already at "0", or a missing key, counts as success; only
            // the "1" case issues an update.
            int result3 = 1;
            if (TTS_MUST_DOWNLOAD.equals(mustDownload)) {
                result3 = updateDB(TTS_ALREADY_DOWNLOADED, selectionArgs);
            }
            mUserPref.setStringValue("archive_key", mPendingVoice.getArchiveBaseName());
            // The previous_* keys are written only for DEFAULT voices, so while an add-on is
            // current they still hold the last default voice that requestRemoveCurrentVoice()
            // reads.
            if (mPendingVoice.getType() == Voice.Type.DEFAULT) {
                mUserPref.setStringValue("previous_locale_key", mPendingVoice.getLocale().toString());
                mUserPref.setStringValue("previous_archive_key", mPendingVoice.getArchiveBaseName());
                mUserPref.setStringValue("previous_display_voice_key", mPendingVoice.getDisplayText());
            }

            // The change is ended and CHANGE_COMPLETED is posted before the results are checked,
            // so a failed update throws after listeners were already told the change completed.
            reset();
            postEvent(new VoiceEvent(VoiceEvent.VoiceEventType.CHANGE_COMPLETED));

            // Example: language update returns 1, plugin archive update returns 0, download flag
            // untouched (result3 = 1), so the exception is thrown.
            if (result1 != 1 || result2 != 1 || result3 != 1) {
                // UPDATE failure
                throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR,
                        "Failed update language setting in the content provider.");
            }
        }
    }

    /**
     * 現在選択されている Voice のアーカイブ名を返す.
     *
     * @return アーカイブ名
     */
    public String getCurrentArchiveBaseName() {
        // An empty or null value means no voice is selected, as isVoiceSelected() checks.
        return mUserPref.getStringValue("archive_key");
    }

    public Locale getCurrentLocale() {
        // "locale_key" is written by setCurrentLocaleFromProperty().
        return LocaleUtils.toLocale(mUserPref.getStringValue("locale_key"));
    }

    /**
     * Linear scan for the voice whose archive name matches "archive_key"; null when none does, for
     * example after that add-on left the list.
     */
    public Voice getCurrentVoice() {
        String currentArchiveBaseName = getCurrentArchiveBaseName();
        synchronized (mVoiceList) {
            Iterator<Voice> iterator = mVoiceList.iterator();
            while (iterator.hasNext()) {
                Voice voice = iterator.next();
                if (currentArchiveBaseName.equals(voice.getArchiveBaseName())) { //現在の選択されているVoiceを取得
                    return voice;
                }
            }
        }
        return null;
    }

    /**
     * Get the pending voice.(Only if state is CHANGING)
     *
     * @return the pending Voice.
     */
    public Voice getPendingVoice() {
        synchronized (mPendingVoiceSync) {
            // The clone is taken under the lock; runAddonChanged() relies only on whether this is
            // null.
            return mPendingVoice != null ? mPendingVoice.clone() : null;
        }
    }

    /**
     * 利用可能な言語リストを取得.
     */
    public List<Voice> getVoiceList() {
        synchronized (mVoiceList) {
            // A snapshot copied under the lock, so later add, update or remove commands do not
            // change a list already returned.
            return new ArrayList<Voice>(mVoiceList);
        }
    }

    /**
     * Is a Voice selected?
     *
     * @return true if a Voice is selected.
     */
    public boolean isVoiceSelected() {
        boolean result = StringUtils.isNotEmpty(getCurrentArchiveBaseName());
        if (!result) {
            mLogger.trace("isVoiceSelected() : Voice is not selected");
        }
        return result;
    }

    /**
     * This method calls when RemoveState change.
     * @param newState
     */
    @Override
    public void onChange(VoiceRemoveUtil.RemoveState newState) {
        // Reached on the main looper through VoiceRemoveUtil's post; every other state is ignored
        // here.
        if (newState == VoiceRemoveUtil.RemoveState.REMOVE_READY) {
            removeCurrentSelectedVoice();
        }
    }

    @Override
    public void onError() {
        // Errors outside a change are ignored; during one, the pending state is cleared and queued
        // commands run before CHANGE_FAILED is posted.
        if (mState == VoiceState.CHANGING) {
            mLogger.trace("onError");
            reset();
            postEvent(new VoiceEvent(VoiceEvent.VoiceEventType.CHANGE_FAILED));
        }
    }

    @Override
    public void onVoiceAdded(final OtherVoice voice) {
        Runnable addCommand = new Runnable() {
            @Override
            public void run() {
                mLogger.trace("onVoiceAdded:{}", voice);
                synchronized (mVoiceList) {
                    mVoiceList.add(voice);
                }
                postEvent(new VoiceEvent(VoiceEvent.VoiceEventType.ADDED));
            }
        };
        Voice pendingVoice = getPendingVoice();
        // Example: requestVoiceChange() for add-on "X", not yet listed, leaves
        // mAwaitedAddonRequest set; when "X" arrives it is listed, ADDED is posted and then
        // REQUEST_CHANGE. Any other add-on arriving meanwhile is queued until the change ends.
        if (mAwaitedAddonRequest != null && pendingVoice != null
                && voice.getArchiveBaseName().equals(pendingVoice.getArchiveBaseName())) {
            // The add-on the pending change waits for: listed now, then the change is requested.
            addCommand.run();
            postEvent(mAwaitedAddonRequest);
            mAwaitedAddonRequest = null;
        } else {
            runAddonChanged(addCommand);
        }
    }

    @Override
    public void onVoiceRemoved(final OtherVoice otherVoice) {
        runAddonChanged(new Runnable() {
            @Override
            public void run() {
                mLogger.trace("onVoiceRemoved:{}", otherVoice);
                String removedArchiveBaseName = otherVoice.getArchiveBaseName();
                String removedPackageName = otherVoice.getPackageName();

                // Compared against "archive_key" before the list entry is removed.
                boolean isCurrentSelectedArchive = removedArchiveBaseName.equals(getCurrentArchiveBaseName());

                synchronized (mVoiceList) {
                    // Only the first OtherVoice with that archive name is removed; default voices
                    // are never taken out of the list.
                    for(int index = 0; index < mVoiceList.size(); index++) {
                        Voice currentVoice = mVoiceList.get(index);
                        if (currentVoice instanceof OtherVoice && removedArchiveBaseName.equals(currentVoice.getArchiveBaseName())) {
                            mVoiceList.remove(index);
                            break;
                        }
                    }
                }

                if (isCurrentSelectedArchive) {
                    // state machine
                    VoiceRemoveUtil.RemoveState currentState = mVoiceRemoveUtil.currentState();
                    // REMOVE_REQUEST first settles an earlier request for a different archive as a
                    // not-selected removal, then falls through to NORMAL to record a request for
                    // this archive. REMOVE_READY completes the removal at once.
                    switch (currentState) {
                        case REMOVE_REQUEST:
                            // delete previous voice if exist.
                            String previousRemovedPackageName = mVoiceRemoveUtil.removedPackageName();
                            String previousRemovedArchiveBaseName = mVoiceRemoveUtil.removedArchiveBaseName();
                            if (previousRemovedPackageName != null && previousRemovedArchiveBaseName != null && !previousRemovedArchiveBaseName.equals(removedArchiveBaseName)) {
                                removeNotSelectedVoice(previousRemovedPackageName, previousRemovedArchiveBaseName);
                            }
                        case NORMAL:
                            requestRemoveCurrentVoice(removedPackageName, removedArchiveBaseName);
                            return;
                        case REMOVE_READY:
                            removeCurrentSelectedVoice();
                            return;
                    }
                } else {
                    // The removed add-on was not current, so dropping it from the list and the
                    // config finishes the job.
                    removeNotSelectedVoice(removedPackageName, removedArchiveBaseName);
                }
            }
        });
    }

    @Override
    public void onVoiceUpdated(final OtherVoice otherVoice) {
        runAddonChanged(new Runnable() {
            @Override
            public void run() {
                mLogger.trace("onVoiceUpdated:{}", otherVoice);

                String archiveBaseName = otherVoice.getArchiveBaseName();
                // Replaces the listed OtherVoice with the same archive name, or simply adds the
                // voice if none matches; either way the updated entry ends up last in the list.
                synchronized (mVoiceList) {
                    for(int i = 0; i < mVoiceList.size(); i++) {
                        Voice theVoice = mVoiceList.get(i);
                        if (theVoice instanceof OtherVoice && archiveBaseName.equals(theVoice.getArchiveBaseName())) {
                            mVoiceList.remove(i);
                            break;
                        }
                    }
                    mVoiceList.add(otherVoice);
                }
                postEvent(new VoiceEvent(VoiceEvent.VoiceEventType.UPDATED));
            }
        });
    }

    /**
     * 言語設定の変更をリクエストする.
     *
     * @param pendingVoice 変更先の言語情報.
     */
    public void requestVoiceChange(Voice pendingVoice) {
        requestVoiceChange(pendingVoice, null);
    }

    /**
     * Request change voice
     *
     * @param pendingVoice the next voice
     * @param option option.
     */
    public void requestVoiceChange(Voice pendingVoice, VoiceEvent.RequestChangeOption option) {
        String archiveName = pendingVoice.getArchiveBaseName();
        mLogger.trace("requestVoiceChange archiveBaseName:{} option:{}", archiveName, option);
        // Example: for the ZH_TW archive with the engine absent (null) or at any version code
        // below the minimum, CHANGE_FAILED is posted with the detail string and the state is left
        // unchanged.
        if (SupportedLocale.ZH_TW.getArchiveBaseName().equals(archiveName)) {
            Integer versionCode = getAppPackageVersionCode(mContext, GOOGLE_TTS_PACKAGE_NAME);
            if (versionCode == null || versionCode < GOOGLE_TTS_MINIMUM_VERSION_CODE) {
                mLogger.debug("requestVoiceChange Google TTS version code:{}, engine not available", versionCode);
                postEvent(new VoiceEvent(VoiceEvent.VoiceEventType.CHANGE_FAILED, VOICE_EVENT_CHANGE_FAILED_GOOGLE_TTS_NOT_AVAILABLE));
                return;
            }
        }
        // State becomes CHANGING even for an add-on not yet in the list. No REQUEST_CHANGE is
        // posted then: onVoiceAdded() posts it when that add-on arrives.
        mPendingVoice = pendingVoice;
        mState = VoiceState.CHANGING;
        if (Voice.Type.ADDED.equals(pendingVoice.getType())) {
            synchronized (mVoiceList) { // アドオンのインストール完了待ち, アドオンが見つからないなら VoiceEvent_VoiceEvent_REQUEST_CHANGE は発行しない
                // The event is built before the lookup so it is either posted at once or kept for
                // onVoiceAdded().
                mAwaitedAddonRequest = new VoiceEvent(VoiceEvent.VoiceEventType.REQUEST_CHANGE, option);
                Iterator<Voice> findVoice = mVoiceList.iterator();
                while (findVoice.hasNext()) {
                    if (archiveName.equals(findVoice.next().getArchiveBaseName())) {
                        postEvent(mAwaitedAddonRequest);
                        mAwaitedAddonRequest = null;
                        break;
                    }
                }
            }
        } else {
            // Voices of any type but ADDED are requested at once, with no lookup in the list.
            postEvent(new VoiceEvent(VoiceEvent.VoiceEventType.REQUEST_CHANGE, option));
        }
    }

    /**
     * Fix current locale for the selected Voice.(by Voice Service)
     */
    public void setCurrentLocaleFromProperty() {
        // Requires a pending voice: its locale is replaced by the one read from the archive's
        // character property and stored as "locale_key" for getCurrentLocale().
        mPendingVoice.setLocale(VoicePropertyManager.getLocale(mContext,
                mPendingVoice.getArchiveBaseName()));
        mUserPref.setStringValue("locale_key", mPendingVoice.getLocale().toString());
        mLogger.trace("setCurrentLocaleFromProperty localeString:{}", mPendingVoice.getLocale().toString());
    }
}
