/*
 * Names the JSON files that make up an assistant character's resources, each found under
 * eg/<character id>/resource/assistant/.
 */
package com.velnenor.eg.xea20.client.service.assistantcharacter.resource;

/**
 * Define file name of assistant character resources.
 */
public interface AssistantCharacterResourceFileName {

    /**
     * The resource utility checks for this file in assets and internal storage and loads it to
     * compare versions.
     */
    String MANIFEST = "assistant_manifest.json";
    String ACTION = "action.json";
    String CATEGORY = "category.json";
    String CONDITION = "condition.json";
    String RECOGNITION = "recognition.json";
    String RULE = "rule.json";
    String PARAMETER_GROUP = "parameter_group.json";

}
