/*
 * Holds the most recently played music title, starting as an empty string, on top of the
 * context-based BaseModel; the getter and setter read and replace it with no checks.
 */
package jp.co.draratro.agent.client.model.recipe.mplayer;

import android.content.Context;

import jp.co.draratro.agent.client.model.BaseModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * mplayerレシピに必要な情報をもったモデルクラスです。
 */
public class MplayerModel extends BaseModel {

    private final Logger mLogger = LoggerFactory.getLogger(MplayerModel.class);

    // 直前に再生した音楽タイトル
    private String mPrevMusicTitle = "";

    public MplayerModel(final Context context) {
        super(context);
    }

    public String getPrevMusicTitle() {
        return mPrevMusicTitle;
    }

    public void setPrevMusicTitle(final String prevMusicTitle) {
        mPrevMusicTitle = prevMusicTitle;
    }
}
