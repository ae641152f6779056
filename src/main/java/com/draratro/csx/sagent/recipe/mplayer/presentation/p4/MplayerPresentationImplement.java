/*
 * Stores the UI doc and TTS stream that callers set, and returns them through the
 * MplayerPresentation getters; each is null until its setter runs.
 */
package com.draratro.csx.sagent.recipe.mplayer.presentation.p4;

/**
 * Simple implementation for {@link MplayerPresentation}.
 *
 *
 * @see MplayerPresentation
 */
public final class MplayerPresentationImplement
extends MplayerPresentation {

    private MplayerUiDocImplement mUiDoc;
    private String mTTSMusicStream;

    @Override
    public String getTTSMusicStream() {
        return mTTSMusicStream;
    }

    @Override
    public MplayerUiDoc getMplayerUiDoc() {
        return mUiDoc;
    }

    public void setMplayerUiDoc(MplayerUiDoc uiDoc) {
        // Any MplayerUiDoc other than MplayerUiDocImplement throws ClassCastException here; null
        // is stored unchanged.
        mUiDoc = (MplayerUiDocImplement) uiDoc;
    }

    public void setTTSMusicStream(String ttsMusicStream) {
        mTTSMusicStream = ttsMusicStream;
    }
}
