/*
 * Captures an Android context, data and user-data directory names, a language, an areForTtsEngine
 * string and a default ending-silence flag, and passes the same values to every service it builds.
 * Each create method constructs a new object from these values.
 */
package com.velnenor.agent.asset.common.speech;

import android.content.Context;

import com.velnenor.agent.asset.common.speech.service.SpeechEngineService;
import com.velnenor.agent.asset.common.speech.service.SpeechService;

public class SpeechServiceFactory {

    private final Context mContext;

    private final String mDataRootDirName;

    private final String mUserDataRootDirName;

    private final String language;

    private final String mAreForTtsEngine;

    private final boolean mDefaultEndingSilence;

    public SpeechServiceFactory(final Context context,
                                final String dataRootDirName,
                                final String userDataRootDirName,
                                final String language,
                                final String areForTtsEngine,
                                final boolean defaultEndingSilence) {
        mContext = context;
        mDataRootDirName = dataRootDirName;
        mUserDataRootDirName = userDataRootDirName;
        this.language = language;
        this.mAreForTtsEngine = areForTtsEngine;
        this.mDefaultEndingSilence = defaultEndingSilence;
    }

    /**
     * Shorter form without a user data directory: it passes null for userDataRootDirName, which
     * SpeechServiceImpl forwards unchanged to TextToSpeechEngineSelector.
     */
    public SpeechServiceFactory(final Context context,
                                final String dataRootDirName,
                                final String language,
                                final String areForTtsEngine,
                                final boolean defaultEndingSilence) {
        this(context, dataRootDirName, null, language, areForTtsEngine, defaultEndingSilence);
    }

    /**
     * Each call builds a separate SpeechServiceImpl with its own worker thread, synthesizer and
     * player, which the caller releases with close().
     */
    public SpeechService createSpeechService() {
        return new SpeechServiceImpl(mContext, mDataRootDirName, mUserDataRootDirName, language,
                this.mAreForTtsEngine, this.mDefaultEndingSilence);
    }


    /**
     * Builds a DefaultSpeechService from the same values, typed as SpeechEngineService.
     */
    public SpeechEngineService createSpeechServiceSession() {
        return new DefaultSpeechService(mContext, mDataRootDirName, mUserDataRootDirName, language,
                this.mAreForTtsEngine, this.mDefaultEndingSilence);
    }
}
