/*
 * Defines two event key strings for the MPLAYER component, one built with EventKeys.eventKey and
 * one with EventKeys.additionalEventKey, each from a fixed name.
 */
package com.draratro.csx.sagent.recipe.mplayer.api.a4;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventKeys;

public class MplayerEventKeys {

    /** 選択した曲情報表示 */
    public static final String readMusicInfoTypeKey = EventKeys.eventKey(RecipeComponentConfigItemId.MPLAYER,
            "MPLAYER_READ_MUSIC_INFO_TYPE");

    /** 選択した曲情報を管理 */
    public static final String musicInfoDataKey = EventKeys.additionalEventKey(RecipeComponentConfigItemId.MPLAYER,
            "MUSIC_INFO_DATA_KEY");
}
