package com.velnenor.hostapp.xea20;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;
import com.velnenor.agent.asset.common.text_to_speech_ex.DataDirType;
import com.velnenor.agent.asset.extension.spotlegacy.event.EventRelay;
import com.velnenor.eg.xea20.client.SpotLegacyHelper;
import com.velnenor.stub.coreserver.CoreServerStandIn;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.draratro.agent.client.model.setting.UserPreference;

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

    private static final int PARTNER_UID = 10101;

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final CoreServerStandIn mCoreServer;
    private final List<TextToSpeech> mInitialized = new ArrayList<>();
    private final List<String> mSpoken = new ArrayList<>();
    private File mSynthesized;
    private EventRelay mRelay;
    private volatile boolean mInDialog;
    private SpeechRecognizer mRecognizer;

    /**
     * Starts the core-server stand-in and hands the agent the test's config, with the extra keys.
     */
    public AgentTurnSupport(Map<String, String> extraConfig) throws Exception {
        mCoreServer = new CoreServerStandIn();
        Map<String, String> config = AgentTestConfig.base();
        config.put("CORE_SERVER_URI", mCoreServer.getUri());
        config.put("SYS_RES_PASS", "test-sys-res-pass");
        config.putAll(extraConfig);
        AgentTestConfig.install(config);
        AgentTestConfig.hostAndroidKeyStore();
        selectVoiceForTest("en-US");
        // The host's part: each sound has its length, and a speech recognition service is installed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        hostRecognizer();
    }

    /**
     * The host's part: a speech recognition service is installed.
     */
    public static void hostRecognizer() {
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.serviceInfo = new ServiceInfo();
        recognizer.serviceInfo.packageName = "com.example.recognizer";
        recognizer.serviceInfo.name = "com.example.recognizer.Service";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
    }

    /**
     * @return the core-server stand-in
     */
    public CoreServerStandIn coreServer() {
        return mCoreServer;
    }

    /**
     * Selects the agent's voice: a GOOGLE-type voice of the archive name, which runs on Android's
     * TextToSpeech, written where the voice data goes and recorded as the user's voice. To be
     * replaced by installing and selecting a voice pack through the setup screens
     * (VoicePackTestSupport).
     */
    public static void selectVoiceForTest(String archive) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = DataDirType.TTS.resolveDirectory(app, "eg", archive);
        writeZipped(dir, "tts-factory", "engine=google\n");
        writeZipped(dir, "tts-engine", "locale=en_US\n");
        UserPreference pref = (UserPreference) PreferenceFactory.obtain(app, app.getPackageName())
                .getPreference(UserPreference.class);
        pref.setStringValue(UserPreference.ARCHIVE_KEY, archive);
        pref.setStringValue(UserPreference.LOCALE_KEY, "en_US");
    }

    /**
     * Writes a voice data file as the voice packs hold it: the properties zipped under the file's
     * own name, in the directory (made if missing).
     */
    public static void writeZipped(File dir, String name, String properties) throws Exception {
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, name)))) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(properties.getBytes(StandardCharsets.ISO_8859_1));
            zip.closeEntry();
        }
    }

    /**
     * The host creates the agent's bound service for the app's own ISAgentService binding, made in
     * Application.onCreate (the test turns on Robolectric's real bound services); the app's side
     * of it is its SpotLegacyHelper relay, which the plugin engine drives on a phone.
     */
    public void startAgent() throws Exception {
        callAsPartnerApp();
        SpotLegacyHelper helper = SpotLegacyHelper.getInstance(mApp);
        Method service = SpotLegacyHelper.class.getDeclaredMethod("getService");
        service.setAccessible(true);
        mRelay = (EventRelay) service.invoke(helper);
        final Field remote = SpotLegacyHelper.class.getDeclaredField("mRemoteService");
        remote.setAccessible(true);
        await(() -> remote.get(helper) != null, 10);
        // The plugin engine's rule: a final recognition result is handed back to the agent to
        // continue the interaction.
        mRelay.registerListener(new EventRelay.ClientListener() {
            @Override
            public void onSAgentEvent(Bundle args) {
                if (args.getInt("command_type") == 3) {
                    mInDialog = args.getInt("is_active") == 1;
                } else if (args.getInt("command_type") == 4 && !args.getBoolean("speech_recognition_is_partial")) {
                    Bundle next = new Bundle();
                    next.putInt("event_type", 14);
                    next.putSerializable("speech_recognition_result_id",
                            args.getSerializable("speech_recognition_result_id"));
                    mRelay.onClientEvent(next);
                }
            }

            @Override
            public Bundle getClientEvent(int param) {
                return null;
            }
        });
    }

    /**
     * The host's part: the app's own calls to the agent service reach it from a uid of the app's
     * package, as a phone's binder reports them.
     */
    public static void callAsPartnerApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setPackagesForUid(PARTNER_UID, app.getPackageName());
        ShadowBinder.setCallingUid(PARTNER_UID);
    }

    /**
     * A spoken request: the start voice command, then the recognizer hears the sentence.
     */
    public void say(String sentence) throws Exception {
        clientEvent(4);
        final SpeechRecognizer previous = mRecognizer;
        await(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != previous, 20);
        mRecognizer = hear(sentence);
    }

    /**
     * The recognizer the agent started last hears the sentence; returns the recognizer.
     */
    public static SpeechRecognizer hear(String sentence) {
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        shadowOf(recognizer).triggerOnEndOfSpeech();
        Bundle results = new Bundle();
        ArrayList<String> sentences = new ArrayList<>();
        sentences.add(sentence);
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, sentences);
        results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[] {0.9f});
        shadowOf(recognizer).triggerOnResults(results);
        return recognizer;
    }

    /**
     * The earphone side sends the agent a client event of the type, as the plugin engine does.
     */
    public void clientEvent(int type) {
        Bundle event = new Bundle();
        event.putInt("event_type", type);
        mRelay.onClientEvent(event);
    }

    /**
     * A turn in which the core server has the recipe's client component run on the input, then
     * answers; returns the output the client sent back.
     */
    public Object reverseInvokeTurn(String sentence, String recipeLine, Object input) throws Exception {
        return reverseInvokeTurn(sentence, recipeLine, input, sent -> sent);
    }

    /**
     * A turn as above whose spoken answer the core server completes with {@code then}, given the
     * context that brought the client's output back.
     */
    public Object reverseInvokeTurn(String sentence, String recipeLine, Object input,
            CoreServerStandIn.Answer then) throws Exception {
        ComponentConfigItem item = ComponentConfigItem.parse(recipeLine);
        int before = mCoreServer.getExecuted().size();
        final String answer = "Done: " + sentence;
        CoreServerStandIn.Answer speak = CoreServerStandIn.speak(item, answer);
        mCoreServer.queue(CoreServerStandIn.reverseInvoke(item, input));
        mCoreServer.queue(sent -> then.answer(speak.answer(sent)));
        say(sentence);
        if (!awaitAnswer(answer)) {
            throw new AssertionError("no answer to \"" + sentence + "\", spoken: " + mSpoken);
        }
        RecipeProcessorContext back = mCoreServer.getExecuted().get(before + 1);
        return back.getDialogContainer().getInput().getReverseInvokerOutput();
    }

    /**
     * Lets time pass until the agent has spoken the answer and ended the dialog.
     */
    public boolean awaitAnswer(String answer) throws Exception {
        return await(() -> mSpoken.contains(answer) && !mInDialog, 30);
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
            // The engine writes each sentence to a file (PhoneTextToSpeech), then plays it.
            if (tts != null && shadowOf(tts).getLastSynthesizeToFile() != null
                    && !shadowOf(tts).getLastSynthesizeToFile().equals(mSynthesized)) {
                mSynthesized = shadowOf(tts).getLastSynthesizeToFile();
                mSpoken.add(shadowOf(tts).getLastSynthesizeToFileText());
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
    public void close() throws Exception {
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

    /**
     * The host's part, for a test's {@code @Config(shadows)}: a phone's speech engine writes the
     * speech as a WAVE file (16 kHz, mono, 16-bit, 80 ms of silence a character), where
     * Robolectric's writes the text, and reports it done from the TTS service's own thread, where
     * Robolectric's reports it, if at all, inside the call, while the caller still holds its
     * locks. Robolectric's record of the text goes to a file beside it.
     */
    @Implements(TextToSpeech.class)
    public static class PhoneTextToSpeech extends ShadowTextToSpeech {
        @Implementation
        @Override
        protected int synthesizeToFile(CharSequence text, Bundle params, File file, String id)
                throws IOException {
            int size = text.length() * 16000 * 80 / 1000 * 2;
            ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size)
                    .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                    .putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
            Files.write(file.toPath(), wav.array());
            int result = super.synthesizeToFile(text, params, new File(file.getPath() + ".txt"), id);
            UtteranceProgressListener listener = getUtteranceProgressListener();
            new Thread(() -> listener.onDone(id), "tts-callback").start();
            return result;
        }
    }
}
