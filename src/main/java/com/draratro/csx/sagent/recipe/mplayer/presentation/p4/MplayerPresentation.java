package com.draratro.csx.sagent.recipe.mplayer.presentation.p4;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Style card for Mplayer recipe.
 *
 */
public abstract class MplayerPresentation extends BasePresentation {

    /**
     * Return music stream URL for TTS.
     *
     * @return music stream URL
     */
    public abstract String getTTSMusicStream();

    /**
     * Return the style card to use.
     *
     * @return the style card
     * @see MplayerUiDoc
     */
    public abstract MplayerUiDoc getMplayerUiDoc();
}
