/*
 * Holds a reverse-invoker request made of a command type, fixed in the constructor, and a map-app
 * name that is set afterwards through setUseMapApp.
 */
package com.draratro.csx.sagent.recipe.map.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class MapReverseInvokerInput implements Transportable {

    private MapReverseInvokerCommand mCommandType;
    /**
     * Null until setUseMapApp is called, because the constructor does not set it.
     */
    private String mUseMapApp;

    public MapReverseInvokerInput(MapReverseInvokerCommand commandType) {
        mCommandType = commandType;
    }

    public MapReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    /**
     * 使用するマップアプリを取得。
     */
    public String getUseMapApp() {
        return mUseMapApp;
    }

    /**
     * 使用するマップアプリをセット。
     */
    public void setUseMapApp(String useMap) {
        mUseMapApp = useMap;
    }
}
