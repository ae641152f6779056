package jp.co.draratro.agent.client.recipe.execution.presentation;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.List;

/**
 * Read-only view of what a recipe result asks the client to present.
 */
public interface PresentationSet {

    /**
     * Get list of Presentation.
     *
     * @return A list of Presentation.
     */
    List<Presentation> getPresentations();

    /**
     * Get dialog state.
     *
     * @return Dlg status.
     */
    DialogState getDialogState();

    /**
     * Get recipe function info.
     *
     * @return Recipe function information.
     */
    RecipeFunctionInfo getRecipeFunction();

    /**
     * Get recipe function state information.
     *
     * @return RecipeFunctionStateInfo.
     */
    RecipeFunctionStateInfo getRecipeFunctionStateInfo();

    /**
     * Get the response complexity
     *
     * @return ResponseComplexity
     */
    ResponseComplexity getResponseComplexity();
}
