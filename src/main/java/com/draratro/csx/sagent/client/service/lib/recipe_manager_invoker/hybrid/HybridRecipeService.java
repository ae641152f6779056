/*
 * Runs one recipe step on the client-side and remote recipe services at once and returns whichever
 * result a HybridResultRuling decides on. execute first asks the shared ResultHistory which
 * provider handled this recipe context before; if one did, only that provider runs. Each run
 * happens on its own thread and reports to the ruling, which opens a latch that execute waits on
 * for at most the configured seconds. A successful result goes into the history, so later steps of
 * the same context stick to the same provider.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.recipe.service.ExtraResourceRequest;
import com.draratro.csx.sagent.recipe.service.ExtraResourceResponse;
import com.draratro.csx.sagent.recipe.service.RecipeService;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfo;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfoRequest;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class HybridRecipeService implements RecipeService {

    private final Logger mLogger = LoggerFactory.getLogger(HybridRecipeService.class);

    private final RecipeService mRemoteRecipeService;
    private final RecipeService mClientRecipeService;
    private final ResultHistory mResultHistory;
    /**
     * Upper bound in seconds that execute waits for a decided result; always positive.
     */
    private final long mRecipeMaxWaitingSec;

    private HybridRecipeService(RecipeService aRemoteRecipeService, RecipeService aClientRecipeService, ResultHistory aResultHistory,
            long aRecipeMaxWaitingSec) {
        Preconditions.checkArgument(aRecipeMaxWaitingSec > 0);
        mRemoteRecipeService = Preconditions.checkNotNull(aRemoteRecipeService);
        mClientRecipeService = Preconditions.checkNotNull(aClientRecipeService);
        mResultHistory = Preconditions.checkNotNull(aResultHistory);
        mRecipeMaxWaitingSec = aRecipeMaxWaitingSec;
    }

    /**
     * Runs one provider synchronously on its worker thread and reports to the ruling. A
     * RuntimeException becomes the error of the result instead of escaping the thread.
     */
    private void executeInternal(final RecipeProcessorContext recipeContext,
            HybridResultRuling resultRuling, ExecutionProvider provider, ExecutionProvider firstProvider) {
        RecipeService service = (provider == ExecutionProvider.CLIENT_SIDE) ? mClientRecipeService : mRemoteRecipeService;
        RecipeProcessorContext ctx = null;
        RuntimeException error = null;
        try {
            mLogger.debug("HybridRecipeService.executeInternal() : service start, provider = {}", provider);
            ctx = service.execute(recipeContext);
            mLogger.debug("HybridRecipeService.executeInternal() : service end, provider = {}", provider);
        } catch (RuntimeException ex) {
            error = ex;
            mLogger.info("HybridRecipeService.executeInternal() : catch RuntimeException {}, provider = {}", error, provider);
        }
        mLogger.info("HybridRecipeService.executeInternal() : excecuted with recipe service, provider = {}", provider);

        // firstProvider is passed on so that the ruling can treat the sticky provider's result as
        // final.
        resultRuling.updateResult(new ExecutedResult(ctx, error, provider), firstProvider);
    }

    private void executeWithThread(final RecipeProcessorContext recipeContext,
            final HybridResultRuling resultRuling, final ExecutionProvider provider, final ExecutionProvider firstProvider,
            List<Thread> threadList) {
        Preconditions.checkNotNull(recipeContext);
        Preconditions.checkNotNull(resultRuling);
        Preconditions.checkNotNull(provider);
        Preconditions.checkNotNull(threadList);

        // When the history names a provider, the other one is skipped and no thread is started for
        // it, so only one result reaches the ruling.
        if (firstProvider != null && !provider.equals(firstProvider)) {
            mLogger.debug("HybridRecipeService.executeWithThread() : don't execute. not equal executedProvicer. provider = {}, executedProvider = {}",
                    provider, firstProvider);
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                executeInternal(recipeContext, resultRuling, provider, firstProvider);
            }
        });

        thread.start();

        // The thread is recorded so that an interrupt of execute can be forwarded to it.
        threadList.add(thread);
    }

    /**
     * Blocks the caller until a result is decided, the wait times out, or the thread is
     * interrupted. It returns the decided context or throws the decided error. On timeout it
     * throws an SAgentException, and after an interrupt it returns null with the interrupt flag
     * restored.
     */
    @Override
    public RecipeProcessorContext execute(RecipeProcessorContext recipeContext) {
        Preconditions.checkNotNull(recipeContext);
        mLogger.debug("HybridRecipeService.execute() : in");

        // Looked up by the input context's id. Null means there is no earlier result for it, so
        // both providers race.
        ExecutionProvider firstProvider = mResultHistory.findProvider(recipeContext.getRecipeContextId());
        // The client side gets the caller's context and the remote side gets this clone, so the
        // two threads don't work on one object.
        RecipeProcessorContext clientRecipeContext = recipeContext.clone();

        CountDownLatch resultLatch = new CountDownLatch(1);
        CountDownLatch errorLatch = new CountDownLatch(1);

        // A new latch pair, listener and ruling for each call keep the results of separate execute
        // calls apart.
        LatchListener resultListener = new LatchListener(resultLatch, errorLatch);

        HybridResultRuling ruling = new HybridResultRuling(resultListener);

        List<Thread> threadList = new ArrayList<Thread>();
        executeWithThread(recipeContext, ruling, ExecutionProvider.CLIENT_SIDE, firstProvider, threadList);

        executeWithThread(clientRecipeContext, ruling, ExecutionProvider.REMOTO_SERVER, firstProvider, threadList);

        RecipeProcessorContext resultContext = null;
        RuntimeException error = null;
        try {
            // With the factory's setting, a step that neither provider settles within 40 seconds
            // ends in the timeout error. The worker threads are not interrupted then and may still
            // finish, reaching the ruling as late results.
            if (resultLatch.await(mRecipeMaxWaitingSec, TimeUnit.SECONDS)) {
                resultContext = resultListener.result.getResultContext();
                error = resultListener.result.getError();
            } else {
                mLogger.info("HybridRecipeService.execute() : await timeout");
                error = new SAgentException(SAgentErrorCode.COMMUNICATION_SERVER_RESPONSE_TIMEOUT_EXCEPTION, "HybridRecipeService await timeout.");
            }
        } catch (InterruptedException ex) {
            mLogger.info("HybridRecipeService.execute() : interrupted");
            for (Thread th : threadList) {
                th.interrupt();
            }
            // Restores the interrupt flag that the throwing await cleared, so the caller still
            // sees the interruption.
            Thread.currentThread().interrupt();
        }

        RecipeProcessorContext returnResultContext = null;
        // The decided error is rethrown unchanged, for example the remote exception when neither
        // side produced a decisive context.
        if (error != null) {
            throw error;
        }
        // Only results with a context are recorded, which ResultHistory requires. This is what
        // makes later calls for the same context id stick to this provider.
        if (resultContext != null) {
            mResultHistory.addResult(resultListener.result);
            returnResultContext = resultContext;
        }
        mLogger.debug("HybridRecipeService.execute() : out");
        return returnResultContext;
    }

    /**
     * Extra resources and service info always come from the remote service only.
     */
    @Override
    public List<ExtraResourceResponse> getExtraResource(List<ExtraResourceRequest> aExtraRequest) {
        Preconditions.checkNotNull(aExtraRequest);
        return mRemoteRecipeService.getExtraResource(aExtraRequest);
    }

    @Override
    public RecipeServiceInfo getRecipeServiceInfo(RecipeServiceInfoRequest requestParameter) {
        Preconditions.checkNotNull(requestParameter);
        return mRemoteRecipeService.getRecipeServiceInfo(requestParameter);
    }

    /**
     * Keeps the decided result for execute() and the first result to arrive after it; the error
     * latch is counted down but is never awaited.
     */
    private static class LatchListener implements HybridResultRuling.ResultListener {

        private final CountDownLatch resultLatch;
        private final CountDownLatch errorLatch;

        /**
         * Written by a worker thread inside the ruling's lock and read by execute after
         * resultLatch opens.
         */
        private ExecutedResult result;

        private ExecutedResult firstError;

        public LatchListener(CountDownLatch aResultLatch, CountDownLatch aErrorLatch) {
            resultLatch = Preconditions.checkNotNull(aResultLatch);
            errorLatch = Preconditions.checkNotNull(aErrorLatch);
        }

        @Override
        public void onResultDecided(ExecutedResult aResult) {
            result = Preconditions.checkNotNull(aResult);
            resultLatch.countDown();
        }

        @Override
        public void onLateResult(ExecutedResult aResult) {
            if (firstError == null) {
                firstError = Preconditions.checkNotNull(aResult);
                errorLatch.countDown();
            }
        }
    }

    /**
     * Collects both services, the shared history and the wait limit. build throws
     * IllegalStateException until all four are set and the wait limit is positive.
     */
    public static class Builder {

        private RecipeService mRemoteRecipeService;
        private RecipeService mClientRecipeService;
        private ResultHistory mResultHistory;
        private long mRecipeMaxWaitingSec;

        public Builder() {
        }

        public HybridRecipeService build() {
            Preconditions.checkState(mRemoteRecipeService != null);
            Preconditions.checkState(mClientRecipeService != null);
            Preconditions.checkState(mResultHistory != null);
            Preconditions.checkState(mRecipeMaxWaitingSec > 0);

            return new HybridRecipeService(mRemoteRecipeService, mClientRecipeService, mResultHistory, mRecipeMaxWaitingSec);
        }

        public Builder setResultHistory(ResultHistory aResultHistory) {
            mResultHistory = Preconditions.checkNotNull(aResultHistory);
            return this;
        }

        public Builder setRemoteService(RecipeService aRemoteRecipeService) {
            mRemoteRecipeService = Preconditions.checkNotNull(aRemoteRecipeService);
            return this;
        }

        /**
         * 
         * @param aMaxWaitingTimeSec > 0 (sec)
         */
        public Builder setMaxWaitingSec(long aMaxWaitingTimeSec) {
            Preconditions.checkArgument(aMaxWaitingTimeSec > 0);
            mRecipeMaxWaitingSec = aMaxWaitingTimeSec;
            return this;
        }

        public Builder setClientService(RecipeService aClientRecipeService) {
            mClientRecipeService = Preconditions.checkNotNull(aClientRecipeService);
            return this;
        }
    }
}
