/*
 * Checked exception carrying a required string code, with an optional cause and message, and
 * marked as transportable. A null code is rejected with an IllegalArgumentException.
 */
package com.draratro.csx.sagent.fw.messaging.service;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.fw.common.Coded;
import com.draratro.csx.sagent.fw.util.Preconditions;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * The exception class for application.
 * This class can be transported via remote call.
 *
 */
@Deprecated
public class SAgentServiceException extends Exception implements Transportable, Coded {

    private static final long serialVersionUID = -1406335146371236346L;

    private final String mCode;

    public SAgentServiceException(String code) {
        this(code, null);
    }

    public SAgentServiceException(String code, Throwable cause) {
        // Both shorter constructors end here, with a null message and, from the code-only
        // constructor, a null cause.
        this(code, cause, null);
    }

    public SAgentServiceException(String code, Throwable cause, String message) {
        super(message, cause);
        mCode = Preconditions.checkNotNull(code, "code");
    }

    @Override
    public String getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        // Lists the fields by reflection, including the code, instead of the usual
        // class-and-message form.
        return ToStringBuilder.reflectionToString(this);
    }
}
