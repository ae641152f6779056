package jp.co.draratro.agent.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import jp.co.draratro.agent.client.apps.AppComponent;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.controller.AccessoryController2;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.service.accessory.AgentSession;
import jp.co.draratro.agent.service.accessory.SAgentServiceStub;

import org.a.b_2;
import org.a.c_2;

/**
 * Bound service that exposes the accessory session's controller through SAgentServiceStub.
 */
public class SAgentExternalService extends Service implements AppComponent {

    private final b_2 mLogger = c_2.eW(SAgentExternalService.class.getSimpleName());
    private SAgentServiceStub binder;

    @Override
    public IBinder onBind(Intent intent) {
        mLogger.c("<{}>onBind({}) enter", Thread.currentThread().getId(), intent);
        mLogger.l("<{}>onBind() leave", Thread.currentThread().getId());
        // Every bind returns the stub created in onCreate; it is null after onDestroy.
        return binder;
    }

    @Override
    public void onCreate() {
        mLogger.l("<{}>onCreate() enter", Thread.currentThread().getId());
        ClientApplication application = ClientApplication.class.cast(this.getApplication());
        // Cast fails if the accessory controller is not an AccessoryController2.
        AccessoryController2 controller = (AccessoryController2) application.register(this)
                .getController(ControllerRegistry.ControllerType.ACCESSORY);
        AgentSession session = controller.getSession();
        binder = new SAgentServiceStub(this.getApplicationContext(), session.getController());
        mLogger.l("<{}>onCreate() leave", Thread.currentThread().getId());
    }

    @Override
    public void onDestroy() {
        mLogger.l("<{}>onDestroy() enter", Thread.currentThread().getId());
        super.onDestroy();
        // Closes the stub and drops it, so a bind after destruction would return null.
        binder.close();
        binder = null;
        mLogger.l("<{}>onDestroy() leave", Thread.currentThread().getId());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLogger.g("<{}>onStartCommand(intent:{}, flags:{}, startId:{}) enter", Thread.currentThread().getId(),
                intent, flags, startId);
        mLogger.l("<{}>onStartCommand() leave START_STICKY", Thread.currentThread().getId());
        // START_STICKY lets the system recreate the service after it is killed.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mLogger.c("<{}>onUnbind({}) enter", Thread.currentThread().getId(), intent);
        mLogger.l("<{}>onUnbind() leave", Thread.currentThread().getId());
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }
}
