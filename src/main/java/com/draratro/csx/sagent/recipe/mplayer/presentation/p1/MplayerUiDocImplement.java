/*
 * Adapts the a1 MplayerApiBox to MplayerUiDoc. Editability, player type and the container item
 * list come from the superclass, and this class adds only the walkman limit version. The
 * constructor passes the first two values up and stores the third; clone copies the box and then
 * sets the version on the copy.
 */
package com.draratro.csx.sagent.recipe.mplayer.presentation.p1;

import com.draratro.csx.sagent.recipe.mplayer.api.a1.MplayerApiBox;
import com.draratro.csx.sagent.recipe.mplayer.api.a1.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.api.a1.MplayerType;

import java.util.List;

/**
 * Simple implementation for {@link com.draratro.csx.sagent.recipe.mplayer.presentation.p1.MplayerUiDoc}.
 *
 */
public class MplayerUiDocImplement
extends MplayerApiBox
implements MplayerUiDoc, Cloneable {
    
    private int mWalkmanLimitVersion;
    
    //---------------------- Constructors ----------------------
    public MplayerUiDocImplement(boolean isEditable,
            MplayerType mplayerType, int walkmanLimitVersion) {
        super(isEditable, mplayerType);
        mWalkmanLimitVersion = walkmanLimitVersion;
    }
    
    @Override
    public MplayerUiDocImplement clone() {
        // Casting through getClass() throws ClassCastException unless the superclass copy has this
        // object's runtime class.
        MplayerUiDocImplement box = getClass().cast(super.clone());
        // Set explicitly so the copy keeps the version whatever the superclass clone copies.
        box.mWalkmanLimitVersion = mWalkmanLimitVersion;
        return box;
    }
    
    //---------------------- UiDoc ----------------------
    @Override
    public boolean isEditable() {
        return super.isEditable();
    }
    
    //---------------------- MplayerUiDoc ----------------------
    @Override
    public MplayerType getMplayerType() {
        return super.getMplayerType();
    }
    
    @Override
    public List<MplayerContainerItem> getMplayerContainerItemList() {
        return super.getMplayerContainerItemList();
    }
    
    @Override
    public int getWalkmanLimitVersion() {
        return mWalkmanLimitVersion;
    }
    
}
