package com.draratro.csx.sagent.recipe.mplayer.presentation.p2;

import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerType;

import java.util.List;

/**
 * A collection of players.
 *
 */
public interface MplayerUiDoc
extends UiDoc {
    /**
     * Returns the player type of current mplayer collection.
     * @return the type of current player collection.
     */
    MplayerType getMplayerType();

    /**
     * Returns the list of the {@link MplayerContainerItem}s.
     * @return the {@link MplayerContainerItem}s.
     */
    List<MplayerContainerItem> getMplayerContainerItemList();

    /**
     * Returns the Walkman limit version.
     * @return the Walkman limit version
     */
    int getWalkmanLimitVersion();

}
