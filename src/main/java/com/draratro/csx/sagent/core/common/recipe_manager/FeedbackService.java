package com.draratro.csx.sagent.core.common.recipe_manager;

import com.draratro.csx.sagent.fw.messaging.service.SAgentService;

/**
 * @description - Feedback service
 *
 * @See - SAgentService
 *
 */
public interface FeedbackService extends SAgentService {
    
    /**
     * @param arg - input data
     */
    void outputLog(RecipeManagerFeedbackArg arg);
    
}
