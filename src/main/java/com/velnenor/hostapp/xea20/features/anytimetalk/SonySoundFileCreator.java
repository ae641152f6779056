/*
 * Produces speech sound files from text through SpeechFileMaker and reports whether this voice
 * engine can be used. createSoundFiles starts one creation per message, and the outcomes are only
 * logged by a shared callback, not returned. isAvailable requires three things: a finished voice
 * assistant setup, an installed character archive, and a match between the character's language
 * and the system language.
 */
package com.velnenor.hostapp.xea20.features.anytimetalk;

import android.content.Context;

import com.velnenor.eg.xea20.client.character.CharacterSettingUtil;
import com.velnenor.eg.xea20.client.character.SpotCharacterWrapper;
import com.velnenor.eg.xea20.client.util.SpeechFileMaker;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.sound.SoundFileCreator;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;

import java.util.Locale;

class SonySoundFileCreator implements SoundFileCreator {

    private static final Class<SonySoundFileCreator> LOG_TAG = SonySoundFileCreator.class;

    private static final int CREATE_SOUND_WAIT_TIME = 200;

    private final Context mContext;

    private final SpeechFileMaker mSpeechFileMaker;

    SonySoundFileCreator(Context context) {
        mContext = context;
        mSpeechFileMaker =
                new com.velnenor.eg.xea20.client.util.SpeechFileMaker(mContext);
    }

    @Override
    public void createSoundFiles(String[] fileNameArray, String[] inputMessagesArray) {
        // fileNameArray must hold at least as many entries as inputMessagesArray; entries are
        // paired by index, so message i is written under file name i.
        for (int i = 0; i < inputMessagesArray.length; i++) {
            HostAppLog.d(LOG_TAG, "inputMessages: " + inputMessagesArray[i]);
            mSpeechFileMaker.startCreate(inputMessagesArray[i], fileNameArray[i], mCallback);
            // A 200 ms pause spaces out the starts. An interrupt only cuts that pause short, and
            // the loop continues with the next message.
            try {
                Thread.sleep(CREATE_SOUND_WAIT_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String name() {
        return "sony";
    }

    @Override
    public boolean isAvailable() {
        /*
         * Responds true only if Sony Voice Assist is setup
         * and supported language.
         */
        TutorialSettingsManager tutorialSettingsManager = new TutorialSettingsManager(mContext);

        String archiveBaseName =
                CharacterSettingUtil.getInstalledArchiveBaseName(mContext, null);

        // Setup is checked first, so an unfinished setup reports false even when a language
        // archive is installed.
        if (!tutorialSettingsManager.isVoiceAssistantSetupProgressCompleted()) {
            HostAppLog.d(LOG_TAG, "VoiceAssistant setup is not completed");
            return false;
        }

        if (archiveBaseName == null) {
            HostAppLog.d(LOG_TAG, "current language is not supported");
            return false;
        }

        SpotCharacterWrapper wrapper = new SpotCharacterWrapper(mContext, archiveBaseName);
        Locale sonyTtsLocale = wrapper.getLocale();
        String sonyTtsLanguage = sonyTtsLocale.getLanguage();
        String systemLanguage = Locale.getDefault().getLanguage();
        HostAppLog.d(LOG_TAG, "systemLanguage: " + systemLanguage + ", sonyTtsLanguage: " + sonyTtsLanguage);

        // Only the language part is compared, ignoring case: a voice locale of en_GB matches a
        // system locale of en_US, while ja against en does not.
        return sonyTtsLanguage.equalsIgnoreCase(systemLanguage);
    }

    @Override
    public void release() {
    }

    /**
     * Field initializers run before the constructor body, so this callback is ready before any
     * createSoundFiles call even though it is declared last.
     */
    private final SpeechFileMaker.Callback mCallback = new SpeechFileMaker.Callback() {
        @Override
        public void onEnd(SpeechFileMaker.Result result) {
            if (SpeechFileMaker.Result.FAILED == result) {
                HostAppLog.d(LOG_TAG, "sound create failed");
            } else {
                HostAppLog.d(LOG_TAG, "sound create succeeded");
            }
        }
    };
}
