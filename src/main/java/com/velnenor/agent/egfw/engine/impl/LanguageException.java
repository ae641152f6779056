/*
 * Package-private ModuleException subtype; its four constructors pass message and cause straight
 * to the superclass.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.spi.module.ModuleException;

class LanguageException extends ModuleException
{
    private static final long serialVersionUID = -1924228509275432127L;

    LanguageException()
    {
        super();
    }

    LanguageException(String message)
    {
        super(message);
    }

    LanguageException(String message, Throwable cause)
    {
        super(message, cause);
    }

    LanguageException(Throwable cause)
    {
        super(cause);
    }
}
