/*
 * Reverse invoke handler that times each call made through its parent class and records the
 * elapsed wall-clock milliseconds under one fixed timing key. The parent does the actual work, and
 * this subclass only adds measurement around it.
 */
package jp.co.draratro.agent.client.model.dialog.reverse_invoking;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ReverseInvokeHandler;

import java.util.Locale;

import jp.co.draratro.agent.service.TimingRecorder;

/**
 * Reverse invoke handler that records how long each invocation takes.
 */
public final class ReverseInvokerListenerAnalysis extends ReverseInvokeHandler {

    public ReverseInvokerListenerAnalysis(Context context, ReverseInvokerHelper helper) {
        super(context, helper);
    }

    @Override
    protected Object invoke(ReverseInvokerTarget target, Context context, Object param, Locale currentLocale) throws InterruptedException {
        // Wall-clock time, so a system clock change during the call skews the recorded duration
        // and can even make it negative.
        long time = System.currentTimeMillis();
        Object ret = super.invoke(target, context, param, currentLocale);
        // Recorded only when super.invoke returns normally; if it throws, including on
        // interruption, no timing is stored.
        TimingRecorder.recordDuration(context, "time_server_req2return", System.currentTimeMillis() - time);
        return ret;
    }
}
