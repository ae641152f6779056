/*
 * A bound Android service that, when created, initializes the shared SSL context, installs an
 * exception-logging handler on the main thread, and builds the binder that onBind returns to every
 * client. Android calls onCreate before onBind, so the binder is set by the time a client binds.
 * The other lifecycle callbacks only log and hand off to the superclass.
 */
package com.draratro.csx.sagent.client.service.lib;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.draratro.csx.sagent.client.service.lib.client_manager_service.ClientManagerServiceImpl;
import com.draratro.csx.sagent.client.service.lib.client_manager_service.ClientManagerUtils;
import com.draratro.csx.sagent.client.service.lib.exception.ExceptionHandlerSetup;
import com.draratro.csx.sagent.util.network.SslContextHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * S-Agent client service.
 */
public final class SAgentClientService extends Service {

    private final Logger mLogger = LoggerFactory.getLogger(SAgentClientService.class);

    private ClientManagerServiceImpl binder;

    /**
     * SAgentClientService constructor.
     */
    public SAgentClientService() {
        mLogger.debug("ctor()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        mLogger.debug("onBind()");
        return binder;
    }

    @Override
    public void onCreate() {
        SslContextHolder.getInstance().init(getApplicationContext());
        // Installed before the binder is built, so an uncaught exception while constructing it on
        // the main thread is recorded in the exception log file.
        new ExceptionHandlerSetup(getApplicationContext(),
                "CLIENT_SERVICE_EXCEPTION_LOG", ClientManagerUtils.isDeveloperMode())
                .setupUncaughtExceptionHandler(getMainLooper().getThread());
        mLogger.debug("onCreate()");
        // The handler is tied to the main looper, so work the binder posts through it runs on the
        // service's main thread.
        binder = new ClientManagerServiceImpl(getApplicationContext(), new Handler(getMainLooper()));
    }

    @Override
    public void onDestroy() {
        mLogger.debug("onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        mLogger.debug("onRebind()");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mLogger.debug("onUnbind()");
        return super.onUnbind(intent);
    }
}
