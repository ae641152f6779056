/*
 * Holds the container items of a reverse-invoker result together with an availability flag that is
 * set on its own. Replacing the list never changes the flag, and the setter stores the given list
 * itself rather than a copy.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4;

import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * リバースインボーカーの結果の中に含まれるコンテナーリストです.
 */
public class MplayerContainerList {

    /** コンテナーリストの中身 **/
    private List<MplayerContainerItem> mContainerList = new ArrayList<MplayerContainerItem>();
    
    /** 存在フラグ **/
    private boolean containerAvailable = false;

    public void setContainerList(final List<MplayerContainerItem> containerList) {
        mContainerList = containerList;
    }
    
    public List<MplayerContainerItem> getContainerList() {
        return mContainerList;
    }
    
    public boolean isContainerAvailable() {
        return containerAvailable;
    }
    
    public void setContainerAvailable(final boolean containerAvailable) {
        this.containerAvailable = containerAvailable;
    }

    /**
     * True when the held list has no items, regardless of containerAvailable.
     */
    public boolean isEmpty() {
        return (mContainerList.size() == 0);
    }
}
