/*
 * Keeps two speech-recognizer settings for the app, whether speech recording is on and the
 * directory for recordings, and stores them as one JSON string in Android shared preferences. load
 * reads that string and deserializes it with the SIMPLEJSON_1 serializer, falling back to a clone
 * of a static default when nothing usable comes back. save serializes the current object and
 * writes it under the same key. Setters change only the object in memory, so save must be called
 * for a change to persist.
 */
package com.draratro.csx.sagent.client.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.common.util.Permanent;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationException;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;

public class PreferencesSpeechRecognizerExSettingForApp implements Permanent,
        Cloneable {

    /**
     * The preferences file is named after DebugPreference's simple class name rather than this
     * class, and both load and save use that file.
     */
    private static final String PREFERENCE_NAME = DebugPreference.class.getSimpleName();

    /**
     * Default recording directory: with an external storage path of "/storage/emulated/0" it is
     * "/storage/emulated/0/sagent/voices".
     */
    private static final String INITIAL_SPEECH_RECORDING_FILE_PATH = Environment
            .getExternalStorageDirectory().getPath()
            + "/" + "sagent" + "/" + "voices";

    /**
     * Shared default with recording off and the default directory; load hands out only clones of
     * it.
     */
    private static final PreferencesSpeechRecognizerExSettingForApp INITIAL_PREFERENCES_SPEECH_RECOGNIZER_EX_SETTING =
            new PreferencesSpeechRecognizerExSettingForApp(false, INITIAL_SPEECH_RECORDING_FILE_PATH);

    private boolean mSpeechRecording;
    private String mSpeechRecordingFilePath = "";

    protected PreferencesSpeechRecognizerExSettingForApp() {
    }

    protected PreferencesSpeechRecognizerExSettingForApp(
            PreferencesSpeechRecognizerExSettingForApp speechRecognizerExSettingForApp) {
        this.mSpeechRecording = speechRecognizerExSettingForApp.mSpeechRecording;
        this.mSpeechRecordingFilePath = speechRecognizerExSettingForApp.mSpeechRecordingFilePath;
    }

    protected PreferencesSpeechRecognizerExSettingForApp(boolean speechRecording,
            String speechRecordingFilePath
    ) {
        this.mSpeechRecording = speechRecording;
        this.mSpeechRecordingFilePath = speechRecordingFilePath;
    }

    protected static PreferencesSpeechRecognizerExSettingForApp getInitialPreferencesSpeechRecognizerExSetting() {
        return INITIAL_PREFERENCES_SPEECH_RECOGNIZER_EX_SETTING;
    }

    /**
     * Load.
     * preferencesからSPEECH_RECOGNIZERに関するSettingを取得する.
     *
     * @param context the context
     * @return PreferencesSpeechRecognizerExSetting for this app
     */
    public static PreferencesSpeechRecognizerExSettingForApp load(Context context) {
        // Must match the key used in save, or saved settings would never be read back.
        final String SPEECH_RECOGNIZEREX_SETTING_KEY = "speechRecognizerExSetting";

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        String jsonStr = sharedPreferences.getString(SPEECH_RECOGNIZEREX_SETTING_KEY, null);
        StreamSerializer serializer = (StreamSerializer) SAgentSerializers
                .createSerializer(SerializationFormat.SIMPLEJSON_1);
        PreferencesSpeechRecognizerExSettingForApp speechRecognizerExSettingForApp = null;
        try {
            speechRecognizerExSettingForApp = serializer.deserialize(jsonStr,
                    PreferencesSpeechRecognizerExSettingForApp.class);
        } catch (SAgentSerializationException e) {
        }
        // Both a null result and a swallowed SAgentSerializationException end here. Cloning keeps
        // setters on the returned object from changing the shared default.
        if (speechRecognizerExSettingForApp == null) {
            speechRecognizerExSettingForApp = PreferencesSpeechRecognizerExSettingForApp.getInitialPreferencesSpeechRecognizerExSetting().clone();
        }
        return speechRecognizerExSettingForApp;
    }

    @Override
    public PreferencesSpeechRecognizerExSettingForApp clone() {
        try {
            // super.clone copies both fields shallowly; the lines below assign them again, the
            // path as a new String instance.
            final PreferencesSpeechRecognizerExSettingForApp cloned = PreferencesSpeechRecognizerExSettingForApp.class.cast(super
                    .clone());
            cloned.mSpeechRecording = mSpeechRecording;
            cloned.mSpeechRecordingFilePath = new String(mSpeechRecordingFilePath);
            return cloned;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw here; the wrap only
            // satisfies the checked exception.
            throw new RuntimeException(e);
        }
    }

    public final boolean getSpeechRecording() {
        return mSpeechRecording;
    }

    public final String getSpeechRecordingFilePath() {
        return mSpeechRecordingFilePath;
    }

    /**
     * Save.
     * SPEECH_RECOGNIZERに関するSettingをpreferencesに保存する
     *
     * @param context the context
     */
    public void save(Context context) {
        final String SPEECH_RECOGNIZEREX_SETTING_KEY = "speechRecognizerExSetting";

        @SuppressWarnings("unchecked")
        StreamSerializer serializer = (StreamSerializer) SAgentSerializers
                .createSerializer(SerializationFormat.SIMPLEJSON_1);
        String speechRecognizerSettingJsonForApp = serializer.serializeToString(this);
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SPEECH_RECOGNIZEREX_SETTING_KEY, speechRecognizerSettingJsonForApp);
        // commit writes to storage before returning, so a load right after sees the new value.
        editor.commit();
    }

    /**
     * Changes only this object; save must follow for it to persist.
     */
    public final void setSpeechRecording(boolean mSpeechRecording) {
        this.mSpeechRecording = mSpeechRecording;
    }

    public final void setSpeechRecordingFilePath(String mSpeechRecordingFilePath) {
        this.mSpeechRecordingFilePath = mSpeechRecordingFilePath;
    }

}
