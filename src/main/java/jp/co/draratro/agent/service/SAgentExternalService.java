/*
 * Hosts a bound service whose binder is an SAgentServiceStub built in onCreate from the accessory
 * session's controller. onBind hands the same stub to every client, and onDestroy closes it and
 * drops the reference. onStartCommand only logs and returns START_STICKY, and onUnbind returns
 * false, so onRebind is not requested.
 */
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAgentExternalService extends Service implements AppComponent {

    private final Logger mLogger = LoggerFactory.getLogger(SAgentExternalService.class.getSimpleName());
    private SAgentServiceStub binder;

    @Override
    public IBinder onBind(Intent intent) {
        mLogger.debug("<{}>onBind({}) enter", Thread.currentThread().getId(), intent);
        mLogger.debug("<{}>onBind() leave", Thread.currentThread().getId());
        return binder;
    }

    @Override
    public void onCreate() {
        mLogger.debug("<{}>onCreate() enter", Thread.currentThread().getId());
        // The cast assumes the application is a ClientApplication; registering this component
        // gives access to the controller registry.
        ClientApplication application = ClientApplication.class.cast(this.getApplication());
        AccessoryController2 controller = (AccessoryController2) application.register(this)
                .getController(ControllerRegistry.ControllerType.ACCESSORY);
        AgentSession session = controller.getSession();
        // The stub gets the application context rather than the service, together with the session
        // controller as it is when the service is created.
        binder = new SAgentServiceStub(this.getApplicationContext(), session.getController());
        mLogger.debug("<{}>onCreate() leave", Thread.currentThread().getId());
    }

    @Override
    public void onDestroy() {
        mLogger.debug("<{}>onDestroy() enter", Thread.currentThread().getId());
        super.onDestroy();
        // binder was assigned in onCreate; it is cleared after closing so the stub is not handed
        // out again.
        binder.close();
        binder = null;
        mLogger.debug("<{}>onDestroy() leave", Thread.currentThread().getId());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLogger.debug("<{}>onStartCommand(intent:{}, flags:{}, startId:{}) enter", Thread.currentThread().getId(),
                intent, flags, startId);
        mLogger.debug("<{}>onStartCommand() leave START_STICKY", Thread.currentThread().getId());
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mLogger.debug("<{}>onUnbind({}) enter", Thread.currentThread().getId(), intent);
        mLogger.debug("<{}>onUnbind() leave", Thread.currentThread().getId());
        // Returning false means the system will not call onRebind when clients bind again.
        return false;
    }
}
