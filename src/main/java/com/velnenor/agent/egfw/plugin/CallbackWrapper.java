/*
 * Adapts a CheckableCompletionCallback to a plain CompletionCallback: each call is passed to the
 * delegate, and any FrameworkException the delegate throws is swallowed so the caller never sees
 * it.
 */
package com.velnenor.agent.egfw.plugin;

import com.velnenor.agent.egfw.FrameworkException;
import com.velnenor.agent.egfw.spi.module.CheckableCompletionCallback;
import com.velnenor.agent.egfw.spi.module.CompletionCallback;

class CallbackWrapper implements CompletionCallback
{
    private final CheckableCompletionCallback delegate;


    CallbackWrapper( final CheckableCompletionCallback callback )
    {
        // A null delegate is allowed; every callback then does nothing.
        delegate = callback;
    }


    @Override
    public void onCancel()
    {
        if( delegate != null )
        {
            try
            {
                delegate.onCancel();
            }
            catch( FrameworkException e )
            {
                ; // ignore
            }
        }
    }


    @Override
    public void onComplete()
    {
        if( delegate != null )
        {
            try
            {
                delegate.onComplete();
            }
            catch( FrameworkException e )
            {
                ; // ignore
            }
        }
    }


    @Override
    public void onError( final Throwable e )
    {
        if( delegate != null )
        {
            try
            {
                // The original error is passed on unchanged; only a FrameworkException raised
                // while handling it is dropped.
                delegate.onError( e );
            }
            catch( FrameworkException fe )
            {
                ; // ignore
            }
        }
    }
}
