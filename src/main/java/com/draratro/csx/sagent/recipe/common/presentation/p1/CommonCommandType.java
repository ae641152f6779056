/*
 * Command kinds carried by a common search presentation; COMMON_SEARCH is the only one, returned
 * from getCommonCommandType.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum CommonCommandType implements Transportable {
    /**
     * Common search command.
     *
     * @see CommonSearchPresentationImplement
     */
    COMMON_SEARCH
}
