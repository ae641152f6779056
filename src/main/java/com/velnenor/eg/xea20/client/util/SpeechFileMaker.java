/*
 * Synthesizes a sentence into a speech file with the installed character's speech archive. It can
 * run on a new background thread and report through a callback, or run synchronously and return
 * the result. Both public entry points use the default ending-silence flag and resolve the
 * installed archive base name, failing at once when none is installed. Each request creates its
 * own speech session from the factory, selects the archive as the engine and synthesizes to the
 * given file name. An interruption or a speech service error maps to FAILED.
 */
package com.velnenor.eg.xea20.client.util;

import android.content.Context;

import com.velnenor.agent.asset.common.speech.SpeechServiceFactory;
import com.velnenor.agent.asset.common.speech.service.SpeechEngineService;
import com.velnenor.agent.asset.common.speech.service.SpeechServiceException;
import com.velnenor.eg.xea20.client.character.CharacterSettingUtil;

public class SpeechFileMaker {
    private final Context mContext;
    /**
     * Holds the session of the most recent asynchronous request; each new worker thread overwrites
     * it.
     */
    private SpeechEngineService mSpeechSynthesizerService;

    public enum Result {
        SUCCESS,
        FAILED,
    }

    public interface Callback {
        /**
         * Called once per request. For startCreate it runs on the worker thread, except when no
         * archive is installed; then it runs on the caller's thread before startCreate returns.
         */
        void onEnd(Result result);
    }

    public SpeechFileMaker(Context context) {
        mContext = context;
    }

    public void startCreate(String sentence, String fileName, Callback callback) {
        startCreate(sentence, fileName, SpotUtil.DEFAULT_ENDING_SILENCE, callback);
    }

    public Result syncCreate(String sentence, String fileName) {
        return syncCreate(sentence, fileName, SpotUtil.DEFAULT_ENDING_SILENCE);
    }

    private void startCreate(final String sentence,
                             final String fileName, final boolean endingSilence, final Callback callback) {
        String installedArchiveBaseName = CharacterSettingUtil.getInstalledArchiveBaseName(mContext, null);
        if (installedArchiveBaseName == null) {
            if (callback != null) {
                callback.onEnd(Result.FAILED);
            }
            return;
        }
        startCreate(installedArchiveBaseName, sentence, fileName, endingSilence, callback);
    }

    private void startCreate(final String archiveBaseName, final String sentence,
                             final String fileName, final boolean endingSilence, final Callback callback) {
        // One new thread and speech session per request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new session is created inside each thread, so concurrent requests do not share
                // a session.
                SpeechEngineService speechSynthesizerService = new SpeechServiceFactory(mContext, SpotUtil.CONFIGURATIONS_FILE_ROOT,
                        SpotUtil.ARE_FOR_TTS_FACTORY,
                        SpotUtil.ARE_FOR_TTS_ENGINE,
                        endingSilence).createSpeechServiceSession();
                mSpeechSynthesizerService = speechSynthesizerService;
                try {
                    // The engine must be set to the archive before synthesize is called.
                    speechSynthesizerService.setEngine(archiveBaseName);
                    speechSynthesizerService.synthesize(sentence, fileName);
                    if (callback != null) {
                        callback.onEnd(Result.SUCCESS);
                    }
                    return;
                } catch (InterruptedException e) {
                    if (callback != null) {
                        callback.onEnd(Result.FAILED);
                    }
                    return;
                } catch (SpeechServiceException e) {
                    if (callback != null) {
                        callback.onEnd(Result.FAILED);
                    }
                    return;
                }
            }
        }).start();
    }

    /**
     * Runs entirely on the caller's thread and returns FAILED without creating a session when no
     * archive is installed.
     */
    private Result syncCreate(final String sentence, final String fileName, final boolean endingSilence) {
        String installedArchiveBaseName = CharacterSettingUtil.getInstalledArchiveBaseName(mContext, null);
        if (installedArchiveBaseName == null) {
            return Result.FAILED;
        }
        return syncCreate(installedArchiveBaseName, sentence, fileName, endingSilence);
    }

    /**
     * Same steps as the threaded version, but the result is returned rather than passed to a
     * callback.
     */
    private Result syncCreate(String archiveBaseName, String sentence, String fileName, boolean endingSilence) {
        SpeechEngineService speechSynthesizerService = new SpeechServiceFactory(mContext, SpotUtil.CONFIGURATIONS_FILE_ROOT,
                SpotUtil.ARE_FOR_TTS_FACTORY,
                SpotUtil.ARE_FOR_TTS_ENGINE,
                endingSilence).createSpeechServiceSession();
        try {
            speechSynthesizerService.setEngine(archiveBaseName);
            speechSynthesizerService.synthesize(sentence, fileName);
            return Result.SUCCESS;
        } catch (InterruptedException e) {
            return Result.FAILED;
        } catch (SpeechServiceException e) {
            return Result.FAILED;
        }
    }
}
