/*
 * Looks up common dialog setting values for the client application of one container.
 */
package com.draratro.csx.sagent.recipe.core.dialog.impl;

import com.draratro.csx.sagent.recipe.common.api.DialogSettingUtils;
import com.draratro.csx.sagent.recipe.common.api.RecipeTyped;
import com.draratro.csx.sagent.recipe.core.dialog.DialogTextResolver;
import com.draratro.csx.sagent.recipe.processor.DialogContainer;

public final class TextResolverImpl implements DialogTextResolver {

    private final DialogContainer container;

    TextResolverImpl(DialogContextBase context) {
        container = context.getContainer();
    }

    @Override
    public String resolve(RecipeTyped dspText) {
        // Reads the dialog settings from the container's client app info on each call, then picks
        // the entry for the given key.
        return DialogSettingUtils.getCommonDialogSetting(container.getClientAppInfo()
                .getDialogSettings(), dspText);

    }
}
