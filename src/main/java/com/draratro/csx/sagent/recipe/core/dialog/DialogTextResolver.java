package com.draratro.csx.sagent.recipe.core.dialog;

import com.draratro.csx.sagent.recipe.common.api.RecipeTyped;

/**
 * Resolves text for common settings (e.g. CommonDialogSettings).
 */
public interface DialogTextResolver {
    /**
     * Returns the text configured for the given setting key in the client's dialog settings.
     */
    String resolve(RecipeTyped dialogSettingKey);
}
