/*
 * Wraps the command type of a reverse-invoker request. The command is fixed in the constructor and
 * only read back through its getter; there is no setter.
 */
package com.draratro.csx.sagent.recipe.map.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class MapReverseInvokerInput implements Transportable {

    private MapReverseInvokerCommand mCommandType;

    public MapReverseInvokerInput(MapReverseInvokerCommand commandType) {
        mCommandType = commandType;
    }

    public MapReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

}
