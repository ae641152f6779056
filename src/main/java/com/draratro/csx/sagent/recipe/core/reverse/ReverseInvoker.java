/*
 * Wraps a single listener and passes each reverse invocation straight to it. After each call it
 * logs the simple class names of the input and output at debug level. The output is returned as
 * the listener produced it.
 */
package com.draratro.csx.sagent.recipe.core.reverse;

import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passes a reverse invocation to its listener and logs the types of input and output.
 */
public final class ReverseInvoker {

    /**
     * Logger obtained through LoggerFactory; every log line of this class goes through it.
     */
    private final Logger mLogger = LoggerFactory.getLogger(ReverseInvoker.class);

    private ReverseInvokeListener listener;

    /**
     * A null listener is logged and rejected with IllegalArgumentException, so reverseInvoke can
     * always call it.
     */
    public ReverseInvoker(ReverseInvokeListener listener) {
        if (listener == null) {
            mLogger.error("listener is null");
            throw new IllegalArgumentException("listener is null");
        }
        this.listener = listener;
    }

    public Object reverseInvoke(ComponentConfigItem compItem, Object input, Locale locale) throws
                                                                                           InterruptedException {
        // An InterruptedException or any other exception from the listener leaves this method
        // before anything is logged.
        Object output = listener.onReverseInvoke(compItem, input, locale);

        // The four input and output combinations each log their own line. Null is written as
        // "null" instead of a class name. For example, a String input with no output logs
        // "input:String output:null".
        if (input != null && output != null) {
            mLogger.debug(String.format("reverseInvoke input:%s output:%s.", input.getClass()
                    .getSimpleName(), output.getClass().getSimpleName()));
        } else if (input == null) {
            if (output != null) {
                mLogger.debug(String.format("reverseInvoke input:null output:%s.", output.getClass()
                        .getSimpleName()));
            } else {
                mLogger.debug("reverseInvoke input:null output:null.");
            }
        } else {
            mLogger.debug(String.format("reverseInvoke input:%s output:null.", input.getClass()
                    .getSimpleName()));
        }

        return output;
    }
}
