package com.velnenor.hostapp.xea20.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.sun.net.httpserver.HttpServer;
import com.velnenor.eg.xea20.client.character.CharacterSettingUtil;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.draratro.agent.client.config.AgentConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The voice-data update check asks the info server for the installed language's config pack and
 * refuses a pack that carries no valid signature.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSetupTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    private final List<DataCheckResult> mResults = new CopyOnWriteArrayList<>();
    private HttpServer mServer;
    private Object mConfigSource;

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Before
    public void setUp() throws Exception {
        // The settings the agent reads its info server from; the product's own are kept aside.
        mConfigSource = staticField(SAgentConfigLoader.class, "source").get(null);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            mRequests.add(exchange.getRequestURI().getPath());
            ByteArrayOutputStream pack = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(pack)) {
                zip.putNextEntry(new ZipEntry("config.xml"));
                zip.write("<sagent-client-data-install-config version=\"2\"/>".getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("config.sign"));
                zip.write("bm90IHNpZ25lZA==".getBytes(StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(200, pack.size());
            exchange.getResponseBody().write(pack.toByteArray());
            exchange.close();
        });
        mServer.start();
        final Map<String, String> settings = new HashMap<>();
        settings.put("API_KEY.SPOT", "test");
        settings.put("CORE_SERVER_URI", "http://localhost:" + mServer.getAddress().getPort() + "/core");
        settings.put("INFO_SERVER_CONFIG_BASE_URI",
                "http://localhost:" + mServer.getAddress().getPort() + "/config/");
        settings.put("DOWNLOADED_CONFIG_ZIP_PASS", "");
        settings.put("DOWNLOADED_RESOURCE_ZIP_PASS", "");
        SAgentConfigLoader.setSource(context -> settings);
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop(0);
        staticField(SAgentConfigLoader.class, "source").set(null, mConfigSource);
        staticField(AgentConfig.class, "properties").set(null, null);
    }

    @Test
    public void updateCheckFetchesTheConfigPackAndRefusesAnUnsignedOne() throws Exception {
        CharacterSettingUtil.setInstalledArchiveBaseName(mApp, "default-en_US");
        DataSetup setup = DataSetupFactory.createInstance(mApp);
        setup.registerDataCheckCallback(mResults::add);
        setup.open();

        setup.requestMessage(DataSetup.MESSAGE_START_CHECK_UPDATE);
        for (int i = 0; i < 500 && mResults.isEmpty(); i++) {
            Thread.sleep(10);
        }
        setup.close();

        assertEquals("/config/default-en_US/config.pack", mRequests.get(0));
        assertEquals(DataCheckResult.UNSUPPORTED_LANGUAGE, mResults.get(0));
    }
}
