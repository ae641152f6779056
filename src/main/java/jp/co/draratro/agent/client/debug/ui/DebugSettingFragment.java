/*
 * A debug settings screen that loads stored debug, user and speech settings into its widgets and
 * writes each change back as soon as it is made. onAttach keeps the host DebugSettingActivity.
 * onViewCreated looks up every widget and attaches its listener. onResume fetches the controllers
 * and models from that activity and fills the widgets. Most edits go through
 * DebugSettingController or SettingController, and some go straight to SharedPreferences files
 * shared with other components. onStop saves the partial-result timeouts. A button also replays
 * sentences from a text file into the dialog controller on a background thread.
 */
package jp.co.draratro.agent.client.debug.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.dialog.DialogType2;
import com.draratro.csx.sagent.client.settings.SentenceListener;
import com.draratro.csx.sagent.common.util.AppVersionHelper;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;
import com.draratro.csx.sagent.recipe.common.contacts.ContactCache;
import com.draratro.csx.sagent.speech_recognizer_ex.timing.ComplexityTimeouts;
import com.draratro.csx.sagent.speech_recognizer_ex.timing.LocaleTimeouts;
import com.draratro.csx.sagent.util.common.ConfirmType;
import com.draratro.csx.sagent.util.common.ReadType;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.DebugInternalDataActivity;
import jp.co.draratro.agent.client.activities.DebugSettingActivity;
import jp.co.draratro.agent.client.audio.bt.AudioControlFactory;
import jp.co.draratro.agent.client.audio.bt.ForceControlMode;
import jp.co.draratro.agent.client.audio.bt.AbstractBtAudioRoute;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.DebugSettingController;
import jp.co.draratro.agent.client.controller.DialogController;
import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.client.debug.LeakWatchedFragment;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.debug.DebugSettingModel;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

import com.velnenor.agent.asset.common.data_install.data_install_executor.download.DataInstallDownloader;
import com.velnenor.agent.asset.common.text_to_speech_ex.LoudnessGainController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment hosted only by DebugSettingActivity, whose controllers and models it reads in onResume.
 * Widget fields are filled in onViewCreated, so they are only usable between onViewCreated and the
 * view's destruction.
 */
public class DebugSettingFragment extends LeakWatchedFragment {
    private final Logger mLogger = LoggerFactory.getLogger(DebugSettingFragment.class);

    /**
     * Order of this array is the order of the dialog type spinner. applyDebugSettings finds the
     * stored type by position in the adapter built from it, so a type missing here cannot be shown
     * as selected.
     */
    private static final DialogType2[] dialogTypes = new DialogType2[] { DialogType2.AUTO,
            DialogType2.FULL_DISP, DialogType2.TINY_DISP, DialogType2.NO_DISP, DialogType2.NO_DISP_A3,
            DialogType2.TINY_DISP_AIZU };

    /**
     * Strings shown in the device type spinner and passed unchanged to setDeviceType.
     * applyDebugSettings matches the stored device type against these exact strings.
     */
    private static final String[] deviceTypes = new String[] {
            "AUTO", "A3", "AIZU", "CROFT", "DIRECT_PLUS1", "DEVELOPMENT"
    };

    private TextView versionNameText;
    private CheckBox debugWidgetCheckBox;
    private CheckBox timelineVisibleCheckBox;
    private EditText coreServerAddressEditText;
    private Spinner serverSettingSpinner;
    private Button updateServerAddressButton;
    private EditText coreServerPortEditText;
    private EditText dataInstallChunkLengthEditText;
    private EditText speechRecognitionStartTimingEditText;
    private CheckBox delayReleaseAudioCheckBox;
    private CheckBox bargeInCheckBox;
    private EditText partialResultTimeoutComplexEditText;
    private EditText partialResultTimeoutNormalEditText;
    private EditText partialResultTimeoutSimpleEditText;
    private CheckBox phoneMicSpeakerCheckBox;
    private Spinner deviceTypeSpinner;
    private Spinner languageSettingSpinner;
    private Spinner dialogTypeSpinner;
    private Spinner bluetoothAudioSpinner;
    private Spinner serviceStatusSpinner;
    private Spinner accuWeatherServiceSpinner;
    private RadioGroup confirmTypeRadioGroup;
    private RadioGroup readTypeRadioGroup;
    private RadioGroup logLevelRadioGroup;
    private RadioGroup speechRecognizerRadioGroup;
    private RadioGroup configDataInstallRadioGroup;
    private RadioGroup alarmEventWeatherRadioGroup;
    private CheckBox timerAvailableCheckBox;
    private CheckBox phoneAvailableCheckBox;
    private CheckBox useDevelopmentServerCheckBox;
    private CheckBox uploaderEnableCheckBox;
    private CheckBox headsetEnableCheckBox;
    private CheckBox voiceRecordingCheckBox;
    private CheckBox uxDebugCheckBox;
    private EditText voiceRecordingEditText;
    private CheckBox startingSoundCheckBox;
    private EditText soundPlayerWaitingDelayEditText;
    private EditText soundPlayerWaitingIntervalEditText;
    private CheckBox autoStartAfterCancelCheckBox;
    private Button deleteHistoryButton;
    private Button displayInternalDataButton;
    private Button deleteDialogHistoryButton;
    private TextView bgmVolumeText;
    private SeekBar bgmVolumeSeekBar;
    private TextView ttsLoudnessGainMinText;
    private TextView ttsLoudnessGainCurrentText;
    private TextView ttsLoudnessGainMaxText;
    private SeekBar ttsLoudnessGainSeekBar;
    private Button ttsLoudnessGainResetButton;
    private RadioGroup responseUnsupportedRadioGroup;
    private RadioGroup responseNoVoiceDetectedRadioGroup;
    private RadioGroup commConfirmRadioGroup;
    private EditText userUtteranceFilePathEditText;
    private Button userUtteranceRunButton;

    /**
     * The three adapters are kept as fields because applyDebugSettings, run from onResume, looks
     * up positions in the same adapters onViewCreated attached to the spinners.
     */
    private EnumSpinnerAdapter dialogTypeAdapter;
    private BtDeviceAdapter bluetoothAudioAdapter;
    private StringSpinnerAdapter deviceTypeAdapter;

    /**
     * Assigned in onResume before applyDebugSettings runs, because getTimeout and onStop read the
     * current locale from it.
     */
    private VoiceModel mVoiceModel;

    private SettingController settingController;
    /**
     * Set in onAttach and used as the Context for toasts, adapters, preferences and controller
     * lookups throughout the fragment.
     */
    private DebugSettingActivity activity;
    private DebugSettingController debugController;

    /**
     * Replays each non-blank line of the chosen file as a user sentence. The read permission and
     * file existence are checked on the calling thread, and a toast ends the call if either fails.
     * The reading and posting then run on a new thread, so the ten-second waits never block the
     * UI.
     */
    private void runUserUtteranceTest() {
        final String path = userUtteranceFilePathEditText.getText().toString();

        // Without read permission nothing is read or posted. Only a short toast is shown and no
        // permission is requested here.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, "Permission error", Toast.LENGTH_SHORT).show();
            return;
        }

        final File file = new File(StringUtils.orEmpty(path));
        if (!file.exists()) {
            Toast.makeText(activity, "File not found", Toast.LENGTH_SHORT).show();
            return;
        }

        // The thread is not tracked or cancelled by the fragment, so it keeps posting even after
        // the screen is left, until it finishes or is interrupted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Extracts sentences from file
                List<String> sentenceList = new ArrayList<>();
                // Kept outside the try block so the finally block can close it even when reading
                // fails part way through.
                BufferedReader reader = null;

                try {
                    // The file is decoded as UTF-8. Lines consisting only of whitespace are
                    // dropped, so three text lines separated by blank lines give a list of three
                    // sentences.
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (StringUtils.isNotBlank(line)) {
                            sentenceList.add(line);
                        }
                    }
                } catch(java.io.IOException e) {
                    // A read error is only logged at debug level. Any lines read before the error
                    // are still posted below.
                    DebugSettingFragment.this.mLogger.debug("", e);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (java.io.IOException e) {}
                    }
                }

                // Posts sentences to the dialog controller, one every 10 seconds
                DialogController dialogController = (DialogController)DebugSettingFragment.this.activity.getController(ControllerRegistry.ControllerType.DIALOG);
                // For example, with three sentences the toasts read "1/3", "2/3" and "3/3". Each
                // is followed by a 10 s wait, the last one included, so the run takes about 30 s.
                final int total = sentenceList.size();

                outer:
                for (int i=0;  i<total;  ++i) {
                    // Each sentence gets its own SentenceListener instance.
                    dialogController.putSentence(sentenceList.get(i), new SentenceListener());

                    final String msg = (i + 1) + "/" + total;
                    // Toasts must be shown on the UI thread, so the progress message is posted
                    // there from this worker thread.
                    DebugSettingFragment.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DebugSettingFragment.this.activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    });

                    try {
                        // Ten seconds between sentences gives each one time to be handled before
                        // the next is put.
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        // Interrupting the thread during a wait stops it, and the remaining
                        // sentences are not posted.
                        break outer;
                    }
                }
            }
        }).start();
    }

    /**
     * Copies stored values into the widgets. Setting a checkbox, text field, radio group or
     * spinner here can fire the listeners attached in onViewCreated, which write the same value
     * back. For that reason debugController and settingController must already be assigned, as
     * onResume does.
     */
    private void applyDebugSettings(DebugSettingModel debugSettingModel) {
        debugWidgetCheckBox.setChecked(debugSettingModel.isVisibleDebugWidget());

        // The address box shows the stored URL even when it matches none of the preset entries.
        final String coreServerAddress = debugSettingModel.getCoreServerUrl();
        coreServerAddressEditText.setText(coreServerAddress);

        String[] spinnerItems = getResources().getStringArray(R.array.SAgentServerSettingItems);
        // An address not among the preset entries takes the place of the last entry, so the
        // spinner can still select it. For example, a custom URL with three presets becomes item
        // index 2.
        if (!Arrays.asList(spinnerItems).contains(coreServerAddress)) {
            spinnerItems[spinnerItems.length - 1] = coreServerAddress;
        }
        // A fresh adapter is built because the item list may have changed above. getPosition then
        // finds the stored address in it.
        final ArrayAdapter<String> serverSettingAdapter = new StringSpinnerAdapter(activity, spinnerItems);
        serverSettingSpinner.setAdapter(serverSettingAdapter);
        final int position = serverSettingAdapter.getPosition(coreServerAddress);
        serverSettingSpinner.setSelection(position);

        // Setting this text fires the port TextWatcher, which passes the same port back to
        // debugController.
        coreServerPortEditText.setText(debugSettingModel.getCoreServerPort());

        // Same preference file and key as the delay-release checkbox listener, with false as the
        // default when nothing has been stored.
        final SharedPreferences dialogConductorPreferences = getActivity().getSharedPreferences("dialog_conductor_manager", Context.MODE_PRIVATE);
        delayReleaseAudioCheckBox.setChecked(dialogConductorPreferences.getBoolean("enable_delay_release_audio_after_cancel", false));

        // The stored chunk length is in bytes and the field shows KiB. Integer division truncates,
        // so 1,572,864 bytes shows as 1536 and 1500 bytes shows as 1. Setting the text fires the
        // chunk watcher, which stores the shown value times 1024.
        long downloadChunkLength = DataInstallDownloader.getDownloadChunkLength(getActivity());
        downloadChunkLength /= 1024L;
        dataInstallChunkLengthEditText.setText(Long.toString(downloadChunkLength));

        final SharedPreferences speechRecognitionRunnerPreferences = getActivity().getSharedPreferences("speech_recognition_runner", Context.MODE_PRIVATE);
        // -1000 is the start timing shown when none has been stored. The field's watcher then
        // saves the shown value under the same key.
        long startTiming = speechRecognitionRunnerPreferences.getLong("start_timing", -1000L);
        speechRecognitionStartTimingEditText.setText(Long.toString(startTiming));

        // Barge-in defaults to on when the preference is absent.
        boolean bargeIn = speechRecognitionRunnerPreferences.getBoolean("barge_in", true);
        bargeInCheckBox.setChecked(bargeIn);

        // Each timeout is read for the voice model's current locale, so changing locale shows that
        // locale's stored values.
        long timeoutComplex = getTimeout(ResponseComplexity.COMPLEX);
        long timeoutNormal = getTimeout(ResponseComplexity.NORMAL);
        long timeoutSimple = getTimeout(ResponseComplexity.SIMPLE);

        // Locale.JAPAN is used only for formatting a plain decimal integer. Selecting the whole
        // text lets typing replace the value instead of appending to it.
        partialResultTimeoutComplexEditText.setText(             String.format(Locale.JAPAN, "%d", timeoutComplex));
        partialResultTimeoutComplexEditText.setSelection(0,      partialResultTimeoutComplexEditText.length());
        partialResultTimeoutNormalEditText.setText(              String.format(Locale.JAPAN, "%d", timeoutNormal));
        partialResultTimeoutNormalEditText.setSelection(0,       partialResultTimeoutNormalEditText.length());
        partialResultTimeoutSimpleEditText.setText(              String.format(Locale.JAPAN, "%d", timeoutSimple));
        partialResultTimeoutSimpleEditText.setSelection(0,       partialResultTimeoutSimpleEditText.length());

        // Reflects the preference kept by AbstractBtAudioRoute. The checkbox listener writes it
        // back through the same class.
        phoneMicSpeakerCheckBox.setChecked(AbstractBtAudioRoute.getPhoneMicSpeakerSelectedPreference(activity));

        // The stored device type is matched against the deviceTypes strings to pick the spinner
        // item.
        int devicePosition = deviceTypeAdapter.getPosition(debugSettingModel.getDeviceType());
        deviceTypeSpinner.setSelection(devicePosition);

        // Only SIMPLE and NORMAL map to a button. Any other value leaves the group as it already
        // is.
        ConfirmType confirmType = debugSettingModel.getConfirmType();
        if (confirmType == ConfirmType.SIMPLE) {
            confirmTypeRadioGroup.check(R.id.radio_confirm_type_simple);
        } else if (confirmType == ConfirmType.NORMAL) {
            confirmTypeRadioGroup.check(R.id.radio_confirm_type_normal);
        }

        // The stored dialog type selects its position among the dialogTypes entries.
        DialogType2 dialogType = debugSettingModel.getDialogType();
        int dialogTypePosition = dialogTypeAdapter.getPosition(dialogType);
        dialogTypeSpinner.setSelection(dialogTypePosition);

        ReadType readType = debugSettingModel.getReadType();
        if (readType == ReadType.READ_ON) {
            readTypeRadioGroup.check(R.id.radio_read_type_on);
        } else if (readType == ReadType.READ_OFF) {
            readTypeRadioGroup.check(R.id.radio_read_type_off);
        }

        // Only levels 0 and 2 have buttons. Other stored levels leave the group unchanged,
        // matching the two values the group's listener can write.
        int logLevel = debugSettingModel.getOutputLogLevel();
        switch (logLevel) {
            case 0 :
                logLevelRadioGroup.check(R.id.radioBtnLogNone);
                break;
            case 2 :
                logLevelRadioGroup.check(R.id.radioBtnLogTrace);
                break;
        }
        // Recognizer codes 0, 1, 2 and 5 map to the four buttons. Any other code selects nothing,
        // and the listener writes back only these four codes.
        int speechRecognizerType = debugSettingModel.getSpeechRecognizerType();
        mLogger.debug("speech: " + speechRecognizerType);
        switch (speechRecognizerType) {
            case 0:
                speechRecognizerRadioGroup.check(R.id.defaultRadio);
                break;
            case 1:
                speechRecognizerRadioGroup.check(R.id.googleRadio);
                break;
            case 2:
                speechRecognizerRadioGroup.check(R.id.nuanceRadio);
                break;
            case 5:
                speechRecognizerRadioGroup.check(R.id.sonyRadio);
                break;
        }

        // The three exact config paths match the strings the config data install listener writes.
        // An unmatched path leaves all three buttons as they are.
        String configUrl = debugSettingModel.getConfigUrl();
        if (configUrl.equals(("")))
            configDataInstallRadioGroup.check(R.id.radio_config_data_install_normal);
        if (configUrl.equals(("test/update_test/")))
            configDataInstallRadioGroup.check(R.id.radio_config_data_install_update);
        if (configUrl.equals(("test/content_test/")))
            configDataInstallRadioGroup.check(R.id.radio_config_data_install_test);
        // Codes 0 to 3 select the sound-only or pattern 1 to 3 buttons. The no-voice-detected
        // group below uses the same mapping.
        switch (debugSettingModel.getResponseUnsupportedPattern()) {
            case 0:
                responseUnsupportedRadioGroup.check(R.id.responseUnsupportedSoundOnlyRadio);
                break;
            case 1:
                responseUnsupportedRadioGroup.check(R.id.responseUnsupportedPattern1Radio);
                break;
            case 2:
                responseUnsupportedRadioGroup.check(R.id.responseUnsupportedPattern2Radio);
                break;
            case 3:
                responseUnsupportedRadioGroup.check(R.id.responseUnsupportedPattern3Radio);
                break;
        }

        switch (debugSettingModel.getResponseNoVoiceDetectedPattern()) {
            case 0:
                responseNoVoiceDetectedRadioGroup.check(R.id.responseNoVoiceDetectedSoundOnlyRadio);
                break;
            case 1:
                responseNoVoiceDetectedRadioGroup.check(R.id.responseNoVoiceDetectedPattern1Radio);
                break;
            case 2:
                responseNoVoiceDetectedRadioGroup.check(R.id.responseNoVoiceDetectedPattern2Radio);
                break;
            case 3:
                responseNoVoiceDetectedRadioGroup.check(R.id.responseNoVoiceDetectedPattern3Radio);
                break;
        }

        // The stored Bluetooth control mode is looked up in the adapter. When it is not listed the
        // position falls back to the first item instead of a negative index.
        ForceControlMode controlType = AudioControlFactory.getControlType(activity);
        int pos = bluetoothAudioAdapter.getPosition(controlType);
        bluetoothAudioSpinner.setSelection(pos < 0 ? 0 : pos);
    }

    /**
     * Sets the read-only or read-and-reply button from the user setting. Checking it fires the
     * listener, which writes the same value through settingController.
     */
    private void applyUserSettings(UserSettingModel userSettingModel) {
        boolean commConfirmReply = userSettingModel.isCommConfirmReply();
        commConfirmRadioGroup.check(commConfirmReply ? R.id.radioBtnReadAndReply : R.id.radioBtnReadOnly);
    }

    /**
     * Reads the whole stored timeout table, then picks the current locale's entry and the given
     * complexity from it.
     */
    private long getTimeout(ResponseComplexity complexity) {
        return getPartialResultTimeoutSettings().getTimeouts(mVoiceModel.getCurrentLocale()).getTimeout(complexity);
    }

    /**
     * When the preference is absent, a default LocaleTimeouts is serialized and then deserialized,
     * so both cases go through the same parsing path and yield a LocaleTimeouts.
     */
    private LocaleTimeouts getPartialResultTimeoutSettings() {
        SharedPreferences speechRecognizerExPreferences = activity.getApplicationContext().getSharedPreferences("speech_recognizer_ex", Context.MODE_PRIVATE);
        // The application context and getActivity() in onStop open the same named preference file,
        // so reads here see what onStop writes.
        return deserialize(
                speechRecognizerExPreferences.getString("partial_results_timeout_settings", serializeToString(new LocaleTimeouts())),
                LocaleTimeouts.class
        );
    }

    /**
     * A new SIMPLEJSON_1 serializer is created on each call and cast to StreamSerializer to reach
     * its string-based deserialize.
     */
    private <T> T deserialize(String serialized, Class<T> type) {
        final StreamSerializer serializer = (StreamSerializer) SAgentSerializers.createSerializer(SerializationFormat.SIMPLEJSON_1);
        return serializer.deserialize(serialized, type);
    }

    /**
     * Uses the same format as deserialize, which is required for the stored timeout table to read
     * back.
     */
    private String serializeToString(Object object) {
        final StreamSerializer serializer = (StreamSerializer) SAgentSerializers.createSerializer(SerializationFormat.SIMPLEJSON_1);
        return serializer.serializeToString(object);
    }

    /**
     * Receives the host before any view callback. Later callbacks rely on the activity field set
     * here.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mLogger.debug("onAttach");

        // Class.cast throws ClassCastException if the host is not a DebugSettingActivity, so this
        // fragment cannot be placed in another activity.
        this.activity = DebugSettingActivity.class.cast(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mLogger.debug("onCreateView");

        // Inflates without attaching to the container, as the fragment manager adds the view
        // itself.
        return inflater.inflate(R.layout.sagent_debug, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Controllers and models are looked up again on each resume, so the widgets are refreshed from
     * current values every time the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Both controllers must be assigned before applyDebugSettings and applyUserSettings,
        // because filling widgets can fire listeners that call them.
        debugController = (DebugSettingController) activity.getController(ControllerRegistry.ControllerType.DEBUG);
        settingController = (SettingController) activity.getController(ControllerRegistry.ControllerType.SETTING);
        // Must come before applyDebugSettings, whose timeout lookups read the current locale from
        // this model.
        mVoiceModel = (VoiceModel) activity.getModel(ModelType.VOICE);

        // Preconditions.checkNotNull throws NullPointerException when the activity has no debug
        // setting model, stopping the resume instead of failing later in applyDebugSettings.
        DebugSettingModel debugSettingModel = (DebugSettingModel) activity.getModel(ModelType.DEBUG_SETTING);
        Preconditions.checkNotNull(debugSettingModel);
        applyDebugSettings(debugSettingModel);

        UserSettingModel userSettingModel = (UserSettingModel) activity.getModel(ModelType.USER_SETTING);
        Preconditions.checkNotNull(userSettingModel);
        applyUserSettings(userSettingModel);
    }

    /**
     * Saves the three partial-result timeouts when the fragment stops. Unlike the other widgets,
     * these fields have no listeners and are written only here.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Save partial_result_timeouts setting
        long partialResultTimeoutComplex = 2000L;
        long partialResultTimeoutNormal = 2000L;
        long partialResultTimeoutSimple = 2000L;
        // The fields are parsed in order and one failure skips the rest. For example, "1500", ""
        // and "800" give 1500, 2000 and 2000, because the failure on the empty field stops the
        // parse before the third. No range check is made here against the hint's -1 or 0 to 9999.
        try {
            partialResultTimeoutComplex = Long.parseLong(partialResultTimeoutComplexEditText.getText().toString());
            partialResultTimeoutNormal = Long.parseLong(partialResultTimeoutNormalEditText.getText().toString());
            partialResultTimeoutSimple = Long.parseLong(partialResultTimeoutSimpleEditText.getText().toString());
        } catch (NumberFormatException e) {}

        // Read, replace and write back: only the current locale's entry is overwritten, and
        // entries for other locales are kept.
        Locale locale = mVoiceModel.getCurrentLocale();
        LocaleTimeouts localeTimeouts = getPartialResultTimeoutSettings();
        localeTimeouts.setTimeouts(locale, new ComplexityTimeouts(
                partialResultTimeoutComplex,
                partialResultTimeoutNormal,
                partialResultTimeoutSimple
        ));
        // apply() writes asynchronously, so stopping does not wait on disk I/O.
        final SharedPreferences.Editor editor = getActivity().getSharedPreferences("speech_recognizer_ex", Context.MODE_PRIVATE).edit();
        editor.putString("partial_results_timeout_settings", serializeToString(localeTimeouts));
        editor.apply();
    }

    /**
     * Looks up each widget and attaches its listener. Many controls are only disabled here and get
     * no listener. Listeners that call debugController or settingController depend on onResume
     * having assigned them.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        mLogger.debug("onViewCreated");

        // Shows this app's version name, read through AppVersionHelper for the package name.
        versionNameText = TextView.class.cast(view.findViewById(R.id.textViewVersionName));
        versionNameText.setText(AppVersionHelper.getVersionName(activity, activity.getPackageName()));

        debugWidgetCheckBox = CheckBox.class.cast(view.findViewById(R.id.checkBox_debug_widget_disp));
        debugWidgetCheckBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                debugController.setVisibleDebugWidget(isChecked);
            }
        });

        // The timeline checkbox is shown disabled and has no listener, so it is display only.
        timelineVisibleCheckBox = CheckBox.class.cast(view.findViewById(R.id.timelineVisible));
        timelineVisibleCheckBox.setEnabled(false);

        coreServerAddressEditText = EditText.class.cast(view.findViewById(R.id.coreServerAddressEditText));

        // Presets come from the SAgentServerSettingItems resource. applyDebugSettings later swaps
        // in an adapter that may have the stored address as its last item.
        serverSettingSpinner = Spinner.class.cast(view.findViewById(R.id.serverSettingSpinner));
        final String[] spinnerItems = getResources().getStringArray(R.array.SAgentServerSettingItems);
        final StringSpinnerAdapter serverSettingAdapter = new StringSpinnerAdapter(activity, spinnerItems);
        serverSettingSpinner.setAdapter(serverSettingAdapter);
        // Choosing an entry both shows it in the address box and stores it as the core server URL.
        // Programmatic selections fire this too.
        serverSettingSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                    final int position, final long id) {
                String newValue = String.class.cast(Spinner.class.cast(parent).getSelectedItem());
                coreServerAddressEditText.setText(newValue);
                debugController.setCoreServerUrl(newValue);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        // The update button writes a typed address into the spinner's last slot. Selecting that
        // slot then fires the spinner listener, which saves it as the server URL.
        updateServerAddressButton = Button.class.cast(view.findViewById(R.id.updateServerAddressButton));
        updateServerAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newValue = coreServerAddressEditText.getText().toString();
                // A blank or whitespace-only address is ignored and the spinner is left unchanged.
                if (StringUtils.isBlank(newValue)) {
                    return;
                }
                // The last preset is overwritten, not appended to, so the list length stays
                // constant and only one custom address is kept at a time.
                spinnerItems[spinnerItems.length - 1] = newValue;
                serverSettingSpinner.setAdapter(new StringSpinnerAdapter(activity, spinnerItems));
                int lastIndex = spinnerItems.length - 1;
                serverSettingSpinner.setSelection(lastIndex);
            }
        });

        coreServerPortEditText = EditText.class.cast(view.findViewById(R.id.coreServerPortEditText));
        // The port is saved after every edit as raw text, including an empty or partial value
        // while typing. No numeric check is made here.
        coreServerPortEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                    final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                    final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                debugController.setCoreServerPort(coreServerPortEditText.getText().toString());
            }
        });

        // The seek bar cannot go below zero, so progress holds gain + 1000: -1000 to 5000 maps to
        // 0 to 6000.
        ttsLoudnessGainSeekBar = SeekBar.class.cast(view.findViewById(R.id.seek_tts_loudness_enhancer_gain));
        ttsLoudnessGainMinText = TextView.class.cast(view.findViewById(R.id.text_tts_loudness_enhancer_gain_min));
        ttsLoudnessGainCurrentText = TextView.class.cast(view.findViewById(R.id.text_tts_loudness_enhancer_gain_current));
        ttsLoudnessGainMaxText = TextView.class.cast(view.findViewById(R.id.text_tts_loudness_enhancer_gain_max));
        ttsLoudnessGainResetButton = Button.class.cast(view.findViewById(R.id.button_tts_loudness_enhancer_gain_reset));
        // The minimum and maximum labels are fixed at -1000 and 5000, matching the seek bar range
        // set just below.
        ttsLoudnessGainMinText.setText(String.valueOf(-1000));
        ttsLoudnessGainCurrentText.setText(String.valueOf(LoudnessGainController.getGain(getActivity())));
        ttsLoudnessGainMaxText.setText(String.valueOf(5000));
        ttsLoudnessGainSeekBar.setMax(6000);
        // For example, a stored gain of 250 sets progress 1250. The listener is attached after
        // this call, so setting it does not write the gain back.
        ttsLoudnessGainSeekBar.setProgress(LoudnessGainController.getGain(getActivity()) - (-1000));
        ttsLoudnessGainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is the gain offset by 1000; the gain moves in steps of 100
                i -= 1000;
                // Integer division truncates toward zero. Progress 1250 gives 250 and then 200,
                // while progress 950 gives -50 and then 0, so small negative offsets collapse to
                // zero.
                i = (i / 100) * 100;
                ttsLoudnessGainCurrentText.setText(String.valueOf(i));
                LoudnessGainController.setGain(getActivity(), i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Reset shows 0, moves the bar to progress 1000 (gain 0) and stores 0. The seek bar
        // listener also stores 0 if the bar actually moved.
        ttsLoudnessGainResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ttsLoudnessGainCurrentText.setText(String.valueOf(0));
                // 1000 is the progress for a gain of 0, given the 1000 offset.
                ttsLoudnessGainSeekBar.setProgress(1000);
                LoudnessGainController.setGain(getActivity(), 0);
            }
        });

        // Writes straight to the dialog_conductor_manager preference file that applyDebugSettings
        // reads, not through a controller.
        delayReleaseAudioCheckBox = CheckBox.class.cast(view.findViewById(R.id.delay_release_audio_after_cancel));
        delayReleaseAudioCheckBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final SharedPreferences.Editor editor = getActivity().getSharedPreferences("dialog_conductor_manager", Context.MODE_PRIVATE).edit();
                editor.putBoolean("enable_delay_release_audio_after_cancel", isChecked);
                editor.apply();
            }
        });

        // The field holds KiB and each valid edit is stored as bytes. For example, typing 512
        // stores 524,288.
        dataInstallChunkLengthEditText = EditText.class.cast(view.findViewById(R.id.edit_data_install_download_chunk_length));
        dataInstallChunkLengthEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                    final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                    final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Text that does not parse as a long, including an empty field during editing, is
                // ignored and the last stored value stays.
                final String sstr = s.toString();
                try {
                    final long chunkLength = Long.parseLong(sstr);
                    DataInstallDownloader.setDownloadChunkLength(getActivity(), chunkLength * 1024L);
                } catch (final NumberFormatException e) {
                    // ignore
                }
            }
        });

        // The start timing is saved on every edit that parses as a long. Long.parseLong accepts a
        // leading minus, so negative values such as the -1000 default are allowed.
        speechRecognitionStartTimingEditText = EditText.class.cast(view.findViewById(R.id.edit_speech_recognition_start_timing));
        speechRecognitionStartTimingEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                final String sstr = s.toString();
                try {
                    final long timing = Long.parseLong(sstr);
                    final SharedPreferences.Editor editor = getActivity().getSharedPreferences("speech_recognition_runner", Context.MODE_PRIVATE).edit();
                    editor.putLong("start_timing", timing);
                    editor.apply();
                } catch (final NumberFormatException e) {
                    // ignore
                }
            }
        });

        // Barge-in is stored in the speech_recognition_runner preference file next to
        // start_timing, using the key applyDebugSettings reads.
        bargeInCheckBox = CheckBox.class.cast(view.findViewById(R.id.check_speech_recognition_barge_in));
        bargeInCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                final SharedPreferences.Editor editor = getActivity().getSharedPreferences("speech_recognition_runner", Context.MODE_PRIVATE).edit();
                editor.putBoolean("barge_in", isChecked);
                editor.apply();
            }
        });

        // The hint shows the accepted form: -1 or a value from 0 to 9999. It is formatted with
        // Locale.JAPAN so the digits are plain ASCII. It is the same text for all three timeout
        // fields.
        String hint = String.format(Locale.JAPAN, "%d または %d～%d", -1L, 0L, 9999L);

        partialResultTimeoutComplexEditText = EditText.class.cast(view.findViewById(R.id.edit_speech_recognition_partial_result_timeout_complex));
        partialResultTimeoutComplexEditText.setHint(hint);

        partialResultTimeoutNormalEditText = EditText.class.cast(view.findViewById(R.id.edit_speech_recognition_partial_result_timeout_normal));
        partialResultTimeoutNormalEditText.setHint(hint);

        partialResultTimeoutSimpleEditText = EditText.class.cast(view.findViewById(R.id.edit_speech_recognition_partial_result_timeout_simple));
        partialResultTimeoutSimpleEditText.setHint(hint);

        // Toggling stores the phone mic/speaker choice through AbstractBtAudioRoute, the same
        // place applyDebugSettings reads it from.
        phoneMicSpeakerCheckBox = CheckBox.class.cast(view.findViewById(R.id.check_is_phone_mic_speaker_selected));
        phoneMicSpeakerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AbstractBtAudioRoute.setPhoneMicSpeakerSelectedPreference(activity, b);
            }
        });

        // The adapter is kept in a field so applyDebugSettings can find the stored device type's
        // position.
        deviceTypeSpinner = Spinner.class.cast(view.findViewById(R.id.spinner_device_type));
        deviceTypeAdapter = new StringSpinnerAdapter(activity, deviceTypes);
        deviceTypeSpinner.setAdapter(deviceTypeAdapter);
        deviceTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                    final int position, final long id) {
                // The selected item is one of the deviceTypes strings and is stored as it is
                // shown.
                String deviceType = ((Spinner) parent).getSelectedItem().toString();
                debugController.setDeviceType(deviceType);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        // The adapter holds DialogType2 values, so the selected item is cast back to the enum
        // before being stored.
        dialogTypeSpinner = Spinner.class.cast(view.findViewById(R.id.spinner_dialog_type_debug_setting));
        dialogTypeAdapter = new EnumSpinnerAdapter(activity, dialogTypes);
        dialogTypeSpinner.setAdapter(dialogTypeAdapter);
        dialogTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                    final int position, final long id) {
                DialogType2 dialogType = DialogType2.class.cast(Spinner.class.cast(parent).getSelectedItem());
                debugController.setDialogType(dialogType);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        // Each checked button maps to one ConfirmType. Any other id, such as -1 when the check is
        // cleared, is ignored.
        confirmTypeRadioGroup = RadioGroup.class.cast(view.findViewById(R.id.radiogroup_confirm_type));
        confirmTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if (checkedId == R.id.radio_confirm_type_normal) {
                    debugController.setConfirmType(ConfirmType.NORMAL);
                } else if (checkedId == R.id.radio_confirm_type_simple) {
                    debugController.setConfirmType(ConfirmType.SIMPLE);
                }
            }
        });

        languageSettingSpinner = Spinner.class.cast(view.findViewById(R.id.spinner_language_setting));
        languageSettingSpinner.setEnabled(false);

        readTypeRadioGroup = RadioGroup.class.cast(view.findViewById(R.id.radiogroup_read_type));
        readTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if (checkedId == R.id.radio_read_type_on) {
                    debugController.setReadType(ReadType.READ_ON);
                } else if (checkedId == R.id.radio_read_type_off) {
                    debugController.setReadType(ReadType.READ_OFF);
                }
            }
        });

        // The two buttons write log levels 0 and 2, the same two values applyDebugSettings maps
        // back to buttons.
        logLevelRadioGroup = RadioGroup.class.cast(view.findViewById(R.id.radiogroup_log_level));
        logLevelRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if (checkedId == R.id.radioBtnLogNone) {
                    debugController.setOutputLogLevel(0);
                } else if (checkedId == R.id.radioBtnLogTrace) {
                    debugController.setOutputLogLevel(2);
                }
            }
        });

        // Button to code mapping: 0, 1, 2 and 5, mirroring applyDebugSettings. Codes 3 and 4
        // cannot be chosen from this screen.
        speechRecognizerRadioGroup = RadioGroup.class.cast(view.findViewById(R.id.speechRecognizerGroup));
        speechRecognizerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if (checkedId == R.id.defaultRadio) {
                    debugController.setSpeechRecognizerType(0);
                } else if (checkedId == R.id.googleRadio) {
                    debugController.setSpeechRecognizerType(1);
                } else if (checkedId == R.id.nuanceRadio) {
                    debugController.setSpeechRecognizerType(2);
                } else if (checkedId == R.id.sonyRadio) {
                    debugController.setSpeechRecognizerType(5);
                }
            }
        });

        // The controls below are shown but disabled and given no listeners, so they neither
        // reflect nor change any setting.
        useDevelopmentServerCheckBox = CheckBox.class.cast(view.findViewById(R.id.checkbox_speech_recognizer_use_development_server));
        useDevelopmentServerCheckBox.setEnabled(false);

        uploaderEnableCheckBox = CheckBox.class.cast(view.findViewById(R.id.uploaderEnableCheckBox1));
        uploaderEnableCheckBox.setEnabled(false);

        headsetEnableCheckBox = CheckBox.class.cast(view.findViewById(R.id.headsetEnableCheckbox));
        headsetEnableCheckBox.setEnabled(false);

        uxDebugCheckBox = CheckBox.class.cast(view.findViewById(R.id.uxDebugCheckbox));
        uxDebugCheckBox.setEnabled(false);

        voiceRecordingCheckBox = CheckBox.class.cast(view.findViewById(R.id.checkbox_recognition_voice_recording));
        voiceRecordingCheckBox.setEnabled(false);

        voiceRecordingEditText = EditText.class.cast(view.findViewById(R.id.edittext_recognition_voice_recording));
        voiceRecordingEditText.setEnabled(false);

        startingSoundCheckBox = CheckBox.class.cast(view.findViewById(R.id.checkbox_is_starting_sound_voice));
        startingSoundCheckBox.setEnabled(false);

        soundPlayerWaitingDelayEditText = EditText.class.cast(view.findViewById(R.id.edittext_sound_player_waiting_delay));
        soundPlayerWaitingDelayEditText.setEnabled(false);

        soundPlayerWaitingIntervalEditText = EditText.class.cast(view.findViewById(R.id.edittext_sound_player_waiting_interval));
        soundPlayerWaitingIntervalEditText.setEnabled(false);

        timerAvailableCheckBox = CheckBox.class.cast(view.findViewById(R.id.checkbox_is_timer_available));
        timerAvailableCheckBox.setEnabled(false);
        phoneAvailableCheckBox = CheckBox.class.cast(view.findViewById(R.id.checkbox_is_phone_available));
        phoneAvailableCheckBox.setEnabled(false);
        configDataInstallRadioGroup = RadioGroup.class.cast(view.findViewById(R.id.radiogroup_config_data_install));
        // Each button stores one config path: empty, test/update_test/ or test/content_test/.
        // These are the same exact strings applyDebugSettings compares against.
        configDataInstallRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_config_data_install_normal) {
                    debugController.setConfigUrl("");
                } else if (checkedId == R.id.radio_config_data_install_update) {
                    debugController.setConfigUrl("test/update_test/");
                } else if (checkedId == R.id.radio_config_data_install_test) {
                    debugController.setConfigUrl("test/content_test/");
                }
            }
        });

        serviceStatusSpinner = Spinner.class.cast(view.findViewById(R.id.serviceStatusSpinner));
        serviceStatusSpinner.setEnabled(false);
        accuWeatherServiceSpinner = Spinner.class.cast(view.findViewById(R.id.accuWeatherServiceSpinner));
        accuWeatherServiceSpinner.setEnabled(false);
        autoStartAfterCancelCheckBox = CheckBox.class.cast(view.findViewById(R.id.checkBox_auto_start_after_cancel));
        autoStartAfterCancelCheckBox.setEnabled(false);
        alarmEventWeatherRadioGroup = RadioGroup.class.cast(view.findViewById(R.id.radiogroup_alarm_event_weather));
        alarmEventWeatherRadioGroup.setEnabled(false);
        // Deleting history removes the history.db database, then resets the contact cache in the
        // application context. The two run one after the other on the UI thread.
        deleteHistoryButton = Button.class.cast(view.findViewById(R.id.deleteHistoryButton));
        deleteHistoryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // SQLiteDatabase.deleteDatabase removes the database file together with its
                // journal and related files. It returns false when nothing was deleted, and that
                // result is not checked.
                SQLiteDatabase.deleteDatabase(activity.getDatabasePath("history.db"));
                ContactCache.reset(activity.getApplicationContext());
            }
        });

        // Opens DebugInternalDataActivity on top of this screen.
        displayInternalDataButton = Button.class.cast(view.findViewById(R.id.displayInternalDataButton));
        displayInternalDataButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, DebugInternalDataActivity.class));
            }
        });

        bgmVolumeText = TextView.class.cast(view.findViewById(R.id.textViewBgmVolume));
        bgmVolumeText.setEnabled(false);
        bgmVolumeSeekBar = SeekBar.class.cast(view.findViewById(R.id.seekBarBgmVolume));
        bgmVolumeSeekBar.setEnabled(false);
        // Clears the dialog history kept in the activity's DialogModel. The model is looked up at
        // click time, not cached.
        deleteDialogHistoryButton = Button.class.cast(view.findViewById(R.id.deleteDialogHistoryButton));
        deleteDialogHistoryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogModel dialogModel = (DialogModel) activity.getModel(ModelType.DIALOG);
                dialogModel.clearDialogHistory();
            }
        });

        // Button to pattern code mapping: sound-only is 0 and patterns 1 to 3 are 1 to 3. The
        // no-voice-detected group below follows the same scheme.
        responseUnsupportedRadioGroup = RadioGroup.class.cast(view.findViewById(R.id.responseUnsupportedGroup));
        responseUnsupportedRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if (checkedId == R.id.responseUnsupportedSoundOnlyRadio) {
                    debugController.setResponseUnsupportedPattern(0);
                } else if (checkedId == R.id.responseUnsupportedPattern1Radio) {
                    debugController.setResponseUnsupportedPattern(1);
                } else if (checkedId == R.id.responseUnsupportedPattern2Radio) {
                    debugController.setResponseUnsupportedPattern(2);
                } else if (checkedId == R.id.responseUnsupportedPattern3Radio) {
                    debugController.setResponseUnsupportedPattern(3);
                }
            }
        });

        responseNoVoiceDetectedRadioGroup = RadioGroup.class.cast(view.findViewById(R.id.responseNoVoiceDetectedGroup));
        responseNoVoiceDetectedRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if (checkedId == R.id.responseNoVoiceDetectedSoundOnlyRadio) {
                    debugController.setResponseNoVoiceDetectedPattern(0);
                } else if (checkedId == R.id.responseNoVoiceDetectedPattern1Radio) {
                    debugController.setResponseNoVoiceDetectedPattern(1);
                } else if (checkedId == R.id.responseNoVoiceDetectedPattern2Radio) {
                    debugController.setResponseNoVoiceDetectedPattern(2);
                } else if (checkedId == R.id.responseNoVoiceDetectedPattern3Radio) {
                    debugController.setResponseNoVoiceDetectedPattern(3);
                }
            }
        });

        // The utterance log button has no field because nothing else in the fragment refers to it.
        Button displayUtteranceLogButton = Button.class.cast(view.findViewById(R.id.displayUtteranceLogButton));
        displayUtteranceLogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this fragment inside debug_layout and adds the change to the back
                // stack, so Back returns to these settings.
                activity.getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.debug_layout, new UtteranceLogFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });

        // This setting goes through settingController to the user settings, not through
        // debugController.
        commConfirmRadioGroup = (RadioGroup)view.findViewById(R.id.radiogroupCommConfirmReply);
        commConfirmRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if (checkedId == R.id.radioBtnReadOnly) {
                    settingController.setCommConfirmReply(false);
                } else if (checkedId == R.id.radioBtnReadAndReply) {
                    settingController.setCommConfirmReply(true);
                }
            }
        });

        // The adapter is kept in a field so applyDebugSettings can find the stored mode's
        // position.
        bluetoothAudioSpinner = (Spinner) view.findViewById(R.id.spinner_bluetooth_headset_audio_control_type_preference_setting);
        bluetoothAudioAdapter = new BtDeviceAdapter(activity);
        bluetoothAudioSpinner.setAdapter(bluetoothAudioAdapter);
        bluetoothAudioSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long l) {
                // The adapter turns the position into a ForceControlMode, which
                // AudioControlFactory stores as the Bluetooth control type.
                AudioControlFactory.setControlType(activity, bluetoothAudioAdapter.getBtDevice(position));
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {

            }
        });

        // The default test file path is sagent/userUtteranceTestData.txt under the external
        // storage directory. The user can edit it before running.
        String userUtteranceFilePathDefault = Environment.getExternalStorageDirectory().getPath() + "/sagent/userUtteranceTestData.txt";
        userUtteranceFilePathEditText = (EditText)view.findViewById(R.id.userUtteranceTestFilePathEditText);
        userUtteranceFilePathEditText.setText(userUtteranceFilePathDefault, TextView.BufferType.EDITABLE);

        // Clicking the run button reads the path from the field at that moment and starts the
        // replay in runUserUtteranceTest.
        userUtteranceRunButton = (Button)view.findViewById(R.id.userUtteranceTestRunButton);
        userUtteranceRunButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                runUserUtteranceTest();
            }
        });

    }
}
