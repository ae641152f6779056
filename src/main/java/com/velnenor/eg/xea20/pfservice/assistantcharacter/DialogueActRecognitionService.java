/*
 * Scores one text against dialogue acts, given a category set, an act registry and a language
 * setting string.
 */
package com.velnenor.eg.xea20.pfservice.assistantcharacter;

import com.velnenor.dialogue.model.ActRegistry;
import com.velnenor.dialogue.model.ActScore;
import com.velnenor.search.category.CategorySet;

public interface DialogueActRecognitionService {
    ActScore doRecognition(
            CategorySet categorySet,
            String text,
            ActRegistry actRegistry,
            String settingsLanguage);
}
