/*
 * Picks the single best-scoring dialogue act for a sentence, looking only at acts whose category
 * is in the set `categorySet.getReachable(category)` returns for the given category. It narrows
 * `actRegistry` with an `ActFilter` on that set, scores every remaining act against the sentence
 * with `scoreAll`, then scans the scores for the largest one.
 */
package com.velnenor.eg.xea20.client.service.assistantcharacter;

import com.velnenor.dialogue.model.ActFilter;
import com.velnenor.dialogue.model.ActRegistry;
import com.velnenor.dialogue.model.ActScore;
import com.velnenor.dialogue.model.DialogueAct;
import com.velnenor.search.category.CategorySet;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.DialogueActRecognitionService;

import java.util.List;
import java.util.Set;

public class DialogueActRecognitionServiceImpl implements DialogueActRecognitionService {
    private static final Class CLASS_TAG = DialogueActRecognitionServiceImpl.class;


    @Override
    public ActScore doRecognition(final CategorySet categorySet, final String category,
                                  final ActRegistry actRegistry, final String sentence) {
        EgfwLog.d(CLASS_TAG, "category=" + category + " sentence=" + sentence);
        // Captured by the anonymous filter below, so it must be effectively final.
        final Set categories = categorySet.getReachable(category);
        final List recognitionResults = actRegistry.filter(new ActFilter() {
            @Override
            public boolean apply(DialogueAct act) {
                return categories.contains(act.getCategory());
            }
        }).scoreAll(sentence);
        EgfwLog.d(CLASS_TAG, "number of recognitionResults=" + recognitionResults.size());

        // Starting at 0 means only scores strictly above 0 can win; on a tie the earliest result
        // in the list is kept.
        int maxScore = 0;
        ActScore maxScoreRecognitionResult = null;

        for (ActScore recognitionResult : (List<ActScore>)recognitionResults) {
            if (recognitionResult.getScore() > maxScore) {
                maxScore = recognitionResult.getScore();
                maxScoreRecognitionResult = recognitionResult;
            }
        }

        // Null when the filtered list is empty or no score is above 0, so callers must check for
        // null.
        return maxScoreRecognitionResult;
    }
}
