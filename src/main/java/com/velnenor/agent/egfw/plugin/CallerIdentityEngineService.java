/*
 * Wraps an engine service so that each engine call runs with the Binder calling identity cleared.
 * Every method except asBinder saves the token from Binder.clearCallingIdentity, forwards its
 * arguments unchanged to the wrapped delegate, passes the delegate's result through Casts.cast,
 * and restores the token in a finally block. While the identity is cleared, the engine sees the
 * call as coming from this process rather than from whichever remote caller is on the current
 * thread. PluginManager wraps the connected service in this class, so all of its engine calls go
 * through here.
 */
package com.velnenor.agent.egfw.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.velnenor.agent.egfw.FrameworkException;
import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.plugin.data.ExceptionParcel;
import com.velnenor.agent.egfw.plugin.data.TextSourceParcel;
import com.velnenor.agent.egfw.util.Casts;
import com.velnenor.agent.egfw.util.Preconditions;

import java.util.Map;

class CallerIdentityEngineService implements IEgfwEngineService{

    /**
     * Set once in the constructor and never reassigned; every call, including asBinder, ends up
     * here.
     */
    private IEgfwEngineService delegate;

    CallerIdentityEngineService(IEgfwEngineService service) {
        // A null service is rejected up front, so the methods below can use delegate without null
        // checks.
        delegate = Preconditions.checkNotNull(service);
    }

    @Override
    public ExceptionParcel<Exception> activatePlugin(IEgfwPluginActivationService activationService, String pluginName) throws RemoteException {
        // The token records the identity in place before clearing; it is the only way to put that
        // identity back afterwards.
        final long id = Binder.clearCallingIdentity();
        try {
            return Casts.cast(delegate.activatePlugin(activationService, pluginName));
        } finally {
            // Runs even when the delegate throws a RemoteException or a runtime exception, so the
            // cleared identity never outlives the call on this thread.
            Binder.restoreCallingIdentity(id);
        }
    }

    @Override
    public IBinder asBinder() {
        // Not wrapped in clear and restore because no engine call is made; the binder handed out
        // is the delegate's, not this wrapper's.
        return delegate.asBinder();
    }

    /**
     * PluginManager.sendRequest reaches this with null for the plugin name, transaction id and
     * context, and the map is forwarded as given.
     */
    @Override
    public ExceptionParcel<ResolveException> fireEvent(String pluginName, String eventType, String transactionId, String context, Map param) throws RemoteException {
        final long id = Binder.clearCallingIdentity();
        try {
            return Casts.cast(delegate.fireEvent(pluginName, eventType, transactionId, context, param));
        } finally {
            Binder.restoreCallingIdentity(id);
        }
    }

    @Override
    public ExceptionParcel<Exception> loadDsls(TextSourceParcel[] scripts) throws RemoteException {
        final long id = Binder.clearCallingIdentity();
        try {
            return Casts.cast(delegate.loadDsls(scripts));
        } finally {
            Binder.restoreCallingIdentity(id);
        }
    }

    @Override
    public ExceptionParcel<FrameworkException> onCancel(String pluginName, String contextId, String phase) throws RemoteException {
        final long id = Binder.clearCallingIdentity();
        try {
            return Casts.cast(delegate.onCancel(pluginName,contextId,phase));
        } finally {
            Binder.restoreCallingIdentity(id);
        }
    }

    @Override
    public ExceptionParcel<FrameworkException> onComplete(String pluginName, String contextId, String phase) throws RemoteException {
        final long id = Binder.clearCallingIdentity();
        try {
            return Casts.cast(delegate.onComplete(pluginName,contextId,phase));
        } finally {
            Binder.restoreCallingIdentity(id);
        }
    }

    @Override
    public ExceptionParcel<FrameworkException> onError(String pluginName, String contextId, String phase, String message) throws RemoteException {
        final long id = Binder.clearCallingIdentity();
        try {
            return Casts.cast(delegate.onError(pluginName,contextId,phase,message));
        } finally {
            Binder.restoreCallingIdentity(id);
        }
    }

    /**
     * Used by PluginManager.start; same clear, forward and restore sequence as the other engine
     * calls.
     */
    @Override
    public ExceptionParcel<Exception> start() throws RemoteException {
        final long id = Binder.clearCallingIdentity();
        try {
            return Casts.cast(delegate.start());
        } finally {
            Binder.restoreCallingIdentity(id);
        }
    }

    /**
     * Used by PluginManager.setStopCallback to ask the engine to stop, under the same cleared
     * identity.
     */
    @Override
    public ExceptionParcel<Exception> stop() throws RemoteException {
        final long id = Binder.clearCallingIdentity();
        try {
            return Casts.cast(delegate.stop());
        } finally {
            Binder.restoreCallingIdentity(id);
        }
    }
}
