/*
 * Checked FrameworkException raised when a package's manifest data does not describe a valid
 * plugin, with an optional message and cause.
 */
package com.velnenor.agent.egfw.plugin;

import com.velnenor.agent.egfw.FrameworkException;

/**
 * An exception for invalid plugin metadata
 */
public class PluginMetaDataException extends FrameworkException
{
    /**
     * Constructor.
     */
    public PluginMetaDataException()
    {
        super();
    }
    
    /**
     * Constructor.
     * 
     * @param message A detail message.
     */
    public PluginMetaDataException( final String message )
    {
        super( message );
    }
    
    /**
     * Constructor.
     * 
     * @param message A detail message.
     * @param cause An exception that caused this exception.
     */
    public PluginMetaDataException( final String message, final Throwable cause )
    {
        // The cause is kept, as when the package manager cannot find the package.
        super( message, cause );
    }
}
