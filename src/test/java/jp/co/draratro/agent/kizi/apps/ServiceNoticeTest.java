package jp.co.draratro.agent.kizi.apps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.client.service.lib.net.ServerUrlProvider;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ServiceStatusChecker;
import com.draratro.csx.sagent.common.util.AppContextWrapper;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;
import com.velnenor.hostapp.xea20.AgentAppTestBase;
import com.velnenor.hostapp.xea20.AgentTestConfig;
import com.velnenor.hostapp.xea20.EarphoneTestSupport;
import com.velnenor.hostapp.xea20.VoicePackTestSupport;
import com.velnenor.stub.infoserver.InfoServerStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.service_info.ServiceInfoEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * J35: an outage the info server reports for the speech locale, read as the agent reads it after
 * a request the core server did not take (ServiceStatusChecker), reaches the agent's notification
 * service, which shows it as a notice.
 */
public class ServiceNoticeTest extends AgentAppTestBase {

    @Test
    public void outageOnTheInfoServerIsNotified() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InfoServerStandIn server = VoicePackTestSupport.serveVoicePack("google");
        VoicePackTestSupport.startAgent(server);
        File status = new File(app.getCacheDir(), "info-server/status/en_US.txt");
        status.getParentFile().mkdirs();
        Files.write(status.toPath(), ("{\"mStatusType\":\"SERVICE_OUTAGE\",\"mTitle\":\"Maintenance\","
                + "\"mDescription\":\"Back at noon\",\"mUrl\":\"https://example.com/status\"}")
                .getBytes(StandardCharsets.UTF_8));

        // The agent's home keeps its notification service running; the host starts it.
        Robolectric.setupActivity(SAgentActivity.class);
        Intent notices = AgentTestConfig.startedService(app, NotificationService.class);
        Robolectric.buildService(NotificationService.class, notices).create().startCommand(0, 1);

        ServiceStatusChecker checker = new ServiceStatusChecker(
                new ConnectivityChecker(new AppContextWrapper(app)),
                new ServerUrlProvider((DebugPreference) PreferenceFactory.obtain(app, app.getPackageName())
                        .getPreference(DebugPreference.class), SAgentConfigLoader.loadProperties2(app)));
        Locale us = new Locale("en", "US");
        // The status reaches the agent's models as the dialog model posts it.
        ModelEventBus.post(new ServiceInfoEvent(checker.checkServiceStatus(new ClientAppInfo(1,
                "1.0", app.getPackageName(), null, us, us, us, null, null, false, false, null, null,
                null))));

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertTrue(EarphoneTestSupport.await(() -> shadowOf(notifications).getAllNotifications()
                .stream().anyMatch(n -> "Maintenance".equals(
                        String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))), 20));
        server.stop();
    }
}
