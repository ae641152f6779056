/*
 * Exposes assistant character features as named module functions: running a rule-selected action,
 * checking whether any actions are available (in general or for a weather forecast), recognizing a
 * dialogue act in a sentence, and reading out caller announcements. initializeModule looks up the
 * services, builds an AssistantCharacterController from them and enables it. Each function then
 * runs under one lock, refreshes the controller's context data and queries it with either a
 * general or a weather-based condition interpreter factory. Check and recognition functions report
 * their result as a unicast event, action functions run the selected action, and readout functions
 * pass the action's text to the telephony service. terminateModule disables the controller and
 * drops it.
 */
package com.velnenor.eg.xea20.module.assistantcharacter;

import android.text.TextUtils;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.dialogue.model.ActScore;
import com.velnenor.search.property.Action;
import com.velnenor.core.rules.condition.types.weather.WeatherType;
import com.velnenor.eg.xea20.module.BaseModule;
import com.velnenor.eg.xea20.module.assistantcharacter.conditioninterpreterfactory.GeneralConditionInterpreterFactory;
import com.velnenor.eg.xea20.module.assistantcharacter.conditioninterpreterfactory.WeatherForecastAdviceConditionInterpreterFactory;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.AssistantCharacterActionService;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.AssistantCharacterDecisionService;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.AssistantCharacterLoaderService;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.AssistantCharacterService;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.ConditionInterpreterFactory;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.DialogueActRecognitionService;
import com.velnenor.eg.xea20.pfservice.geofence.GeofenceService;
import com.velnenor.eg.xea20.pfservice.settings.SettingsService;
import com.velnenor.eg.xea20.pfservice.telephony.TelephonyService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AssistantCharacterModule extends BaseModule {

    private static final Class<?> CLASS_TAG = AssistantCharacterModule.class;

    /**
     * Keys used both for incoming function parameters and for outgoing event fields; in the
     * recognition result, KEY_CATEGORY carries the recognized act type instead of the requested
     * category.
     */
    private static final String KEY_CATEGORY = "Category";
    private static final String KEY_WEATHER = "Weather";
    private static final String KEY_HAS_AVAILABLE_ACTIONS = "HasAvailableActions";
    private static final String KEY_SENTENCE_ID = "SentenceId";
    private static final String KEY_SENTENCE = "Sentence";
    private static final String KEY_CALLER_NAME = "CallerName";
    private static final String KEY_READOUT_TEXT = "ReadoutText";
    /**
     * Placeholder in a readout text that readOutCallerName replaces with the caller's name.
     */
    private static final String VAR_CALLER_NAME = "{CallerName}";

    /** Guards access to the controller while a function is executed. */
    private final Object mAssistantCharacterLock = new Object();

    /**
     * Null before initializeModule and after terminateModule; executeFunction checks it under the
     * lock before dispatching.
     */
    private AssistantCharacterController mAssistantCharacterController;
    private TelephonyService mTelephonyService;

    @Override
    protected AbstractCancelableModule.FunctionResult executeFunction(ExecutionContext executionContext, String name,
                                             Map<String, Object> parameters)
            throws ModuleException, InterruptedException {
        EgfwLog.d(CLASS_TAG, "Executing func=" + name + " action=" + executionContext.getActionName());

        // Resolved before taking the lock; Enum.valueOf is case-sensitive and throws
        // IllegalArgumentException for a name that is not a FuncType constant.
        final FuncType fnType = FuncType.valueOf(name);
        // Holding one lock for the whole function keeps each function's updateData call and the
        // rule query that follows it from interleaving with another function.
        synchronized (mAssistantCharacterLock) {
            // With no controller, no function runs, yet COMPLETE is still returned and no result
            // event is fired.
            if (mAssistantCharacterController != null) {
                switch (fnType) {
                    case DoAction:
                        doAction(parameters);
                        break;
                    case CheckAvailableActions:
                        checkAvailableActions(executionContext, parameters);
                        break;
                    case DoActionToAdviseBasedOnWeatherForecast:
                        doActionToAdviseBasedOnWeatherForecast(parameters);
                        break;
                    case CheckAvailableActionsToAdviseBasedOnWeatherForecast:
                        checkAvailableActionsToAdviseBasedOnWeatherForecast(executionContext, parameters);
                        break;
                    case DoDialogueActRecognition:
                        doDialogueActRecognition(executionContext, parameters);
                        break;
                    case ReadOutCallerName:
                        readOutCallerName(parameters);
                        break;
                    case ReadOutCallerNotRegistered:
                        readOutCallerNotRegistered(parameters);
                        break;
                }
            }
        }
        // COMPLETE is returned for every dispatched function, even when no rule matched or no
        // action ran.
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected void initializeModule(ModuleContext moduleContext) throws ModuleException {
        AssistantCharacterService assistantCharacterService = findMandatoryService(AssistantCharacterService.class);
        AssistantCharacterLoaderService loaderService = findMandatoryService(AssistantCharacterLoaderService.class);
        AssistantCharacterDecisionService decisionService = findMandatoryService(AssistantCharacterDecisionService.class);
        AssistantCharacterActionService characterActionService = findMandatoryService(AssistantCharacterActionService.class);
        DialogueActRecognitionService dialogueActRecognitionService = findMandatoryService(DialogueActRecognitionService.class);
        SettingsService settingsService = findMandatoryService(SettingsService.class);
        GeofenceService geofenceService = findMandatoryService(GeofenceService.class);
        mTelephonyService = findMandatoryService(TelephonyService.class);

        // The telephony service is kept in the module instead of being passed to the controller,
        // because only the readout functions here use it.
        mAssistantCharacterController = new AssistantCharacterController(
                assistantCharacterService,
                loaderService,
                decisionService,
                characterActionService,
                dialogueActRecognitionService,
                settingsService,
                geofenceService);
        // Enabling registers the selection listener and loads the rules for the currently selected
        // character at once.
        mAssistantCharacterController.enable();
    }

    @Override
    protected AbstractCancelableModule.FunctionResult prepareFunction(ExecutionContext executionContext, String name,
                                             Map<String, Object> parameters) {
        EgfwLog.d(CLASS_TAG, "prepareFunction");

        // No preparation is needed; all work happens in executeFunction.
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    private void doAction(Map<String, Object> parameters) throws InterruptedException {
        final String category = (String)parameters.get(KEY_CATEGORY);
        // Uses the general interpreter factory, so conditions are checked against the current
        // context only, without forecast data.
        GeneralConditionInterpreterFactory conditionInterpreterFactory = new GeneralConditionInterpreterFactory();
        doAction(category, conditionInterpreterFactory);
    }

    private void doActionToAdviseBasedOnWeatherForecast(Map<String, Object> parameters) throws InterruptedException {
        final String category = (String) parameters.get(KEY_CATEGORY);
        final String weatherTypeName = (String) parameters.get(KEY_WEATHER);

        try {
            // The weather name must match a WeatherType constant exactly. On an
            // IllegalArgumentException, the stack trace is printed and no action runs; unlike the
            // check variant, nothing is reported.
            WeatherType weather = WeatherType.valueOf(weatherTypeName);
            ConditionInterpreterFactory conditionInterpreterFactory = new WeatherForecastAdviceConditionInterpreterFactory(weather);
            doAction(category, conditionInterpreterFactory);
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }
    }

    private void doDialogueActRecognition(ExecutionContext executionContext,
                                          Map<String, Object> parameters)
            throws ModuleException {

        final String category = (String)parameters.get(KEY_CATEGORY);
        final String sentence = (String)parameters.get(KEY_SENTENCE);
        final String sentenceId = (String)parameters.get(KEY_SENTENCE_ID);

        // These defaults are what gets reported when recognition returns null: an empty type and
        // no available actions.
        String type = "";
        boolean hasAvailableActions = false;
        ActScore score = mAssistantCharacterController.doDialogueActRecognition(category, sentence);
        if (score != null) {
            type = score.getType();
            GeneralConditionInterpreterFactory conditionInterpreterFactory = new GeneralConditionInterpreterFactory();
            // The recognized act type is reused as the rule category, so availability is checked
            // for the act that was recognized, not for the requested category.
            hasAvailableActions = hasAvailableActions(type, conditionInterpreterFactory);
        }
        // The result event is fired whether or not recognition produced a score, so the caller
        // always gets an answer for the sentence id.
        fireDialogueActRecognitionResult(executionContext, hasAvailableActions, type, sentence, sentenceId);
    }

    private void checkAvailableActions(ExecutionContext executionContext,
                                       Map<String, Object> parameters)
            throws ModuleException {

        final String category = (String)parameters.get(KEY_CATEGORY);

        EgfwLog.d(CLASS_TAG, "checkAvailableActions category=" + category);

        GeneralConditionInterpreterFactory conditionInterpreterFactory = new GeneralConditionInterpreterFactory();
        final boolean hasAvailableActions = hasAvailableActions(category, conditionInterpreterFactory);

        // The flag travels as the string "true" or "false" under HasAvailableActions.
        fireUnicastEvent(executionContext, EventFunctionResult.CheckAvailableActions.getFullPath(),
                Collections.singletonMap(KEY_HAS_AVAILABLE_ACTIONS, Boolean.toString(hasAvailableActions)));
    }

    private void checkAvailableActionsToAdviseBasedOnWeatherForecast(ExecutionContext executionContext, Map<String, Object> parameters) throws ModuleException {
        final String category = (String) parameters.get(KEY_CATEGORY);
        final String weatherTypeName = (String) parameters.get(KEY_WEATHER);

        EgfwLog.d(CLASS_TAG, "checkAvailableActionsToAdviseBasedOnWeatherForecast category=" + category + " weather=" + weatherTypeName);

        // Stays false when the weather name is invalid, and the event is still fired below, so the
        // caller always receives an answer.
        boolean hasAvailableActions = false;
        try {
            WeatherType weather = WeatherType.valueOf(weatherTypeName);
            ConditionInterpreterFactory conditionInterpreterFactory = new WeatherForecastAdviceConditionInterpreterFactory(weather);
            hasAvailableActions = hasAvailableActions(category, conditionInterpreterFactory);
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
        fireUnicastEvent(executionContext, EventFunctionResult.CheckAvailableActionsToAdviseBasedOnWeatherForecast.getFullPath(),
                Collections.singletonMap(KEY_HAS_AVAILABLE_ACTIONS, Boolean.toString(hasAvailableActions)));
    }

    /**
     * True when at least one rule of the category passes the condition filter; rules are not
     * evaluated or sorted and no action runs. Context data is refreshed first so conditions see
     * the current user, place and time.
     */
    private boolean hasAvailableActions(String category,
                                        ConditionInterpreterFactory conditionInterpreterFactory){
        mAssistantCharacterController.updateData();
        return mAssistantCharacterController.getAvailableRuleSet(category, conditionInterpreterFactory).size() > 0;
    }

    private void doAction(String category,
                          ConditionInterpreterFactory conditionInterpreterFactory) throws InterruptedException {

        EgfwLog.d(CLASS_TAG, "doAction category=" + category);

        // The context is refreshed right before selection and execution, so both the decision
        // service and the action service work with the same current values.
        mAssistantCharacterController.updateData();
        mAssistantCharacterController.doAction(category, conditionInterpreterFactory);
    }

    private void readOutCallerName(Map<String, Object> parameters) {
        final String category = (String)parameters.get(KEY_CATEGORY);
        final String callerName = (String)parameters.get(KEY_CALLER_NAME);

        mAssistantCharacterController.updateData();
        GeneralConditionInterpreterFactory conditionInterpreterFactory = new GeneralConditionInterpreterFactory();
        Action selectedAction = mAssistantCharacterController.selectAction(category, conditionInterpreterFactory);
        // The readout is skipped entirely when no action was selected, when the action has no
        // ReadoutText, or when no caller name was passed.
        if (selectedAction != null && selectedAction.contains(KEY_READOUT_TEXT) && callerName != null) {
            // Defaulting to an empty string and then testing with TextUtils.isEmpty treats a
            // missing text and an empty text the same way.
            String readoutText = selectedAction.get(KEY_READOUT_TEXT, "");
            if (!TextUtils.isEmpty(readoutText)) {
                EgfwLog.d(CLASS_TAG, "readOutCallerName readoutText:" + readoutText);
                // Every occurrence is replaced, for example "Call from {CallerName}" with the
                // caller name "Mom" becomes "Call from Mom".
                readoutText = readoutText.replace(VAR_CALLER_NAME, callerName);
                mTelephonyService.readoutCallerName(readoutText);
            }
        }
    }

    private void readOutCallerNotRegistered(Map<String, Object> parameters) {
        final String category = (String)parameters.get(KEY_CATEGORY);

        mAssistantCharacterController.updateData();
        GeneralConditionInterpreterFactory conditionInterpreterFactory = new GeneralConditionInterpreterFactory();
        Action selectedAction = mAssistantCharacterController.selectAction(category, conditionInterpreterFactory);
        // Same selection as readOutCallerName, but with no caller name to require or substitute;
        // the text is read out as the rule provides it.
        if (selectedAction != null && selectedAction.contains(KEY_READOUT_TEXT)) {
            String readoutText = selectedAction.get(KEY_READOUT_TEXT, "");
            if (!TextUtils.isEmpty(readoutText)) {
                EgfwLog.d(CLASS_TAG, "readOutCallerName readoutText:" + readoutText);
                mTelephonyService.readoutCallerName(readoutText);
            }
        }
    }

    private void fireDialogueActRecognitionResult(ExecutionContext executionContext, boolean hasAvailableActions, String type, String sentence, String sentenceId) throws ModuleException {
        // Carries the availability flag as a string along with the recognized type, the sentence
        // and its id, so the receiver can match the result to its request.
        Map<String, Object> fields = new HashMap<>();
        fields.put(KEY_HAS_AVAILABLE_ACTIONS, Boolean.toString(hasAvailableActions));
        fields.put(KEY_CATEGORY, type);
        fields.put(KEY_SENTENCE, sentence);
        fields.put(KEY_SENTENCE_ID, sentenceId);

        fireUnicastEvent(executionContext, EventFunctionResult.DoDialogueActRecognition.getFullPath(), fields);
    }

    @Override
    protected void terminateModule(ModuleContext moduleContext) {
        // Disabling detaches the controller's selection listener; setting the field to null
        // afterwards makes executeFunction skip all functions.
        mTelephonyService = null;
        if (mAssistantCharacterController != null) {
            mAssistantCharacterController.disable();
            mAssistantCharacterController = null;
        }
    }

    /**
     * Constant names must equal the function names passed to executeFunction, because the name is
     * resolved with valueOf.
     */
    enum FuncType {
        DoAction,
        CheckAvailableActions,
        DoActionToAdviseBasedOnWeatherForecast,
        CheckAvailableActionsToAdviseBasedOnWeatherForecast,
        DoDialogueActRecognition,
        ReadOutCallerName,
        ReadOutCallerNotRegistered,
    }

    /**
     * Only functions that report a result have an entry here; the action and readout functions
     * fire no event.
     */
    enum EventFunctionResult {
        CheckAvailableActions,
        CheckAvailableActionsToAdviseBasedOnWeatherForecast,
        DoDialogueActRecognition;

        /**
         * Builds the event path from the constant name, for example CheckAvailableActions gives
         * "System.AssistantCharacterModule.FunctionResult.CheckAvailableActions".
         */
        public String getFullPath() {
            return "System.AssistantCharacterModule.FunctionResult." + name();
        }
    }
}
