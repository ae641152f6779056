package com.velnenor.eg.xea20.client.legacyinteraction.speak;

import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.util.concurrent.Callable;

import jp.co.draratro.agent.client.model.dialog.dialog_conduct.service.InteractionResult;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.service.LegacyInteractionServiceFactory;

/**
 * One run speaks a single InteractionResult and blocks until the agent reports the interaction
 * ended, reports an error, or the timeout passes.
 */
public class SpeakTask implements Callable<Boolean> {
    private static final Class CLASS_TAG = SpeakTask.class;

    private final InteractionResult mInteractionResult;
    private final SpotEventListenerImpl mSpotEventListener;


    public SpeakTask(final InteractionResult interactionResult,
                     final SpotEventListenerImpl spotEventListener) {
        mInteractionResult = interactionResult;
        mSpotEventListener = spotEventListener;
    }

    /**
     * Speak presentation and wait until speech has finished.
     *
     * @return true if the count reached zero and false if the waiting time elapsed before
     * the count reached zero
     * @throws InterruptedException when thread is interrupted.
     */
    @Override
    public Boolean call() throws InterruptedException {

        // The latch is registered before the presentation starts, so an end event that arrives
        // quickly is not missed.
        final InteractionFinishedLatch latch = new InteractionFinishedLatch();
        mSpotEventListener.setLatch(latch);

        LegacyInteractionServiceFactory.getFactory().getInteractionService()
                .startPresentationOnForeground(mInteractionResult);
        boolean finished;
        try {
            finished = latch.await();
        } catch (InterruptedException e) {
            EgfwLog.d(CLASS_TAG, "speakPresentation() : await interrupted. mInteractionResult="
                    + mInteractionResult);
            throw e;
        }
        // A false result means the 300 s wait ran out without an end or error event.
        return finished;
    }
}
