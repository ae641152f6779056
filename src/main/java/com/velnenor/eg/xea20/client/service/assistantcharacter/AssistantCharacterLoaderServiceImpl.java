/*
 * Loads an assistant character's rule-engine data files from either the app's assets or its
 * internal storage. The files are category, condition, recognition, parameter group, action and
 * rule JSON. Each getter builds a Loader2 for its file in the chosen storage, runs it with the
 * matching parser, and copies the parsed items into a fresh container. Failures do not propagate:
 * a null loader, a load error or an IllegalArgumentException each leave the container empty, and
 * the last two log the message. getStorageTypeOfMostRecentVersion supplies a storage type for
 * these getters.
 */
package com.velnenor.eg.xea20.client.service.assistantcharacter;

import android.content.Context;
import android.content.res.AssetManager;

import com.velnenor.search.Rule;
import com.velnenor.search.RuleCollection;
import com.velnenor.search.ItemList;
import com.velnenor.search.property.RuleActionSet;
import com.velnenor.search.category.CategorySet;
import com.velnenor.core.rules.condition.ConditionList;
import com.velnenor.core.rules.loader.ActionLoader;
import com.velnenor.core.rules.loader.CategoryLoader;
import com.velnenor.core.rules.loader.ConditionLoader;
import com.velnenor.core.rules.loader.ParameterGroupLoader;
import com.velnenor.core.rules.loader.RuleLoader;
import com.velnenor.core.rules.parameter.ParameterGroupRegistry;
import com.velnenor.dialogue.model.DialogueAct;
import com.velnenor.dialogue.parser.DialogueParser;
import com.velnenor.loader.FileLoader;
import com.velnenor.loader.LoadResult;
import com.velnenor.loader.Loader2;
import com.velnenor.loader.asset.AssetLoader;
import com.velnenor.eg.xea20.client.service.assistantcharacter.resource.AssistantCharacterResourceUtil;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.AssistantCharacterLoaderService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AssistantCharacterLoaderServiceImpl implements
        AssistantCharacterLoaderService {
    
    private static final Class CLASS_TAG = AssistantCharacterLoaderServiceImpl.class;
    private final Context mContext;
    
    public AssistantCharacterLoaderServiceImpl(Context context) {
        mContext = context;
    }

    /**
     * Picks the loader by storage: AssetLoader reads through the Context's assets, and FileLoader
     * reads a File under the internal directory. Both paths come from
     * AssistantCharacterResourceUtil, built from characterName and filename.
     */
    private <T> Loader2<T> createLoadable(String characterName,
            StorageType storageType,
            String filename) {
        switch (storageType) {
            case Assets:
                String absoluteFilePathInAssets = AssistantCharacterResourceUtil
                        .getAbsoluteFilePathInAssets(characterName, filename);
                return new AssetLoader<>(mContext, absoluteFilePathInAssets);

            case Internal:
                String absoluteFilePathInInternalDir = AssistantCharacterResourceUtil
                        .getAbsoluteFilePathInInternalDir(mContext, characterName, filename);
                return new FileLoader<>(new File(absoluteFilePathInInternalDir));

            // Any other storage type yields null, and every caller then returns its empty
            // container.
            default:
                return null;
        }
    }

    private boolean existsFile(String characterName,
            StorageType storageType,
            String filename) {
        // An asset's existence is probed by opening and closing its stream; an IOException on open
        // is taken as absence.
        if (storageType == StorageType.Assets) {
            String absoluteFilePathInAssets = AssistantCharacterResourceUtil
                    .getAbsoluteFilePathInAssets(characterName, filename);
            AssetManager assetManager = mContext.getAssets();
            try {
                assetManager.open(absoluteFilePathInAssets).close();
                return true;
            } catch (IOException e) {
                return false;
            }

        } else if (storageType == StorageType.Internal) {
            // Internal files are checked with File.exists on the resolved path.
            String absoluteFilePathInInternalDir = AssistantCharacterResourceUtil
                    .getAbsoluteFilePathInInternalDir(mContext, characterName, filename);
            File file = new File(absoluteFilePathInInternalDir);
            return file.exists();
        }
        // Storage types other than Assets and Internal count as missing.
        return false;
    }

    @Override
    public CategorySet getCategorySet(String characterName, StorageType storageType) {
        // Created before the try, so every early return and every failure still returns a
        // non-null, possibly empty, set.
        CategorySet categorySet = new CategorySet();
        try {
            Loader2 loadable = createLoadable(
                    characterName,
                    storageType,
                    "category.json");
            if (loadable == null) {
                return categorySet;
            }
            LoadResult result = loadable.load(new CategoryLoader());
            // A load error logs the exception message and keeps the empty set; nothing is
            // rethrown.
            if (result.hasError()) {
                EgfwLog.e(CLASS_TAG, result.getException().getMessage());
            } else {
                categorySet.addAll((Collection) result.getValue());
            }
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException raised while building or running the loader is logged
            // and swallowed, giving the empty result.
            EgfwLog.e(CLASS_TAG, ex.getMessage());
        }
        return categorySet;
    }

    @Override
    public ConditionList getConditionList(String characterName, StorageType storageType) {
        // Same pattern as getCategorySet, for condition.json parsed by ConditionLoader.
        ConditionList conditionList = new ConditionList();
        try {
            Loader2 loadable = createLoadable(
                    characterName,
                    storageType,
                    "condition.json");
            if (loadable == null) {
                return conditionList;
            }
            LoadResult result = loadable.load(new ConditionLoader());
            if (result.hasError()) {
                EgfwLog.e(CLASS_TAG, result.getException().getMessage());
            } else {
                conditionList.addAll((Collection) result.getValue());
            }
        } catch (IllegalArgumentException ex) {
            EgfwLog.e(CLASS_TAG, ex.getMessage());
        }
        return conditionList;
    }

    @Override
    public List<DialogueAct> getDialogueActRecognitionRuleList(
            String characterName,
            StorageType storageType) {
        List<DialogueAct> dialogueActList = new ArrayList<>();
        try {
            // Only the recognition file is checked for existence first. A character without
            // recognition.json therefore gets an empty list quietly, with no load attempt and no
            // logged error.
            if (!existsFile(
                    characterName,
                    storageType,
                    "recognition.json")) {
                return dialogueActList;
            }
            Loader2 loadable = createLoadable(
                    characterName,
                    storageType,
                    "recognition.json");
            if (loadable == null) {
                return dialogueActList;
            }
            // Parsed with DialogueParser, which yields DialogueAct items rather than core rule
            // objects.
            LoadResult result = loadable.load(new DialogueParser());
            if (result.hasError()) {
                EgfwLog.e(CLASS_TAG, result.getException().getMessage());
            } else {
                dialogueActList.addAll((Collection) result.getValue());
            }
        } catch (IllegalArgumentException ex) {
            EgfwLog.e(CLASS_TAG, ex.getMessage());
        }
        return dialogueActList;
    }

    @Override
    public ParameterGroupRegistry getParameterGroupList(String characterName, StorageType storageType) {
        // Same pattern, for parameter_group.json; the registry stays empty on any failure.
        ParameterGroupRegistry parameterGroupRegistry = new ParameterGroupRegistry();
        try {
            Loader2 loadable = createLoadable(
                    characterName,
                    storageType,
                    "parameter_group.json");
            if (loadable == null) {
                return parameterGroupRegistry;
            }
            LoadResult result = loadable.load(new ParameterGroupLoader());
            if (result.hasError()) {
                EgfwLog.e(CLASS_TAG, result.getException().getMessage());
            } else {
                parameterGroupRegistry.addAll((Collection) result.getValue());
            }
        } catch (IllegalArgumentException ex) {
            EgfwLog.e(CLASS_TAG, ex.getMessage());
        }
        return parameterGroupRegistry;
    }

    @Override
    public RuleActionSet getRuleActionSet(String characterName, StorageType storageType) {
        // Same pattern, for action.json parsed by ActionLoader.
        RuleActionSet ruleActionSet = new RuleActionSet();
        try {
            Loader2 loadable = createLoadable(
                    characterName,
                    storageType,
                    "action.json");
            if (loadable == null) {
                return ruleActionSet;
            }
            LoadResult result = loadable.load(new ActionLoader());
            if (result.hasError()) {
                EgfwLog.e(CLASS_TAG, result.getException().getMessage());
            } else {
                ruleActionSet.addAll((Collection) result.getValue());
            }
        } catch (IllegalArgumentException ex) {
            EgfwLog.e(CLASS_TAG, ex.getMessage());
        }
        return ruleActionSet;
    }

    @Override
    public RuleCollection<Rule> getRuleSet(String characterName, StorageType storageType) {
        // Rules go into an ItemList, the concrete RuleCollection returned to callers, empty on any
        // failure.
        RuleCollection<Rule> ruleSet = new ItemList<>();
        try {
            Loader2 loadable = createLoadable(
                    characterName,
                    storageType,
                    "rule.json");
            if (loadable == null) {
                return ruleSet;
            }
            LoadResult result = loadable.load(new RuleLoader());
            if (result.hasError()) {
                EgfwLog.e(CLASS_TAG, result.getException().getMessage());
            } else {
                ruleSet.addAll((Collection) result.getValue());
            }
        } catch (IllegalArgumentException ex) {
            EgfwLog.e(CLASS_TAG, ex.getMessage());
        }
        return ruleSet;
    }

    @Override
    public StorageType getStorageTypeOfMostRecentVersion(String characterName) {
        // The returned type can be passed as the storageType argument of the getters above.
        return AssistantCharacterResourceUtil
                .findStorageTypeOfMostRecentVersion(mContext, characterName);
    }
}
