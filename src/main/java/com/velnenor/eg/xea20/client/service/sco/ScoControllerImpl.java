/*
 * Exposes the shared ScoManager singleton through the ScoController binder stub, and each method
 * forwards directly to it. The two query methods compare ScoManager's last recorded request, so
 * before any start or stop both return false.
 */
package com.velnenor.eg.xea20.client.service.sco;

import android.content.Context;

import jp.co.draratro.agent.client.ScoController;

/**
 * This controls SCO for VR.
 *
 */
public class ScoControllerImpl extends ScoController.Stub {

    private ScoManager mScoManager;

    public ScoControllerImpl(final Context context) {
        // The context matters only if this call creates the singleton. Otherwise the existing
        // instance is reused.
        mScoManager = ScoManager.getInstance(context);
    }

    @Override
    public boolean isStartVoiceRecognitionRequested() {
        return mScoManager.getLastRequest() == ScoManager.RequestType.START;
    }

    @Override
    public boolean isStopVoiceRecognitionRequested() {
        return mScoManager.getLastRequest() == ScoManager.RequestType.STOP;
    }

    @Override
    public boolean startVoiceRecognition() {
        return mScoManager.startVoiceRecognition();
    }

    @Override
    public boolean stopVoiceRecognition() {
        return mScoManager.stopVoiceRecognition();
    }

}
