/*
 * Package-private ModuleException subtype whose four constructors forward the message and cause
 * unchanged to the superclass.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.spi.module.ModuleException;

class ModuleInternalException extends ModuleException
{
    private static final long serialVersionUID = -9014982899817243769L;

    ModuleInternalException()
    {
        super();
    }

    ModuleInternalException(String message)
    {
        super(message);
    }

    ModuleInternalException(String message, Throwable cause)
    {
        super(message, cause);
    }

    ModuleInternalException(Throwable cause)
    {
        super(cause);
    }
}
