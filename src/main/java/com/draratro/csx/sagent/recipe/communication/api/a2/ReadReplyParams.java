/*
 * Holds a single static component key, created once at class load from the COMMUNICATION config
 * item ID and a fixed key name; the class has no other members.
 */
package com.draratro.csx.sagent.recipe.communication.api.a2;

import com.draratro.csx.sagent.recipe.common.api.RecipeKeyable;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.impl.ComponentKeyImpl;

public final class ReadReplyParams {
    /**
     * Parameters for reading and reply message
     */
    public static final RecipeKeyable readReplySendParam = new ComponentKeyImpl(RecipeComponentConfigItemId.COMMUNICATION,
            "read_reply_send_param_key");
}
