/*
 * Answers an app-launch request with a new, empty output and logs each call at debug level. It
 * reads no fields of the input and touches neither the context nor the locale.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.applaunch.r2;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.recipe.applaunch.reverse_invoker.r2.AppLaunchReverseInvokerInput;
import com.draratro.csx.sagent.recipe.applaunch.reverse_invoker.r2.AppLaunchReverseInvokerOutput;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppLaunchReverseInvokerTarget extends ReverseInvokerTarget {

    private final Logger mLogger = LoggerFactory
            .getLogger(AppLaunchReverseInvokerTarget.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public Object invoke(Context context, Object input, Locale locale) {

        mLogger.debug("invoke");

        // Any other input type, including null, returns null instead of throwing.
        if (input instanceof AppLaunchReverseInvokerInput) {
            return new AppLaunchReverseInvokerOutput();
        }
        return null;
    }
}
