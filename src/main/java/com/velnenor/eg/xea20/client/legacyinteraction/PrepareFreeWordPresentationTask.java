package com.velnenor.eg.xea20.client.legacyinteraction;

import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.eg.xea20.client.legacyinteraction.prepare.PrepareHandler;

import java.util.concurrent.Callable;

import jp.co.draratro.agent.client.model.dialog.dialog_conduct.service.InteractionResult;

/**
 * Class for task operation to prepare the FreeWordPresentation.
 */
public class PrepareFreeWordPresentationTask implements Callable<InteractionResult> {
    /** Sentence to input query. */
    private final String mSentence;
    /** Handler class which prepares presentation. */
    private final PrepareHandler mPrepareHandler = new PrepareHandler();

    /**
     * Constructor.
     * @param sentence Sentence to input query.
     */
    public PrepareFreeWordPresentationTask(final String sentence) {
        mSentence = sentence;
    }

    /**
     * Blocks the calling thread for up to 30 seconds while the background query runs, so submit it
     * to an executor rather than calling it on a UI thread.
     */
    @Override
    public InteractionResult call() throws ModuleException, InterruptedException {
        return mPrepareHandler.preparePresentation(mSentence);
    }
}
