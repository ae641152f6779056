/*
 * Turns debug service callbacks into events. Initialization looks up the platform's DebugService
 * and registers this module as its listener, and termination unregisters it. Enabling or disabling
 * debug fires the Debuggable event with the string "true" or "false". A received command fires the
 * DebugCommand event carrying its command type. The prepare and execute hooks only log and report
 * COMPLETE, so no function call fires an event here; events come only from the listener callbacks.
 */
package com.velnenor.eg.xea20.module.debug;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.platform.PlatformException;
import com.velnenor.eg.xea20.module.BaseModule;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.debug.DebugCommand;
import com.velnenor.eg.xea20.pfservice.debug.DebugService;

import java.util.Collections;
import java.util.Map;

/**
 * Module for debug.
 */
public class DebugModule extends BaseModule implements DebugService.DebugServiceListener {
    private static final Class<?> TAG = DebugModule.class;


    /**
     * The constant asset key for DebugCommandType from events in this module.
     */
    private static final String KEY_DEGUB_COMMAND_TYPE = "DebugCommandType";

    /**
     * The constant asset key for Debuggable from events in this module.
     */
    private static final String KEY_DEBUGGABLE = "Debuggable";

    /**
     * Enumeration value that shows the event in this module.
     */
    enum EventDebug {
        Debuggable("System.DebugModule.Debug.Debuggable"),
        DebugCommand("System.DebugModule.Debug.DebugCommand"),
        ;
        private final String mFullPath;
        EventDebug(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    /**
     * Assigned only during initialization; it stays null if the service lookup fails.
     */
    private DebugService mDebugService;

    @Override
    protected void initializeModule(ModuleContext context) throws ModuleException {
        EgfwLog.d(TAG, "initialize");
        try {
            // A PlatformException from the lookup is rethrown as a ModuleException, so a failed
            // lookup fails module initialization and the listener is never registered.
            mDebugService = context.getPlatform().findService(DebugService.class);
            mDebugService.registerDebugServiceListener(this);
        } catch (PlatformException e) {
            throw new ModuleException(e);
        }
    }

    @Override
    protected AbstractCancelableModule.FunctionResult prepareFunction(ExecutionContext executionContext, String functionName, Map<String, Object> asset) {
        EgfwLog.d(TAG,
                "Preparing func=" + functionName
        );
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected AbstractCancelableModule.FunctionResult executeFunction(ExecutionContext executionContext, String functionName, Map<String, Object> asset) {
        EgfwLog.d(TAG,
                "Executing func=" + functionName
                        + " action=" + executionContext.getActionName()
        );

        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected void terminateModule(ModuleContext context) {
        EgfwLog.d(TAG, "terminate");
        // The null check lets termination run after a failed initialization without touching a
        // service that was never obtained.
        if (mDebugService != null) {
            mDebugService.unregisterDebugServiceListener(this);
        }
    }

    @Override
    public void onEnableDebug() {
        fireDebuggableEvent(true);
    }

    @Override
    public void onDisableDebug() {
        fireDebuggableEvent(false);
    }

    @Override
    public void onReceiveDebugCommand(DebugCommand debugCommand) {
        // A null command is logged and dropped, and no event is fired.
        if (debugCommand == null) {
            EgfwLog.d(TAG, "debugCommand is null");
            return;
        }
        // The cast to Object makes the one-entry map type as Map<String, Object>, which is what
        // fireNonFunctionEvent is given.
        final Map<String, Object> eventData = Collections.singletonMap(
                KEY_DEGUB_COMMAND_TYPE,
                (Object) debugCommand.getDebugCommandType()
        );
        fireNonFunctionEvent(EventDebug.DebugCommand.getFullPath(), eventData);
    }

    private void fireDebuggableEvent(boolean isDebuggable) {
        // The flag is sent as text, so receivers see the string "true" or "false" rather than a
        // Boolean.
        final Map<String, Object> eventData = Collections.singletonMap(
                KEY_DEBUGGABLE,
                (Object) Boolean.toString(isDebuggable)
        );
        fireNonFunctionEvent(EventDebug.Debuggable.getFullPath(), eventData);
    }

}
