/*
 * A framework module that accepts ten Clova-related function names and reports each one as
 * complete. Initialization and termination do nothing, and preparation only logs. Execution logs
 * the name, maps it to a FuncType constant and returns COMPLETE.
 */
package com.velnenor.eg.xea20.module.clova;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.eg.xea20.module.BaseModule;
import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.util.Map;

public class ClovaModule extends BaseModule {
    private static final Class<?> CLASS_TAG = ClovaModule.class;

    /**
     * Function names from the framework must match these constant names exactly, including case,
     * because they are resolved with valueOf.
     */
    public enum FuncType {
        SetFirstSentence,
        SendFirstSentence,
        ClearVoiceSpeaker,
        SendMessage,
        StartRecording,
        StartForLineMessage,
        GetClovaStatus,
        UpdateClovaSettingsIfNeeded,
        StartClovaSdk,
        StopClovaSdk
    }

    @Override
    protected void initializeModule(ModuleContext context) {
    }

    @Override
    protected void terminateModule(ModuleContext context) {
    }

    /**
     * Always answers COMPLETE whatever the name, without checking that it is a known function;
     * unknown names are only rejected later in executeFunction.
     */
    @Override
    protected AbstractCancelableModule.FunctionResult prepareFunction(ExecutionContext context, String functionName, Map<String, Object> params) {
        EgfwLog.d(CLASS_TAG, "prepareFunction(functionName=%s) called", functionName);
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected AbstractCancelableModule.FunctionResult executeFunction(ExecutionContext context, String functionName, Map<String, Object> params) {
        EgfwLog.d(CLASS_TAG, "executeFunction(functionName=%s) called", functionName);

        // valueOf throws IllegalArgumentException for a name not in FuncType and
        // NullPointerException for null, before the switch is reached.
        ClovaModule.FuncType funcType = ClovaModule.FuncType.valueOf(functionName);
        switch (funcType) {
            case SetFirstSentence:
                break;
            case SendFirstSentence:
                break;
            case ClearVoiceSpeaker:
                break;
            case SendMessage:
                break;
            case StartRecording:
                break;
            case StartForLineMessage:
                break;
            case GetClovaStatus:
                break;
            case UpdateClovaSettingsIfNeeded:
                break;
            case StartClovaSdk:
                break;
            case StopClovaSdk:
                break;
            // Every constant has its own case, so this branch is reached only if a constant is
            // added to FuncType without a matching case.
            default:
                throw new IllegalArgumentException("Should not reach here.");
        }

        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }
}
