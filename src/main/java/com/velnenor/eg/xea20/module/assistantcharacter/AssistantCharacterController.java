/*
 * Connects the selected assistant character to rule-based action selection and dialogue act
 * recognition. Rule, category, condition, parameter and action resources for the current character
 * are loaded through the loader service when the controller is enabled and again whenever the
 * character service reports a new selection. Callers first call updateData to push user name,
 * place and current time into the decision and action services. They then call
 * getAvailableRuleSet, selectAction or doAction, which filter rules by category and then by
 * conditions, evaluate and sort them, and execute the first action.
 */
package com.velnenor.eg.xea20.module.assistantcharacter;

import com.velnenor.dialogue.model.ActRegistry;
import com.velnenor.dialogue.model.ActScore;
import com.velnenor.dialogue.model.DialogueAct;
import com.velnenor.search.EvaluatedRule;
import com.velnenor.search.ItemList;
import com.velnenor.search.Rule;
import com.velnenor.search.RuleCollection;
import com.velnenor.search.property.Action;
import com.velnenor.search.property.RuleActionSet;
import com.velnenor.search.category.CategoryPredicate;
import com.velnenor.search.category.CategorySet;
import com.velnenor.core.rules.condition.ConditionList;
import com.velnenor.core.rules.condition.types.place.PlaceCondition;
import com.velnenor.core.rules.parameter.ParameterGroupRegistry;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.AssistantCharacterActionService;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.AssistantCharacterDecisionService;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.AssistantCharacterLoaderService;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.AssistantCharacterService;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.ConditionInterpreterFactory;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.DialogueActRecognitionService;
import com.velnenor.eg.xea20.pfservice.geofence.GeofenceService;
import com.velnenor.eg.xea20.pfservice.settings.SettingsService;

import java.util.HashMap;
import java.util.Map;

public class AssistantCharacterController {

    private static Class<?> CLASS_TAG = AssistantCharacterController.class;

    /**
     * Key in mData for the phone owner's name; updateUserName either writes it or removes it, so
     * it is never present with an empty value.
     */
    private static final String DATA_NAME_USER_NAME = "UserName";

    private final AssistantCharacterService mAssistantCharacterService;
    private final AssistantCharacterLoaderService mLoaderService;
    private final AssistantCharacterDecisionService mDecisionService;
    private final AssistantCharacterActionService mActionService;
    private final DialogueActRecognitionService mDialogueActRecognitionService;
    private final SettingsService mSettingsService;
    private final GeofenceService mGeofenceService;

    /**
     * Context values handed to both the decision and the action service by updateData; the same
     * map instance is refilled on every update.
     */
    private final Map<String, String> mData;

    /**
     * Dialogue act registry created once in the constructor and never replaced; loadRules empties
     * it through clearRules and then refills it for the selected character.
     */
    private ActRegistry mRecognizerFactory;

    /**
     * This and the four resource fields below stay null until a character loads successfully;
     * every public query checks all five before using any of them.
     */
    private RuleCollection<Rule> mRuleSet;

    private CategorySet mCategorySet;

    private ConditionList mConditionList;

    private ParameterGroupRegistry mParameterGroupList;

    private RuleActionSet mRuleActionSet;

    /**
     * Reloads all rule resources when another character is selected; it is only attached between
     * enable and disable.
     */
    private AssistantCharacterService.AssistantCharacterListener mAssistantCharacterListener =
            new AssistantCharacterService.AssistantCharacterListener() {
        @Override
        public void onCharacterNameSelected(String characterName) {
            loadRules();
        }
    };

    /**
     * Creates an AssistantCharacterController instance.
     */
    public AssistantCharacterController(AssistantCharacterService assistantCharacterService,
                                        AssistantCharacterLoaderService loaderService,
                                        AssistantCharacterDecisionService decisionService,
                                        AssistantCharacterActionService characterActionService,
                                        DialogueActRecognitionService dialogueActRecognitionService,
                                        SettingsService settingsService,
                                        GeofenceService geofenceService) {
        mAssistantCharacterService = assistantCharacterService;
        mLoaderService = loaderService;
        mDecisionService = decisionService;
        mActionService = characterActionService;
        mDialogueActRecognitionService = dialogueActRecognitionService;
        mSettingsService = settingsService;
        mGeofenceService = geofenceService;

        mData = new HashMap<>();
        mRecognizerFactory = new ActRegistry();
    }

    /**
     * Disables this controller.
     */
    public void disable() {
        // Only detaches the listener; the rules already loaded stay in memory, so queries made
        // after disable still use the last loaded character.
        mAssistantCharacterService.unregisterListener(mAssistantCharacterListener);
    }

    /**
     * Enables this controller.
     */
    public void enable() {
        mAssistantCharacterService.registerListener(mAssistantCharacterListener);
        // Loads the character that is already selected instead of waiting for the next selection
        // event.
        loadRules();
    }

    /**
     * Selects an action based on the selected category and the given conditions, and then executes
     * the selected action.
     *
     * @param category                 Category for which an action is to be selected and executed.
     * @param conditionInterpreterFactory Condition interpreter factory to be used to interpret
     *                                 conditions.
     * @throws InterruptedException if execution of the selected action was interrupted.
     */
    public void doAction(String category, ConditionInterpreterFactory conditionInterpreterFactory) throws InterruptedException {
        // If any of the five resources is missing, nothing is executed and the caller is not told;
        // the module still reports its function as complete.
        if (mRuleSet == null || mCategorySet == null || mConditionList == null || mParameterGroupList == null || mRuleActionSet == null) {
            EgfwLog.i(CLASS_TAG, "Assistant character resources are null");
            return;
        }

        Action selectedAction = selectAction(category, conditionInterpreterFactory);
        EgfwLog.d(CLASS_TAG, "doAction selectedAction is null:" + (selectedAction == null));
        if (selectedAction != null) {
            mActionService.doAction(selectedAction);
        }
    }

    /**
     * Executes the dialogue act recognition with specified category and sentence
     *
     * @param category The category to recognize
     * @param sentence The sentence to recognize
     * @return score for dialogue act.
     */
    public ActScore doDialogueActRecognition(String category, String sentence) {
        // Recognition needs only the category set and the act registry; a null return makes the
        // module report an empty type with no available actions.
        if (mCategorySet == null) {
            EgfwLog.i(CLASS_TAG, "Assistant character resources are null");
            return null;
        } else {
            return mDialogueActRecognitionService.doRecognition(mCategorySet, category, mRecognizerFactory, sentence);
        }
    }

    /**
     * Builds on getAvailableRuleSet: the rules that survive the category and condition filters are
     * evaluated and sorted against the parameter groups, and the action of the first sorted rule
     * is returned, or null if the resources are missing.
     */
    public Action selectAction(String category, ConditionInterpreterFactory conditionInterpreterFactory) {
        if (mRuleSet == null || mCategorySet == null || mConditionList == null || mParameterGroupList == null || mRuleActionSet == null) {
            EgfwLog.i(CLASS_TAG, "Assistant character resources are null");
            return null;
        }

        RuleCollection<Rule> ruleSet = getAvailableRuleSet(category, conditionInterpreterFactory);
        EgfwLog.d(CLASS_TAG, "selectAction ruleSet.size=" + ruleSet.size());
        RuleCollection<EvaluatedRule> evaluatedRuleSet = mDecisionService.evaluateAndSort(ruleSet, mParameterGroupList);
        EgfwLog.d(CLASS_TAG, "selectAction evaluatedRuleSet.size=" + evaluatedRuleSet.size());
        // Reads the action property at index 0 of the sorted rules from mRuleActionSet, passing
        // null as the fallback value.
        Action action = evaluatedRuleSet.getPropertyOr(mRuleActionSet, 0, null);

        return action;
    }

    /**
     * Obtains the available rule set with specified category and ConditionInterpreterFactory.
     *
     * @param category The category to retrieve
     * @param conditionInterpreterFactory The ConditionInterpreterFactory to retrieve
     * @return Rule set for available actions
     */
    public RuleCollection<Rule> getAvailableRuleSet(String category, ConditionInterpreterFactory conditionInterpreterFactory) {
        if (mRuleSet == null || mCategorySet == null || mConditionList == null || mParameterGroupList == null || mRuleActionSet == null) {
            EgfwLog.i(CLASS_TAG, "Assistant character resources are null");
            // Returns an empty list rather than null so callers can call size() directly; the
            // module then reports that no actions are available.
            return new ItemList<Rule>();
        }

        EgfwLog.d(CLASS_TAG, "getAvailableRuleSet mRuleSet.size=" + mRuleSet.size());
        // Filtering happens in two stages: a CategoryPredicate over mCategorySet keeps the rules
        // of the requested category, then the decision service checks their conditions with the
        // given interpreter factory. Swapping the factory, for example for the weather one,
        // changes only the second stage.
        RuleCollection<Rule> ruleSet =  mRuleSet.filter(new CategoryPredicate(mCategorySet, category));
        EgfwLog.d(CLASS_TAG, "getAvailableRuleSet ruleSet.size=" + ruleSet.size());
        return mDecisionService.filter(ruleSet, mConditionList, conditionInterpreterFactory);
    }

    /**
     * Loads the rules that depend on the selected assistant character.
     */
    private void loadRules() {
        String characterName = mAssistantCharacterService.getCharacterName();

        // Returning before clearRules keeps the previously loaded resources active when no
        // character name is available.
        if (characterName == null || characterName.isEmpty()) {
            EgfwLog.i(CLASS_TAG, "Assistant character name is null or empty");
            return;
        }

        clearRules();

        // The storage type of the most recent version is passed to every getter below, so all
        // resources and dialogue acts are read from the same place.
        AssistantCharacterLoaderService.StorageType storageType = mLoaderService.getStorageTypeOfMostRecentVersion(characterName);
        EgfwLog.d(CLASS_TAG, "loadRules storageType=" + storageType);
        if (!AssistantCharacterLoaderService.StorageType.isNone(storageType)) {
            mRuleSet = mLoaderService.getRuleSet(characterName, storageType);
            mCategorySet = mLoaderService.getCategorySet(characterName, storageType);
            mConditionList = mLoaderService.getConditionList(characterName, storageType);
            mParameterGroupList = mLoaderService.getParameterGroupList(characterName, storageType);
            mRuleActionSet = mLoaderService.getRuleActionSet(characterName, storageType);
            // Acts are added to the registry that clearRules has just emptied, so acts from the
            // previous character are not kept.
            for (DialogueAct act : mLoaderService.getDialogueActRecognitionRuleList(characterName, storageType)) {
                mRecognizerFactory.add(act);
            }
        } else {
            // The category, condition, parameter and action fields remain null after clearRules,
            // so the guards in the public methods return early until a later load succeeds.
            EgfwLog.i(CLASS_TAG, "storageType is null or none");
        }
    }

    /**
     * Clears rules related to AssistantCharacter.
     */
    private void clearRules() {
        mRuleActionSet = null;
        mCategorySet = null;
        mConditionList = null;
        mParameterGroupList = null;
        mRuleActionSet = null;
        mRecognizerFactory.clear();
    }

    /**
     * Refreshes the user name, place and time, then gives mData to both services; the module calls
     * this before every rule query so that conditions are checked against current values.
     */
    public void updateData() {
        updateUserName();
        updatePlace();
        updateCurrentTime();

        mDecisionService.setData(mData);
        mActionService.setData(mData);
    }

    private void updateUserName() {
        // A null or empty setting removes the entry, so a name stored by an earlier update is not
        // carried over.
        String userName = mSettingsService.getString("phone_owner_name_key");
        EgfwLog.d(CLASS_TAG, "updateUserName userName=" + userName);
        if (userName != null && !userName.isEmpty()) {
            mData.put(DATA_NAME_USER_NAME, userName);
        } else {
            mData.remove(DATA_NAME_USER_NAME);
        }
    }

    private void updatePlace() {
        final String locationType = mGeofenceService.getCurrentLocationType();
        final PlaceCondition.Place place;
        // Matching is exact and case-sensitive: only "HOME" and "WORKPLACE" map to known places,
        // and any other string becomes Unknown. The place goes straight to the decision service
        // and is not stored in mData.
        switch (locationType) {
            case "HOME":
                place = PlaceCondition.Place.Home;
                break;
            case "WORKPLACE":
                place = PlaceCondition.Place.Workplace;
                break;
            default:
                place = PlaceCondition.Place.Unknown;
                break;
        }

        mDecisionService.setPlace(place);
    }

    private void updateCurrentTime() {
        // Wall-clock milliseconds since the epoch, taken anew on each updateData call so that time
        // conditions see the moment of the query.
        long currentTimeMillis = System.currentTimeMillis();
        mDecisionService.setCurrentTimeInMillis(currentTimeMillis);
    }
}
