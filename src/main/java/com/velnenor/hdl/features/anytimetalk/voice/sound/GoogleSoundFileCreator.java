/*
 * Turns text into sound files with the platform TextToSpeech engine, but only when Google's engine
 * is the default and the current locale is supported. The engine begins initializing in the
 * constructor, and isAvailable stays false until onInit reports success. createSoundFiles sets the
 * language, checks voice features, then queues one synthesis per text, using the output path as
 * the utterance id. A ReleaseListener counts those ids down and shuts the engine down once each
 * has finished or failed.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class GoogleSoundFileCreator implements SoundFileCreator {

    private static Class<GoogleSoundFileCreator> LOG_TAG = GoogleSoundFileCreator.class;
    private static final String PACKAGE_GOOGLE_TTS = "com.google.android.tts";
    private final Context mContext;
    private final TextToSpeech mGoogleTts;
    /**
     * Written from the onInit callback and read by isAvailable, so calls made before that callback
     * see false.
     */
    private boolean mIsInitTts = false;

    GoogleSoundFileCreator(Context context) {
        mContext = context;
        mGoogleTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    HostAppLog.d(LOG_TAG, "Tts is initialized: success");
                    mIsInitTts = true;
                }
            }
        });
    }

    /**
     * From API 23 the features come from the currently selected Voice, and a null voice yields
     * null. On older levels they are requested per locale. A null set makes createSoundFiles stop,
     * which it logs as missing language data.
     */
    private Set<String> getFeatures(Locale locale) {
        Set<String> features = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Voice voice = mGoogleTts.getVoice();
            if (voice != null) {
                features = voice.getFeatures();
            }
        } else {
            features = mGoogleTts.getFeatures(locale);
        }
        HostAppLog.d(LOG_TAG, "tts features: " + features);
        return features;
    }

    /**
     * API 21+ overload that writes straight to a File and takes the utterance id as its last
     * argument.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean googleTtsSynthesizeToFile(String fileId, String message, File file) {
        return mGoogleTts.synthesizeToFile(message, null, file, fileId) == TextToSpeech.SUCCESS;
    }

    /**
     * Older overload: the utterance id travels in a params map under KEY_PARAM_UTTERANCE_ID, and
     * the file is given as a path string.
     */
    @SuppressWarnings("deprecation")
    private boolean googleTtsSynthesizeToFile_under_api21(String fileId, String message, File file) {
        Map<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, fileId);
        return mGoogleTts.synthesizeToFile(message, (HashMap<String, String>) params, file.getPath()) == TextToSpeech.SUCCESS;
    }

    private boolean synthesizeToFile(String fileId, String message, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return googleTtsSynthesizeToFile(fileId, message, file);
        } else {
            return googleTtsSynthesizeToFile_under_api21(fileId, message, file);
        }
    }

    @Override
    public void createSoundFiles(String[] fileName, String[] filestring) {
        // The arrays are paired by index, so fileName[1] receives the speech for filestring[1]. A
        // length mismatch writes nothing.
        if (filestring.length != fileName.length) {
            HostAppLog.d(LOG_TAG, "Create sound files error: Number of input data "
                    + "and number of output data do not match");
            return;
        }
        if (!isAvailable()) {
            HostAppLog.d(LOG_TAG, "Google tts is unavailable");
            return;
        }
        Locale locale = Locale.getDefault();
        mGoogleTts.setLanguage(locale);

        Set<String> features = getFeatures(locale);
        if (features == null) {
            HostAppLog.d(LOG_TAG, "Language data is not downloaded");
            return;
        }

        // Registered before any synthesis is queued. Its id set is built from the file paths,
        // which are also passed as utterance ids.
        ReleaseListener listener = new ReleaseListener(Arrays.asList(fileName));
        mGoogleTts.setOnUtteranceProgressListener(listener);

        for (int i = 0; i < filestring.length; i++) {
            File file = new File(fileName[i]);
            // Each call only queues work that finishes later, so the files may not exist yet when
            // this method returns.
            synthesizeToFile(fileName[i], filestring[i], file);
        }
        HostAppLog.d(LOG_TAG, "Sound file is created");
    }

    @Override
    public boolean isAvailable() {
        if (!mIsInitTts) {
            HostAppLog.d(LOG_TAG, "Text to speech is not initialized");
            return false;
        }

        // Any other default engine rules Google out, even when Google's engine is installed.
        String defaultEngine = mGoogleTts.getDefaultEngine();
        if (!defaultEngine.equals(PACKAGE_GOOGLE_TTS)) {
            HostAppLog.d(LOG_TAG, "DefaultEngine is not Google tts");
            return false;
        }

        Locale locale = Locale.getDefault();
        int availableState = mGoogleTts.isLanguageAvailable(locale);
        HostAppLog.d(LOG_TAG, "Google tts for " + locale + " language available state: "
                + availableState);
        // Any of the three AVAILABLE levels counts; every other state returns false.
        switch (availableState) {
        case TextToSpeech.LANG_AVAILABLE:
        case TextToSpeech.LANG_COUNTRY_AVAILABLE:
        case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
            return true;
        default:
            return false;
        }
    }

    @Override
    public String name() {
        return "google";
    }

    @Override
    public void release() {
        // Detaches the progress listener, then shuts the engine down. The ReleaseListener calls
        // this once all of its ids are done.
        mGoogleTts.setOnUtteranceProgressListener(null);
        mGoogleTts.shutdown();
    }

    /**
     * Counts down the utterance ids of one createSoundFiles call. Done and error callbacks both
     * remove an id, and the removal that empties the set calls release. With three files, two
     * onDone calls and one onError shut the engine down. Duplicate paths collapse in the set and
     * count once.
     */
    private class ReleaseListener extends UtteranceProgressListener {

        private final Set<String> mUtteranceIds;

        private ReleaseListener(Collection<String> utteranceIds) {
            mUtteranceIds = new HashSet<>(utteranceIds);
        }

        @Override
        public void onDone(String utteranceId) {
            HostAppLog.d(LOG_TAG, "onDone: " + utteranceId);
            mUtteranceIds.remove(utteranceId);
            if (mUtteranceIds.isEmpty()) {
                release();
            }
        }

        @Override
        public void onError(String utteranceId) {
            HostAppLog.d(LOG_TAG, "onError: " + utteranceId);
            mUtteranceIds.remove(utteranceId);
            if (mUtteranceIds.isEmpty()) {
                release();
            }
        }

        @Override
        public void onError(String utteranceId, int errorCode) {
            HostAppLog.d(LOG_TAG, "onError: " + utteranceId);
            super.onError(utteranceId, errorCode);
            mUtteranceIds.remove(utteranceId);
            if (mUtteranceIds.isEmpty()) {
                release();
            }
        }

        @Override
        public void onStart(String utteranceId) {
            HostAppLog.d(LOG_TAG, "onStart: " + utteranceId);
        }
    }
}
