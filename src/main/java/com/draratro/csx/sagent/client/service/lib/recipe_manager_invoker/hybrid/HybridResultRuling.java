/*
 * Decides, from the results of up to two concurrent recipe runs, which one the caller gets, and
 * reports that decision once. updateResult is synchronized, so the done flags and the chosen
 * result change under one lock as each worker thread reports.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemIdHolder;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class HybridResultRuling {

    private final Logger mLogger = LoggerFactory.getLogger(HybridResultRuling.class);

    private final ResultListener listener;

    private boolean clientDone;
    private boolean remoteDone;
    /**
     * The result to report: a decisive one, or else the latest remote result.
     */
    private ExecutedResult executedResult;
    private boolean notified;

    HybridResultRuling(ResultListener aListener) {
        listener = Preconditions.checkNotNull(aListener);
    }

    /**
     * With a sticky provider, that provider's result always decides. Otherwise a client result
     * decides only when it has a context, NO_ERROR and a non-default config item, while a remote
     * result decides whenever it has a context.
     */
    private boolean isDecisive(ExecutedResult aResult, ExecutionProvider aFirstProvider) {
        RecipeProcessorContext context = aResult.getResultContext();

        if (aFirstProvider != null) {
            return aFirstProvider.equals(aResult.getProvider());
        }

        if (ExecutionProvider.CLIENT_SIDE.equals(aResult.getProvider())) {
            return context != null
                    && SAgentErrorCode.NO_ERROR.equals(context.getErrorCode())
                    && !isDefaultConfig(context);
        } else {
            return context != null;
        }
    }

    private boolean isDefaultConfig(RecipeProcessorContext context) {
        ComponentConfigItem compoConfigItem = context.getComponentConfigItem();
        return RecipeComponentConfigItemIdHolder.getDefaultId().equals(compoConfigItem.getId());
    }

    synchronized void updateResult(ExecutedResult aExecutedResult, ExecutionProvider aFirstProvider) {
        Preconditions.checkNotNull(aExecutedResult);

        // A result that arrives after the decision goes to onLateResult. The flags below still
        // update, but no second decision is sent.
        if (notified) {
            listener.onLateResult(aExecutedResult);
        }

        ExecutionProvider provider = aExecutedResult.getProvider();

        mLogger.info("HybridResultRuling.ExecutedResult.updateResult() : in clientResult = {}", provider);

        boolean clientResult = ExecutionProvider.CLIENT_SIDE.equals(provider);

        boolean peerDone = clientResult ? remoteDone : clientDone;

        boolean decisive = isDecisive(aExecutedResult, aFirstProvider);
        // Example: the client finishes first with the default config item, so it is neither
        // decisive nor stored; the remote then returns a context and is reported. If instead the
        // remote fails first, its error result is stored, and a non-decisive client result then
        // reports that error because the peer is done.
        if (decisive || !clientResult) {
            executedResult = aExecutedResult;
        }

        if (decisive || peerDone) {
            if (!notified) {
                notified = true;

                mLogger.info("HybridResultRuling.ExecutedResult.updateResult() : notify mExecutedResult = {}", executedResult);
                listener.onResultDecided(executedResult);
            }
        }

        if (clientResult) {
            clientDone = true;
        } else {
            remoteDone = true;
        }
    }

    public interface ResultListener {

        void onResultDecided(ExecutedResult aResult);

        void onLateResult(ExecutedResult aResult);
    }
}
