/*
 * Plays a spoken update prompt when DataSetupUtil reports that data should be updated and the
 * right side is being worn. Two triggers feed playUpdateVoiceDataIfNeeded: the user-action
 * listener on RIGHT_WEARING, and the data-check callback when the right side is already worn and
 * no prompt has ended since it was put on. The installed character's language picks the output:
 * the ZH_TW built-in language goes through text-to-speech, and every other locale goes through a
 * bundled sound file looked up by locale. mIsNotified is set when playback ends, stops or fails,
 * and it is cleared on RIGHT_UN_WEARING. enable and disable add or remove both listeners and
 * ignore repeated calls.
 */
package com.velnenor.hostapp.xea20.features.bridge;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.velnenor.eg.xea20.client.character.CharacterSettingUtil;
import com.velnenor.eg.xea20.client.character.SpotCharacterWrapper;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.data.DataCheckResult;
import com.velnenor.hostapp.xea20.data.DataSetup;
import com.velnenor.hostapp.xea20.data.DataSetupUtil;
import com.velnenor.hostapp.xea20.data.runner.DataCheckRunner;
import com.velnenor.hostapp.xea20.sound.HostAppTextToSpeech;
import com.velnenor.hostapp.xea20.sound.TtsPlayer;
import com.velnenor.hostapp.xea20.useraction.UserActionController;

import java.util.HashMap;
import java.util.Locale;

public class DataSetupFeatureBridge implements AccessoryFeatureBridge {

    private static final Class<DataSetupFeatureBridge> LOG_TAG = DataSetupFeatureBridge.class;

    /**
     * Holds seven locales. A character locale not listed here makes playUpdateVoiceBySoundFile
     * return without playing anything.
     */
    private static final HashMap<Locale, Integer> UPDATE_VOICE_DATA_RES = new HashMap<>();
    /**
     * Passed as the delay argument to both the text-to-speech call and the sound-file player, so
     * both paths wait the same amount before reading out.
     */
    private static final int DELAY_FOR_READ_OUT = 3000;

    static {
        UPDATE_VOICE_DATA_RES.put(SpotCharacterWrapper.BuiltInLanguage.DE_DE.getLocale(),
                R.raw.tts_vdup_01a_de_24lfus);
        UPDATE_VOICE_DATA_RES.put(SpotCharacterWrapper.BuiltInLanguage.EN_GB.getLocale(),
                R.raw.tts_vdup_01b_engb_24lfus);
        UPDATE_VOICE_DATA_RES.put(SpotCharacterWrapper.BuiltInLanguage.EN_US.getLocale(),
                R.raw.tts_vdup_01b_enus_24lfus);
        UPDATE_VOICE_DATA_RES.put(SpotCharacterWrapper.BuiltInLanguage.ES_ES.getLocale(),
                R.raw.tts_vdup_01a_es_24lfus);
        UPDATE_VOICE_DATA_RES.put(SpotCharacterWrapper.BuiltInLanguage.FR_FR.getLocale(),
                R.raw.tts_vdup_01a_fr_24lfus);
        UPDATE_VOICE_DATA_RES.put(SpotCharacterWrapper.BuiltInLanguage.RU_RU.getLocale(),
                R.raw.tts_vdup_01a_ru_24lfus);
        UPDATE_VOICE_DATA_RES.put(SpotCharacterWrapper.BuiltInLanguage.JA_JP.getLocale(),
                R.raw.tts_vdup_01a_ja_24lfus);
    }

    private final Context mContext;
    private final DataSetup mDataSetup;
    private final UserActionController mUserActionController;

    private boolean mIsEnabled;
    /**
     * Guards only the sound-file path against overlapping playback. It is set before startPlay and
     * cleared by each of the three TtsPlayer callbacks.
     */
    private boolean mIsPlaying;
    /**
     * Becomes true once a prompt completes, stops or errors, and is reset when the right side is
     * taken off. Only the data-check callback reads it.
     */
    private boolean mIsNotified;

    private final UserActionController.UserActionListener mUserActionListener =
            new UserActionController.UserActionListener() {

        @Override
        public void onUserAction(UserActionController.UserAction userAction) {
            switch (userAction) {
                case RIGHT_WEARING:
                    // Does not consult mIsNotified, so each new right-side wearing can prompt
                    // again while an update is still pending.
                    playUpdateVoiceDataIfNeeded();
                    break;
                case RIGHT_UN_WEARING:
                    // Clearing this lets a data-check completion during a later wearing prompt
                    // again.
                    mIsNotified = false;
                    break;
                default:
                    break;
            }
        }
    };

    private final DataCheckRunner.DataCheckCallback mDataCheckCallback = new DataCheckRunner.DataCheckCallback() {

        @Override
        public void onCompleted(DataCheckResult result) {
            // The result is not inspected. Whether an update is needed is checked again by
            // DataSetupUtil inside playUpdateVoiceDataIfNeeded, and here it only matters that the
            // right side is worn and no prompt has ended since it was last taken off.
            if (mUserActionController.isRightWearing() && !mIsNotified) {
                playUpdateVoiceDataIfNeeded();
            }
        }
    };

    public DataSetupFeatureBridge(Context context, DataSetup dataSetup,
            UserActionController userActionController) {
        mContext = context;
        mDataSetup = dataSetup;
        mUserActionController = userActionController;
    }

    private void playUpdateVoiceByGoogleTts(final Locale locale) {
        HostAppLog.d(LOG_TAG, "playUpdateVoiceByGoogleTts : %s", locale.toLanguageTag());

        // A fresh engine wrapper is created on every call, and speaking only starts from its init
        // callback.
        final HostAppTextToSpeech hostAppTextToSpeech = new HostAppTextToSpeech(mContext);
        hostAppTextToSpeech.init(new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                if (hostAppTextToSpeech.isSpeaking()) {
                    return;
                }
                // The locale is applied inside onInit, after the engine reports initialisation,
                // and before the fixed string resource is spoken.
                hostAppTextToSpeech.setLanguage(locale);
                hostAppTextToSpeech.startSpeak(R.string.host_strings_tts_zh_tw, DELAY_FOR_READ_OUT,
                        new HostAppTextToSpeech.CallBack() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onError() {
                                // Errors count as delivered just like completion, so a failed
                                // prompt is not retried by the data-check path until the right
                                // side is removed and worn again.
                                mIsNotified = true;
                            }

                            @Override
                            public void onDone() {
                                mIsNotified = true;
                            }
                        });
            }
        });
    }

    private void playUpdateVoiceBySoundFile(Locale locale) {
        HostAppLog.d(LOG_TAG, "playUpdateVoiceBySoundFile : %s", locale.toLanguageTag());

        if (mIsPlaying) {
            return;
        }

        // Uses exact Locale equality. A character locale that differs from a key only in country
        // or variant returns null, and nothing plays.
        Integer id = UPDATE_VOICE_DATA_RES.get(locale);
        if (id == null) {
            return;
        }

        // Set before startPlay so that a second call arriving before any callback returns early at
        // the check above.
        mIsPlaying = true;
        TtsPlayer ttsPlayer = new TtsPlayer(mContext);
        ttsPlayer.startPlay(id.intValue(), new TtsPlayer.CallBack() {

            @Override
            public void onPlayComplete(TtsPlayer ttsPlayer) {
                mIsPlaying = false;
                mIsNotified = true;
            }

            @Override
            public void onStop(TtsPlayer ttsPlayer) {
                mIsPlaying = false;
                mIsNotified = true;
            }

            @Override
            public void onError(TtsPlayer ttsPlayer) {
                mIsPlaying = false;
                mIsNotified = true;
            }
        }, DELAY_FOR_READ_OUT);
    }

    private void playUpdateVoiceDataIfNeeded() {
        HostAppLog.d(LOG_TAG, "playUpdateVoiceDataIfNeeded");

        // Checked on every trigger, so the prompt stops as soon as no update is pending.
        if (!DataSetupUtil.shouldUpdateData(mContext)) {
            return;
        }

        SpotCharacterWrapper spotCharacterWrapper = CharacterSettingUtil
                .getInstalledSpotCharacterWrapper(mContext);
        // With no installed character there is no locale to choose, so nothing plays.
        if (spotCharacterWrapper == null) {
            return;
        }

        // ZH_TW has no entry in the sound-file map, so it is spoken through text-to-speech in the
        // character's locale instead.
        if (spotCharacterWrapper.isBuiltInLanguage(SpotCharacterWrapper.BuiltInLanguage.ZH_TW)) {
            playUpdateVoiceByGoogleTts(spotCharacterWrapper.getLocale());
        } else {
            playUpdateVoiceBySoundFile(spotCharacterWrapper.getLocale());
        }
    }

    @Override
    public void disable() {
        if (mIsEnabled) {
            mIsEnabled = false;
            mDataSetup.unregisterDataCheckCallback(mDataCheckCallback);
            mUserActionController.unregisterUserActionListener(mUserActionListener);
        }
    }

    @Override
    public void enable() {
        if (!mIsEnabled) {
            mIsEnabled = true;
            mDataSetup.registerDataCheckCallback(mDataCheckCallback);
            mUserActionController.registerUserActionListener(mUserActionListener);
        }
    }
}
