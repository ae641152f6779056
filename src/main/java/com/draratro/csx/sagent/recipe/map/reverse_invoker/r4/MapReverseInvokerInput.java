/*
 * Holds a reverse-invoker request made of a command type, fixed in the constructor, and a map-app
 * name that stays null until setUseMapApp is called. Both are read through plain getters, and the
 * object does no checks on either value.
 */
package com.draratro.csx.sagent.recipe.map.reverse_invoker.r4;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class MapReverseInvokerInput implements Transportable {

    private MapReverseInvokerCommand mCommandType;
    private String mUseMapApp;

    /**
     * コンストラクタ。
     * @param commandType コマンドタイプ
     */
    public MapReverseInvokerInput(MapReverseInvokerCommand commandType) {
        mCommandType = commandType;
    }

    /**
     * コマンドタイプの取得
     * @return コマンドタイプ
     */
    public MapReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    /**
     * 使用するマップアプリを取得。
     * @return 使用するマップアプリ
     */
    public String getUseMapApp() {
        return mUseMapApp;
    }

    /**
     * 使用するマップアプリをセット。
     * @param useMap 使用するマップアプリ
     */
    public void setUseMapApp(String useMap) {
        mUseMapApp = useMap;
    }
}
