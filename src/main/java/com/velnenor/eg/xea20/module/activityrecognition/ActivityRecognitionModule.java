/*
 * Tracks the last two activity types reported by the platform ActivityRecognitionService and
 * exposes enable, disable and query functions to the framework. initializeModule sets both fields
 * to UNKNOWN, looks up the service and then registers a change listener. Each listener callback
 * moves the current type into the previous one. executeFunction turns the function name into an
 * enum constant and dispatches on it. GetCurrentActivity replies with a function event that
 * carries both stored types and the duration read from the service. terminateModule unregisters
 * the listener, so it relies on initializeModule having found the service.
 */
package com.velnenor.eg.xea20.module.activityrecognition;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.platform.PlatformException;
import com.velnenor.eg.xea20.module.BaseModule;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.activityrecognition.ActivityRecognitionService;
import com.velnenor.eg.xea20.pfservice.activityrecognition.ActivityRecognitionState;

import java.util.HashMap;
import java.util.Map;

public class ActivityRecognitionModule extends BaseModule {

    /**
     * Definition of unique TAG for Log.
     */
    private static final Class TAG = ActivityRecognitionModule.class;

    /**
     * These three keys form the parameter map of the CURRENT_ACTIVITY reply. All values are
     * strings, and the duration is sent as its decimal text.
     */
    private static final String KEY_CURRENT_ACTIVITY_TYPE = "CurrentActivityType";

    private static final String KEY_PREVIOUS_ACTIVITY_TYPE = "PreviousActivityType";

    private static final String KEY_CURRENT_ACTIVITY_DURATION_TIME = "CurrentActivityDurationTime";

    /**
     * Placeholder reported before the first change callback and again after
     * DisableActivityRecognition.
     */
    private static final String ACTIVITY_TYPE_UNKNOWN = "UNKNOWN";

    /**
     * Parameter read by EnableActivityRecognition. Its value is cast to String and handed to the
     * service unchanged.
     */
    private static final String ACTIVITY_RECOGNITION_KEY_ENGINE_TYPE = "EngineType";

    /**
     * Written by the listener callback and by disable/initialize, and read by GetCurrentActivity.
     */
    private String mPreviousActivity;

    private String mCurrentActivity;

    /**
     * The Activity Recognition Service.
     */
    private ActivityRecognitionService mActivityRecognitionService;

    /**
     * The enum that represents function type.
     */
    enum ActivityRecognitionModuleFuncType {
        /**
         * Constant names must match funcName exactly, because executeFunction resolves them with
         * valueOf.
         */
        DisableActivityRecognition, EnableActivityRecognition, GetCurrentActivity
    }

    /**
     * The enum that represents event type.
     */
    public enum EventActivity {

        CHANGE("System.ActivityRecognitionModule.Activity.Change"),

        CURRENT_ACTIVITY("System.ActivityRecognitionModule.Activity.CurrentActivity");

        private final String mFullPath;

        private EventActivity(final String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    /**
     * Executes disableActivityRecognition event.
     */
    private void executeDisableActivityRecognition() {
        EgfwLog.i(TAG, "executeDisableActivityRecognitionEvent");

        mActivityRecognitionService.disableActivityRecognition();

        // reset activity type.
        mCurrentActivity = ACTIVITY_TYPE_UNKNOWN;
        // Both fields are cleared, so a query made after re-enabling reports UNKNOWN until the
        // next change callback arrives.
        mPreviousActivity = ACTIVITY_TYPE_UNKNOWN;
    }

    /**
     * Executes enableActivityRecognition event.
     */
    private void executeEnableActivityRecognition(final Map<String, Object> parameter) {
        EgfwLog.i(TAG, "executeEnableActivityRecognitionEvent");

        // A missing key gives null, which is passed on as the engine type. A non-String value
        // makes the cast throw ClassCastException.
        String engineType = (String)parameter.get(ACTIVITY_RECOGNITION_KEY_ENGINE_TYPE);
        mActivityRecognitionService.enableActivityRecognition(engineType);
    }

    /**
     * Executes getCurrentActivity event.
     */
    private void executeGetCurrentActivityEvent(final ExecutionContext context)
            throws ModuleException {
        EgfwLog.i(TAG, "executeGetCurrentActivityEvent");

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put(KEY_CURRENT_ACTIVITY_TYPE, mCurrentActivity);
        paramMap.put(KEY_PREVIOUS_ACTIVITY_TYPE, mPreviousActivity);
        // The service's duration is turned into text with String.valueOf, for example 1500 becomes
        // "1500".
        paramMap.put(KEY_CURRENT_ACTIVITY_DURATION_TIME,
                String.valueOf(mActivityRecognitionService.getCurrentActivityDurationTime()));
        // fireFunctionEvent replaces any null value with "", so a null activity type from a
        // callback arrives as an empty string.
        fireFunctionEvent(context, EventActivity.CURRENT_ACTIVITY.getFullPath(), paramMap);
    }

    @Override
    protected FunctionResult prepareFunction(final ExecutionContext context,
            final String funcName, final Map<String, Object> parameter) {
        EgfwLog.d(TAG, "Preparing func=" + funcName);

        // No preparation is done, and every function is reported complete at once.
        return FunctionResult.COMPLETE;
    }

    @Override
    protected void initializeModule(ModuleContext context) throws ModuleException {
        EgfwLog.d(TAG, "initialize");

        // Initialize the variables used by this plug-in.
        mCurrentActivity = ACTIVITY_TYPE_UNKNOWN;
        // The fields are set before the listener is registered, so the first callback shifts
        // UNKNOWN, not null, into the previous type.
        mPreviousActivity = ACTIVITY_TYPE_UNKNOWN;

        try {
            mActivityRecognitionService = context.getPlatform().findService(
                    ActivityRecognitionService.class);
        } catch (PlatformException e) {
            // A failed lookup aborts initialization before any listener is registered.
            throw new ModuleException(e);
        }

        mActivityRecognitionService.registerListener(mOnActivityChangeEventListener);
    }

    @Override
    protected void terminateModule(ModuleContext context) {
        EgfwLog.d(TAG, "terminate");

        mActivityRecognitionService.unregisterListener(mOnActivityChangeEventListener);
    }

    @Override
    protected FunctionResult executeFunction(ExecutionContext context, String funcName,
            Map<String, Object> parameter) throws ModuleException {
        
        EgfwLog.d(TAG, "Executing func=" + funcName + " action=" + context.getActionName());
        // An unrecognised name makes valueOf throw IllegalArgumentException before the switch is
        // reached.
        ActivityRecognitionModuleFuncType action = ActivityRecognitionModuleFuncType
                .valueOf(funcName);

        switch (action) {
            case DisableActivityRecognition:
                executeDisableActivityRecognition();
                break;
            case EnableActivityRecognition:
                executeEnableActivityRecognition(parameter);
                break;
            case GetCurrentActivity:
                executeGetCurrentActivityEvent(context);
                break;
            default:
                throw new IllegalArgumentException("Should not reach here.");
        }

        return FunctionResult.COMPLETE;
    }

    private final ActivityRecognitionService.OnActivityChangeEventListener mOnActivityChangeEventListener =
            new ActivityRecognitionService.OnActivityChangeEventListener() {
                // Recognition state changes are ignored. Only activity changes update the stored
                // types.
                @Override
                public void onRecognitionStateChanged(ActivityRecognitionState state) {
                }

                @Override
                public void onActivityChanged(String activityType, long recognitionTime) {
                    EgfwLog.d(TAG, "activityType :" + activityType);
                    // Shift order matters: after reports A then B, previous is A and current is B.
                    mPreviousActivity = mCurrentActivity;
                    mCurrentActivity = activityType;
                }
            };
}
