/*
 * Runs recipes on the client by filling in the steps that the stateless recipe processor
 * delegates. createDialogContext builds a RecipeDialog for the request and attaches its log and
 * debug map. listEntryPoints then walks the app's component config items, loads each item's recipe
 * for the locale and collects a scored candidate from every item the dialog context accepts.
 * Frames are switched off and both logging hooks do nothing. A missing resource bundle becomes an
 * SAgentException with UNKNOWN_ERROR.
 */
package com.draratro.csx.sagent.client.recipe.processor;

import com.draratro.csx.sagent.client.recipe.dialog.RecipeDialog;
import com.draratro.csx.sagent.config.ComponentConfigManager;
import com.draratro.csx.sagent.recipe.context.SentenceContext;
import com.draratro.csx.sagent.recipe.core.DialogResolver;
import com.draratro.csx.sagent.recipe.core.DialogHandler;
import com.draratro.csx.sagent.recipe.core.ScoredCandidate;
import com.draratro.csx.sagent.recipe.core.dialog.impl.DialogContextBase;
import com.draratro.csx.sagent.recipe.processor.RecipeLoader;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.recipe.processor.StatelessRecipeProcessor;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * クライアント上でRecipeを実行するためのプロセッサ.
 */
public class ClientRecipeProcessor extends
        StatelessRecipeProcessor {

    private final Logger mLogger = LoggerFactory
            .getLogger(ClientRecipeProcessor.class);

    @Override
    protected DialogContextBase createDialogContext(RecipeProcessorContext context) {

        RecipeDialog dialogContext;
        try {
            // The bundle is the common one from the superclass. A MissingResourceException raised
            // here is rethrown as an SAgentException that names the config item's code.
            dialogContext = new RecipeDialog(
                    context.getClientAppInfo().getComponentConfigId(),
                    super.getCommonResourceBundle(), context.getDialogContainer());

            // The item is optional; without it the context has none until listEntryPoints sets one
            // per item.
            if (context.getComponentConfigItem() != null) {
                dialogContext.setComponentConfigItem(context.getComponentConfigItem());
            }

        } catch (MissingResourceException mre) {
            String configCode = context.getComponentConfigItem().getId().getCode();
            mLogger.error("Cannot load resource: {}", configCode);
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Cannot load resource:"
                    + configCode);
        }
        // add log
        dialogContext.setRecipeLog(context.getRecipeLog());
        dialogContext.setDebugMap(context.getDebugMap());

        return dialogContext;
    }

    @Override
    protected List<ScoredCandidate> listEntryPoints(
            RecipeProcessorContext context, DialogContextBase dialogContext,
            Locale locale) {
        ArrayList<ScoredCandidate> candidates = new ArrayList<ScoredCandidate>();
        // Looked up by the client app's component config id; null means that id has no config,
        // reported as UNKNOWN_ERROR.
        final ComponentConfigItemList itemList = ComponentConfigManager
                .getComponentConfig(context.getClientAppInfo().getComponentConfigId());
        if (itemList == null) {
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR,
                    "illegal component config");
        }
        // Items are visited in list order, and candidates are added in that same order.
        for (int i = 0, listSize = itemList.size(); i < listSize; ++i) {
            ComponentConfigItem item = itemList.getItem(i);
            mLogger.debug("create entry point: {}", item.toString());

            // The item must belong to the registered component config of this app.
            if (!(ComponentConfigManager.getComponentConfigs().get(context.getClientAppInfo().getComponentConfigId()).contains(item))) {
                // One item outside the app's registered config aborts the whole listing, not just
                // that item.
                throw new SAgentException(SAgentErrorCode.COMPONENT_CONFIG_ITEM_ILLEGAL_ITEM);
            }

            // An item with no recipe for this locale gets null here and is skipped without a
            // candidate.
            DialogResolver resolver = RecipeLoader.getRecipe(locale, item);
            if (resolver != null) {
                try {
                    // The same dialog context is reused for every item. It is pointed at the
                    // current item before accepts and resolveCandidate so both see that item, and
                    // after the loop it holds the last item that had a recipe.
                    dialogContext.setComponentConfigItem(item);
                    if (dialogContext.accepts(item)) {
                        ScoredCandidate candidate = resolver.resolveCandidate(dialogContext);
                        // Tags the candidate with its item so the caller can tell which config
                        // item produced it.
                        candidate.setComponentConfigItem(item);
                        candidates.add(candidate);
                    }
                } catch (MissingResourceException mre) {
                    String configCode = item.getId().getCode();
                    mLogger.error("Cannot load resource: {}", configCode);
                    throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR,
                            "Cannot load resource:" + configCode);
                }
            }
        }
        return candidates;
    }

    @Override
    protected boolean shouldUseFrame(ScoredCandidate scoredCandidate,
            RecipeProcessorContext context) {
        // Every candidate takes the plain entry-point path, never a frame.
        return false;
    }

    @Override
    protected List<ScoredCandidate> listFrameEntryPoints(
            RecipeProcessorContext context, DialogContextBase dialogContext,
            Locale locale) {
        // Frame entry points are unsupported on the client; this pairs with shouldUseFrame
        // returning false.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void logContext(RecipeProcessorContext context,
            String... logValues) {
        // client does not record recipe log.
    }

    @Override
    protected void logRecipe(SentenceContext sentenceContext,
            DialogHandler recipe,
            ComponentConfigItem selectService) {
        // client does not record recipe log.
    }
}
