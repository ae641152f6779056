/*
 * Captures summary-info query parameters at construction and, when run as a Callable, passes them
 * unchanged to its own PrepareHandler. That handler starts a background summary-info interaction
 * and blocks the calling thread until a result arrives or the wait fails.
 */
package com.velnenor.eg.xea20.client.legacyinteraction;

import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.eg.xea20.client.legacyinteraction.prepare.PrepareHandler;

import java.util.concurrent.Callable;

import jp.co.draratro.agent.client.model.dialog.dialog_conduct.service.InteractionResult;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.service.SummaryInfoSettings;

/**
 * Class for task operation to prepare the SummaryInfoPresentation.
 */
public class PrepareSummaryInfoPresentationTask implements Callable<InteractionResult> {
    /**
     * Passed through as the first argument of the SummaryInfoSettings the handler builds.
     */
    private final long mLastStartupTimeMillis;

    private final boolean mForceRead;

    private final boolean mDemo;

    private final SummaryInfoSettings.InfoType mInfoType;

    private final PrepareHandler mPrepareHandler = new PrepareHandler();
    /**
     * Constructor.
     */
    public PrepareSummaryInfoPresentationTask(final long lastStartupTimeMillis, final boolean forceRead, final boolean demo, final SummaryInfoSettings.InfoType infoType) {
        mLastStartupTimeMillis =lastStartupTimeMillis;
        mForceRead=forceRead;
        mDemo=demo;
        mInfoType=infoType;
    }

    @Override
    public InteractionResult call() throws ModuleException, InterruptedException {
        // Blocks for up to the listener's 30-second limit; a timeout ModuleException or an
        // InterruptedException reaches whoever invokes call().
        return mPrepareHandler.preparePresentation(mLastStartupTimeMillis, mForceRead,mDemo, mInfoType);
    }
}
