package jp.co.draratro.agent.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.velnenor.hostapp.xea20.AgentAppTestBase;
import com.velnenor.hostapp.xea20.AgentTestConfig;

import java.util.concurrent.atomic.AtomicReference;

import jp.co.draratro.agent.client.ISAgentService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * J45: a partner app binds the agent's ISAgentService and is answered: no dialog is running.
 */
public class AgentServiceBinderTest extends AgentAppTestBase {

    @Test
    public void trustedCallerIsAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AgentTestConfig.hostAndroidKeyStore();
        AgentTestConfig.hostMediaInfo();
        AgentTestConfig.install(AgentTestConfig.base());

        AtomicReference<IBinder> bound = new AtomicReference<>();
        app.bindService(new Intent(app, SAgentExternalService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound.set(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(app.getPackageManager()).setPackagesForUid(10101, "com.velnenor.hostapp.xea10");
        ShadowBinder.setCallingUid(10101);
        ISAgentService agent = ISAgentService.Stub.asInterface(bound.get());
        assertEquals(0, agent.getSAgentEvent(2).getInt("is_active"));
    }
}
