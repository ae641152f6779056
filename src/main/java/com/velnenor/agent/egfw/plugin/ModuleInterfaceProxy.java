/*
 * Stands in locally for a module whose work runs in a plugin's activation service. Each lifecycle
 * call is sent across by component name, and an exception the service returns in an
 * ExceptionParcel is thrown here as a ModuleException. initialize must come first, because it
 * creates the table of execution contexts that prepare, execute and cancel check for; terminate
 * drops that table again. Contexts are remembered per execution id and action so they can be
 * looked up later, and unbind cuts the link to the plugin so later service lookups fail.
 */
package com.velnenor.agent.egfw.plugin;

import android.os.RemoteException;

import com.velnenor.agent.egfw.FrameworkException;
import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.Component;
import com.velnenor.agent.egfw.plugin.data.ExceptionParcel;
import com.velnenor.agent.egfw.plugin.data.ExecutionContextParcel;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.module.ModuleInterface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class ModuleInterfaceProxy implements ModuleInterface
{
    private final Component mComponent;

    private Plugin mPlugin;

    private ModuleContext mContext;

    /**
     * Guards mPlugin, mContext and the table reference; it is reentrant because initialize and
     * terminate call getActivationService while already holding it.
     */
    private final Lock mLock;

    /**
     * Keyed by the execution id's string form, then by action; null before initialize and after
     * terminate.
     */
    private Map<String, Map<ExecutionAction, ExecutionContext>> mExecutionContexts;


    ModuleInterfaceProxy( final Plugin plugin, final Component component )
    {
        Preconditions.checkNotNull( plugin );
        Preconditions.checkNotNull( component );
        mPlugin = plugin;
        mComponent = component;
        mLock = new ReentrantLock();
    }


    private void rememberExecutionContext( final ExecutionAction type, final ExecutionContext ec )
    {
        // Only one context is kept per id and action: remembering EXECUTE twice for id "42"
        // replaces the first one.
        Map<ExecutionAction, ExecutionContext> map = mExecutionContexts.get( ec.getID().toString() );
        if( map == null )
        {
            map = new ConcurrentHashMap<ExecutionAction, ExecutionContext>();
        }
        map.put( type, ec );
        mExecutionContexts.put( ec.getID().toString(), map );
    }


    @Override
    public void cancel( final ExecutionContext ec ) throws ModuleException
    {
        mLock.lock();
        try
        {
            // Only the table's existence is checked under the lock; calling cancel before
            // initialize or after terminate fails here.
            Preconditions.checkState( mExecutionContexts != null );
        }
        finally
        {
            mLock.unlock();
        }
        // The local contexts are dropped before the service is told, so they are gone even if the
        // remote call then fails.
        removeExecutionContext( ec.getID(), ExecutionAction.CANCEL );
        final ExecutionContextParcel ecParcel = new ExecutionContextParcel( ec );
        ExceptionParcel exception;
        try
        {
            exception = getActivationService().cancelFunction( mComponent.getName(), ecParcel );
        }
        catch( final RemoteException re )
        {
            throw new ModuleException( re );
        }
        if( exception != null && exception.hasException() )
        {
            // A returned parcel that holds no exception means success; one that does is rethrown
            // here as the module's own failure.
            throw (ModuleException)exception.getException();
        }
    }


    @Override
    public void execute( final ExecutionContext ec ) throws ModuleException
    {
        mLock.lock();
        try
        {
            Preconditions.checkState( mExecutionContexts != null );
        }
        finally
        {
            mLock.unlock();
        }
        rememberExecutionContext( ExecutionAction.EXECUTE, ec );
        try
        {
            // Called only for its check: if the context cannot supply a checkable callback, the
            // FrameworkException becomes a ModuleException before anything is sent to the service.
            ec.getCheckableCompletionCallback();
        }
        catch( FrameworkException e )
        {
            throw new ModuleException( e );
        }
        final ExecutionContextParcel ecParcel = new ExecutionContextParcel( ec );
        ExceptionParcel exception;
        try
        {
            exception = getActivationService().executeFunction( mComponent.getName(), ecParcel );
        }
        catch( final RemoteException re )
        {
            throw new ModuleException( re );
        }
        if( exception != null && exception.hasException() )
        {
            throw (ModuleException)exception.getException();
        }
    }


    /**
     * The plugin is read under the lock but the service is fetched outside it; a missing plugin
     * (after unbind) and a plugin with no service both fail the state check.
     */
    IEgfwPluginActivationService getActivationService()
    {
        final Plugin plugin;
        mLock.lock();
        try
        {
            Preconditions.checkState( mPlugin != null );
            plugin = mPlugin;
        }
        finally
        {
            mLock.unlock();
        }
        final IEgfwPluginActivationService result = plugin.getActivationService();
        Preconditions.checkState( result != null );
        return result;
    }


    Component getComponent()
    {
        return mComponent;
    }


    ExecutionContext getExecutionContext( final Object ecId, final ExecutionAction type )
    {
        // Lookup uses ecId.toString(), so any id object whose string matches the remembered
        // context's id finds it; an unknown id or action gives null.
        final Map<ExecutionAction, ExecutionContext> map = mExecutionContexts.get( ecId.toString() );
        return map == null ? null : map.get( type );
    }


    ModuleContext getModuleContext()
    {
        mLock.lock();
        try
        {
            return mContext;
        }
        finally
        {
            mLock.unlock();
        }
    }


    @Override
    public void initialize( final ModuleContext context ) throws ModuleException
    {
        IEgfwPluginActivationService service;
        mLock.lock();
        try
        {
            mContext = context;
            // A fresh table is made each time, so a second initialize forgets all remembered
            // contexts.
            mExecutionContexts = new ConcurrentHashMap<String, Map<ExecutionAction, ExecutionContext>>();
            // The service is fetched while the lock is held, but the remote call is made only
            // after release, so a slow service does not block other callers.
            service = getActivationService();
        }
        finally
        {
            mLock.unlock();
        }
        ExceptionParcel exception;
        try
        {
            exception = service.initializeModule( mComponent.getName() );
        }
        catch( final RemoteException re )
        {
            throw new ModuleException( re );
        }
        if( exception != null && exception.hasException() )
        {
            throw (ModuleException)exception.getException();
        }
    }


    @Override
    public void prepare( final ExecutionContext ec ) throws ModuleException
    {
        mLock.lock();
        try
        {
            Preconditions.checkState( mExecutionContexts != null );
        }
        finally
        {
            mLock.unlock();
        }
        rememberExecutionContext( ExecutionAction.PREPARE, ec );
        try
        {
            ec.getCheckableCompletionCallback();
        }
        catch( FrameworkException e )
        {
            throw new ModuleException( e );
        }
        final ExecutionContextParcel ecParcel = new ExecutionContextParcel( ec );
        ExceptionParcel exception;
        try
        {
            exception = getActivationService().prepareFunction( mComponent.getName(), ecParcel );
        }
        catch( final RemoteException re )
        {
            throw new ModuleException( re );
        }
        if( exception != null && exception.hasException() )
        {
            throw (ModuleException)exception.getException();
        }
    }


    ExecutionContext removeExecutionContext( final Object ecId, final ExecutionAction type )
    {
        final Map<ExecutionAction, ExecutionContext> map = mExecutionContexts.get( ecId.toString() );
        if( map == null )
        {
            return null;
        }
        // For id "42" holding PREPARE and EXECUTE, removing EXECUTE keeps the entry with PREPARE,
        // and removing PREPARE next empties it and drops it; removing CANCEL drops the whole entry
        // at once. The context stored for that action is returned, or null.
        final ExecutionContext ec = map.remove( type );
        // A cancel drops every context remembered for this execution
        if( map.isEmpty() || type.equals( ExecutionAction.CANCEL ) )
        {
            mExecutionContexts.remove( ecId.toString() );
        }
        return ec;
    }


    @Override
    public void terminate( final ModuleContext context ) throws ModuleException
    {
        IEgfwPluginActivationService service;
        mLock.lock();
        try
        {
            // The service is looked up before the table and context are cleared, so terminate
            // after unbind fails without clearing them.
            service = getActivationService();
            mExecutionContexts = null;
            mContext = null;
        }
        finally
        {
            mLock.unlock();
        }
        ExceptionParcel exception;
        try
        {
            exception = service.terminateModule( mComponent.getName() );
        }
        catch( final RemoteException re )
        {
            throw new ModuleException( re );
        }
        if( exception != null && exception.hasException() )
        {
            throw (ModuleException)exception.getException();
        }
    }


    /**
     * After this, every call that needs the service fails the state check; contexts already
     * remembered stay in the table.
     */
    void unbind()
    {
        mLock.lock();
        try
        {
            mPlugin = null;
        }
        finally
        {
            mLock.unlock();
        }
    }

}
