/*
 * Shared base for plugin-side contexts that talk to the manager's engine service. It sends events
 * to the engine, throws a ResolveException that comes back in a parcel, turns a remote failure
 * into a PluginRuntimeException, and drops events while the engine is stopping.
 */
package com.velnenor.agent.egfw.plugin;

import android.os.RemoteException;

import com.velnenor.agent.egfw.EngineStoppingException;
import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.util.Casts;
import com.velnenor.agent.egfw.plugin.data.ExceptionParcel;

import java.util.Map;

abstract class PluginBase
{
    /**
     * The tag depends on the runtime subclass: PluginModuleContext instances get the Module form,
     * all others the Function form.
     */
    private final String TAG = ( getClass() == PluginModuleContext.class ? "EGFW:Module" : "EGFW:Function" )
            + ":Plugin";

    private EgfwPluginManager mEgfwPluginManager;


    PluginBase( EgfwPluginManager manager )
    {
        mEgfwPluginManager = manager;
    }


    void releaseManager()
    {
        try
        {
            mEgfwPluginManager.getService();
        }
        catch( EngineStoppingException e )
        {
            // ignore, the engine is stopping
        }
    }


    void sendEvent( final String functionName, final String groupId, final String traceId,
            final ExecutionAction type, final Map<String, Object> eventPayload ) throws ResolveException
    {
        // Function ids are qualified by plugin name: plugin "maps" and function "route" give
        // "maps.route"; a null function name sends a null id.
        final String functionId = functionName != null ?
                mEgfwPluginManager.getPluginName() + "." + functionName : null;
        /* can return exception */
        try
        {
            final ExceptionParcel ep = (ExceptionParcel)Casts.cast( mEgfwPluginManager.getService()
                    .fireEvent( functionId, groupId, traceId, type != null ? type.name() : null, eventPayload ) );
            if( ep != null && ep.hasException() )
            {
                throw (ResolveException)ep.getException();
            }
        }
        catch( EngineStoppingException e )
        {
            // The engine is stopping; the event is dropped
        }
        catch( final RemoteException e )
        {
            throw new PluginRuntimeException( e );
        }
    }
}
