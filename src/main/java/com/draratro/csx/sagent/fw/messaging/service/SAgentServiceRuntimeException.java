/*
 * Unchecked exception that exposes a string code; its string form lists its fields by reflection
 * instead of showing the message.
 */
package com.draratro.csx.sagent.fw.messaging.service;

import com.draratro.csx.sagent.fw.common.Coded;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Unchecked exception carrying an error code.
 *
 */
@Deprecated
public class SAgentServiceRuntimeException extends RuntimeException implements Coded { // NOPMD

    private String mCode;

    @Override
    public String getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
