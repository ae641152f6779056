package com.velnenor.hostapp.xea20;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.StatFs;
import android.widget.ListView;

import com.velnenor.hostapp.xea20.activities.TutorialActivity;
import com.velnenor.hostapp.xea20.activities.VoiceAssistantSetupActivity;
import com.velnenor.stub.infoserver.InfoServerStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.draratro.agent.client.apps.AppController;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.service.SAgentExternalService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Test support for the agent's voice: an info-server stand-in serving a voice pack the test
 * builds (tts/character and tts/tts-factory, zipped properties as the voice data holds them), the
 * agent's config pointing at it, and the pack installed through the setup screens.
 */
public final class VoicePackTestSupport {

    /** The voice the setup installs: the first item of the setup's language list. */
    public static final String ARCHIVE = "default-en_US";

    private VoicePackTestSupport() {
    }

    /**
     * Starts an info-server stand-in serving the voice pack of ARCHIVE, whose voice data names
     * the given engine ("google", "toshiba_gx2", ...), from a folder under the app's cache.
     */
    public static InfoServerStandIn serveVoicePack(String engine) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getCacheDir(), "info-server");
        File dir = new File(root, ARCHIVE);
        dir.mkdirs();
        InfoServerStandIn server = new InfoServerStandIn(root);
        byte[] character = zipped("character", "locale=en_US\ncomponent_config_id=1\n");
        byte[] factory = zipped("tts-factory", "engine=" + engine + "\n");
        byte[] engineProperties = zipped("tts-engine", "locale=en_US\n");
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(archive)) {
            zip.putNextEntry(new ZipEntry("tts/character"));
            zip.write(character);
            zip.putNextEntry(new ZipEntry("tts/tts-factory"));
            zip.write(factory);
            zip.putNextEntry(new ZipEntry("tts/tts-engine"));
            zip.write(engineProperties);
            zip.closeEntry();
        }
        Files.write(new File(dir, "tts.zip").toPath(), archive.toByteArray());
        String config = "<sagent-client-data-install-config version=\"1\" base-url=\""
                + server.getBaseUri() + "\"><archives>"
                + "<archive name=\"" + ARCHIVE + "\" version=\"1\" compatible-version=\"1\" url=\"" + ARCHIVE
                + "/tts.zip\" length=\"" + archive.size() + "\" hash=\"" + md5(archive.toByteArray())
                + "\"><contents>"
                + content("character", character) + content("tts-factory", factory)
                + content("tts-engine", engineProperties)
                + "</contents></archive></archives></sagent-client-data-install-config>";
        Files.write(new File(dir, "config.xml").toPath(), config.getBytes(StandardCharsets.UTF_8));
        return server;
    }

    /**
     * The agent's config with the info server's addresses at the stand-in.
     */
    public static Map<String, String> config(InfoServerStandIn server) {
        Map<String, String> values = AgentTestConfig.base();
        values.put("INFO_SERVER_CONFIG_BASE_URI", server.getBaseUri());
        values.put("INFO_SERVER_STATUS_URI", server.getBaseUri() + "status/");
        return values;
    }

    /**
     * Hands the agent its config pointing at the stand-in and plays the host's parts, then lets
     * the app's own binding create the agent's service (the test class turns on the host's bound
     * services).
     *
     * @return the agent's controller.
     */
    public static AppController startAgent(InfoServerStandIn server) {
        AgentTestConfig.hostAndroidKeyStore();
        AgentTestConfig.hostMediaInfo();
        AgentTestConfig.install(config(server));
        shadowOf(Looper.getMainLooper()).idle();
        return ((ClientApplication) RuntimeEnvironment.getApplication())
                .register(new SAgentExternalService());
    }

    /**
     * Installs the served voice pack through the setup screens (the language list's first item,
     * then the setup tutorial, which downloads and selects it) and waits until the agent speaks
     * with it.
     *
     * @return the voice selected.
     */
    public static Voice installThroughSetup(VoiceModel voices) throws Exception {
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), 100000, 50000, 50000);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 50000, 50000);
        Activity setup = Robolectric.setupActivity(VoiceAssistantSetupActivity.class);
        ListView languages = setup.findViewById(R.id.voice_assistant_setup_language_list);
        languages.performItemClick(languages.getChildAt(0), 0, 0);
        ((VoiceAssistantSetupActivity) setup).onNextButtonClick(null);
        Intent next = shadowOf(setup).getNextStartedActivity();
        ActivityController<TutorialActivity> tutorial =
                Robolectric.buildActivity(TutorialActivity.class, next).setup();
        EarphoneTestSupport.await(() -> voices.getCurrentVoice() != null
                && ARCHIVE.equals(voices.getCurrentVoice().getArchiveBaseName()), 30);
        tutorial.pause().stop().destroy();
        return voices.getCurrentVoice();
    }

    private static String content(String name, byte[] data) throws Exception {
        return "<content name=\"" + name + "\" length=\"" + data.length + "\" hash=\"" + md5(data)
                + "\" location=\"tts\"/>";
    }

    private static byte[] zipped(String name, String properties) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(properties.getBytes(StandardCharsets.ISO_8859_1));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }
}
