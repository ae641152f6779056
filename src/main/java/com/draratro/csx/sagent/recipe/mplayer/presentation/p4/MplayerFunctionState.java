/*
 * Declares twelve RecipeFunctionState constants, the same set as in p2, and the p1 set without
 * HELP.
 */
package com.draratro.csx.sagent.recipe.mplayer.presentation.p4;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;

/**
 * Mplayer function states.
 */
public enum MplayerFunctionState implements RecipeFunctionState {
    PLAY,
    NO_SONG,
    PAUSE,
    NEXT,
    PREV,
    INFO,
    INFO_TITLE,
    INFO_ARTIST,
    INFO_ALBUM,
    ASK_MUSIC,
    NOT_IMPLEMENTED,
    NO_PLAYER,
}
