package jp.co.draratro.agent.client.model.media_player;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.implement.MessageKey;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.common.presentation.implement.PresentationTextUtil;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExEngine;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechEngineSelector;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExEngineNotSelectedException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExLanguageDataMissingException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExSelectEngineInProgessException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExSynthesisException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExUnsupportedLocaleException;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationContext;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterTtsWorkItem;
import jp.co.draratro.agent.client.model.media_player.actionInfo.ActionInfo;
import jp.co.draratro.agent.client.model.media_player.actionInfo.ActionTiming;
import jp.co.draratro.agent.client.model.media_player.actionInfo.ActionType;
import jp.co.draratro.agent.client.model.media_player.sysres.Action;
import jp.co.draratro.agent.client.model.media_player.sysres.GsonSysResloader;
import jp.co.draratro.agent.client.model.media_player.sysres.SysRes;

import lombok.SneakyThrows;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.exception.ZipException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class have role of Preset Voice Play
 */
public class SpeechPresentationPlayer {

    private Logger mLogger = LoggerFactory.getLogger(SpeechPresentationPlayer.class);

    private static final String NO_DURATION_TAG = "<break time=\"0ms\"/>";

    private static final String SYS_RES_HEADER_NAME = "sys-res-content";

    private static final String SENTENCE_CACHE_DIR = File.separator + "convertedFile";

    private static final String SYS_RES_JSON_DIR = File.separator + "legacy" + File.separator + "sys-res";


    private MultiFilePlayer mMultiFilePlayer;

    private DoPresentationCallbacks mDoPresentationCallbacks;

    private SpeakMessageCallbacks mSpeakMessageCallbacks;

    private TextToSpeechEngineSelector mTextToSpeechExManager;

    private Context mContext;

    private ConfigModel mConfigModel;

    private PresentationContext mPresentationContext;

    private final HeadsetAudioController mBtManager;

    public interface DoPresentationCallbacks {
        void notifyDoPresentationComplete();
    }

    public interface SpeakMessageCallbacks {
        void notifySpeakMessageComplete();
    }

    public SpeechPresentationPlayer(Context context, ConfigModel model, TextToSpeechEngineSelector textToSpeechExManager, HeadsetAudioController btManager) {
        mContext = context;
        mTextToSpeechExManager = textToSpeechExManager;
        mConfigModel = model;
        mPresentationContext = null;
        mBtManager = btManager;
        mMultiFilePlayer = new MultiFilePlayerImpl(mContext, mBtManager);
    }

    /**
     * Adjust silent duration in sentence.
     * @param locale [in] locale
     * @param ttsSentence [in] target sentence
     * @param isLast [in] if target sentence is last or not
     * @return adjusted sentence
     */
    private String adjustSilentInterval(Locale locale, String ttsSentence, boolean isLast) {

        Preconditions.checkNotNull(ttsSentence);
        // Only Japanese sentences are changed; every other locale passes through untouched.
        if (!Locale.JAPAN.equals(locale)) {
            return ttsSentence;
        }

        // The last sentence of a message is left as is, because no next segment follows it.
        if (isLast) {
            return ttsSentence;
        }

        // When the sentence ends in a Japanese full stop or comma, the zero-length break tag goes
        // just before that final mark. For example, "はい。" becomes "はい" + tag + "。"; any other
        // sentence gets the tag appended at its end.
        if (ttsSentence.endsWith("。") || ttsSentence.endsWith("、")) {
            return new StringBuilder(ttsSentence)
                    .insert(ttsSentence.length() - 1, NO_DURATION_TAG)
                    .toString();
        }
        return new StringBuilder()
                .append(ttsSentence)
                .append(NO_DURATION_TAG)
                .toString();
    }

    /**
     * delete directory which saved TtsFlie
     *
     * @param context
     */
    public static void deleteSentenceConvertedCacheDir(Context context) {
        File cacheRoot = context.getCacheDir();
        // getCacheDir can return null; in that case there is nothing to delete.
        if (cacheRoot == null) {
            return;
        }
        File cacheDir = new File(cacheRoot.toString() + SENTENCE_CACHE_DIR);
        // File.delete removes a directory only when it is empty, so this call has no effect while
        // cached wav files are still inside it.
        if (cacheDir.exists()) {
            cacheDir.delete();
        }
    }

    private void executeDoPresentationCallbacks() {
        mDoPresentationCallbacks.notifyDoPresentationComplete();
    }

    private void executeSpeakMessageCallbacks() {
        mSpeakMessageCallbacks.notifySpeakMessageComplete();
    }

    /**
     * get and hold list of {@link PlayerAction}
     * @param messageKey message key for sys-res
     * @return list of {@link PlayerAction}
     * @throws IOException
     */
    private List<PlayerAction> getActions(final MessageKey messageKey) throws IOException {

        File dir = new File(mContext.getFilesDir(),
                "eg" + "/" + mConfigModel.getUsingArchiveBaseName() + SYS_RES_JSON_DIR
        );
        String dirPath = dir
                .getAbsolutePath();

        GsonSysResloader sysResLoader;
        try {
            String password = SAgentConfigLoader.loadProperties2(mContext).get("SYS_RES_PASS");
            // The parsed sys-res data is kept in the config model, so the zip archive is opened
            // and parsed only on the first call; after that the cached loader is reused.
            sysResLoader = mConfigModel.getCashedSysResData();
            if (sysResLoader == null) {
                // The reader is closed by try-with-resources, and the loader is cached only after
                // load() returns. A failed load therefore leaves the cache empty, and the next
                // call tries again.
                try (InputStreamReader inputStreamReaderOfZipFile = getInputStreamReaderOfZipFile(dirPath, SYS_RES_HEADER_NAME, password)) {
                    sysResLoader = new GsonSysResloader();
                    sysResLoader.load(inputStreamReaderOfZipFile);
                }
                mConfigModel.setCashedSysResData(sysResLoader);
            } else {
                sysResLoader = mConfigModel.getCashedSysResData();
            }

        } catch (IOException e) {
            mLogger.debug("fail to load sys-res");
            throw e;
        }
        SysRes sysRes = sysResLoader.getSysRes(messageKey.getKey());

        // An unknown key becomes an IOException, which the speak methods catch so they can fall
        // back to plain TTS.
        if (sysRes == null) {
            throw new IOException("SysRes not found");
        }

        List<Action> actions = sysRes.getAction();
        List<PlayerAction> playerActionList = new ArrayList<>();
        PlayerAction playerAction = null;
        for (Action action : actions) {
            // actions with timing "3" are attached to the preceding player action
            if ("3".equals(action.getTimingId()) && playerAction != null) {
                playerAction.addAction(action);
            } else {
                playerAction = new PlayerAction(action);
                playerActionList.add(playerAction);
            }
        }
        return playerActionList;
    }

    private InputStreamReader getInputStreamReaderOfZipFile(final String zipFilePath, final String headerName, final String password) throws IOException {
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            // The password is set only when the archive reports itself as encrypted.
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(password);
            }
            FileHeader fileHeader = zipFile.getFileHeader(headerName);
            return new InputStreamReader(zipFile.getInputStream(fileHeader), "UTF-8");
        } catch (ZipException e) {
            throw new IOException("failed to get InputStreamReader Of ZipFile");
        }
    }

    /**
     * replace variables in the sentence of the action
     * @param messageKey messageKey for sys-res
     * @param action with sentence
     * @return replaced sentence
     */
    private String getTTSSentence(MessageKey messageKey, final Action action) {
        String actionOfSentence = action.getActionDetail().getActionText().getData();
        Map<String, String> translations = messageKey.getVariables();
        return PresentationTextUtil.replaceVariables(actionOfSentence, translations);
    }

    private boolean isMessageKeyExist(MessageKey messageKey) {
        // If no archive name is set, the sys-res path cannot be built, so this counts as a missing
        // key and plain TTS is used.
        if (mConfigModel.getUsingArchiveBaseName() == null) {
            mLogger.trace("isMessageKeyExist() : No ArchiveName");
            return false;
        }
        return !(messageKey == null || messageKey.getKey() == null);
    }

    /**
     * delete TTSFile
     *
     * @param playActionInfos [in] target list of {@link ActionInfo}
     */
    @SneakyThrows
    protected void deleteTTSFile(final List<ActionInfo> playActionInfos) {
        if (playActionInfos == null) {
            return;
        }

        for (ActionInfo playActionInfo : playActionInfos) {
            if (playActionInfo.getAudioFilePath() == null) {
                continue;
            }
            // Only files inside the TTS cache directory that end in .wav are deleted. WAV assets
            // from the archive, which live under the files directory, are never removed.
            if (playActionInfo.getAudioFilePath().matches(getTTSFilePath() + File.separator + ".*\\.wav")) {
                // delete cashed file
                new File(playActionInfo.getAudioFilePath()).delete();
            }
        }
    }

    /**
     * convert message key of sys-res to list of {@link ActionInfo}
     * The locale is used to generate wav data from tts.
     * @param locale locale for generated wav data
     * @param messageKey message key for getting actions
     * @param sentenceConvertedCacheDirStr path of directory where generated wav data are saved
     * @return list of {@link ActionInfo}
     * @throws IOException
     * @throws InterruptedException
     */
    protected List<ActionInfo> getPlayFileListFromJson(final Locale locale, final MessageKey messageKey, final String sentenceConvertedCacheDirStr) throws IOException, InterruptedException {
        mLogger.trace("getPlayFileListFromJson() : message = {}, locale = {}", messageKey, locale);

        int ttsNo = 0;
        List<PlayerAction> playerActionList = getActions(messageKey);
        List<ActionInfo> playFileLists = new ArrayList<>();
        for (int i = 0; i < playerActionList.size(); i++) {
            ActionInfo playActionInfo = new ActionInfo();
            Action action = playerActionList.get(i).getAction();
            mLogger.trace("getPlayFileListFromJson() : action = {}", action);
            ActionTiming actionTiming = ActionTiming.parse(action.getTimingId());
            playActionInfo.setTiming(actionTiming);

            String playFilePath;
            switch (ActionType.valueOf(action.getActionDetail().getActionType())) {
                case WAV:
                    playFilePath = new File(mContext.getFilesDir(),
                            "eg" + File.separator + mConfigModel.getUsingArchiveBaseName() + File.separator + "legacy"
                            ).getAbsolutePath() + File.separator + action.getActionDetail().getActionBinary().getFile();
                    mLogger.trace("getPlayFileListFromJson() LIVE Action: playFilePath = {}", playFilePath);
                    playActionInfo.setType(ActionType.WAV);
                    playActionInfo.setAudioFilePath(playFilePath);
                    break;
                case TTS:
                    long currentThreadId = Thread.currentThread().getId();
                    // File names combine a per-message counter with the thread id, for example
                    // "0-12.wav" and "1-12.wav". This keeps names distinct within one message and
                    // between threads that synthesize at the same time.
                    playFilePath = sentenceConvertedCacheDirStr + File.separator + String.valueOf(ttsNo) + "-" + String.valueOf(currentThreadId) + ".wav";

                    String ttsSentence = getTTSSentence(messageKey, action);

                    // isLast is true only for the final entry in the player action list, even if
                    // that entry is not a TTS action.
                    boolean isLast = (i == playerActionList.size() - 1);
                    try {
                        playFilePath = startSynthesizeToFile(locale, ttsSentence, playFilePath, isLast);
                        playActionInfo.setType(ActionType.TTS);
                        playActionInfo.setAudioFilePath(playFilePath);
                    } catch (InterruptedException e) {
                        mLogger.debug("getPlayFileListFromJson() interrupted");
                        throw e;
                    } catch (IOException e) {
                        // The IOException is wrapped again, so the original one becomes the cause.
                        throw new IOException(e);
                    }
                    mLogger.trace("getPlayFileListFromJson() TTS Action: ttsSentence = {}", ttsSentence);
                    // The counter goes up only for TTS actions, so WAV and silent entries do not
                    // use up file numbers.
                    ttsNo++;
                    break;
                // A MOTION entry is still added to the list, typed but with no path, so the
                // player passes over it.
                case MOTION:
                    mLogger.trace("getPlayFileListFromJson() MOTION Action: unsupported");
                    playActionInfo.setType(ActionType.MOTION);
                    break;
                case SILENT_DURATION:
                    playActionInfo.setSilentDuration(action.getActionDetail().getActionText().getData());
                    playActionInfo.setType(ActionType.SILENT_DURATION);
                    mLogger.trace("getPlayFileListFromJson() SILENT_DURATION Action: duration = {}", action.getActionDetail().getActionText().getData());
                    break;
            }
            // Every player action adds exactly one entry, so list positions match the order of the
            // sys-res actions.
            playFileLists.add(playActionInfo);
        }

        return playFileLists;
    }

    /**
     * get saved tts file location
     *
     * @return cashed tts file location
     * @throws IOException
     */
    @SneakyThrows
    protected String getTTSFilePath() {
        // A missing cache root raises an IOException through SneakyThrows, which the speak methods
        // treat as a reason to fall back to plain TTS.
        File cacheRoot = mContext.getCacheDir();
        if (cacheRoot == null) {
            throw new IOException("Cannot get Cache Directory");
        }
        File cacheDir = new File(cacheRoot.getAbsolutePath() + SENTENCE_CACHE_DIR);
        // mkdirs is called only when the directory is missing; if it cannot be created, an
        // IOException is thrown.
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                throw new IOException("Cannot create or cannot find TTSConvertedFileCache Directory");
            }
        }
        return cacheDir.toString();
    }

    public void setDoPresentationMessageCallbacks(DoPresentationCallbacks callbacks) {
        mDoPresentationCallbacks = callbacks;
    }

    public void setPresentationContext(PresentationContext context) {
        mPresentationContext = context;
    }

    public void setSpeakMessageCallbacks(SpeakMessageCallbacks callbacks) {
        mSpeakMessageCallbacks = callbacks;
    }

    /**
     * Start speak message in the queue of {@link TextToSpeechExEngine}
     *
     * @param workItem target work item
     * @param latch Latch may be decremented to 0 when first tts has spoken
     * @param utteranceCompletedCallback The callback is called when one message in the queue has spoken.
     * @throws TextToSpeechExUnsupportedLocaleException
     * @throws TextToSpeechExEngineNotSelectedException
     * @throws TextToSpeechExLanguageDataMissingException
     * @throws TextToSpeechExSynthesisException
     * @throws TextToSpeechExSelectEngineInProgessException
     */
    public void speakDoPresentationWorkItem(PresenterTtsWorkItem workItem, CountDownLatch latch, TextToSpeechExEngine.UtteranceCompletedCallback utteranceCompletedCallback) throws TextToSpeechExUnsupportedLocaleException, TextToSpeechExEngineNotSelectedException, TextToSpeechExLanguageDataMissingException, TextToSpeechExSynthesisException, TextToSpeechExSelectEngineInProgessException, InterruptedException {

        speakDoPresentationWorkItem(workItem, latch, utteranceCompletedCallback, new MultiFilePlayer.ActionListener() {

            @Override
            public void onAction(List<ActionInfo> playActionInfos, int position, long durationMs) {
                mLogger.trace("speakDoPresentationWorkItem()$onAction() index:{} type:{} duration:{}", position, playActionInfos.get(position).getType(), durationMs);
            }
        });
    }

    public void speakDoPresentationWorkItem(PresenterTtsWorkItem workItem, CountDownLatch latch, TextToSpeechExEngine.UtteranceCompletedCallback utteranceCompletedCallback, MultiFilePlayer.ActionListener actionCallback) throws TextToSpeechExUnsupportedLocaleException, TextToSpeechExEngineNotSelectedException, TextToSpeechExLanguageDataMissingException, TextToSpeechExSynthesisException, TextToSpeechExSelectEngineInProgessException, InterruptedException {
        if (isMessageKeyExist(workItem.getMessageKey())) {
            try {
                // This requires a presentation context to have been set beforehand;
                // mPresentationContext starts as null.
                List<ActionInfo> playActionInfos = getPlayFileListFromJson(mPresentationContext.getLocale(), workItem.getMessageKey(), getTTSFilePath());
                // startListSpeak runs before the latch is counted down, so the latch is released
                // only after the whole list has played, not when the first TTS starts.
                mMultiFilePlayer.startListSpeak(playActionInfos, actionCallback);

                latch.countDown();

                // Synthesized files are removed after playback, once the list is no longer used.
                deleteTTSFile(playActionInfos);
                executeDoPresentationCallbacks();
                return;
            } catch (InterruptedException e) {
                mLogger.debug("speakDoPresentationWorkItem() interrupted");
                throw e;
            } catch (IOException ignored) {
            }
        }
        // fall back to plain TTS when the message key is missing or loading failed

        startSpeak(mPresentationContext.getLocale(), workItem.getSentence(), "", utteranceCompletedCallback);
        executeDoPresentationCallbacks();
    }

    /**
     * Start speak a {@link SpeechPresentationMessage} with priority.
     *
     * @param locale locale for generated wav data
     * @param message target message
     * @param priority priority of message
     * @param utteranceCompletedCallback The callback is called when one message in the queue has spoken.
     * @throws TextToSpeechExUnsupportedLocaleException
     * @throws TextToSpeechExEngineNotSelectedException
     * @throws TextToSpeechExLanguageDataMissingException
     * @throws TextToSpeechExSynthesisException
     * @throws TextToSpeechExSelectEngineInProgessException
     */
    public void speakSimplePresenterMessage(final Locale locale, SpeechPresentationMessage message, final String priority, final TextToSpeechExEngine.UtteranceCompletedCallback utteranceCompletedCallback) throws TextToSpeechExUnsupportedLocaleException, TextToSpeechExEngineNotSelectedException, TextToSpeechExLanguageDataMissingException, TextToSpeechExSynthesisException, TextToSpeechExSelectEngineInProgessException, InterruptedException {
        if (isMessageKeyExist(message.getMessageKey())) {
            try {
                List<ActionInfo> playActionInfos = getPlayFileListFromJson(locale, message.getMessageKey(), getTTSFilePath());
                // This overload is called without an action listener, unlike the presentation work
                // item path.
                mMultiFilePlayer.startListSpeak(playActionInfos);
                deleteTTSFile(playActionInfos);
                executeSpeakMessageCallbacks();
                return;
            } catch (InterruptedException e) {
                mLogger.debug("speakSimplePresenterMessage() interrupted");
                throw e;
            } catch (IOException ignored) {
            }
        }
        // fall back to plain TTS when the message key is missing or loading failed

        startSpeak(locale, message.getSentence(), priority, utteranceCompletedCallback);
        executeSpeakMessageCallbacks();
    }

    /**
     * Start speak message with priority.
     *
     * @param locale locale for generated wav data
     * @param sentence target sentence
     * @param priority priority of message
     * @param utteranceCompletedCallback The callback is called when one message in the queue has spoken.
     * @throws TextToSpeechExUnsupportedLocaleException
     * @throws TextToSpeechExEngineNotSelectedException
     * @throws TextToSpeechExLanguageDataMissingException
     * @throws TextToSpeechExSynthesisException
     * @throws TextToSpeechExSelectEngineInProgessException
     */
    protected void startSpeak(final Locale locale, final String sentence,final String priority, final TextToSpeechExEngine.UtteranceCompletedCallback utteranceCompletedCallback) throws TextToSpeechExUnsupportedLocaleException, TextToSpeechExEngineNotSelectedException, TextToSpeechExLanguageDataMissingException, TextToSpeechExSynthesisException, TextToSpeechExSelectEngineInProgessException {

        // The locale parameter is not passed to the engine; only the sentence, the headset device
        // state, the priority and the callback are given.
        mTextToSpeechExManager.startSpeakLegacy(sentence, null, mBtManager.getDeviceState(), priority, utteranceCompletedCallback);
    }

    /**
     * start synthesizing message to saved file
     *
     * @param locale locale for generated wav data
     * @param ttsSentence target sentence
     * @param ttsFilePath saved filepath
     * @param isLast if target message is last or not
     * @return synthesized tts file path
     * @throws IOException
     * @throws InterruptedException
     */
    protected String startSynthesizeToFile(final Locale locale, final String ttsSentence, final String ttsFilePath, boolean isLast) throws IOException, InterruptedException {

        CountDownLatch latch;
        try {
            latch = new CountDownLatch(1);
            // The latch is released only by the completion callback, so this thread blocks until
            // the engine reports the utterance done or the timeout expires.
            mTextToSpeechExManager.startSynthesizeToFileLegacy(adjustSilentInterval(locale, ttsSentence, isLast), null, ttsFilePath, "", new TextToSpeechExEngine.UtteranceCompletedCallback() {
                @Override
                public void onUtteranceCompleted(String utteranceId) {
                    latch.countDown();
                }
            });
            // If synthesis does not finish within one minute, null is returned instead of a path,
            // so the caller stores a null audio path for that TTS action; deleteTTSFile skips null
            // paths.
            if (!latch.await(1, TimeUnit.MINUTES)) {
                return null;
            }
        } catch (InterruptedException e) {
            mLogger.debug("startSynthesizeToFile() interrupted ");
            throw e;
        } catch (TextToSpeechExException | IllegalArgumentException e) {
            throw new IOException(e);
        }
        // The completion callback alone does not prove a file was written, so the file's existence
        // is checked before its path is handed back.
        File wavFile = new File(ttsFilePath);
        if (!wavFile.exists()) {
            throw new IOException("Cannot synthesize to file:" + ttsFilePath);
        }

        return ttsFilePath;
    }

    /**
     * Stop the playing message. And TextToSpeechExManager is canceled.
     */
    public void stopSpeak() {
        // The file player is stopped first, then the TTS engine, so both list playback and queued
        // speech end.
        mMultiFilePlayer.stopSpeak();
        mTextToSpeechExManager.stop();
    }
}
