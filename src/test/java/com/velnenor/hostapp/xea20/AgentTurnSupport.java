package com.velnenor.hostapp.xea20;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.velnenor.agent.asset.common.text_to_speech_ex.DataDirType;
import com.velnenor.stub.coreserver.CoreServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.draratro.agent.client.model.setting.UserPreference;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;
import jp.co.draratro.agent.client.ISAgentService;
import jp.co.draratro.agent.client.SAgentListener;
import jp.co.draratro.agent.service.accessory.SAgentServiceStub;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Test support for the agent's voice turns, on the app's own Application: the test's config
 * pointing at a core-server stand-in, a selected voice, the agent service started as the host
 * starts it, and the host's part of a turn (recognizer results, TTS start-up, sound loads).
 */
public final class AgentTurnSupport {

    /** The system property that turns on Robolectric's real bound services. */
    public static final String REAL_SERVICES = "robolectric.bindRealServices";

    private static final int PARTNER_UID = 10101;

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final CoreServerStandIn mCoreServer;
    private final List<TextToSpeech> mInitialized = new ArrayList<>();
    private final List<String> mSpoken = new ArrayList<>();
    private File mSynthesized;
    private SAgentServiceStub mAgent;

    /**
     * Starts the core-server stand-in and hands the agent the test's config, with the extra keys.
     */
    public AgentTurnSupport(Map<String, String> extraConfig) throws Exception {
        mCoreServer = new CoreServerStandIn();
        Map<String, String> config = AgentTestConfig.base();
        config.put("CORE_SERVER_URI", mCoreServer.getUri());
        // No info server is asked during a turn: its addresses lead nowhere on this machine.
        config.put("INFO_SERVER_CONFIG_BASE_URI", "http://127.0.0.1:9/config");
        config.put("INFO_SERVER_STATUS_URI", "http://127.0.0.1:9/status");
        config.put("INFO_SERVER_TTS_DATA_URI", "http://127.0.0.1:9/tts");
        config.put("DOWNLOADED_CONFIG_ZIP_PASS", "test-config-pass");
        config.put("DOWNLOADED_RESOURCE_ZIP_PASS", "test-resource-pass");
        config.put("SYS_RES_PASS", "test-sys-res-pass");
        config.put("CHARACTER_PROPERTY_PASS", "test-character-pass");
        config.putAll(extraConfig);
        AgentTestConfig.install(config);
        AgentTestConfig.hostAndroidKeyStore();
        selectVoiceForTest();
        // The host's part: each sound has its length, and a speech recognition service is installed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.serviceInfo = new ServiceInfo();
        recognizer.serviceInfo.packageName = "com.example.recognizer";
        recognizer.serviceInfo.name = "com.example.recognizer.Service";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
    }

    /**
     * @return the core-server stand-in
     */
    public CoreServerStandIn coreServer() {
        return mCoreServer;
    }

    /**
     * Selects the agent's voice: a GOOGLE-type voice, which runs on Android's TextToSpeech, written
     * where the voice data goes and recorded as the user's voice. To be replaced by installing and
     * selecting a voice pack through the setup screens (VoicePackTestSupport).
     */
    private void selectVoiceForTest() throws Exception {
        File dir = DataDirType.TTS.resolveDirectory(mApp, "eg", "en-US");
        writeZipped(dir, "tts-factory", "engine=google\n");
        writeZipped(dir, "tts-engine", "locale=en_US\n");
        UserPreference pref = (UserPreference) PreferenceFactory.obtain(mApp, mApp.getPackageName())
                .getPreference(UserPreference.class);
        pref.setStringValue(UserPreference.ARCHIVE_KEY, "en-US");
        pref.setStringValue(UserPreference.LOCALE_KEY, "en_US");
    }

    private static void writeZipped(File dir, String name, String properties) throws Exception {
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, name)))) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(properties.getBytes(StandardCharsets.ISO_8859_1));
            zip.closeEntry();
        }
    }

    /**
     * The host creates the agent's bound service for the app's own ISAgentService binding, made in
     * Application.onCreate (the test turns on Robolectric's real bound services), and the app's
     * earphone side calls it.
     */
    public SAgentServiceStub startAgent() throws Exception {
        shadowOf(mApp.getPackageManager()).setPackagesForUid(PARTNER_UID, mApp.getPackageName());
        ShadowBinder.setCallingUid(PARTNER_UID);
        final IBinder[] binder = new IBinder[1];
        mApp.bindService(new Intent(ISAgentService.class.getName()).setPackage(mApp.getPackageName()),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        binder[0] = service;
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
        await(() -> binder[0] != null, 10);
        mAgent = (SAgentServiceStub) binder[0];
        // The earphone side's rule (the plugin engine's part): a final recognition result is
        // handed back to the agent to continue the interaction.
        mAgent.registerSAgentListener(new SAgentListener.Stub() {
            @Override
            public void onSAgentEvent(Bundle args) {
                if (args.getInt("command_type") == 4 && !args.getBoolean("speech_recognition_is_partial")) {
                    Bundle next = new Bundle();
                    next.putInt("event_type", 14);
                    next.putSerializable("speech_recognition_result_id",
                            args.getSerializable("speech_recognition_result_id"));
                    mAgent.onClientEvent(next);
                }
            }
        }, "00:00:00:00:00:00", null);
        return mAgent;
    }

    /**
     * A spoken request: the start voice command, then the recognizer hears the sentence.
     */
    public void say(String sentence) throws Exception {
        Bundle start = new Bundle();
        start.putInt("event_type", 4);
        mAgent.onClientEvent(start);
        await(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null, 20);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        shadowOf(recognizer).triggerOnEndOfSpeech();
        Bundle results = new Bundle();
        ArrayList<String> sentences = new ArrayList<>();
        sentences.add(sentence);
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, sentences);
        results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[] {0.9f});
        shadowOf(recognizer).triggerOnResults(results);
    }

    /**
     * Lets time pass until the condition holds, playing the host's TTS start-up meanwhile.
     */
    public boolean await(Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null && !mInitialized.contains(tts)) {
                mInitialized.add(tts);
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
            // The engine writes each sentence to a file, then plays it.
            if (tts != null && shadowOf(tts).getLastSynthesizeToFile() != null
                    && !shadowOf(tts).getLastSynthesizeToFile().equals(mSynthesized)) {
                mSynthesized = shadowOf(tts).getLastSynthesizeToFile();
                mSpoken.add(shadowOf(tts).getLastSynthesizeToFileText());
                shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.call();
    }

    /**
     * @return the sentences the agent spoke through Android's TextToSpeech, in order
     */
    public List<String> spoken() {
        return mSpoken;
    }

    /**
     * Stops the stand-in.
     */
    public void close() {
        mCoreServer.stop();
    }

    /**
     * The host's SoundPool: a load is reported complete, as a phone does.
     */
    @Implements(SoundPool.class)
    public static class LoadingSoundPool extends ShadowSoundPool {
        @Implementation
        @Override
        protected int load(Context context, int resId, int priority) {
            int id = super.load(context, resId, priority);
            notifyResourceLoaded(resId, true);
            return id;
        }
    }
}
