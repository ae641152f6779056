/*
 * Re-broadcasts a key given by the caller. The single function, FireEvent, reads the EventKey
 * entry from the asset and fires the broadcast EventFired event with that same key and value.
 * Prepare and the lifecycle hooks only log.
 */
package com.velnenor.eg.xea20.module.egfwutility;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.eg.xea20.module.BaseModule;
import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.util.Collections;
import java.util.Map;

/**
 * EgfwUtility module.
 */
public class EgfwUtilityModule extends BaseModule {
    private static final Class<?> CLASS_TAG = EgfwUtilityModule.class;

    enum FuncType {
        FireEvent;
    }

    enum EventEvent {
        EventFired("System.EgfwUtilityModule.Event.EventFired"),
        ;
        private final String mFullPath;

        EventEvent(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    private static final String KEY_EVENT_KEY = "EventKey";

    @Override
    protected void initializeModule(ModuleContext context) {
        EgfwLog.d(CLASS_TAG, "initializeModule");
    }

    @Override
    protected AbstractCancelableModule.FunctionResult prepareFunction(ExecutionContext executionContext, String function, Map<String, Object> asset) {
        EgfwLog.d(CLASS_TAG, "prepareFunction");
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected AbstractCancelableModule.FunctionResult executeFunction(ExecutionContext executionContext, String function, Map<String, Object> asset) {
        EgfwLog.d(CLASS_TAG, "executeFunction: " + function);
        // valueOf throws IllegalArgumentException for any name other than FireEvent, so the
        // default branch below is reached only if a constant is added without a case.
        final FuncType func = FuncType.valueOf(function);
        switch (func) {
            case FireEvent:
                // Without an EventKey entry nothing is fired, yet the function still reports
                // COMPLETE. A present but non-String value fails the cast with ClassCastException.
                if (asset.containsKey(KEY_EVENT_KEY)) {
                    final String eventKey = (String) asset.get(KEY_EVENT_KEY);
                    try {
                        fireBroadcastEvent(EventEvent.EventFired.getFullPath(),
                                Collections.singletonMap(KEY_EVENT_KEY, (Object) eventKey));
                    } catch (ModuleException e) {
                        // A ModuleException from firing is printed and swallowed, so the caller
                        // still sees COMPLETE.
                        e.printStackTrace();
                    }
                }
                break;

            default:
                throw new IllegalArgumentException("Should not reach here.");
        }
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected void terminateModule(ModuleContext context) {
        EgfwLog.d(CLASS_TAG, "terminateModule");
    }
}
