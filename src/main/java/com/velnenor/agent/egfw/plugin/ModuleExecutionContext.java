/*
 * Gives a module the context for one prepare, execute or cancel call, plus the callbacks it uses
 * to report how that call ended. The constructor copies the context id, function name, parameters
 * and action name out of the engine's parcel, and each getter calls releaseManager before
 * returning them. Every completion callback sends the name pluginName.moduleName, the context id
 * and the phase name to the engine. A stopping engine is ignored, a RemoteException becomes a
 * PluginRuntimeException, and an exception carried back in the response is rethrown to the module.
 */
package com.velnenor.agent.egfw.plugin;

import android.os.RemoteException;

import com.velnenor.agent.egfw.EngineStoppingException;
import com.velnenor.agent.egfw.FrameworkException;
import com.velnenor.agent.egfw.ID;
import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.impl.IDImpl;
import com.velnenor.agent.egfw.plugin.data.ExceptionParcel;
import com.velnenor.agent.egfw.plugin.data.ExecutionContextParcel;
import com.velnenor.agent.egfw.spi.module.CheckableCompletionCallback;
import com.velnenor.agent.egfw.spi.module.CompletionCallback;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.util.Casts;

import java.util.Map;

class ModuleExecutionContext extends PluginBase implements ExecutionContext {

    /**
     * Source of the engine service and the plugin name used in every notification below.
     */
    private final EgfwPluginManager host;
    private final String moduleName;
    private final ExecutionAction phase;
    /**
     * Context id from the parcel; it names this call in every engine notification and in the ID
     * returned by getID.
     */
    private final String mId;
    private final Map<String, Object> mParameters;
    private final String functionName;
    private final String mActionName;

    /**
     * parcel must be non-null; its fields are read once here and never looked up again.
     */
    ModuleExecutionContext(EgfwPluginManager host, String moduleName, ExecutionAction phase, ExecutionContextParcel parcel) {
        super(host);
        this.host = host;
        this.moduleName = moduleName;
        this.phase = phase;
        this.mId = parcel.getContextId();
        this.functionName = parcel.getFunctionName();
        mParameters = parcel.getParameters();
        mActionName = parcel.getActionName();
    }


    @Override
    public ID getID() {
        // Each call builds a new ID object around the same context id.
        return createId();
    }


    /**
     * Example: plugin "p", module "m" and phase EXECUTE give onComplete("p.m", contextId,
     * "EXECUTE").
     */
    private void notifyComplete(String moduleName, String contextId, ExecutionAction phase) throws FrameworkException {
            // Report completion to the engine.
            ExceptionParcel<FrameworkException> response;
            try {
                // With PluginManager as host, this throws EngineStoppingException once stopping
                // has begun, and the catch below turns that into a quiet return.
                IEgfwEngineService engine = host.getService();
                response = Casts.cast(engine.onComplete(host.getPluginName()+"."+moduleName,contextId,phase.name()));
            } catch (EngineStoppingException e) {
                return;
            } catch (RemoteException e) {
                throw new PluginRuntimeException(e);
            }
            // A null response counts as success, the same as a parcel that carries no exception.
            if (response == null || !response.hasException()) {
                return;
            }
            throw response.getException();
    }

    /**
     * Only the throwable's message reaches the engine, not its type or stack trace; a throwable
     * without a message sends null.
     */
    private void notifyError(String moduleName, String contextId, ExecutionAction phase,  Throwable e) throws FrameworkException {
            // Report the error to the engine.
            ExceptionParcel<FrameworkException> response;
            try {
                IEgfwEngineService engine = host.getService();
                response = Casts.cast(engine.onError(host.getPluginName()+"."+moduleName,contextId,phase.name(),e.getMessage()));
            } catch (EngineStoppingException ex) {
                return;
            } catch (RemoteException ex) {
                throw new PluginRuntimeException(ex);
            }
            if (response == null || !response.hasException()) {
                return;
            }
            throw response.getException();
    }

    private void notifyCancel(String moduleName, String contextId, ExecutionAction phase) throws FrameworkException {
            // Report cancellation to the engine.
            ExceptionParcel<FrameworkException> response;
            try {
                // Same flow as notifyComplete, with the getService call made inline.
                response = Casts.cast(host.getService().onCancel(host.getPluginName()+"."+moduleName,contextId,phase.name()));
            } catch (EngineStoppingException e) {
                return;
            } catch (RemoteException e) {
                throw new PluginRuntimeException(e);
            }
            if (response == null || !response.hasException()) {
                return;
            }
            throw response.getException();
    }

    /**
     * Also what getID calls; mId is wrapped as it was read from the parcel.
     */
    public ID createId() {
        releaseManager();
        return new IDImpl(mId);
    }



    @Override
    public void fireEvent(String eventName, Map<String, Object> parameters) throws ResolveException {
        // The event goes out together with this context's module name, context id and phase.
        super.sendEvent(moduleName, eventName, mId, phase, parameters);
    }

    @Override
    public String getActionName() {
        releaseManager();
        return mActionName;
    }

    @Override
    public CheckableCompletionCallback getCheckableCompletionCallback() throws FrameworkException {
        releaseManager();

        // cannot provide callbacks for "cancel" state contexts, as they
        // are already done - the callback would always have to throw an
        // exception when being called.
        if (phase == ExecutionAction.CANCEL) {
            throw new FrameworkException();
        }
        // The callback captures this context's module name, id and phase; it has no guard, so each
        // call sends another notification to the engine.
        return new CheckableCompletionCallback() {
            @Override
            public void onCancel() throws FrameworkException {
                notifyCancel(moduleName, mId, phase);
            }

            @Override
            public void onComplete() throws FrameworkException {
                notifyComplete(moduleName, mId, phase);
            }

            @Override
            public void onError(Throwable t) throws FrameworkException {
                notifyError(moduleName,mId,phase,t);
            }
        };
    }

    @Override
    public CompletionCallback getCompletionCallback() {
        try {
            // For CANCEL-phase contexts this throws, so the catch below returns a wrapper around
            // null instead; other phases get a wrapper around the real callback.
            CheckableCompletionCallback check = getCheckableCompletionCallback();
            return new CallbackWrapper(check);
        } catch (FrameworkException fe) {
            return new CallbackWrapper(null);
        }
    }

    @Override
    public String getFunctionName() {
        releaseManager();
        return this.functionName;
    }

    /**
     * Returns the same map reference that was stored at construction, on every call.
     */
    @Override
    public Map<String, Object> getParameters() {
        releaseManager();
        return this.mParameters;
    }

}
