package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.client.service.lib.net.ServerUrlProvider;
import com.draratro.csx.sagent.common.util.AppContextWrapper;
import com.draratro.csx.sagent.util.SAgentProperties;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The agent's service notice check reads the status text of the speech locale from the status
 * server set in the settings; a locale the server has no text for gives no status.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceStatusCheckerTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private HttpServer mServer;

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private static ClientAppInfo speaking(Locale locale) {
        return new ClientAppInfo(1, "1.0", "com.velnenor.hostapp.xea20", null, locale, locale,
                locale, null, null, false, false, null, null, null);
    }

    @Test
    public void outageOfTheSpeechLocaleIsRead() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/status/en_US.txt", exchange -> {
            byte[] body = ("{\"mStatusType\":\"SERVICE_OUTAGE\",\"mTitle\":\"Maintenance\","
                    + "\"mDescription\":\"Back at noon\",\"mUrl\":\"https://example.com/status\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mServer.start();
        DebugPreference settings = (DebugPreference) PreferenceFactory
                .obtain(mApp, mApp.getPackageName()).getPreference(DebugPreference.class);
        settings.setStringValue("service_status_url_key",
                "http://localhost:" + mServer.getAddress().getPort() + "/status/");
        ServiceStatusChecker checker = new ServiceStatusChecker(
                new ConnectivityChecker(new AppContextWrapper(mApp)),
                new ServerUrlProvider(settings, new SAgentProperties()));

        ServiceStatus status = checker.checkServiceStatus(speaking(Locale.US));
        assertEquals(ServiceStatus.StatusType.SERVICE_OUTAGE, status.getStatusType());
        assertEquals("Maintenance", status.getTitle());
        assertEquals("https://example.com/status", status.getUrl());

        assertNull(checker.checkServiceStatus(speaking(Locale.JAPAN)));
    }
}
