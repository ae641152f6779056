/*
 * Turns a query into an InteractionResult by waiting synchronously on an asynchronous service
 * call. Each overload gets the LegacyInteractionService from its factory, starts a background
 * interaction with a new PrepareResultListener, then blocks on that listener until the service
 * reports a result or the listener's timeout expires. The summary-info path first wraps its
 * arguments in SummaryInfoSettings and asks the service for an Event, while the free-word path
 * hands the sentence to the service directly. Each call creates its own listener, so calls share
 * no state.
 */
package com.velnenor.eg.xea20.client.legacyinteraction.prepare;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.eg.xea20.module.util.EgfwLog;

import jp.co.draratro.agent.client.model.dialog.dialog_conduct.service.InteractionResult;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.service.LegacyInteractionService;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.service.LegacyInteractionServiceFactory;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.service.SummaryInfoSettings;

/**
 * Class to prepare presentation based on query to server.
 */
public class PrepareHandler {

    /**
     * Log tag passed to every EgfwLog call in this class.
     */
    private final static Class CLASS_TAG = PrepareHandler.class;

    /**
     * Prepares of SummaryInfoPresentation.
     * @param type Summary info type.
     */
    public InteractionResult preparePresentation(long lastStartupTimeMillis, boolean FORCE_READ, boolean isDemo, SummaryInfoSettings.InfoType type) throws ModuleException, InterruptedException {
        EgfwLog.d(CLASS_TAG, "preparePresentation() type=" + type);
        LegacyInteractionService service = LegacyInteractionServiceFactory.getFactory().getInteractionService();

        final SummaryInfoSettings summaryInfoSetting = new SummaryInfoSettings(lastStartupTimeMillis, FORCE_READ,isDemo,type);
        final Event event = service.createSingleSummaryInfoEvent(summaryInfoSetting);
        // A null event means the service could not build an event from the settings; checkArgument
        // then throws IllegalArgumentException before any background work starts.
        Preconditions.checkArgument(event != null, "illegal summary info setting.");

        // The result may arrive before waitForResult is entered; the listener's latch stays open
        // once counted down, so that order still works.
        final PrepareResultListener resultListener = new PrepareResultListener();
        service.startOnBackground(event, resultListener);
        try {
            return resultListener.waitForResult();
        } catch (InterruptedException e) {
            EgfwLog.d(CLASS_TAG, "preparePresentation() interrupted. type=" + type);
            // Rethrown after logging so the caller still sees the interrupt; the background
            // interaction started above is not cancelled here.
            throw e;
        }
    }

    /**
     * Prepares of FreeWordPresentation.
     * @param sentence Sentence to input query.
     */
    public InteractionResult preparePresentation(final String sentence) throws ModuleException, InterruptedException {
        EgfwLog.d(CLASS_TAG, "preparePresentation() sentence=" + sentence);
        final LegacyInteractionService service = LegacyInteractionServiceFactory.getFactory().getInteractionService();
        final PrepareResultListener resultListener = new PrepareResultListener();
        // Unlike the summary-info overload, no Event is built; the sentence itself is the request.
        service.startOnBackground(sentence, resultListener);
        try {
            return resultListener.waitForResult();
        } catch (InterruptedException e) {
            EgfwLog.d(CLASS_TAG, "preparePresentation() interrupted. sentence=" + sentence);
            throw e;
        }
    }

}
