package com.velnenor.eg.xea20.pfservice.assistantcharacter;

import com.velnenor.dialogue.model.DialogueAct;
import com.velnenor.search.Rule;
import com.velnenor.search.RuleCollection;
import com.velnenor.search.property.RuleActionSet;
import com.velnenor.search.category.CategorySet;
import com.velnenor.core.rules.condition.ConditionList;
import com.velnenor.core.rules.parameter.ParameterGroupRegistry;

import java.util.List;

/**
 * Loads rule-engine models by name from a chosen storage location.
 */
public interface AssistantCharacterLoaderService {
    /** Storage Type definition */
    enum StorageType {
        /**
         * Selects where a named file is read from; None means no stored version.
         */
        Assets,
        Internal,
        None;
        /**
         * Treats null the same as None, so a caller can pass the result of
         * getStorageTypeOfMostRecentVersion straight in.
         */
        public static boolean isNone(StorageType storageType) {
            return storageType == null || storageType == StorageType.None;
        }
    }

    /** Get Category Set from storage.*/
    CategorySet getCategorySet(String name, StorageType storageType);

    /** Get Parameter Group Registry from storage.*/
    ParameterGroupRegistry getParameterGroupList(String name, StorageType storageType);

    /** Get ConditionList from storage.*/
    ConditionList getConditionList(String name, StorageType storageType);

    /** Get RuleSet from storage.*/
    RuleCollection<Rule> getRuleSet(String name, StorageType storageType);

    /** Get RuleActionSet from storage.*/
    RuleActionSet getRuleActionSet(String name, StorageType storageType);

    /** Get DialogueActRecognitionRuleList from storage. */
    List<DialogueAct> getDialogueActRecognitionRuleList(String name, StorageType storageType);

    /**
     * Get storage type of most recent version of file.
     */
    StorageType getStorageTypeOfMostRecentVersion(String name);
}
