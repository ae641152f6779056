/*
 * Checked FrameworkException for plugin failures, created either with no detail or wrapping the
 * exception that caused it.
 */
package com.velnenor.agent.egfw.plugin;

import com.velnenor.agent.egfw.FrameworkException;

/**
 * An exception from a plugin.
 */
public class PluginException extends FrameworkException
{
    /**
     * Constructor.
     */
    public PluginException()
    {
        super();
    }
    
    /**
     * Constructor.
     * 
     * @param cause An exception that caused this exception.
     */
    public PluginException( final Throwable cause )
    {
        super( cause );
    }
}
