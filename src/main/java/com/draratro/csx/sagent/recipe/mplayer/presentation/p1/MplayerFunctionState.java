/*
 * Declares thirteen RecipeFunctionState constants, the same set as in the p2 and p4 packages plus
 * HELP.
 */
package com.draratro.csx.sagent.recipe.mplayer.presentation.p1;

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
    HELP,
}
